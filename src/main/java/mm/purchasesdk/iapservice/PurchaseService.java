/*
 * Runs the bound Messenger service that turns client messages into PurchaseManager calls. onCreate
 * makes the shared PurchaseManager once per process, builds the request Messenger and starts a
 * ServicePriorityChecker whose what-8 messages appear as toasts. Each request sets the global
 * reply target, decodes OrderParams from the message data and dispatches on what. Requests 3, 4
 * and 5 first pass fillParams, which fills blank channel, program and certificate values or
 * replies with an error code. An order (3) is not run here; it starts BillingActivity, which makes
 * the query call itself.
 */
package mm.purchasesdk.iapservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import mm.purchasesdk.channel.ChannelReader;
import mm.purchasesdk.core.PurchaseInternal;
import mm.purchasesdk.core.PurchaseManager;
import mm.purchasesdk.core.copyright.Copyright;
import mm.purchasesdk.core.copyright.CopyrightLoader;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.priority.ServicePriorityChecker;

/**
 * The purchase service apps bind to (action com.aspire.purchaseservice.BIND). A request's data is
 * OrderParams.toBundle() and its replyTo the client's Messenger; what 1 init, 3 order, 4 query,
 * 5 unsubscribe. Replies go to Global.getMessenger() with the same what codes as the SDK's own.
 */
public class PurchaseService extends Service {
	private static final String TAG = PurchaseService.class.getSimpleName();

	/**
	 * Intent extra keys that BillingActivity reads back in onCreate: the order as an OrderParams
	 * bundle and the client's Messenger.
	 */
	static final String EXTRA_REQUEST = "request";
	static final String EXTRA_REPLY_TO = "replyTo";

	/** The process's one PurchaseManager; the billing Activity uses it too. */
	static PurchaseManager sPurchaseManager;

	private Messenger mMessenger;

	@Override
	public void onCreate() {
		super.onCreate();
		// The static survives service re-creation within the process, so the billing Activity and
		// later binds share one manager.
		if (sPurchaseManager == null) {
			sPurchaseManager = new PurchaseManager();
		}
		mMessenger = new Messenger(new RequestHandler());
		// onCreate runs on the main thread, so this Handler and its toasts belong to the main
		// looper; a what-8 message carries its text as a String in obj.
		new ServicePriorityChecker(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 8) {
					Toast.makeText(PurchaseService.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	private class RequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every request overwrites the process-wide reply target, so all later replies,
			// including those from reply(), go to the client of the latest request.
			Global.setMessenger(msg.replyTo);
			OrderParams params = new OrderParams();
			params.fromBundle(msg.getData());
			// the SDK keeps the request message after this call returns
			Message request = Message.obtain(msg);
			try {
				switch (msg.what) {
				case 1:
					int code = PurchaseInternal.checkParams(PurchaseService.this, params.getAppId(), params.getAppKey());
					if (code != 0) {
						reply(1, params, code);
					} else {
						// Reached only when checkParams returns 0; any other code is answered at
						// once under what 1.
						sPurchaseManager.init(PurchaseService.this, request, params);
					}
					break;
				case 3:
					if (fillParams(params, 3)) {
						Intent intent = new Intent(PurchaseService.this, BillingActivity.class);
						// A Service has no Activity task, so starting an Activity from it needs
						// FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(EXTRA_REQUEST, params.toBundle());
						// The client's Messenger travels with the intent so the billing Activity
						// can hand it to the query.
						intent.putExtra(EXTRA_REPLY_TO, msg.replyTo);
						startActivity(intent);
					}
					break;
				case 4:
					if (fillParams(params, 4)) {
						sPurchaseManager.requestPayment(PurchaseService.this, params.getPayCode(), params.getTradeId(), request, params);
					}
					break;
				case 5:
					if (fillParams(params, 5)) {
						sPurchaseManager.requestOrder(PurchaseService.this, params.getPayCode(), request, params);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// An exception here is only logged; the client gets no reply for that request.
				PurchaseListenerProxy.logException(TAG, "request " + msg.what + " refused", e);
			}
		}
	}

	/**
	 * Fills a blank channel id from mmiap.xml and a blank program id and certificate from the
	 * copyright declaration; on failure replies with the code under the request's what.
	 */
	private boolean fillParams(OrderParams params, int what) {
		// A channel id that is empty or only whitespace, such as "  ", counts as blank and is
		// replaced. When ChannelReader finds none, the request fails with code 200.
		if (isBlank(params.getChannelId())) {
			String channelId = ChannelReader.getChannelId(this);
			if (channelId == null) {
				return reply(what, params, 200);
			}
			params.setChannelId(channelId);
		}
		if (isBlank(params.getProgramId()) || isBlank(params.getCopyrightCert())) {
			if (params.getProgramId() == null) {
				params.setProgramId("");
			}
			int result = CopyrightLoader.load(this, params);
			if (result != 0) {
				return reply(what, params, result);
			}
			Copyright.ContentSignature signature = CopyrightLoader.getCopyright().contentSignature;
			params.setProgramId(signature.programId);
			params.setCopyrightCert(signature.certificate);
		}
		return true;
	}

	/**
	 * This method always returns false, so callers can end with return reply(...). The reply uses
	 * the request's what, sets arg2 to 1 and carries the params with the code set.
	 */
	private boolean reply(int what, OrderParams params, int code) {
		PurchaseListenerProxy.logError(TAG, "request " + what + " refused, code=" + code);
		params.setPurchaseCode(code);
		Message msg = Message.obtain(null, what);
		msg.arg2 = 1;
		msg.setData(params.toBundle());
		try {
			Global.getMessenger().send(msg);
		} catch (RemoteException e) {
			PurchaseListenerProxy.logException(TAG, "reply failed", e);
		}
		return false;
	}

	/**
	 * Example: null, "" and "   " are blank; " a " is not.
	 */
	private static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}
}
