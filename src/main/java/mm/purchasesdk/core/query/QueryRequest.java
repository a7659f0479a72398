/*
 * Builds the XML body of a Trusted2QueryReq order-query message from an OrderParams object.
 * buildRequest writes the fields in a fixed order and generates a fresh transaction id and a
 * seconds timestamp along the way. The timestamp is stored on payInfo so that createSignature,
 * called afterwards for the Signature element, can sign it. Two shared Global values shape the
 * output: the new transaction id is saved with Global.setSignature, and the billing flags choose
 * how sidSignature is produced.
 */
package mm.purchasesdk.core.query;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.StringWriter;
import java.util.Calendar;

import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.log.SignUtil;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.RequestBuilder;
import mm.purchasesdk.fingerprint.IdentifyApp;

import org.xmlpull.v1.XmlSerializer;

public class QueryRequest extends RequestBuilder {
private final static String TAG = QueryRequest.class.getSimpleName();
	
/**
 * Set to 117 when building the XML throws, in place of the global ErrorCodes status that the
 * unsubscribe builder sets.
 */
private int statusCode = 0;
	
	@Override
	public String buildRequest(Context context, OrderParams payInfo) {
		XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();        
        try {
        	
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Trusted2QueryReq");            

            
            serializer.startTag("", "MsgType");
            serializer.text("Trusted2QueryReq");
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
            // A new id is made for each request. It is also the input to SignUtil.sign for
            // sidSignature below, so it must exist before that branch runs.
            String outTradeId = Global.generateTransactionId(payInfo.getAppId(),payInfo.getPayCode());
            Global.setSignature(outTradeId);
            Log.e(TAG, "OutTradeId:" + outTradeId);
            serializer.text(outTradeId);
            serializer.endTag("", "OutTradeId");
            
            serializer.startTag("", "ProgramId");
            serializer.text(payInfo.getProgramId());
            serializer.endTag("", "ProgramId");            
            
            serializer.startTag("", "Timestamp");
            // Whole seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000". It must
            // be stored on payInfo before the Signature element is written, because
            // createSignature reads payInfo.getTimeStamp().
            String timestamp = (Calendar.getInstance().getTimeInMillis()/1000 + "");
            payInfo.setTimeStamp(timestamp);
            serializer.text(timestamp);
            serializer.endTag("", "Timestamp");
            
            serializer.startTag("", "TradeID");
            // A missing trade id still produces an empty TradeID element, so the set of elements
            // stays the same.
            if (payInfo.getTradeId() == null) {
                serializer.text("");
            } else {
                serializer.text(payInfo.getTradeId());
            }
            serializer.endTag("", "TradeID");
            
            serializer.startTag("", "Signature");
            serializer.text(createSignature(payInfo));
            serializer.endTag("", "Signature");
   
            serializer.startTag("", "imsi");
            serializer.text(Global.getSubscriberId());
            serializer.endTag("", "imsi");
            
            serializer.startTag("","imei");
            serializer.text(Global.getImei());
            serializer.endTag("", "imei");
            
            // When billing is active but Global is not ready, the value is the sign view's user
            // signature. In every other case it is computed locally from the transaction id and
            // the app key.
            if(Global.getBillingActive() && !Global.getReady()){
	            serializer.startTag("", "sidSignature");
	            serializer.text(getSignView().getUserSignature());
	            serializer.endTag("", "sidSignature");
            }else{
            	serializer.startTag("", "sidSignature");
            	serializer.text(SignUtil.sign(context, outTradeId, payInfo.getAppKey()));
            	serializer.endTag("", "sidSignature");
            }
            
            serializer.endTag("", "Trusted2QueryReq");
            
            serializer.endDocument();            
           
        }catch(Exception e) {
        	// The partly written XML is still returned after a failure, with statusCode marking
        	// the error.
        	PurchaseListenerProxy.logException(TAG,"create QueryRequest xml file failed!!",e);
        	
        	this.statusCode = 117;
        }
        return writer.toString();

	};

	/**
	 * Signs "appId&payCode&appKey&timestamp" using the timestamp that buildRequest stored on
	 * payInfo. Returns null when the digest is null.
	 */
	private String createSignature(OrderParams payInfo) {
		StringBuilder sb = new StringBuilder(payInfo.getAppId());
        sb.append("&").append(payInfo.getPayCode()).append("&").append(payInfo.getAppKey()).append("&").append(payInfo.getTimeStamp());
        byte[] crypByte = IdentifyApp.digest(sb.toString());
        if(crypByte == null)
        	return null;
        StringBuffer sb1 = new StringBuffer("");
        
        // Hex-encode the digest bytes
        for(int n=0;n<crypByte.length;n++)
        {
        	// Java bytes are signed, so negative values are shifted into 0..255 and values under
        	// 16 get a leading zero. For example, -1 becomes 255 and "ff", and 10 becomes "0a", so
        	// each byte yields exactly two characters.
        	int v=crypByte[n];
        	if(v<0)
        		v+=256;
        	if(v<16)
        		sb1.append("0");
        	sb1.append(Integer.toHexString(v));
        }
        
        // The base64 input is the uppercase hex text, not the raw digest bytes.
        String md5Gen = sb1.toString().toUpperCase();
        return IdentifyApp.base64encode(md5Gen.getBytes());
    }
}
