package mm.purchasesdk.iapservice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.ui.DialogManager;

/**
 * The translucent Activity an order runs in, so the pay and result dialogs have a window. Core
 * event 6 (not bought yet) opens the pay dialog; event 7 (billing finished) goes on to the client
 * as what 3. DialogManager.closeDialog finishes it.
 */
public class BillingActivity extends Activity {
	private static final String TAG = BillingActivity.class.getSimpleName();

	/**
	 * Filled in onCreate from the request bundle; the messenger handler reads it later.
	 */
	private OrderParams mParams = new OrderParams();

	private Messenger mMessenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 6) {
					// Message.obtain copies msg, because the handler's message is recycled once
					// handleMessage returns.
					PurchaseService.sPurchaseManager.showDialog(Message.obtain(msg), mParams);
				} else if (msg.what == 7) {
					Message reply = Message.obtain(null, 3);
					// arg2 is 1, as on the refusal replies PurchaseService sends.
					reply.arg2 = 1;
					reply.setData(msg.getData());
					Global.getMessenger().send(reply);
				}
			} catch (RemoteException e) {
				PurchaseListenerProxy.logException(TAG, "reply failed", e);
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParams.fromBundle(getIntent().getBundleExtra(PurchaseService.EXTRA_REQUEST));
		Messenger replyTo = getIntent().getParcelableExtra(PurchaseService.EXTRA_REPLY_TO);
		try {
			PurchaseService.sPurchaseManager.query(this, mParams.getPayCode(), mParams.getOrderCount(), mParams.getUserData(),
					mParams.isNextCycle(), mParams, mMessenger, replyTo, new DialogManager());
		} catch (Exception e) {
			PurchaseListenerProxy.logException(TAG, "order refused", e);
			finish();
		}
	}
}
