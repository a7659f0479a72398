package com.qualatro;

import android.content.Context;

/**
 * Stand-in for the reporting entry of the third-party analytics agent: a plain Java replacement with
 * only the member the purchase SDK calls. report queues an activity record for the app and starts a
 * BackgroundWorker that drains the queue through Tracker.
 */
public class SdkReporter {

	public static void report(Context context, String appid, String appkey) {
		String record = "act<Activity><AppID>" + appid + "</AppID><Time>" + System.currentTimeMillis()
				+ "</Time><Network>" + NetworkUtils.getNetworkName(context) + "</Network></Activity>";
		Tracker.cacheMessage(context, record);
		Tracker.setFlag(context, Tracker.FLAG_SENDING);
		new Thread(new BackgroundWorker(context), "SdkReporter").start();
	}
}
