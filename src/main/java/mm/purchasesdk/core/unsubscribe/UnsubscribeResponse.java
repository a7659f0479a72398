/*
 * Parses the XML reply to an unsubscribe request. ReturnCode is kept as the inherited error code,
 * ErrorMsg as both the error message and payInfo's message, and randNum and RespMd5 in this
 * class's own fields. UnsubscribeFactory reads the error code afterwards to choose its result.
 */
package mm.purchasesdk.core.unsubscribe;

import java.io.ByteArrayInputStream;

import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.ResponseParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UnsubscribeResponse extends ResponseParser {
	
	private String respMd5;
	private String randNum;

    public void setRespMd5(String respMd5){
		this.respMd5 = respMd5;
	}
	
	public void setRandNum(String randNum) {
		this.randNum = randNum;
		
	}

	@Override
	public boolean parseResponse(String response, OrderParams payInfo) throws Exception {
        // Other tags are ignored and a repeated tag keeps its last value. The method returns true
        // whenever the whole document is read, so parse failures appear only as thrown exceptions.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
        XmlPullParser xmlParser = factory.newPullParser(); 
        ByteArrayInputStream input = new ByteArrayInputStream(response.getBytes());
        xmlParser.setInput(input, "UTF-8");
        
        int evtType=xmlParser.getEventType();
        String tag;
        while(evtType!=XmlPullParser.END_DOCUMENT){ 
            switch(evtType){ 
                case XmlPullParser.START_TAG: 
                    tag = xmlParser.getName();                    
                    if ("ReturnCode".equals(tag)) {
                    	setErrorCode(xmlParser.nextText());
                    } else if ("randNum".equals(tag)) {
                    	setRandNum(xmlParser.nextText());
                    } else if("RespMd5".equals(tag)){
                    	setRespMd5(xmlParser.nextText());
                    } else if("ErrorMsg".equals(tag)){
                    	String msg = xmlParser.nextText();
                    	setErrMsg(msg);
                    	payInfo.setMessage(msg);
                    }
                    break; 
                case XmlPullParser.END_TAG: 
                    break;           
            }
            evtType=xmlParser.next();
        } 
        
		return true;
	}

}
