/*
 * Holds process-wide billing state in static fields and provides device, network and
 * server-address helpers. Setters and getters share these fields; lock and unlock are the only
 * synchronized methods. All server URLs, the host and the port derive from BILLING_URL. initLayout
 * measures the screen and writes scaled sizes into ImageLoader's static fields; it calls reset
 * first because the scaling multiplies those fields in place. resetGlobal restores the session
 * flags and the same base sizes.
 */
package mm.purchasesdk.core.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import mm.purchasesdk.core.PaymentCallback;
import mm.purchasesdk.core.ui.ImageLoader;
import mm.purchasesdk.fingerprint.IdentifyApp;

public class Global {
	/**
	 * Callback object kept for other SDK code; null until setCoreInstance is called.
	 */
	private static PaymentCallback coreInstance;
	private static String sessionKey = "";
	/**
	 * Starts true and changes only through setFirstLaunch.
	 */
	private static Boolean firstLaunch = true;
	/**
	 * Starts false, but resetGlobal sets it to true; getPayChannelType branches on it.
	 */
	private static Boolean billingActive = false;
	private static Boolean optInFlag = false;
	private static Boolean ready = false;

	private static String channelCode = "";
	/**
	 * Defaults to "1" until setPayVersion replaces it.
	 */
	private static String payVersion = "1";
	private static String productId = null;
	private static String appId = null;
	private static Boolean smsMode = false;
	private static String phoneNumber = "";

	private static Message message;
	private static Messenger messenger;
	
	private static int pendingCount = 0;
	private static String pendingAction = null;


	private static int retryCount;
	private static String statusCode = "0";
	private static Boolean orderFlag = false;

	public static PaymentCallback getCoreInstance() {
		return coreInstance;
	}

	public static void setCoreInstance(PaymentCallback coreInstance) {
		Global.coreInstance = coreInstance;
	}


	public static Boolean getReady() {
		return ready;
	}
	private static String signature = null;

	public static void setSignature(String signature) {
		Global.signature = signature;
	}
	private static String orderId = null;
	public static String getOrderId() {
		return orderId;
	}

	public static void setOrderId(String orderId) {
		Global.orderId = orderId;
	}
	private static Boolean subscribed = false;
	public static Boolean getSubscribed() {
		return subscribed;
	}
	public static void setSubscribed(Boolean subscribed) {
		Global.subscribed = subscribed;
	}

	public static void setPhoneNumber(String phoneNumber) {
		Global.phoneNumber = phoneNumber;
	}

	
	private static String userId = "";
	public static String getUserId() {
		return userId;
	}
	public static void setUserId(String userId) {
		Global.userId = userId;
	}
	public static Messenger getMessenger() {
		return messenger;
	}
	public static void setMessenger(Messenger messenger) {
		Global.messenger = messenger;
	}
	public static void setMessage(Message message) {
		Global.message = message;
	}
	public static String getProductId() {
		return productId;
	}
	public static void setProductId(String productId) {
		Global.productId = productId;
	}
	public static void setAppId(String appId) {
		Global.appId = appId;
	}
	public static void setSmsMode(Boolean smsMode) {
		Global.smsMode = smsMode;
	}
	public static void setChannelCode(String channelCode) {
		Global.channelCode = channelCode;
	}
	public static String getChannelCode() {
		return channelCode;
	}
	public static Boolean getBillingActive() {
		return billingActive;
	}
	public static void setBillingActive(Boolean billingActive) {
		Global.billingActive = billingActive;
	}
	public static Boolean getFirstLaunch() {
		return firstLaunch;
	}
	public static void setFirstLaunch(Boolean firstLaunch) {
		Global.firstLaunch = firstLaunch;
	}
	
	/**
	 * Off by default; enableCache is its only writer.
	 */
	private static boolean cacheEnabled = false;
	public static boolean isCacheEnabled() {
		return cacheEnabled;
	}
	public static void enableCache(boolean enabled) {
		Global.cacheEnabled = enabled;
	}


	/**
	 * Billing active with SMS mode gives "1", active without SMS gives "2", and inactive gives "4"
	 * whatever smsMode holds. Comparing a Boolean with true unboxes it, so a null flag throws
	 * NullPointerException.
	 */
	public static String getPayChannelType() {
		String payType = "";
		if (true == billingActive) {
			if (true == smsMode) {
				payType = "1";
			} else {
				payType = "2";
			}
		} else {
			payType = "4";
		}
		return payType;
	}

	private static String token = null;


	public static void setToken(String token) {
		Global.token = token;
	}

	public static void setPayVersion(String payVersion) {
		Global.payVersion = payVersion;
	}

	public static String getToken() {
		return token;
	}

	public static String getPayVersion() {
		return payVersion;
	}
	
	private static String subscriberId = "";
	public static void setSubscriberId(String subscriberId) {
		Global.subscriberId = subscriberId;
	}

	public static String getSubscriberId() {
		return subscriberId;
	}

	private static String imei = "";
	public static void setImei(String imei) {
		Global.imei = imei;
	}

	public static String getImei() {
		return imei;
	}



	// Billing server address, read once from the system property "mm.billing.url"
	private static final String BILLING_URL = System.getProperty("mm.billing.url", "http://billing.example:80");

	/**
	 * Returns BILLING_URL plus "/taac"; the URL is logged at type 0, which printLog drops unless
	 * the log level is 0.
	 */
	public static String getCopyrightUrl() {
		String online = BILLING_URL + "/taac";
		String debug = "http://10.1.3.168:12634" + "/trust";
		
		String url = online;
		PurchaseListenerProxy.printLog(0, "MMBillingSDk", "Copyright url-->" + url);
		return url;
	}

	/**
	 * Returns null when there is no active network, otherwise BILLING_URL plus "/trust".
	 */
	public static String getTrustUrl(final Context context) {
		String online = BILLING_URL + "/trust";
		String debug = "http://10.1.3.168:12634" + "/trust";
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null) {
			PurchaseListenerProxy.logError("MMBillingSDk", "network not exists, pls check network");
			return null;
		}
		netInfo.getExtraInfo();
		return online;
	}

	/**
	 * Looks up the calling app's own package with no extra flags.
	 */
	public static String getAppPackageName(Context context) {
		PackageInfo packInfo = null;
		try {
			packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.packageName;
	}

	public static String getAppVersionName(Context context) {
		PackageInfo packInfo = null;
		try {
			packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}


	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Returns "" when no network is active; the type name "MOBILE" or "mobile" becomes "GPRS", and
	 * other names such as "WIFI" pass through unchanged.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null) {
			PurchaseListenerProxy.logError("MMBillingSDk", "network not exists, pls check network");
			return "";
		}
		String type = netInfo.getTypeName();
		if ((type.compareTo("MOBILE") == 0) || (type.compareTo("mobile") == 0))
			type = "GPRS";
		return type;
	}

	/**
	 * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
	 * one, which may be IPv4 or IPv6; returns "" when there is none or the interface list cannot
	 * be read.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr
							.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return "";
	}

	public static String getWifiSsid(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		return wifiinfo.getSSID();
	}

	public static int getRetryCount() {
		return retryCount;
	}

	public static void setRetryCount(int retryCount) {
		Global.retryCount = retryCount;
	}

	/**
	 * Same network check as getTrustUrl: null without an active network, else BILLING_URL plus
	 * "/trusted3".
	 */
	public static String getTrusted3Url(final Context context) {
		String online = BILLING_URL + "/trusted3";
		String debug = "http://10.1.3.168:12634" + "/trusted3";
		
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null) {
			PurchaseListenerProxy.logError("MMBillingSDk", "network not exists, pls check network");
			return null;
		}
		netInfo.getExtraInfo();
		return online;
	}

	/**
	 * Host part of BILLING_URL, e.g. "billing.example" for the default value.
	 */
	public static String getServerHost() {
		return URI.create(BILLING_URL).getHost();
	}
	
	public static String getServerPort() {
		int port = URI.create(BILLING_URL).getPort();
		return String.valueOf(port == -1 ? 80 : port);
	}

	/**
	 * Returns certA, a base64 text block, unchanged.
	 */
	public static String getSigningCertificate() {
		
		String certA = "MIICZzCCAdKgAwIBAgIDNJv2MAsGCSqGSIb3DQEBBTAzMQswCQYDVQQGEwJDTjEkMCIGA1UEAwwbQ01DQSBhcHBsaWNhdGlvbiBzaWduaW5nIENBMB4XDTExMDMyNDAyMjExOFoXDTMxMDMyNDAyMjExOFowXjELMAkGA1UEBhMCQ04xMzAxBgNVBAMMKuS4reWbveenu+WKqOe7iOerr+W6lOeUqOeJiOadg+S/neaKpOWjsOaYjjEaMBgGA1UEBRMRMjAxMTAzMjQxMDI0MjIyMjUwgZ0wCwYJKoZIhvcNAQEBA4GNADCBiQKBgQDb7UlB5k4kdWACNBmHM+Dw9NSD0Q4o7CR3gTaciZQlXeoCCwuYSAWuhoI5ujQsM47eH12OlIn2IwKYObwa6iVY6CLVnEhPkqQfLXPNCoOI+fFdKqLO1YD0+RRj+4oUXi7vAVBEASeyhZesT8P6m2nPpiExlZjDqJYzX/MKYcIkvwIDAQABo2QwYjATBgNVHSUEDDAKBggrBgEFBQcDAzAfBgNVHSMEGDAWgBSXIbIlzOk/0qZTaEGW5ldxZ9uyjTALBgNVHQ8EBAMCB4AwHQYDVR0OBBYEFDTw9zOSP/ZHrahKl9qApKmRNJZiMAsGCSqGSIb3DQEBBQOBgQB6KJgdTQoNXy4xErgbtiRXz7L+J05HM3K6ZFBUE4/cOFcEXiEuu2YekT+pAZcPm2A6iRdYSKo7LCMIDEZUXdMKzTzkxmk39wy05QAyS6QjW8AWp9A9ufvd741IOnjnRGfN4hzuxPjRHEG86T/+nkmYkVgl7gfLJ7mBpyRNKkzIDg==";
		String certB = "MIICHzCCAYqgAwIBAgIDKv82MAsGCSqGSIb3DQEBBTAgMQswCQYDVQQGEwJDTjERMA8GA1UEAwwI5Liq5Lq6Y2EwHhcNMTEwMjI4MDYxNjI5WhcNMTIwMjI4MDYxNjI5WjA+MQswCQYDVQQGEwJDTjETMBEGA1UEAwwKVEFBQ+ivgeS5pjEaMBgGA1UEBRMRMjAxMTAyMjgxNDAyMTM4MTgwgZ0wCwYJKoZIhvcNAQEBA4GNADCBiQKBgQCm6Cad72saOqtcMImCjJH7LT2Ok23xIzFNWlxrmZ07gm3RyJQnRhfRTInG9s7o27thctvrgb0/+rylbpYxakI44KRXsCMv/sMSJAVdaf/ya+urG0dLxWWpCaukwHWrD/SZXAfEJsHG0d0PHiiDfgk6nRIwP2LgiQxFIyaSiFrWewIDAQABo08wTTAfBgNVHSMEGDAWgBR6++/VpoG/QEkeqkozsujjFkbT9jALBgNVHQ8EBAMCB4AwHQYDVR0OBBYEFNU6DXct6mOIJo6zczeFrUjhf9NkMAsGCSqGSIb3DQEBBQOBgQAPd2Es1pFitJvw5BVDi7fnYY78MW+/+Mw+DaJ+Ufu1W5+TvPL1aHCBI024Hfvwbhl8Va9Z+vSq4EK1TenQiTH91yb/qSBVjj2MyvCiMiRi+do4rCZ4bCSrUz3VYNzpC5l62pjbhOcZqT2+0kvFvUJcZT8Xz/bjk4EsL/7dPqYXFA==";
		
		return certA;
	}

	/**
	 * Records id as the current holder and always returns true; both lock and unlock synchronize
	 * on the Global class.
	 */
	public static synchronized boolean lock(int id) {
		lockId = id;
		return true;
	}

	/**
	 * Sets lockId back to -1, the value meaning no holder.
	 */
	public static synchronized void unlock() {
		locked = false;
		lockId = -1;
	}

	private static boolean locked = false;
	/**
	 * Public holder id, written by lock and cleared to -1 by unlock.
	 */
	public static int lockId = -1;

	/**
	 * The device inputs come from the stored imei and subscriberId, so setImei and setSubscriberId
	 * must run first; otherwise their initial empty values are passed.
	 */
	public static String generateTransactionId(final String appId, final String timestamp) {
		return IdentifyApp.generateTransactionID(appId, timestamp,
				Global.getImei(), Global.getSubscriberId());
	}

	/**
	 * Clears the session key and status code, turns billing on, clears the order flag, then
	 * restores ImageLoader's base sizes through reset.
	 */
	public static void resetGlobal() {
		PurchaseListenerProxy.logDebug("Global", "reset");
		sessionKey = "";
		statusCode = "0";
		// billing_active is true;
		billingActive = true;
		orderFlag = false;
		reset();
	}
	
	/**
	 * Base values that initLayout scales in place. Without this reset, a second initLayout would
	 * scale already-scaled numbers: at scaleY 160, paddingP would go from 10 to 16, then to 25.
	 */
	private static void reset() {
		ImageLoader.paddingP = 10;
		ImageLoader.paddingO = 10;
		ImageLoader.topMarginDefault = 10;
		ImageLoader.paddingN = 20;
		ImageLoader.densityScale = 1.0f;
		ImageLoader.mScale = 1.0f;
		
		ImageLoader.textSizeNormal = 16f;
		ImageLoader.textSizeMedium = 15f;
		ImageLoader.textSizeTitle = 16f;
		ImageLoader.textSizeSubtitle = 18f;
	}
	
	/**
	 * Filled by initLayout from the default display's metrics; zero before it runs.
	 */
	public static float density;
	public static int screenHeight;
	public static int screenWidth;

	public static void initLayout(final Context context) {
		
		reset();
		
		ImageLoader.preloadImagePaths();
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		// Two-percent margins on each side: a 1280x720 landscape screen gives offsetX 25, offsetY
		// 14, defaultScreenWidth 1230 and defaultScreenHeight 692.
		ImageLoader.offsetX = (int) (0.02 * Global.screenWidth);
		ImageLoader.offsetY = (int) (0.02 * Global.screenHeight);

		ImageLoader.defaultScreenWidth = Global.screenWidth
				- 2 * ImageLoader.offsetX;
		ImageLoader.defaultScreenHeight = Global.screenHeight
				- 2 * ImageLoader.offsetY;

		// Low-density screens start from a smaller top margin before the scaling below.
		if (density < 1) {
			// 120 dpi
			ImageLoader.topMarginDefault = 5;
		}
		
		// set body layout
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// landscape
			ImageLoader.mScale = (float) screenHeight / 480;

			// Landscape uses 480 px of height and 800 px of width as reference. For 1280x720,
			// mScale is 1.5, mTotal is 280 (39 percent of height, truncated), contentHeight is 223
			// and scaleY is 160, so paddingP 10 becomes 16.
			ImageLoader.densityScale = 39;
			ImageLoader.mTotal = (int) (ImageLoader.densityScale*screenHeight/100);
			
			ImageLoader.scaleX = 31;
			ImageLoader.contentHeight = (int) (ImageLoader.scaleX*screenHeight/100);

			ImageLoader.scaleY = screenWidth * 100 / 800;
			ImageLoader.paddingP = (int) (ImageLoader.scaleY * ImageLoader.paddingP / 100.0f);
			ImageLoader.paddingO = (int) (ImageLoader.scaleY * ImageLoader.paddingO / 100.0f);
			ImageLoader.topMarginDefault = (int) (ImageLoader.scaleY
					* ImageLoader.topMarginDefault / 100.0f);

			ImageLoader.paddingN = (int) (ImageLoader.scaleY * ImageLoader.paddingN / 100.0f);
			
			ImageLoader.sLandscape = true;
			
			// Text sizes change only when density is exactly 1.0; Subtitle and Title follow
			// mScale, while Medium follows scaleY as a percentage.
			if (Global.density == 1.0f) {
				ImageLoader.textSizeSubtitle *= ImageLoader.mScale;
				ImageLoader.textSizeMedium = ImageLoader.textSizeMedium * ImageLoader.scaleY / 100;
				ImageLoader.textSizeTitle *= ImageLoader.mScale;
				}
		} else {
			// portrait

			ImageLoader.mScale = (float) screenHeight / 800;

			// Portrait uses an 800 px reference height for both mScale and scaleY. For 480x800,
			// mScale is 1.0, mTotal is 336, contentHeight is 280 and scaleY is 100, which leaves
			// the paddings unchanged.
			ImageLoader.densityScale = 42;
			ImageLoader.mTotal = (int) (ImageLoader.densityScale*screenHeight/100);
			
			ImageLoader.scaleX = 35;
			ImageLoader.contentHeight = (int) (ImageLoader.scaleX*screenHeight/100);

			
			ImageLoader.scaleY = screenHeight * 100 / 800;

			ImageLoader.paddingP = (int) (ImageLoader.scaleY * ImageLoader.paddingP / 100.0f);
			ImageLoader.paddingO = (int) (ImageLoader.scaleY * ImageLoader.paddingO / 100.0f);
			ImageLoader.topMarginDefault = (int) (ImageLoader.scaleY
					* ImageLoader.topMarginDefault / 100.0f);

			ImageLoader.paddingN = (int) (ImageLoader.scaleY
					* ImageLoader.paddingN / 100.0f);
			
			if (Global.density == 1.0f) {
			ImageLoader.textSizeSubtitle *= ImageLoader.mScale;
			ImageLoader.textSizeMedium = ImageLoader.textSizeMedium * ImageLoader.scaleY / 100;
			ImageLoader.textSizeTitle *= ImageLoader.mScale;
			}
			
			ImageLoader.sLandscape=false;
			
		}
	}

	/**
	 * After trimming, only "0" clears the flag; any other text, including an empty string, sets
	 * it, so " 0 " gives false and "1" gives true. A null flag throws NullPointerException.
	 */
	public static void setOrderFlag(final String flag) {
		if (flag.trim().equals("0")) {
			orderFlag = false;
		} else {
			orderFlag = true;
		}
	}

	public static Boolean getOrderFlag() {
		return orderFlag;
	}

	/**
	 * Needs more than six characters after trimming, then returns the first five of the untrimmed
	 * id: "ABCDEFGH" gives "ABCDE", while a six-character id gives "".
	 */
	public static String getSubscriberPrefix() {
		String subscriberId = Global.getSubscriberId();
		if (subscriberId != null && subscriberId.trim().length() > 6) {
			return subscriberId.substring(0, 5);
		} else {
			return "";
		}
	}

	public static String getDeviceModel() {
		String model = android.os.Build.MODEL;
		if (model != null && model.trim().length() > 0) {
			return model;
		} else {
			return "";
		}

	}

	public static String getOsVersion() {
		String version = android.os.Build.VERSION.RELEASE;
		if (version != null && version.trim().length() > 0) {
			return version;
		} else {
			return "";
		}

	}

	/**
	 * Hashes the text's bytes in the platform default charset into 32 lowercase hex digits, keeps
	 * characters 8 to 23 and uppercases them, giving 16 characters; returns "" if MD5 is
	 * unavailable.
	 */
	public static String md5Hash(final String sourceStr) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sourceStr.getBytes());
			byte[] digest = md.digest();
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < digest.length; i++) {
				// Bytes are signed, so -1 becomes 255 ("ff"), and values under 16 get a leading
				// zero (10 becomes "0a"), keeping two digits per byte.
				int b = digest[i];
				if (b < 0)
					b = 256 + b;
				if (b < 16)
					sb.append("0");
				sb.append(Integer.toHexString(b));
			}
			result = sb.toString();
			result = result.substring(8, 24);
			result = result.toUpperCase();
			Log.e("555","result: "+result);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
}
