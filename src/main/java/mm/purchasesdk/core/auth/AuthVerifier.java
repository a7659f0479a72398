/*
 * Validates a license string for the current order. It base64-decodes the license, decrypts it
 * with the key "appId&imsi", wraps the plaintext in an MM_User_Authorization root and parses it
 * with AuthManager. It then checks that the paycode, app id and IMSI match, verifies the signature
 * over the Signature_content block and rejects expired licenses. Every failure after decoding
 * clears the stored auth for that app, paycode and IMSI and returns 241 or 242. On success it may
 * cache the license in AccountStore and returns 104.
 */
package mm.purchasesdk.core.auth;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.http.AccountStore;
import mm.purchasesdk.fingerprint.FingerprintManager;
import mm.purchasesdk.fingerprint.IdentifyApp;
import mm.purchasesdk.fingerprint.SignatureVerifier;
import mm.purchasesdk.fingerprint.VerifyException;

/**
 * authXml校验类，包括对authXml的解析、签名验证；缓存开启时将验证通过的authXml存入本地
 * 
 */
public class AuthVerifier {

  private static final String TAG = AuthVerifier.class.getSimpleName();

  /**
   * validate the auth license xml file
   * 
   * @param decode_xml_str
   *          auth decode xml file string
   * @param signaturef
   *          certificate string
   * @return true is valid; false if invalid
   */
  public static boolean verifyAuthSign(String decode_xml_str, String signaturef) {

    PurchaseListenerProxy.logDebug(TAG, "verificationAuthSign certificate is: " + signaturef);

    // The signed content runs from the opening tag through the end of the closing tag. Only the
    // opening tag's position is checked before the substring is taken.
    int index_s_begin = decode_xml_str.indexOf("<Signature_content>");
    int index_s_end = decode_xml_str.indexOf("</Signature_content>") + "</Signature_content>".length();

    if(index_s_begin < 0) {
      return false;
    }

    // sub_xml_str is content which is signed
    String sub_xml_str = decode_xml_str.substring(index_s_begin, index_s_end);
    PurchaseListenerProxy.logDebug(TAG, "verificationAuthSign signContent is: " + sub_xml_str);

    /** begin verify signature */
    index_s_begin = decode_xml_str.indexOf("<SignatureValue>");

    if(index_s_begin < 0) {
      return false;
    }

    // signatureValue is signature
    String signatureValue = decode_xml_str.substring(index_s_begin + "<SignatureValue>".length(),
        decode_xml_str.indexOf("</SignatureValue>"));
    PurchaseListenerProxy.logDebug(TAG, "verificationAuthSign signValue is: " + signatureValue);

    int result_code = 0;
    try {
      // The certificate, content and signature are passed as platform-default bytes, and only a
      // result of 0 counts as valid.
      result_code = SignatureVerifier.verify(259, signaturef.getBytes(),
          sub_xml_str.getBytes(), signatureValue.getBytes());

    } catch(VerifyException e) {
      PurchaseListenerProxy.logException(TAG, "verify failed", e);
      return false;
    } catch(Exception e) {
      PurchaseListenerProxy.logError(TAG, "base64 decrypt license file failure");
      return false;
    }

    PurchaseListenerProxy.logDebug(TAG, "verificationAuthSign verifyWithCert result is: " + result_code);

    if(result_code != 0) {
      return false;
    }
    return true;
  }

  /**
   * Auth验证方法
   * 
   * @param context
   *          上下文
   * @param licensefile
   *          授权码文件
   * @param signaturef
   *          授权码签名文件
   * @param certificate
   *          缓存时一并存储的证书
   * @param orderParams
   *          订单类的参数
   * @return AUTH结果码
   */
  public static int checkAuth(Context context, String licensefile, String signaturef, String certificate,
      OrderParams orderParams) {
    AccountStore base4mmstore = new AccountStore(context);
    // 得到本地的IMSI值
    String imsi = Global.getSubscriberId();
    // The decryption key joins the app id and IMSI with "&"; for app "A1" and IMSI "I1" it is
    // "A1&I1".
    String tempStr = orderParams.getAppId() + "&" + imsi;
    String encodedLicense = licensefile;
    byte[] licensefile_bytes = null;
    try {
      licensefile_bytes = FingerprintManager.base64decode(encodedLicense);
    } catch(Exception e) {
      PurchaseListenerProxy.logError(TAG, "base64 decrypt license file failure");
      return 241;
    }

    XmlInfo decodeXml = null;

    // When decrypt returns null, licensefile stays the raw encoded text and is parsed as is; a
    // parse exception there leads to the 241 return.
    byte[] destdata = IdentifyApp.decrypt(licensefile_bytes, new String(tempStr));
    if(destdata == null) {
      PurchaseListenerProxy.logError(TAG, "Base64 decrypt license file failure,auth file is null,code=241");
    } else {
      String start = "<MM_User_Authorization>";
      String end = "</MM_User_Authorization>";
      // Wrapping the plaintext in the root element gives parseAuthXml and verifyAuthSign one
      // complete document.
      licensefile = start + new String(destdata) + end;
      PurchaseListenerProxy.logDebug(TAG, "after ndk decode: " + licensefile);
    }

    try {
      PurchaseListenerProxy.logDebug(TAG, licensefile);
      decodeXml = AuthManager.parseAuthXml(licensefile.getBytes(), "utf-8");
    } catch(Exception e) {
      PurchaseListenerProxy.logException(TAG, "parsed auth xml file failed!", e);
      orderParams.setMessage(null);
      // Clears the stored auth so a bad cached license is not reused for this app, paycode and
      // IMSI.
      base4mmstore.clearAuth(orderParams.getAppId(), orderParams.getPayCode(), Global.getSubscriberId());
      return 241;
    }

    if(decodeXml != null) {
      // All three must match exactly, so a license issued for another SIM or paycode is rejected.
      boolean authMatches = orderParams.getPayCode().equals(decodeXml.payCode)
          && orderParams.getAppId().equals(decodeXml.appId)
          && Global.getSubscriberId().equals(decodeXml.imsi);
      if(!authMatches) {
        base4mmstore.clearAuth(orderParams.getAppId(), orderParams.getPayCode(), Global.getSubscriberId());
        PurchaseListenerProxy.logError(TAG, "Auth validate failed! paycode or appid or imsi error,code=242");
        return 242;
      }

      // The signature is checked over the wrapped plaintext, and only after the field match has
      // passed.
      boolean verifyAuthSign = verifyAuthSign(licensefile, signaturef);

      if(!verifyAuthSign) {
        base4mmstore.clearAuth(orderParams.getAppId(), orderParams.getPayCode(), Global.getSubscriberId());
        PurchaseListenerProxy.logError(TAG, "Auth validate failed! verify auth failed,code=242");
        return 242;
      }

      // 验证auth的有效期
      long expire_time = decodeXml.expireTime;
      long CurTime = Calendar.getInstance().getTimeInMillis();

      logTime(expire_time);
      logTime(CurTime);

      // Times are in milliseconds; a current time equal to expireTime still passes.
      if(CurTime > expire_time) {
        base4mmstore.clearAuth(orderParams.getAppId(), orderParams.getPayCode(), Global.getSubscriberId());
        PurchaseListenerProxy.logError(TAG, "Auth validate failed! auth expired,code=242");
        return 242;
      } // end if

      // 有效期跨度超过10秒才缓存
      boolean isCorrectTime = false;
      // The license is cached only if its validity span exceeds 10000 ms. Issue 0 with expire
      // 10000 is not cached, while expire 10001 is.
      if((decodeXml.expireTime - decodeXml.issueTime) > 10000) {
        isCorrectTime = true;
      }

      logTime(decodeXml.expireTime);
      logTime(decodeXml.issueTime);

      // 确认可以把auth报文和解析后的数据存入XML
      if(Global.isCacheEnabled() && isCorrectTime) {
        // The stored license is the original encoded input, not the decrypted plaintext.
        base4mmstore.saveAuth(orderParams.getAppId(), orderParams.getPayCode(), encodedLicense,
            decodeXml.getEncodedAuth(), decodeXml.getSignature(), certificate, Global.getSubscriberId());
      }
      // 鉴权成功！
      return 104;
    }
    // Reached only when parseAuthXml returns null without throwing.
    return 242;
  }

  /**
   * 以默认格式输出时间日志
   * 
   * @param timeStamp
   *          时间戳
   */
  public static void logTime(long timeStamp) {
    Calendar time = new GregorianCalendar();
    time.setTimeInMillis(timeStamp);
    // Uses SimpleDateFormat's default pattern for the default locale.
    SimpleDateFormat sdf = new SimpleDateFormat();
    PurchaseListenerProxy.logDebug(TAG, "timer: " + sdf.format(time.getTime()));
  }


  /**
   * 提取出被签名加密的Auth明文
   * 
   * @param authXml
   *          auth报文
   * @return 被签名加密的Auth明文
   */
  public static String extractAuthContent(String authXml) {
    String start = "<MM_User_Authorization>";
    String end = "</MM_User_Authorization>";
    // Returns the text between the first start tag and the first end tag, with both tags excluded.
    // Both tags must be present, or the substring call throws.
    String subXml = authXml.substring(authXml.indexOf(start) + start.length(), authXml.indexOf(end));
    PurchaseListenerProxy.logDebug(TAG, "before ndk decode: " + subXml);
    return subXml;
  }

}
