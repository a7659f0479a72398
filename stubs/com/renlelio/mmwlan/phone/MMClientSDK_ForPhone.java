package com.renlelio.mmwlan.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.renlelio.mmwlan.vo.DeviceInfo;
import com.renlelio.mmwlan.vo.SignView;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.apache.http.HttpHost;

/**
 * Stand-in for the phone side of the third-party client-certificate SDK (the original carries
 * native code and applies for a security certificate at a CA server): a plain Java replacement with
 * only the static members the purchase SDK calls. The device ids come from TelephonyManager. No CA
 * is contacted: SIDSign makes the device's security certificate (an RSA key pair) on the device the
 * first time and signs with it until DestorySecCert drops it.
 * <p>
 * Status codes as the callers read them: 0 ok; initialMMSDK 1 = no context, address or telephony;
 * SIDSign 3 = bad call parameters (or not initialised), 4 = certificate not obtained, 6 = signing
 * failed; checkSecCert 1 = no certificate.
 */
public class MMClientSDK_ForPhone {

	private static Context context;
	private static String caAddress;
	private static DeviceInfo deviceInfo = new DeviceInfo();
	private static KeyPair secCert;

	/**
	 * Reads the device ids and keeps the CA address ("host:port").
	 */
	public static synchronized int initialMMSDK(Context ctx, String address) {
		DeviceInfo info = readDeviceInfo(ctx);
		if (info == null || address == null || address.trim().length() == 0) {
			return 1;
		}
		context = ctx;
		caAddress = address;
		deviceInfo = info;
		return 0;
	}

	/**
	 * The device ids from TelephonyManager (the pad side reads them the same way); null without a
	 * context or telephony.
	 */
	public static DeviceInfo readDeviceInfo(Context ctx) {
		TelephonyManager tm = ctx == null ? null : (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return null;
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
		return info;
	}

	public static String getIMSI() {
		return deviceInfo.getStrImsi();
	}

	public static String getDeviceID() {
		return deviceInfo.getStrImei();
	}

	/**
	 * Signs appId&imsi&imei with the device's security certificate (SHA1withRSA, base64), making the
	 * certificate first when there is none. The proxy would carry the CA request; none is made here.
	 */
	public static synchronized SignView SIDSign(String appId, HttpHost proxy) {
		SignView view = new SignView();
		if (context == null || appId == null || appId.trim().length() == 0) {
			view.setResult(3);
			return view;
		}
		if (secCert == null) {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024);
				secCert = generator.generateKeyPair();
			} catch (Exception e) {
				view.setResult(4);
				return view;
			}
		}
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(secCert.getPrivate());
			String sid = appId + "&" + deviceInfo.getStrImsi() + "&" + deviceInfo.getStrImei();
			signature.update(sid.getBytes(StandardCharsets.UTF_8));
			view.setUserSignature(Base64.getEncoder().encodeToString(signature.sign()));
			view.setResult(0);
		} catch (Exception e) {
			view.setResult(6);
		}
		return view;
	}

	/**
	 * 0 when the device holds a security certificate.
	 */
	public static synchronized int checkSecCert() {
		return secCert != null ? 0 : 1;
	}

	/**
	 * Drops the security certificate, so the next SIDSign makes a new one.
	 */
	public static synchronized int DestorySecCert(Context ctx) {
		secCert = null;
		return 0;
	}
}
