/*
 * Builds a RelativeLayout that fills its parent on both axes with a fully transparent background
 * and stores the given WindowManager; the constructor adds no children.
 */
package valledor.framework.ui.res;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class LayoutUpdateHintActivity extends RelativeLayout{
	private WindowManager mWinManager = null;

	public LayoutUpdateHintActivity(WindowManager winManager,
			Context context) {
		super(context);
		this.mWinManager = winManager;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		this.setLayoutParams(lp);
		this.setBackgroundColor(0x00000000);
	}
}
