package mm.purchasesdk.core.auth;

import android.content.Context;
import android.util.Xml;

import java.io.StringWriter;
import java.util.Calendar;

import mm.purchasesdk.core.ErrorCodes;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.log.SignUtil;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.RequestBuilder;

import org.xmlpull.v1.XmlSerializer;

/**
 * Builds the XML body of a request whose reply AuthResponse reads: the auth request
 * (Trusted3AuthReq) and the app info request (Trusted3AppInfoReq). Both carry the same elements;
 * only the root and MsgType differ. A missing value is sent as an empty element.
 */
public class AuthRequest extends RequestBuilder {

	private static final String TAG = AuthRequest.class.getSimpleName();

	public static final String AUTH = "Trusted3AuthReq";
	public static final String APP_INFO = "Trusted3AppInfoReq";

	private String msgType;

	public AuthRequest(String msgType) {
		this.msgType = msgType;
	}

	/**
	 * Returns the XML, or null with status 117 when it cannot be built.
	 */
	@Override
	public String buildRequest(Context context, OrderParams payInfo) {
		// A new serializer and writer per call, so nothing is shared between requests.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			// The root element and MsgType carry the same value, AUTH or APP_INFO.
			serializer.startTag("", msgType);

			addTag(serializer, "MsgType", msgType);
			addTag(serializer, "Version", payInfo.getVersion());
			addTag(serializer, "AppID", payInfo.getAppId());
			addTag(serializer, "PayCode", payInfo.getPayCode());
			addTag(serializer, "ProgramId", payInfo.getProgramId());
			addTag(serializer, "ChannelID", payInfo.getChannelId());
			// As in the query request, the trade id is kept globally and signed below when no sign
			// view is used.
			String outTradeId = Global.generateTransactionId(payInfo.getAppId(), payInfo.getPayCode());
			Global.setSignature(outTradeId);
			addTag(serializer, "OutTradeId", outTradeId);
			// Seconds since the epoch, e.g. 1700000000123 ms gives "1700000000".
			addTag(serializer, "Timestamp", Calendar.getInstance().getTimeInMillis() / 1000 + "");
			addTag(serializer, "TradeID", payInfo.getTradeId());
			// Written as a decimal string, 0 included.
			addTag(serializer, "SubsNumb", String.valueOf(payInfo.getOrderCount()));
			addTag(serializer, "NetInfo", Global.getNetworkType(context));
			addTag(serializer, "UserType", Global.getPayChannelType());
			addTag(serializer, "imsi", Global.getSubscriberId());
			addTag(serializer, "imei", Global.getImei());
			// Billing active and not ready: the sign view's signature is sent instead of signing
			// outTradeId here.
			if (Global.getBillingActive() && !Global.getReady()) {
				addTag(serializer, "sidSignature", getSignView().getUserSignature());
			} else {
				addTag(serializer, "sidSignature", SignUtil.sign(context, outTradeId, payInfo.getAppKey()));
			}

			serializer.endTag("", msgType);
			serializer.endDocument();
		} catch (Exception e) {
			PurchaseListenerProxy.logException(TAG, "create " + msgType + " xml failed!!", e);
			ErrorCodes.setStatusCode(117);
			return null;
		}
		return writer.toString();
	}

	private static void addTag(XmlSerializer serializer, String name, String value) throws Exception {
		serializer.startTag("", name);
		// A null value still writes its element, so every element is always present in the same
		// order.
		serializer.text(value == null ? "" : value);
		serializer.endTag("", name);
	}
}
