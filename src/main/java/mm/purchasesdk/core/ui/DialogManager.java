package mm.purchasesdk.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import mm.purchasesdk.core.PaymentCallback;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.SessionState;

/**
 * Opens and closes the purchase dialogs of one billing Activity; make one per Activity. Most calls
 * come from the "Response-thread", so every show and dismiss is posted to the main looper, where
 * the dialogs are built and shown. Showing a dialog ends the loading dialog, which stands only
 * while a request is running.
 */
public class DialogManager {

	private final String TAG = "DialogManager";

	/**
	 * The app-info code (OrderProcessor, server ReturnCode 2) that says the phone number has already
	 * bought the item. Like ReturnCode 0, that reply is only accepted after its MD5 check.
	 */
	private static final int CODE_PURCHASED = 2;

	/**
	 * Every show and dismiss is posted here, so the dialog fields are only touched on the main
	 * thread and need no locking.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	private PurchaseDialog2 payDialog;

	private PurchaseDialog purchaseDialog;

	private ResultDialog resultDialog;

	private WebViewDialog webDialog;

	private ProgressDialog progressDialog;

	/**
	 * The pay dialog (PurchaseDialog2) for the session filled by the auth step.
	 */
	public void showPayDialog(final Activity activity, final SessionState session,
			final OrderParams params) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				// A second show replaces the pay dialog; the old one is dismissed first so only
				// one stands at a time.
				dismissDialog(payDialog);
				payDialog = new PurchaseDialog2(activity, session, params, DialogManager.this);
				payDialog.show();
			}
		});
	}

	/**
	 * The web pay dialog (WebViewDialog) on url. Its buttons post to mainHandler, the task
	 * thread's request handler.
	 */
	public void showChannelDialog(final Context context, final int code, final String url,
			final PaymentCallback callback, final Handler mainHandler, final Handler resultHandler,
			final HashMap extraInfo, final OrderParams params) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				dismissDialog(webDialog);
				webDialog = new WebViewDialog(context, callback, mainHandler, resultHandler, url,
						code, extraInfo, params, DialogManager.this);
				webDialog.show();
			}
		});
	}

	/**
	 * The result dialog (ResultDialog) for code. A retry goes to mainHandler, the task thread's
	 * request handler; the final result goes to resultHandler.
	 */
	public void showResultDialog(final Context context, final int code,
			final PaymentCallback callback, final Handler mainHandler, final Handler resultHandler,
			final HashMap extraInfo, final OrderParams params) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				dismissDialog(resultDialog);
				resultDialog = new ResultDialog(context, callback, mainHandler, resultHandler, code,
						extraInfo, params, DialogManager.this);
				resultDialog.show();
			}
		});
	}

	/**
	 * The phone-number dialog (PurchaseDialog) of the app-info step. "获取" posts the re-auth to
	 * requestHandler and the close button posts the cancel to replyHandler.
	 */
	public void showPurchaseDialog(final Context context, final int code,
			final PaymentCallback callback, final Handler requestHandler,
			final Handler replyHandler, final OrderParams params, final SessionState session) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				dismissDialog(purchaseDialog);
				purchaseDialog = new PurchaseDialog(context, requestHandler, replyHandler, callback,
						session, params, DialogManager.this);
				// Any code other than 2 shows the dialog as not yet bought.
				purchaseDialog.alreadyPurchased = (code == CODE_PURCHASED);
				purchaseDialog.show();
			}
		});
	}

	/**
	 * The loading dialog, shown while a request runs.
	 */
	public void showProgress(final Context context) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// The loading dialog is built once, with the first context given, and reused; a
				// show while it is visible does nothing.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage("正在处理，请稍候...");
					// It cannot be cancelled, so back does not dismiss it while a request runs.
					progressDialog.setCancelable(false);
				}
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * Hides the loading dialog.
	 */
	public void onCloseClicked() {
		// Only the loading dialog goes; any open purchase dialog stays.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				hideProgress();
			}
		});
	}

	/**
	 * A result or web dialog went away: the pay dialog under it goes too.
	 */
	public void onDialogDismissed() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only the pay dialog is dismissed here; the result or web dialog has already
				// gone.
				dismissDialog(payDialog);
			}
		});
	}

	/**
	 * The reply to the pay dialog's captcha refresh: it shows the session's new image.
	 */
	public void refreshPayDialog(final SessionState session) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (payDialog != null) {
					payDialog.refreshRequest(session);
				}
			}
		});
	}

	/**
	 * Dismisses every dialog and finishes the billing Activity.
	 */
	public void closeDialog(final Context context) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				dismissDialog(payDialog);
				dismissDialog(purchaseDialog);
				dismissDialog(resultDialog);
				dismissDialog(webDialog);
				PurchaseListenerProxy.logDebug(TAG, "close billing activity");
				((Activity) context).finish();
			}
		});
	}

	private void hideProgress() {
		dismissDialog(progressDialog);
	}

	/**
	 * Null or already hidden dialogs are skipped, so every show and close can call this without
	 * checking first.
	 */
	private void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
