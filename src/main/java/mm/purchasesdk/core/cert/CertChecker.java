/*
 * Gets a security certificate for the device through the MMClientSDK_ForPhone plugin and turns the
 * plugin's status into this SDK's result codes, with 100 for success. checkPhoneCert first asks
 * whether a certificate is already installed and only calls applyForCert when it is not.
 */
package mm.purchasesdk.core.cert;

import android.content.Context;

import com.renlelio.mmwlan.phone.MMClientSDK_ForPhone;

import mm.purchasesdk.core.PaymentCallback;
import mm.purchasesdk.core.log.DeviceUtil;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;

import org.apache.http.HttpHost;

/**
 * 
 * 证书校验
 *
 */
public class CertChecker {


	private static final String TAG = CertChecker.class.getSimpleName();

	/**
	 * 证书申请校验
	 */
	public static int applyForCert(Context mContext, OrderParams payInfo) {
		int result = 100;

		// When the device reports a proxy, it is wrapped as an HTTP host on port 80 and passed to
		// SIDSign; with no proxy, host stays null.
		String ip = DeviceUtil.getProxyHost(mContext);
		HttpHost host = null;
		if (null != ip) {
			host = new HttpHost(ip, 80, "http");
		}

		String appid = "399900002300";

		PurchaseListenerProxy.logDebug(TAG, "ip=" +Global.getServerHost() + ",port=" +Global.getServerPort() + ",appid=" + appid);
		result = MMClientSDK_ForPhone.SIDSign(appid, host).getResult();
		PurchaseListenerProxy.logDebug(TAG, "SidSignature result--〉" + result);

		// Nonzero results 2 through 7 map one-to-one onto 215 through 220, so 4 returns 217; any
		// other nonzero value, such as 1 or 9, falls through to 214, and 0 becomes 100.
		if (result != 0) {
			PurchaseListenerProxy.logWarning(TAG, "applyforCert failure: " + result);
			if (result == 2) { // 应用程序未被签名或者签名已经被修改
				return 215;
			} else if (result == 3) { // 调用参数有误
				return 216;
			} else if (result == 4) { // 证书申请失败
				return 217;
			} else if (result == 5) { // 其他错误，服务器拒绝请求，通信错误等
				return 218;
			} else if (result == 6) {// 签名异常，一般是版本兼容问题
				PurchaseListenerProxy.logWarning(TAG, "applyforCert failure: " + 219);
				return 219;
			} else if (result == 7) {// 客户端获取应用签名失败
				return 220;
			}
			result = 214;// 申请安全证书失败
		}else{
			result = 100;
		}

		return result;

	}

	/**
	 * 通过移动证书插件校验设备是否有安全证书
	 */
	public static int checkPhoneCert(Context mContext, PaymentCallback callback, OrderParams payInfo) {
		int result = 0;
		// A zero from checkSecCert means a certificate is present, so no signing request is made.
		boolean hasCerted = MMClientSDK_ForPhone.checkSecCert() == 0;
		if (hasCerted) {
			return 100;
		}

		try {
			result = applyForCert(mContext, payInfo);
			if (result == 100) {
				return 100;
			}
					 
		} catch (Exception e) {
			// Any exception raised while applying is reported as 221 instead of being propagated.
			PurchaseListenerProxy.logException(TAG, "checkPhoneCert exception", e);
			return 221;
		}

		return result;
	}

}
