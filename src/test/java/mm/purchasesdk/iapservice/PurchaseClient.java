package mm.purchasesdk.iapservice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.client.IabClientHandler;
import mm.purchasesdk.core.protocol.OrderParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.SharedServer;
import standin.StandInServer;

/**
 * The caller's side for the purchase tests: the device (network, SIM, signing certificate), a client
 * Messenger wrapping IabClientHandler, and the service bound through onBind.
 */
public class PurchaseClient implements OnPurchaseListener {
	public static final String APP_ID = "300008888";
	public static final String APP_KEY = "0123456789ABCDEF";
	public static final String PAY_CODE = "30000888800101";
	public static final String IMSI = "460001234567890";

	/**
	 * One entry per outcome callback, written as "kind code" or "kind code info", where info is
	 * the HashMap's toString, for example "billing 403 {Paycode=30000888800105}".
	 */
	public final List<String> events = new ArrayList<String>();
	public final StandInServer server;
	public final Application app = RuntimeEnvironment.getApplication();
	private final Messenger service;
	private final Messenger client = new Messenger(new IabClientHandler(this, new Handler(Looper.getMainLooper())));

	public PurchaseClient(boolean sim) throws Exception {
		server = SharedServer.get();
		server.registerApp(APP_ID, APP_KEY);
		setUpDevice(app, sim);
		PurchaseService created = Robolectric.buildService(PurchaseService.class).create().get();
		// Calls onBind directly, so the test holds the service's binder without going through
		// bindService.
		service = new Messenger(created.onBind(new Intent("com.aspire.purchaseservice.BIND")));
	}

	/**
	 * The device: a connected network, a SIM or none, the app's signing certificate, and the
	 * permissions a device grants at install.
	 */
	public static void setUpDevice(Application app, boolean sim) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		// Sets the type name by reflection, so the network reports its type name as WIFI along
		// with the wifi type.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// Grants the permissions the code under test reads, which Robolectric does not give by
		// default.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(sim ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
		// Without a SIM, the subscriber id is null as well as the state being absent, so the code
		// under test finds no IMSI.
		shadowOf(tm).setSubscriberId(sim ? IMSI : null);
		// Gives the package a signing certificate, which the code under test reads as the app's
		// signature.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(new byte[] {1, 2, 3})};
	}

	/** Request params behind the copyright check: the bundle carries program id and certificate. */
	public static OrderParams params(String payCode) {
		OrderParams params = new OrderParams();
		params.setAppId(APP_ID);
		params.setAppKey(APP_KEY);
		params.setPayCode(payCode);
		params.setOrderCount(1);
		params.setProgramId("program");
		params.setCopyrightCert("cert");
		return params;
	}

	public void send(int what, OrderParams params) throws Exception {
		Message msg = Message.obtain(null, what);
		msg.setData(params.toBundle());
		// replyTo is what routes the service's answer back to this client's listener.
		msg.replyTo = client;
		// Returns as soon as the message is handed over, without waiting for any callback.
		service.send(msg);
	}

	/** Sends the request and runs the main looper until the listener got one more callback. */
	public String call(int what, OrderParams params) throws Exception {
		// Taking the index before sending makes the returned entry the answer to this request, not
		// an earlier one.
		int before = events.size();
		send(what, params);
		SharedServer.await(() -> events.size() > before);
		return events.get(before);
	}

	@Override
	public void onInitFinish(int code) {
		events.add("init " + code);
	}

	@Override
	public void onBillingFinish(int code, HashMap info) {
		events.add("billing " + code + " " + info);
	}

	@Override
	public void onQueryFinish(int code, HashMap info) {
		events.add("query " + code + " " + info);
	}

	@Override
	public void onUnsubscribeFinish(int code) {
		events.add("unsubscribe " + code);
	}

	/**
	 * Progress callbacks are left out of events, so its count reflects only the four outcomes.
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
