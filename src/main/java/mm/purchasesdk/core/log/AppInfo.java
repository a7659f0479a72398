package mm.purchasesdk.core.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app the SDK works for, and the SDK's log file. Log lines are appended to
 * InAppBillingLibrary/IAPLog on external storage, only when that folder exists (it also holds the
 * IAPConfig that PurchaseListenerProxy reads).
 */
public class AppInfo {

	/**
	 * Empty until setInfo; written into every log line.
	 */
	private static String packageName = "";
	private static String appId = "";
	private static String payCode = "";

	public static void setInfo(String packageName, String appId, String payCode) {
		AppInfo.packageName = packageName;
		AppInfo.appId = appId;
		AppInfo.payCode = payCode;
	}

	/**
	 * Never throws: a log line that cannot be written is dropped.
	 */
	public static void writeLog(String tag, String msg) {
		try {
			// Checked on every call, so creating the folder turns logging on at once.
			File dir = new File(Environment.getExternalStorageDirectory(), "InAppBillingLibrary");
			if (!dir.isDirectory()) {
				return;
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// Opened to append, so the file keeps growing across runs.
			FileWriter writer = new FileWriter(new File(dir, "IAPLog"), true);
			try {
				writer.write(time + " " + packageName + " " + appId + " " + payCode + " " + tag + ": " + msg + "\n");
			} finally {
				writer.close();
			}
		} catch (Throwable e) {
			// the log file is best effort
		}
	}
}
