package valledor.framework.util;

import android.util.Log;

/**
 * Log wrapper keyed by tag; prints only while Constants.sIsDebugLog is set.
 */
public class MyLogger {
	private String mTag;

	private MyLogger(String tag) {
		mTag = tag;
	}

	public static MyLogger getLogger(String tag) {
		// A new logger on each call; the debug flag is read at every log, so changing it takes
		// effect at once.
		return new MyLogger(tag);
	}

	public void v(String msg) {
		if (Constants.sIsDebugLog) {
			Log.v(mTag, msg);
		}
	}

	public void d(String msg) {
		if (Constants.sIsDebugLog) {
			Log.d(mTag, msg);
		}
	}
}
