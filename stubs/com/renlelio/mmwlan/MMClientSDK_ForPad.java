package com.renlelio.mmwlan;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.renlelio.mmwlan.vo.DeviceInfo;
import com.renlelio.mmwlan.vo.IPDress_ForPad;

/**
 * Stand-in for the pad side of the third-party client-certificate SDK (the original carries native
 * code): a plain Java replacement with only the static members the purchase SDK calls. The device
 * ids come from TelephonyManager; an id the device does not have is an empty string.
 * <p>
 * initialMMSDK returns 0 when ready, 1 without a context, CA address or telephony. No CA is
 * contacted.
 */
public class MMClientSDK_ForPad {

	private static IPDress_ForPad addresses;
	private static DeviceInfo deviceInfo = new DeviceInfo();

	/**
	 * Reads the device ids and keeps the CA addresses.
	 */
	public static synchronized int initialMMSDK(Context ctx, IPDress_ForPad ip) {
		if (ctx == null || ip == null || ip.getStrApplySecCertIP() == null || ip.getStrApplySecCertIP().trim().length() == 0) {
			return 1;
		}
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return 1;
		}
		DeviceInfo info = new DeviceInfo();
		String imsi = tm.getSubscriberId();
		if (imsi != null) {
			info.setStrImsi(imsi);
		}
		String imei = tm.getDeviceId();
		if (imei != null) {
			info.setStrImei(imei);
		}
		addresses = ip;
		deviceInfo = info;
		return 0;
	}

	public static String getIMSI_PAD() {
		return deviceInfo.getStrImsi();
	}

	public static String getDeviceID_PAD() {
		return deviceInfo.getStrImei();
	}

	/**
	 * The purchase SDK signs nothing through the pad side, so this stand-in makes no certificate
	 * for it and has none to drop.
	 */
	public static int DestorySecCert(Context ctx) {
		return 0;
	}
}
