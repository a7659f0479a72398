/*
 * Finds the text of the channel element in the mmiap.xml content returned by AppInfoUtil and keeps
 * it in a static field, so once a value is found later calls return it without parsing. A parse or
 * I/O error clears the field and returns null, and a document with no channel element also leaves
 * it null, so in those cases the next call parses again.
 */
package mm.purchasesdk.channel;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import mm.purchasesdk.core.http.AppInfoUtil;
import mm.purchasesdk.core.log.PurchaseListenerProxy;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 读取mmiap.xml 中的渠道信息
 * 如果读取发生异常或者其他渠道信息不存在则返回NULL
 *
 */
public class ChannelReader {

	private static final String TAG = ChannelReader.class.getSimpleName();
	
	/**
	 * Shared by every caller; null means not yet found and doubles as the cache test in
	 * getChannelId.
	 */
	private static String channelId = null;
	
	public static String getChannelId(Context context) {
		if (null != channelId) {
			return channelId;
		}
		String mmiap = AppInfoUtil.readMmiapXml(context);
		try {
			XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
			InputStream inputStream = new ByteArrayInputStream(mmiap.getBytes());
			pullParser.setInput(inputStream, "utf-8");
			int eventcode = pullParser.getEventType();
			while (eventcode != XmlPullParser.END_DOCUMENT) {
				switch (eventcode) {
					case XmlPullParser.START_TAG:
						if ("channel".equals(pullParser.getName())) {
							// The loop keeps going after a match, so if several channel elements
							// exist the last one's text is kept.
							channelId = pullParser.nextText();
						}
						break; 
				}
				eventcode = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			channelId = null;
			PurchaseListenerProxy.logException(TAG,"failed to read mmiap.xml excepiton. " , e);
			return null;
		} catch (IOException e) {
			channelId = null;
			PurchaseListenerProxy.logException(TAG,"failed to read mmiap.xml. io excetion ",e);
			return null;
		}
		PurchaseListenerProxy.logDebug(TAG,"LOCAL ChannelID:" + channelId);
		return channelId;
	}
}
