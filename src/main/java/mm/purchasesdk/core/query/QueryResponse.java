/*
 * Parses the XML reply to an order query with a pull parser, copying the text of recognised
 * elements into this object and its inherited ResponseParser fields. ReturnCode becomes the error
 * code, OrderID the response text, and ErrorMsg both the error message and payInfo's message.
 * randNum, RespMd5, OnderValidDate and TradeID go to the fields declared here. OrderQuery passes
 * one instance to every source it queries, so a later parse overwrites values set by an earlier
 * one.
 */
package mm.purchasesdk.core.query;

import java.io.ByteArrayInputStream;

import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.ResponseParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class QueryResponse extends ResponseParser {
	
	private String tradeId;
	private String validDate;
	private String randNum;
	private String respMd5;
	
	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public void setRespMd5(String respMd5){
		this.respMd5 = respMd5;
	}
	
	
	@Override
	public boolean parseResponse(String response, OrderParams payInfo) throws Exception {
        // Unknown tags and all events other than start tags are skipped, and when a tag repeats,
        // the last value wins. The method returns true whenever the document is read to its end,
        // so failures show up only as exceptions from the parser.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
        XmlPullParser xmlParser = factory.newPullParser(); 
        ByteArrayInputStream input = new ByteArrayInputStream(response.getBytes());
        xmlParser.setInput(input, "utf-8");
        
        int evtType=xmlParser.getEventType();
        String tag;
        while(evtType!=XmlPullParser.END_DOCUMENT){ 
            switch(evtType){ 
                case XmlPullParser.START_TAG: 
                    tag = xmlParser.getName();                    
                    if ("ReturnCode".equals(tag)) {
                    	setErrorCode(xmlParser.nextText());
                    } else if ("OrderID".equals(tag)) {
                    	setResponseText(xmlParser.nextText());
                    } else if ("randNum".equals(tag)) {
                    	setRandNum(xmlParser.nextText());
                    } else if("RespMd5".equals(tag)){
                    	setRespMd5(xmlParser.nextText());
                    }  else if ("OnderValidDate".equals(tag)) {
                    	setValidDate(xmlParser.nextText());
                    } else if("TradeID".equals(tag)) {
                    	setTradeId(xmlParser.nextText());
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

	public void setRandNum(String randNum) {
		this.randNum = randNum;
		
	}

}
