package com.renlelio.mmwlan;

import android.content.Context;
import com.renlelio.mmwlan.phone.MMClientSDK_ForPhone;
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

	private static DeviceInfo deviceInfo = new DeviceInfo();

	/**
	 * Reads the device ids; the CA addresses must be given, though no CA is contacted.
	 */
	public static synchronized int initialMMSDK(Context ctx, IPDress_ForPad ip) {
		DeviceInfo info = MMClientSDK_ForPhone.readDeviceInfo(ctx);
		if (info == null || ip == null || ip.getStrApplySecCertIP() == null || ip.getStrApplySecCertIP().trim().length() == 0) {
			return 1;
		}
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
