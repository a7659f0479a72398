package mm.purchasesdk.core.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * Value text of a product row. A single-line TextView scrolls its marquee only while focused, so
 * this one always reports focus and every row scrolls at once.
 */
public class ProductItemView extends TextView {

	public ProductItemView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		// True even without focus, so the ellipsize marquee keeps running on every row.
		return true;
	}
}
