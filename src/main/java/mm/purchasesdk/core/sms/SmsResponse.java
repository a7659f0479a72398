/*
 * Parses an SMS reply and translates its return code into the SDK's result codes. parseResponse
 * records ReturnCode and ErrorMsg both on this object and on a new SmsResponse, which it returns.
 * getRetCode then maps the stored code.
 */
package mm.purchasesdk.core.sms;

import java.io.ByteArrayInputStream;

import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.ResponseParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SmsResponse extends ResponseParser {

	public SmsResponse parseResponse(byte[] xmlResponse, String encoding, OrderParams payInfo) throws Exception {
        SmsResponse smsResponse = null;
        
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
        XmlPullParser xmlParser = factory.newPullParser(); 
        ByteArrayInputStream input = new ByteArrayInputStream(xmlResponse);
        xmlParser.setInput(input, encoding);
        
        int evtType = xmlParser.getEventType();
        String tag;
        // Cleared first so that a reply without ErrorMsg leaves no message from an earlier call on
        // payInfo.
        payInfo.setMessage(null);
        while(evtType!=XmlPullParser.END_DOCUMENT){
            switch(evtType){ 
                case XmlPullParser.START_DOCUMENT:
                	// The parser's first event is START_DOCUMENT, so the returned object exists
                	// before any tag is handled.
                	smsResponse = new SmsResponse();
                	break;
                case XmlPullParser.START_TAG: 
                    tag = xmlParser.getName();                    
                    if ("ReturnCode".equals(tag)) {
                    	String retCodeStr = xmlParser.nextText();
                    	setErrorCode(retCodeStr);
                    	smsResponse.setErrorCode(retCodeStr);
                    } else if("ErrorMsg".equals(tag)){
                    	String msg = xmlParser.nextText();
                    	setErrMsg(msg);
                    	smsResponse.setErrMsg(msg);
                    	payInfo.setMessage(msg);
                    }
                    break; 
                case XmlPullParser.END_TAG: 
                    break;           
            }
            evtType = xmlParser.next();
        } 
        
		return smsResponse;
	}

	// Maps the server return code to the SDK result code
	public int getRetCode() {
		// Codes 0, 1, 11, 12 and 13 become 600, 601, 603, 604 and 605, and any other code is
		// returned unchanged, e.g. "12" gives 604 and "7" gives 7. A non-numeric code makes the
		// Integer constructor throw NumberFormatException.
		int retCode = 600;
		int statusCode = new Integer(getErrorCode());
		switch (statusCode) {
		case 0:
			retCode = 600;
			break;
		case 1:
			retCode = 601;
			break;
		case 11:
			retCode = 603;
			break;
		case 12:
			retCode = 604;
			break;
		case 13:
			retCode = 605;
			break;
		default:
			retCode = statusCode;
			break;
		}
		return retCode;
	}
	
	@Override
	public String getErrMsg() {
		// Returns null regardless of any parsed ErrorMsg; the text remains available through
		// payInfo.getMessage().
		return null;
	}

}
