package mm.purchasesdk.core.protocol;

import java.io.ByteArrayInputStream;

import mm.purchasesdk.core.log.PurchaseListenerProxy;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CopyrightResponseParser extends ResponseParser {

    private static final String TAG = CopyrightResponseParser.class.getSimpleName();
    public String copyrightContent;
    public String errorMessage;
    public String resultCode;

    @Override
    public boolean parseResponse(String copyrightXmlData, OrderParams orderParams) throws Exception {

        XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
        xmlPullParser.setInput(new ByteArrayInputStream(copyrightXmlData.getBytes()), "utf-8");
        // Walks every event up to END_DOCUMENT and inspects only start tags, matched
        // case-insensitively, so Result and RESULT both fill resultCode.
        for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser
                .next()) {

            switch (eventType) {
                case XmlPullParser.START_TAG: {

                    String tag = xmlPullParser.getName();
                    if (tag.compareToIgnoreCase("result") == 0) {
                        // nextText leaves the parser on the element's end tag, so the loop's
                        // next() resumes after it.
                        resultCode = xmlPullParser.nextText();
                    } else if (tag.compareToIgnoreCase("errormsg") == 0) {
                        errorMessage = xmlPullParser.nextText();
                    }

                }
                break;
            }
        }

        // Keep the raw declaration block, including its enclosing tags
        final String startTagIdentifier = "<MM_Application_Copyright_Declaration>";
        final String endTagIdentifier = "</MM_Application_Copyright_Declaration>";
        // Takes the first opening tag and the last closing tag, so repeated or nested blocks are
        // kept whole. Example: an opening tag at index 10 and the 39-character closing tag at
        // index 80 give substring(10, 119), which ends just after that closing tag.
        int startTagIndex = copyrightXmlData.indexOf(startTagIdentifier);
        if (startTagIndex == -1) {
            PurchaseListenerProxy.logWarning(TAG, "no copyright content found in the response");
            return false;
        }
        int endTagIndex = copyrightXmlData.lastIndexOf(endTagIdentifier);
        if (endTagIndex == -1) {
            PurchaseListenerProxy.logWarning(TAG, "no copyright content found in the response");
            return false;
        }
        copyrightContent = copyrightXmlData.substring(startTagIndex, endTagIndex
                + endTagIdentifier.length());
        return true;
    }
}
