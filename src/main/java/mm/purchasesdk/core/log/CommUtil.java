/*
 * Verifies a digest embedded in an XML-like response, and extracts the RSA modulus from the
 * calling app's signing certificate. checkMd5 cuts out two pieces of the response: the text from
 * <MsgType> up to <RespMd5>, and the text inside <RespMd5>. It passes both, with the key, to
 * IdentifyApp.checkResponse, where a result of zero means a match. getPublicKey feeds
 * getSignature, which finds the package's first signature, into parseModulus, which reads that
 * signature as an X.509 certificate.
 */
package mm.purchasesdk.core.log;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Iterator;
import java.util.List;

import mm.purchasesdk.fingerprint.IdentifyApp;

public class CommUtil {

	public static Boolean checkMd5(String xml, String key) {
		String tag = "</RespMd5>";
		int length = tag.length();
		int beginIndex = xml.indexOf("<RespMd5>");
		int endIndex = xml.indexOf("</RespMd5>");
		int startIndex = xml.indexOf("<MsgType>");
		// Covers the text from the start of <MsgType> up to just before <RespMd5>; if any of the
		// three tags is absent, indexOf gives -1 and the substring calls throw
		// StringIndexOutOfBoundsException.
		String md5_1 = xml.substring(startIndex, beginIndex);
		// length - 1 is 9, the length of "<RespMd5>", so the slice starts right after the opening
		// tag: with "<RespMd5>" at index 40, the digest text begins at 49 and ends before the
		// closing tag.
		String md5_2 = xml.substring(beginIndex + length - 1, endIndex);
		int result = IdentifyApp.checkResponse(md5_1.getBytes(), md5_2.getBytes(), key.getBytes());
		if (result != 0) {
			PurchaseListenerProxy.logDebug("CommUtil", "check md5 failed");
			return false;
		} else {
			PurchaseListenerProxy.logDebug("CommUtil", "check md5 success");
			return true;
		}
	}

	public static String getPublicKey(Context ctx) {
		return parseModulus(getSignature(ctx));
	}

	private static byte[] getSignature(Context ctx) {
		String packageName = ctx.getApplicationInfo().packageName;
		PurchaseListenerProxy.logDebug("CommUtil", "package name:" + packageName);
		// The context must be an Activity; any other Context type makes this cast throw
		// ClassCastException.
		PackageManager pm = ((Activity) ctx).getPackageManager();
		List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
		Iterator<PackageInfo> iter = apps.iterator();
		while (iter.hasNext()) {
			PackageInfo packageinfo = iter.next();
			if (packageinfo.packageName.equals(packageName)) {
				// Only the first signature of the matching package is used.
				return packageinfo.signatures[0].toByteArray();
			}
		}
		return null;
	}

	private static String parseModulus(byte[] bytes) {
		String publickey = null;
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(bytes));
			RSAPublicKey pk = (RSAPublicKey) cert.getPublicKey();
			// BigInteger.toString(16) gives lowercase hex with no leading zeros; a certificate
			// whose key is not RSA makes the cast above throw ClassCastException.
			publickey = pk.getModulus().toString(16);
			if (publickey.indexOf("modulus: ") != -1) {
				publickey = publickey.substring(
						publickey.indexOf("modulus: ") + 9,
						publickey.indexOf("\n", publickey.indexOf("modulus:")));
			}
			PurchaseListenerProxy.logDebug("CommUtil", "public key:"+publickey);
		} catch (CertificateException e) {
			// On a certificate parse failure the stack trace is printed and null is returned.
			e.printStackTrace();
		}
		return publickey;
	}

}
