package valledor.framework.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.List;

import valledor.framework.util.Constants;

/**
 * Package queries used by the framework: own service version, package by action, signing
 * certificate digest.
 */
public class PackageUtil {

	/**
	 * The intent-filter priority of this package's framework service, else its versionCode; 0 when
	 * the service is not found.
	 */
	public static int getMyFrameworkVersionCode(Context context) {
		Intent intent = new Intent(Constants.SAF_FRAMEWORK_SERVICE_ACTION);
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> infos = context.getPackageManager().queryIntentServices(intent, 0);
		if (infos == null || infos.isEmpty()) {
			return 0;
		}
		// When several services match, only the first counts.
		ResolveInfo info = infos.get(0);
		// Priority 0 (none declared) falls back to versionCode.
		if (info.priority != 0) {
			return info.priority;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Package of the best service for the action, null when there is none.
	 */
	public static String getPackageNameByAction(Context context, String action) {
		// The system's pick among all installed packages that answer the action wins.
		ResolveInfo info = context.getPackageManager().resolveService(new Intent(action), 0);
		if (info == null || info.serviceInfo == null) {
			return null;
		}
		return info.serviceInfo.packageName;
	}

	/**
	 * Whether one of the package's signing certificates has the given hex MD5 (any case).
	 */
	public static boolean isSignatureMatched(Context context, String pkg, String md5Hex) {
		if (pkg == null || md5Hex == null) {
			return false;
		}
		try {
			// GET_SIGNATURES gives every signing certificate of the package.
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
			if (info.signatures == null) {
				return false;
			}
			for (Signature signature : info.signatures) {
				byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
				StringBuilder sb = new StringBuilder();
				for (byte b : digest) {
					// Two lower-case hex digits per byte, 32 characters in all; byte 0x0A gives
					// "0a".
					sb.append(String.format("%02x", b & 0xff));
				}
				if (sb.toString().equalsIgnoreCase(md5Hex)) {
					return true;
				}
			}
		} catch (Exception e) {
			// A missing package or a digest failure counts as no match.
			e.printStackTrace();
		}
		return false;
	}
}
