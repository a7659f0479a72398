/*
 * Builds the XML body of a Trusted2UnSubsReq unsubscribe message from an OrderParams object. Its
 * layout follows the query request but adds ChannelID and leaves out ProgramId, TradeID, imsi and
 * imei. The timestamp is passed straight to createSignature rather than stored on payInfo. On
 * failure the global ErrorCodes status is set to 117.
 */
package mm.purchasesdk.core.unsubscribe;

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
import mm.purchasesdk.fingerprint.IdentifyApp;

import org.xmlpull.v1.XmlSerializer;

public class UnsubscribeRequest  extends RequestBuilder {
	
	private final String TAG = UnsubscribeRequest.class.getSimpleName();
	
	@Override
	public String buildRequest(Context context, OrderParams payInfo) {
		XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();        
        try {
        	
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Trusted2UnSubsReq");            

            serializer.startTag("", "MsgType");
            serializer.text("Trusted2UnSubsReq");
            serializer.endTag("", "MsgType");
            
            serializer.startTag("", "Version");
            serializer.text(payInfo.getVersion());
            serializer.endTag("", "Version");
            
            serializer.startTag("", "PayCode");
            serializer.text(payInfo.getPayCode());
            serializer.endTag("", "PayCode");
            
            serializer.startTag("", "AppID");
            serializer.text(payInfo.getAppId());
            serializer.endTag("", "AppID");
            
            serializer.startTag("", "OutTradeId");
            // Generated once per request, saved in Global and reused as the input for the locally
            // computed sidSignature.
            String outTradeId = Global.generateTransactionId(payInfo.getAppId(),payInfo.getPayCode());
            Global.setSignature(outTradeId);
            serializer.text(outTradeId);
            serializer.endTag("", "OutTradeId");
            
            serializer.startTag("", "Timestamp");
            // Seconds since the epoch. The same string must appear in both the Timestamp element
            // and the signature, so it is computed once here.
            String timestamp = (Calendar.getInstance().getTimeInMillis()/1000 + "");
            serializer.text(timestamp);
            serializer.endTag("", "Timestamp");
            
            serializer.startTag("", "ChannelID");
            serializer.text(payInfo.getChannelId());
            serializer.endTag("", "ChannelID");
            
            serializer.startTag("", "Signature");
            serializer.text(createSignature(timestamp,payInfo));
            serializer.endTag("", "Signature");

            // The choice matches the query request: the sign view's user signature when billing is
            // active and Global is not ready, otherwise a local signature over the transaction id
            // and app key.
            if(Global.getBillingActive() && !Global.getReady()){
	            serializer.startTag("", "sidSignature");
	            serializer.text(getSignView().getUserSignature());
	            serializer.endTag("", "sidSignature");
            }else{
            	serializer.startTag("", "sidSignature");
            	serializer.text(SignUtil.sign(context, outTradeId, payInfo.getAppKey()));
            	serializer.endTag("", "sidSignature");
            }
            
            serializer.endTag("", "Trusted2UnSubsReq");
            
            serializer.endDocument();            
           
        }catch(Exception e) {
			PurchaseListenerProxy.logException(TAG, "create QueryRequest xml file failed!!", e);

			// The partly written XML is still returned after the status is set.
			ErrorCodes.setStatusCode(117);
        }
        return writer.toString();

		
	}
	
	/**
	 * Signs "appId&payCode&appKey&timestamp&channelId" with the same hex-then-base64 encoding as
	 * the query request. Returns null when the digest is null.
	 */
	private String createSignature(String timestamp, OrderParams payInfo) {
		StringBuilder sb = new StringBuilder(payInfo.getAppId());
        // The channel id is appended last, giving five '&'-separated parts; appId A, payCode P,
        // appKey K, timestamp 100 and channel C produce "A&P&K&100&C".
        sb.append("&").append(payInfo.getPayCode()).append("&").append(payInfo.getAppKey()).append("&").append(timestamp).append("&").append(payInfo.getChannelId());
        byte[] crypByte = IdentifyApp.digest(sb.toString());
        if(crypByte == null)
        	return null;
        StringBuffer sb1 = new StringBuffer("");

        // Hex-encode the digest bytes
        for(int n=0;n<crypByte.length;n++)
        {
        	// Negative bytes are shifted into 0..255 and values under 16 get a leading zero, e.g.
        	// -16 becomes 240 and "f0", and 5 becomes "05".
        	int v=crypByte[n];
        	if(v<0)
        		v+=256;
        	if(v<16)
        		sb1.append("0");
        	sb1.append(Integer.toHexString(v));
        }

        // The bytes of the uppercase hex string, not the raw digest, are base64-encoded.
        String md5Gen = sb1.toString().toUpperCase();
        return IdentifyApp.base64encode(md5Gen.getBytes());
    }
	

}
