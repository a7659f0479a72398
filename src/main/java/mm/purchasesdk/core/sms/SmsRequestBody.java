/*
 * Builds the XML body of a Trusted2SmsCodeReq request. setSessionId stores the session id, and
 * each toString call serializes a new document holding the message type, that id and the
 * subscriber id from Global.
 */
package mm.purchasesdk.core.sms;

import android.util.Xml;

import java.io.StringWriter;

import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.Logger;
import mm.purchasesdk.core.protocol.RequestBuilder;

import org.xmlpull.v1.XmlSerializer;

/**
 * The SMS code request for one pay session: toString gives its XML (Trusted2SmsCodeReq).
 */
public class SmsRequestBody extends RequestBuilder {

	private final String TAG = "SMSRequestBody";

	private String sessionId;

	public SmsRequestBody() {
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public String toString() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// The standalone flag of true writes an XML declaration naming UTF-8 as the encoding.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Trusted2SmsCodeReq");

			serializer.startTag("", "MsgType");
			serializer.text("Trusted2SmsCodeReq");
			serializer.endTag("", "MsgType");

			// A missing session id is sent as an empty element.
			serializer.startTag("", "SessionID");
			serializer.text(sessionId == null ? "" : sessionId);
			serializer.endTag("", "SessionID");

			serializer.startTag("", "imsi");
			serializer.text(Global.getSubscriberId());
			serializer.endTag("", "imsi");

			serializer.endTag("", "Trusted2SmsCodeReq");
			serializer.endDocument();
		} catch (Exception e) {
			// Any serializer error is only logged, and whatever text the writer already holds is
			// still returned, so toString never throws.
			Logger.printLog(2, TAG, "create sms request xml failed!!", e);
		}
		return writer.toString();
	}
}
