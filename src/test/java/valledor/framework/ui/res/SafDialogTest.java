/*
 * Shows a SafDialog in style 1 and in style 2 on a Robolectric activity. It checks that each
 * style's buttons call the listeners set for that style, and that clicking style 1's check box
 * changes what isCheckValue returns. Both tests pass the same two configuration arrays, and clicks
 * records the order of callbacks.
 */
package valledor.framework.ui.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SafDialogTest {
	/**
	 * CFG_A holds twelve values and CFG_B eleven; every dialog here is given both.
	 */
	private static final int[] CFG_A = {10, 10, 10, 60, 300, 10, 10, 10, 10, 10, 10, 80};
	private static final int[] CFG_B = {10, 10, 10, 60, 300, 10, 10, 10, 10, 10, 80};

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> clicks = new ArrayList<String>();

	@Test
	public void styleAButtonsReachListenersAndCheckBoxReadsBack() {
		// The third argument 1 selects the style A dialog; the second test passes 2 for style B.
		SafDialog dialog = new SafDialog(activity, android.R.style.Theme_Dialog, 1, CFG_A, CFG_B);
		dialog.setOnStyleAConfirmListener(() -> clicks.add("confirm"));
		dialog.setOnStyleAConcelListener(() -> clicks.add("cancel"));
		dialog.show();
		assertTrue(dialog == ShadowDialog.getLatestDialog() && dialog.isShowing());

		dialog.getStyleADialog().getmConfirmBtn().performClick();
		dialog.getStyleADialog().getmCancleBtn().performClick();
		assertEquals(List.of("confirm", "cancel"), clicks);

		// The box starts unchecked, and one click checks it.
		assertFalse(dialog.isCheckValue());
		dialog.getStyleADialog().getmCheckBox().performClick();
		assertTrue(dialog.isCheckValue());
	}

	@Test
	public void styleBButtonsReachTheirOwnListeners() {
		SafDialog dialog = new SafDialog(activity, android.R.style.Theme_Dialog, 2, CFG_A, CFG_B);
		dialog.setOnStyleBConfirmListener(() -> clicks.add("confirm"));
		dialog.setOnStyleBCancelListener(() -> clicks.add("cancel"));
		dialog.show();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown == dialog && shown.isShowing());

		// Cancel is clicked first here, so the recorded order shows each button reached its own
		// listener.
		dialog.getStyleBDialog().getmCancleBtn().performClick();
		dialog.getStyleBDialog().getmConfirmBtn().performClick();
		assertEquals(List.of("cancel", "confirm"), clicks);
	}
}
