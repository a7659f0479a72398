/*
 * Logs SDK messages by level and, as a dynamic proxy handler, records each listener callback
 * before passing it on to a wrapped object. logDebug, logWarning and logError map to types 0, 1
 * and 2 of printLog. printLog drops anything below logLevel and writes the rest to the Android log
 * and AppInfo.writeLog. loadLogLevel sets logLevel from a config file on external storage, so
 * debug output appears only when that file holds 0.
 */
package mm.purchasesdk.core.log;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mm.purchasesdk.core.ErrorCodes;

public class PurchaseListenerProxy implements InvocationHandler {
	
	private static final String TAG = PurchaseListenerProxy.class.getSimpleName();
	
	public static void logDebug(final String tag, final String message) {
		printLog(0, tag, message);
	}

	public static void logWarning(final String tag, final String message) {
		printLog(1, tag, message);
	}

	public static void logError(final String tag, final String message) {
		printLog(2, tag, message);
	}
	
	public static void logException(final String tag, final String message, final Exception e) {
		printLog(2, tag, message, e);
	}
	
	/**
	 * Object to which invoke forwards every intercepted call.
	 */
	private Object target;
	
	/**
	 * Starts at 1, so debug messages are dropped until loadLogLevel reads a 0.
	 */
	public static int logLevel = 1;
	
	/**
	 * Same filtering and routing as the plain overload; the exception reaches the Android log only
	 * at type 2.
	 */
	public static void printLog(final int type, final String tag, final String format, final Exception exception) {
		if (type < logLevel) {
			return;
		}
		switch (type) {
		case 0:
			Log.d(tag, format);
			AppInfo.writeLog(tag, format);
			break;
		case 1:
			Log.w(tag, format);
			AppInfo.writeLog(tag, format);
			break;
		case 2:
			Log.e(tag, format, exception);
			AppInfo.writeLog(tag, format);
			break;
		default:
			Log.i(tag, format);
			AppInfo.writeLog(tag, format);
			break;
		}
	}

	public static void printLog(final int type, final String tag, final String format) {
		if (type < logLevel) {
			return;
		}
		switch (type) {
		case 0:
			Log.d(tag, format);
			AppInfo.writeLog(tag, format);
			break;
		case 1:
			Log.w(tag, format);
			AppInfo.writeLog(tag, format);
			break;
		case 2:
			Log.e(tag, format);
			AppInfo.writeLog(tag, format);
			break;
		default:
			Log.i(tag, format);
			AppInfo.writeLog(tag, format);
			break;
		}
	}

	/**
	 * Logs the method name at error level, so it shows at log levels 0 to 2. For the four finish
	 * callbacks it also logs the first argument with its ErrorCodes reason, which requires that
	 * argument to be an Integer.
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
		String name = method.getName();
		
		printLog(2, "PurchaseListener", name);
		
		if (name.compareTo("onQueryFinish") == 0) {
			logError("PurchaseListener", "query statuscode = " + args[0] + " (" +
					ErrorCodes.getReason((Integer) args[0]) + ")");
		} else if (name.compareTo("onInitFinish") == 0) {
			logError("PurchaseListener", "Init statuscode = " + args[0] + " (" +
					ErrorCodes.getReason((Integer) args[0]) + ")");
		} else if (name.compareTo("onUnsubscribeFinish") == 0) {
			logError("PurchaseListener", "Unsubscribe statuscode = " + args[0] + " (" +
					ErrorCodes.getReason((Integer) args[0]) + ")");
		} else if (name.compareTo("onBillingFinish") == 0) {
			logError("PurchaseListener", "Billing statuscode = " + args[0] + " (" +
					ErrorCodes.getReason((Integer) args[0]) + ")");
		}
		
		// The target's return value goes back to the proxy caller; an exception thrown by the
		// target comes out wrapped in InvocationTargetException.
		return method.invoke(target, args);
	}
	
	/**
	 * Reads InAppBillingLibrary/IAPConfig under external storage; a missing or unreadable file
	 * sets logLevel to 1.
	 */
	public static void loadLogLevel() {
		String configDir = Environment.getExternalStorageDirectory().toString() + "/InAppBillingLibrary";
		String configPath = configDir + "/IAPConfig";
		File configFile = new File(configPath);
		
		if (!configFile.exists()) {
			logLevel = 1;
			return;
		}
		
		String result = "";
		try {
			InputStream inputStream = new FileInputStream(configPath);
			if (null != inputStream) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				String line = "";
				
				while ((line = reader.readLine()) != null) {
					// Lines are joined with no separator, so a file holding "1" then "2" reads as
					// 12 and falls back to the default.
					result += line;
					
				}
				
				inputStream.close();
			}
		} catch (FileNotFoundException e) {
			logLevel = 1;
			return;
		} catch (IOException e) {
			logLevel = 1;
			return;
		}
		
		Integer level;
		try {
			// The Integer constructor does not trim, so " 0" fails to parse and gives level 1.
			level = new Integer(result);
		} catch (NumberFormatException e) {
			logLevel = 1;
			return;
		}
		// Only 0, 1 and 2 are kept; any other number, such as 5, falls back to 1.
		switch (level.intValue()) {
		case 0:
			logLevel = 0;
			break;
		case 1:
			logLevel = 1;
			break;
		case 2:
			logLevel = 2;
			break;
		default:
			logLevel = 1;
			break;
		}
	}
}
