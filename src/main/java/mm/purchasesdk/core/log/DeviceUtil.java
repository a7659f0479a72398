package mm.purchasesdk.core.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import com.renlelio.mmwlan.vo.IPDress_ForPad;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Device and network helpers: SIM state, the network, the HTTP client for the billing server and
 * the CA addresses for the client certificate SDK.
 */
public class DeviceUtil {

	private static final String TAG = DeviceUtil.class.getSimpleName();

	/**
	 * Milliseconds: 30 seconds to connect and 30 seconds between reads.
	 */
	private static final int CONNECTION_TIMEOUT = 30000;
	private static final int SOCKET_TIMEOUT = 30000;

	/**
	 * True when the SIM is ready.
	 */
	public static boolean hasSimCard(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Every state but READY, absent or locked included, counts as no SIM.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * True when there is a context and, through it, a connected network (a failure is reported as a
	 * network error, 110).
	 */
	public static boolean checkContext(Context context) {
		if (context == null) {
			PurchaseListenerProxy.logError(TAG, "context is null");
			return false;
		}
		return isNetworkConnected(context);
	}

	/**
	 * The CA address ("host:port") for the phone SDK: the billing server.
	 */
	public static String getPhoneParam() {
		// Host and port joined by a colon, e.g. host "h" and port 80 give "h:80".
		return Global.getServerHost() + ":" + Global.getServerPort();
	}

	/**
	 * The CA addresses for the pad SDK: certificate and device authentication at the billing server.
	 */
	public static IPDress_ForPad getPadParam() {
		IPDress_ForPad ip = new IPDress_ForPad();
		// Both CA addresses are the billing server's address.
		ip.setStrApplySecCertIP(getPhoneParam());
		ip.setStrDeviceOuthIp(getPhoneParam());
		return ip;
	}

	/**
	 * A client with connection and socket timeouts, through the network's proxy when it has one;
	 * null without a connected network.
	 */
	public static HttpClient getHttpClient(Context context) {
		// Callers must handle null: no client is built without a connected network.
		if (!isNetworkConnected(context)) {
			return null;
		}
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		String proxyHost = getProxyHost(context);
		if (proxyHost != null) {
			// The proxy port is used only when a proxy host is set.
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, Proxy.getPort(context)));
		}
		return new DefaultHttpClient(params);
	}

	/**
	 * The proxy host of the network, null when there is none.
	 */
	public static String getProxyHost(Context context) {
		String host = Proxy.getHost(context);
		// A blank host counts as no proxy.
		if (host == null || host.trim().length() == 0) {
			return null;
		}
		return host;
	}

	private static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as no network.
		NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnected()) {
			PurchaseListenerProxy.logError(TAG, "network not exists, pls check network");
			return false;
		}
		return true;
	}
}
