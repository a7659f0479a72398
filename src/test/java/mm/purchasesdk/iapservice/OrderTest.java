package mm.purchasesdk.iapservice;

import static mm.purchasesdk.iapservice.PurchaseClient.APP_ID;
import static mm.purchasesdk.iapservice.PurchaseClient.IMSI;
import static mm.purchasesdk.iapservice.PurchaseClient.PAY_CODE;
import static mm.purchasesdk.iapservice.PurchaseClient.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.core.ErrorCodes;
import mm.purchasesdk.core.TaskThread;
import mm.purchasesdk.core.http.AccountStore;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.ui.PurchaseDialog;
import mm.purchasesdk.core.ui.PurchaseDialog2;
import mm.purchasesdk.core.ui.ResultDialog;
import mm.purchasesdk.core.ui.WebViewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.SharedServer;

/** Orders from a client's what 3 through PurchaseService, BillingActivity and the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	private PurchaseClient client;
	private BillingActivity activity;

	/** Sends the order, hosts the Activity the service starts, and waits for a dialog of that type. */
	private <T extends Dialog> T order(boolean sim, String payCode, Class<T> type) throws Exception {
		client = new PurchaseClient(sim);
		client.send(3, params(payCode));
		// Lets the service handle the message and start BillingActivity; before that, no started
		// activity is recorded for getNextStartedActivity to return.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records startActivity but does not launch the Activity, so the test builds
		// it from the recorded intent; setup takes it through create, start and resume.
		activity = Robolectric.buildActivity(BillingActivity.class, shadowOf(client.app).getNextStartedActivity()).setup().get();
		return await(type);
	}

	private static <T extends Dialog> T await(Class<T> type) throws InterruptedException {
		// The latest dialog might be an earlier one or one not yet shown, so the wait needs both
		// the type and the showing state.
		SharedServer.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return type.cast(ShadowDialog.getLatestDialog());
	}

	/**
	 * Depth-first walk that visits each parent before its children, so first(), text() and
	 * closeButton() return the match that comes earliest in layout order.
	 */
	private static List<View> views(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private static List<View> views(Dialog d) {
		// Starts at the decor view, so the header's views are searched along with the content.
		return views(d.getWindow().getDecorView(), new ArrayList<View>());
	}

	/** The view showing exactly this text. */
	private static TextView text(View root, String text) {
		for (View v : views(root, new ArrayList<View>())) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return (TextView) v;
			}
		}
		// Fails the test with the missing label, where returning null would fail later with a less
		// clear error.
		throw new AssertionError("no view shows " + text);
	}

	private static <T extends View> T first(View root, Class<T> type) {
		for (View v : views(root, new ArrayList<View>())) {
			if (type.isInstance(v)) {
				return type.cast(v);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String texts(Dialog d) {
		StringBuilder sb = new StringBuilder();
		for (View v : views(d)) {
			if (v instanceof TextView) {
				// The '|' after every text lets callers match a whole view's text. PAY_CODE
				// "30000888800101" begins with APP_ID "300008888", so without the bars the APP_ID
				// check would also pass on the pay code alone.
				sb.append(((TextView) v).getText()).append('|');
			}
		}
		return sb.toString();
	}

	/** The header's close/back button: the first ImageView that takes clicks. */
	private static View closeButton(Dialog d) {
		for (View v : views(d)) {
			if (v instanceof ImageView && v.hasOnClickListeners()) {
				return v;
			}
		}
		throw new AssertionError("no close button");
	}

	/** Touches the field, which opens the keypad, and types the digits on it. */
	private void type(TextView field, String digits) {
		long now = SystemClock.uptimeMillis();
		// A touch down at (1,1) inside the field opens the dialog's own keypad as a popup window,
		// which is searched here in place of a soft keyboard.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		View keypad = shadowOf(client.app).getLatestPopupWindow().getContentView();
		for (char c : digits.toCharArray()) {
			click(text(keypad, String.valueOf(c)));
		}
		// Proves that the keypad writes into this field, digit by digit.
		assertEquals(digits, field.getText().toString());
	}

	/** Fills the pay dialog's captcha and password fields. */
	private void fill(PurchaseDialog2 pay) {
		// The pay dialog gives its captcha field id 0 and its password field id 1.
		type((TextView) pay.getWindow().getDecorView().findViewById(0), "42");
		type((TextView) pay.getWindow().getDecorView().findViewById(1), "123456");
	}

	/** Clicks and waits for the listener's next callback. */
	private String clickForResult(View v) throws InterruptedException {
		// Recording the count before the click makes the returned event the one this click caused,
		// even when earlier callbacks are already listed.
		int before = client.events.size();
		click(v);
		SharedServer.await(() -> client.events.size() > before);
		return client.events.get(before);
	}

	private static void click(View v) {
		// performClick is true only when a click listener ran, so clicking a view that does
		// nothing fails here; idling then runs the work the listener posted.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void payDialogShowsRowsTypesSendsSmsCodeRefreshesCaptchaAndRefusesEmptyFields() throws Exception {
		PurchaseDialog2 pay = order(true, PAY_CODE, PurchaseDialog2.class);
		View root = pay.getWindow().getDecorView();
		String shown = texts(pay);
		assertTrue(shown, shown.contains("|" + APP_ID + "|") && shown.contains("|" + PAY_CODE + "|"));

		// With both fields empty, the first refusal toast names the captcha; once the captcha is
		// typed, the next toast names the password.
		click(text(root, "确 认 支 付"));
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		type((TextView) root.findViewById(0), "42");
		click(text(root, "确 认 支 付"));
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());

		// Only requests after this index count, so a Trusted2SmsCodeReq sent earlier in the order
		// cannot satisfy the wait.
		int sent = client.server.billingRequests().size();
		TextView getCode = text(root, "获取验证码");
		click(getCode);
		// The button shows a 60 s countdown after it sends the SMS code request.
		SharedServer.await(() -> "60s".equals(getCode.getText().toString())
				&& client.server.billingRequests().subList(sent, client.server.billingRequests().size()).contains("Trusted2SmsCodeReq"));

		// The captcha image is the ImageView that shares a parent with the refresh label.
		ImageView image = first((View) text(root, "看不清").getParent(), ImageView.class);
		Object before = ((BitmapDrawable) image.getDrawable()).getBitmap();
		click(text(root, "看不清"));
		// Compares bitmap identity, so the wait ends only once a new picture has been loaded and
		// shown.
		SharedServer.await(() -> image.getVisibility() == View.VISIBLE && ((BitmapDrawable) image.getDrawable()).getBitmap() != before);
	}

	@Test
	public void confirmGetsTheUnpaidAnswerAndTheResultDialogEndsTheOrder() throws Exception {
		PurchaseDialog2 pay = order(true, "30000888800105", PurchaseDialog2.class);
		fill(pay);
		click(text(pay.getWindow().getDecorView(), "确 认 支 付"));
		ResultDialog result = await(ResultDialog.class);
		String shown = texts(result);
		assertTrue(shown, shown.contains("支 付 失 败") && shown.contains(ErrorCodes.getReason(403)));
		// Closing the result dialog delivers billing 403 with the pay code to the client and
		// finishes BillingActivity.
		assertEquals("billing 403 {Paycode=30000888800105}", clickForResult(closeButton(result)));
		SharedServer.await(() -> activity.isFinishing());
	}

	@Test
	public void backOnThePayDialogEndsIn401() throws Exception {
		PurchaseDialog2 pay = order(true, "30000888800106", PurchaseDialog2.class);
		// Leaving the pay dialog with its back button, before any payment, ends the order with
		// 401.
		assertTrue(clickForResult(closeButton(pay)).startsWith("billing 401 "));
	}

	@Test
	public void withoutSimThePhoneNumberDialogStoresTheNumberAndAuthsAgain() throws Exception {
		// Without a SIM there is no IMSI, so the order opens PurchaseDialog to ask for a phone
		// number (field id 2) before the pay dialog.
		PurchaseDialog purchase = order(false, "30000888800107", PurchaseDialog.class);
		int sent = client.server.billingRequests().size();
		type((TextView) purchase.getWindow().getDecorView().findViewById(2), "13800138000");
		click(text(purchase.getWindow().getDecorView(), "获取"));
		await(PurchaseDialog2.class);
		assertEquals("13800138000", new AccountStore(client.app).getPhoneNumber());
		// The last request before the number was entered was Trusted3AppInfoReq, and the first one
		// after it is a fresh Trusted3AuthReq.
		assertEquals("Trusted3AppInfoReq", client.server.billingRequests().get(sent - 1));
		assertEquals("Trusted3AuthReq", client.server.billingRequests().get(sent));
	}

	@Test
	public void webPayOpensTheRedirectPageAndBackQueriesAgain() throws Exception {
		PurchaseDialog2 pay = order(true, "30000888800108", PurchaseDialog2.class);
		fill(pay);
		click(text(pay.getWindow().getDecorView(), "支付宝页面支付"));
		WebViewDialog web = await(WebViewDialog.class);
		WebView page = first(web.getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(client.server.baseUrl() + "/webpay?"));

		// the user paid on the page
		client.server.markBought(APP_ID, "30000888800108", IMSI, "ORDER-51");
		int sent = client.server.billingRequests().size();
		// View id 1 of the web dialog is its back control; going back makes the service query the
		// server again, and the purchase marked above now makes it succeed.
		click(web.getWindow().getDecorView().findViewById(1));
		ResultDialog result = await(ResultDialog.class);
		assertTrue(texts(result).contains("支 付 成 功"));
		assertEquals("Trusted2QueryReq", client.server.billingRequests().get(sent));
	}

	@Test
	public void orderPassedBehindTheLicenceCheckShowsSuccessAndEndsIn102() throws Exception {
		order(true, "30000888800109", PurchaseDialog2.class);
		// what TaskThread sends once the billing reply's licence passed (it cannot here: no licence the stand-in server sends passes the check)
		TaskThread task = ReflectionHelpers.getField(PurchaseService.sPurchaseManager, "taskThread");
		task.getOrderInfo().setOrderId("ORDER-61");
		Global.setPayVersion("1"); // as Confirm sets it for this pay type (AllPayWay 111)
		// Delivers what 2 with arg1 102 to the retry handler; the order id set just before ends up
		// in the finished callback.
		Message.obtain(task.getAuthParams().getRetryHandler(), 2, 102, 0, Global.getCoreInstance()).sendToTarget();
		ResultDialog result = await(ResultDialog.class);
		assertTrue(texts(result).contains("支 付 成 功"));
		// Confirming the success dialog ends the order with billing 102, carrying the pay code and
		// the order id.
		String finished = clickForResult(text(result.getWindow().getDecorView(), "确 定"));
		assertTrue(finished, finished.startsWith("billing 102 ") && finished.contains("Paycode=30000888800109")
				&& finished.contains("OrderId=ORDER-61"));
		SharedServer.await(() -> activity.isFinishing());
	}
}
