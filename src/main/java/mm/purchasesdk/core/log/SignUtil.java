package mm.purchasesdk.core.log;

import android.content.Context;

import mm.purchasesdk.fingerprint.IdentifyApp;

/**
 * The sidSignature a request carries when it has no CA signature (no sign view).
 */
public class SignUtil {

	private static final String TAG = SignUtil.class.getSimpleName();

	/**
	 * Signs the data with the app key: the MD5 of the data, encrypted with the app key by
	 * IdentifyApp's cipher, base64 encoded. No data (the subscribe request passes none) signs as
	 * empty text. Null when the app key is null.
	 */
	public static String sign(Context context, String data, String appKey) {
		// A null data is digested as empty text, so a request without data still gets a signature.
		byte[] digest = IdentifyApp.digest(data == null ? "" : data);
		byte[] signature = IdentifyApp.encrypt(digest, appKey);
		// When encrypt gives null (as for a null app key), that is logged and null is returned
		// instead of base64 text.
		if (signature == null) {
			PurchaseListenerProxy.logError(TAG, "failed to make sidSignature");
			return null;
		}
		return IdentifyApp.base64encode(signature);
	}
}
