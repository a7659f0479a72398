package host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.client.IabClientHandler;
import mm.purchasesdk.core.protocol.OrderParams;

/**
 * The README example, the caller's part only: a game binds the purchase service, then sends init,
 * query, unsubscribe and order, and prints each callback.
 */
public class PurchaseExample implements ServiceConnection, OnPurchaseListener {
	/**
	 * Reply address put on every request; IabClientHandler turns the service's answers into calls
	 * on this listener, posted to the main looper.
	 */
	private final Messenger client = new Messenger(new IabClientHandler(this, new Handler(Looper.getMainLooper())));
	/**
	 * Null until onServiceConnected and again after a disconnect; send uses it without a check, so
	 * requests must only follow a connection.
	 */
	private Messenger service;

	public void start(Context context) {
		// The bind action scoped to this app's own package, so the intent resolves to the purchase
		// service bundled with it.
		Intent intent = new Intent("com.aspire.purchaseservice.BIND").setPackage(context.getPackageName());
		context.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	private void send(int what, String payCode) {
		OrderParams params = new OrderParams();
		params.setAppId("300008888");
		params.setAppKey("0123456789ABCDEF");
		params.setPayCode(payCode);
		params.setOrderCount(1);
		// this game ships its program id and copyright certificate with its requests
		params.setProgramId("program");
		params.setCopyrightCert("cert");
		// No target handler, because the message travels through the service Messenger and only
		// replyTo tells the service where to answer.
		Message msg = Message.obtain(null, what);
		msg.setData(params.toBundle());
		msg.replyTo = client;
		try {
			service.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = new Messenger(binder);
		// Init goes first; every later request is sent from the callback of the one before it.
		send(1, "30000888800101");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	@Override
	public void onInitFinish(int code) {
		System.out.println("onInitFinish " + code + " " + PurchaseCode.getReason(code));
		send(4, "30000888800101");
	}

	@Override
	public void onQueryFinish(int code, HashMap info) {
		System.out.println("onQueryFinish " + code + " " + PurchaseCode.getReason(code) + " " + info);
		send(5, "30000888800101");
	}

	@Override
	public void onUnsubscribeFinish(int code) {
		System.out.println("onUnsubscribeFinish " + code + " " + PurchaseCode.getReason(code));
		send(3, "30000888800101");
	}

	@Override
	public void onBillingFinish(int code, HashMap info) {
		// The order is the last step, so nothing more is sent here.
		System.out.println("onBillingFinish " + code + " " + PurchaseCode.getReason(code) + " " + info);
	}

	/**
	 * Apply and download progress callbacks are not used by this example.
	 */
	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onAfterApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onAfterDownload() {
	}
}
