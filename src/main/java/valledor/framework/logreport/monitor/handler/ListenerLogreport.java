/*
 * Receives the crash and send-report broadcasts and passes each one to LogreportHandler by
 * pointing the same intent at that service and starting it. The action and extras therefore reach
 * its onStart. Intents with no action or another action are dropped.
 */
package valledor.framework.logreport.monitor.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 监听广播，将应用crash信息及上报命令转交给LogreportHandler
 */
public class ListenerLogreport extends BroadcastReceiver {

	private static final String TAG = "ListenerLogreport";
	//应用crash上报广播name
	public static final String ACTION_CRASH_ERROR = "saf.framework.logreport.action.SERVICE_MONITOR_CRASH_ERROR";
	//上报crash信息命令
	public static final String ACTION_SENDREPORT = "saf.framework.logreport.monitor.handler.ACTION_SENDREPORT";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "enter");
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		Log.v(TAG, "action = " + action);

		if (ACTION_CRASH_ERROR.equals(action)) {
			Log.e(TAG, action);

			String extra = intent
					.getStringExtra("ERROR");
			Log.v(TAG, String.valueOf(extra));

			// Reusing the incoming intent keeps its action, which LogreportHandler.onStart
			// branches on, and the ERROR extra with the errorcode-time-phone text it parses.
			intent.setClass(context, LogreportHandler.class);
			intent.putExtra("ERROR", extra);

			context.startService(intent);
		}
		
		if (ACTION_SENDREPORT.equals(action)) {
			Log.e(TAG, action);
			

			intent.setClass(context, LogreportHandler.class);
			

			context.startService(intent);
		}

	}

}
