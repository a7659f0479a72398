package mm.purchasesdk.core.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import mm.purchasesdk.core.ErrorCodes;
import mm.purchasesdk.core.http.AccountStore;
import mm.purchasesdk.core.http.CopyrightSource;
import mm.purchasesdk.core.http.PurchaseHttpClient;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.protocol.SessionState;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Licence handling: reads a licence (MM_User_Authorization) and asks whether the item is already
 * bought.
 */
public class AuthManager {

	private static final String TAG = AuthManager.class.getSimpleName();

	/**
	 * Reads the licence fields. A missing or malformed validity time throws, as does a document
	 * that is not XML.
	 */
	public static XmlInfo parseAuthXml(byte[] data, String enc) throws Exception {
		XmlInfo info = new XmlInfo();
		// A new formatter per call; it parses 14 digits, year to second, in the device's time
		// zone.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String notBefore = null;
		String notAfter = null;

		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new ByteArrayInputStream(data), enc);
		// Known tags are read at any depth, and a repeated tag overwrites the earlier value.
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();
			if ("APPUID".equals(tag)) {
				info.appId = parser.nextText().trim();
			} else if ("PayCode".equals(tag)) {
				info.payCode = parser.nextText().trim();
			} else if ("IMSI".equals(tag)) {
				info.imsi = parser.nextText().trim();
			} else if ("notBeforetime".equals(tag)) {
				notBefore = parser.nextText().trim();
			} else if ("notAftertime".equals(tag)) {
				notAfter = parser.nextText().trim();
			} else if ("SignatureValue".equals(tag)) {
				info.setSignature(parser.nextText().trim());
			}
		}

		// notBefore or notAfter stays null when its tag is missing, and parse then throws.
		info.issueTime = timeFormat.parse(notBefore).getTime();
		info.expireTime = timeFormat.parse(notAfter).getTime();
		// The whole raw document is kept, base64 without line breaks, not only the fields read
		// above.
		info.setEncodedAuth(Base64.encodeToString(data, Base64.NO_WRAP));
		return info;
	}

	/**
	 * Asks the local store, then the auth server (AuthRequest, reply read by AuthResponse), whether
	 * the item is bought. True: bought, the order details are in orderInfo. False: not bought yet
	 * (server ReturnCode 2 or 6), and session holds what the pay dialog shows and sends back.
	 * Null: any other outcome, the status code says which.
	 */
	public static Boolean checkAuth(Context context, SessionState session, OrderParams orderInfo) {
		// The store is asked before the server, so a stored licence that still passes needs no
		// request.
		ArrayList<CopyrightSource> sources = new ArrayList<CopyrightSource>();
		sources.add(new AccountStore(context));
		sources.add(new PurchaseHttpClient(context));
		AuthRequest request = new AuthRequest(AuthRequest.AUTH);
		AuthResponse response = new AuthResponse();

		try {
			for (CopyrightSource source : sources) {
				// The first source that says bought ends the loop; a PurchaseException from any
				// source skips the rest.
				if (source.checkAuth(request, response, orderInfo)) {
					// the store has already put its order id in; a server reply brings its own
					if (response.getErrorCode() != null) {
						orderInfo.setOrderId(response.getOrderId());
						orderInfo.setTradeId(response.getTradeId());
						orderInfo.setLeftDay(response.getOrderValidDate());
					}
					return true;
				}
			}
		} catch (PurchaseException e) {
			PurchaseListenerProxy.logError(TAG, "check auth failure: " + e.code);
			ErrorCodes.setStatusCode(e.code);
			return null;
		}

		// Null when no source put a ReturnCode in the response, which ends in the null result.
		String returnCode = response.getErrorCode();
		// a reply that failed its response check (121) is not taken as "not bought"
		if (("2".equals(returnCode) || "6".equals(returnCode)) && ErrorCodes.getStatusCode() != 121) {
			session.setCallback(response.getPaycodeInfo());
			session.setServerUrl(response.getCheckId());
			session.setFileName(response.getSessionId());
			session.setLoaded("1".equals(response.getPayPassStatus()));
			session.setVisible(response.needDynamicPassword());
			session.setIcon(decodeImage(response.getCheckCode()));
			session.setSessionKey(response.getPromptMsg());
			session.setAuthToken(response.getPromptUrl());
			session.setPageSize(orderInfo.getOrderCount());
			return false;
		}
		PurchaseListenerProxy.logError(TAG, "check auth failed, code=" + ErrorCodes.getStatusCode());
		return null;
	}

	// The CheckCode image is sent as base64; null when there is none or it cannot be read
	private static Bitmap decodeImage(String checkCode) {
		if (checkCode == null || checkCode.trim().length() == 0) {
			return null;
		}
		try {
			// Bad base64 throws IllegalArgumentException; bytes that are no image make
			// decodeByteArray return null.
			byte[] image = Base64.decode(checkCode, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(image, 0, image.length);
		} catch (IllegalArgumentException e) {
			PurchaseListenerProxy.logException(TAG, "bad CheckCode image", e);
			return null;
		}
	}
}
