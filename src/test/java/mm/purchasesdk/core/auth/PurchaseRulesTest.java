/*
 * Unit checks of the purchase rules, with no service or server involved: licence decryption and
 * its refusal codes, a signature algorithm that is not supported, the response MD5 check, how
 * failure reasons are chosen, and the stored phone number. setUp fixes the subscriber IMSI in
 * Global and builds params for APP_ID and PAY_CODE, and every licence is compared against these
 * values.
 */
package mm.purchasesdk.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.core.ErrorCodes;
import mm.purchasesdk.core.http.AccountStore;
import mm.purchasesdk.core.log.CommUtil;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.fingerprint.IdentifyApp;
import mm.purchasesdk.fingerprint.SignatureVerifier;
import mm.purchasesdk.fingerprint.VerifyException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {
	private static final String APP_ID = "300008888";
	private static final String PAY_CODE = "30000888800101";
	private static final String IMSI = "460001234567890";

	private Application app;
	private OrderParams params;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The IMSI that checkAuth compares each licence against; the third mismatch case below
		// differs only in this field.
		Global.setSubscriberId(IMSI);
		params = new OrderParams();
		params.setAppId(APP_ID);
		params.setPayCode(PAY_CODE);
	}

	/** A licence as the billing server sends it: encrypted with appId&imsi, then base64. */
	private static String licence(String appId, String payCode, String imsi) {
		String content = "<Signature_content><APPUID>" + appId + "</APPUID><PayCode>" + payCode + "</PayCode><IMSI>" + imsi
				+ "</IMSI><notBeforetime>20200101000000</notBeforetime><notAftertime>20991231235959</notAftertime>"
				+ "</Signature_content><SignatureValue>c2lnbmF0dXJl</SignatureValue>";
		// The key is always built from the APP_ID and IMSI constants, not from the arguments, so
		// even the mismatched licences decrypt, and their refusal comes from comparing fields.
		return IdentifyApp.base64encode(IdentifyApp.encrypt(content.getBytes(), APP_ID + "&" + IMSI));
	}

	@Test
	public void licenceChecksRefuseUnreadableMismatchedAndUnverifiable() throws Exception {
		// Decrypts with the same appId&imsi key and wraps the content in the root element that
		// parseAuthXml reads, so parsing is checked apart from checkAuth.
		XmlInfo info = AuthManager.parseAuthXml(("<MM_User_Authorization>" + new String(IdentifyApp.decrypt(
				IdentifyApp.base64decode(licence(APP_ID, PAY_CODE, IMSI)), APP_ID + "&" + IMSI)) + "</MM_User_Authorization>").getBytes(), "utf-8");
		assertEquals(PAY_CODE, info.payCode);
		assertEquals(IMSI, info.imsi);
		// notAftertime lies after notBeforetime, so the parsed expiry must come after the issue
		// time.
		assertTrue(info.expireTime > info.issueTime);

		// 241 covers both kinds of unreadable input: text that is not base64, and base64 of plain
		// text that does not decrypt into a licence.
		assertEquals(241, AuthVerifier.checkAuth(app, "@@not base64@@", null, null, params));
		assertEquals(241, AuthVerifier.checkAuth(app, IdentifyApp.base64encode("plain text".getBytes()), null, null, params));
		// Each of these three licences changes exactly one field (pay code, app id, IMSI) against
		// params and the Global IMSI, and each gets 242.
		assertEquals(242, AuthVerifier.checkAuth(app, licence(APP_ID, "30000888800102", IMSI), "cert", null, params));
		assertEquals(242, AuthVerifier.checkAuth(app, licence("300009999", PAY_CODE, IMSI), "cert", null, params));
		assertEquals(242, AuthVerifier.checkAuth(app, licence(APP_ID, PAY_CODE, "460009999999999"), "cert", null, params));
		// every field matches, but the signature cannot be verified with the given certificate
		assertEquals(242, AuthVerifier.checkAuth(app, licence(APP_ID, PAY_CODE, IMSI), Global.getSigningCertificate(), null, params));
	}

	@Test(expected = VerifyException.class)
	public void unsupportedSignatureAlgorithmThrows() throws Exception {
		// Algorithm 1 is refused before the key, data or signature bytes matter.
		SignatureVerifier.verify(1, "a2V5".getBytes(), "data".getBytes(), "c2ln".getBytes());
	}

	@Test
	public void responseMd5FailsOnceAByteChanges() {
		String signed = "<MsgType>Trusted2QueryResp</MsgType><ReturnCode>0</ReturnCode>";
		// RespMd5 covers only the signed part between the message tags, keyed with the app key.
		String reply = "<Trusted2QueryResp>" + signed + "<RespMd5>" + IdentifyApp.respMd5(signed.getBytes(), "appkey".getBytes())
				+ "</RespMd5></Trusted2QueryResp>";
		assertTrue(CommUtil.checkMd5(reply, "appkey"));
		// Changing one byte of the signed part or the key both make the check fail.
		assertFalse(CommUtil.checkMd5(reply.replace("<ReturnCode>0", "<ReturnCode>1"), "appkey"));
		assertFalse(CommUtil.checkMd5(reply, "otherkey"));
	}

	@Test
	public void reasonIsTheSetMessageElseTheTable() {
		String table = ErrorCodes.getReason(401);
		assertFalse(table.isEmpty());
		assertFalse(table.equals(ErrorCodes.getReason(102)));
		// A code missing from the table still gets a reason, and that reason contains the code.
		assertTrue(ErrorCodes.getReason(99999).contains("99999"));

		PurchaseCode.setMessage("server says no");
		assertEquals("server says no", PurchaseCode.getReason(401));
		// A blank message counts as unset, so the table's reason for 401 comes back.
		PurchaseCode.setMessage(" ");
		assertEquals(table, PurchaseCode.getReason(401));
	}

	@Test
	public void phoneNumberIsKeptAcrossInstances() {
		new AccountStore(app).setPhoneNumber("13800138000");
		// A second AccountStore reads back the number the first one wrote, so the number is kept
		// in storage and not in the instance.
		assertEquals("13800138000", new AccountStore(app).getPhoneNumber());
	}
}
