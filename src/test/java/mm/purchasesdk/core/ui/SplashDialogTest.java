/*
 * Checks SplashDialog's lifetime on the main looper clock: it shows a picture as the background of
 * its content view's first child, stays open at 2900 ms and has closed itself by 3100 ms.
 */
package mm.purchasesdk.core.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import mm.purchasesdk.core.protocol.OrderParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashDialogTest {

	@Test
	public void splashShowsItsPictureThenGoesAfterItsTime() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SplashDialog splash = new SplashDialog(activity, new OrderParams());
		splash.show();
		assertTrue(splash.isShowing());
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		assertNotNull(content.getChildAt(0).getBackground());
		// Robolectric's paused main looper lets the test move the clock; at 2900 ms the dismiss
		// timer has not fired yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(splash.isShowing());
		// Another 200 ms brings the total to 3100 ms, so the splash's own timeout lies somewhere
		// in (2900, 3100] ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(splash.isShowing());
	}
}
