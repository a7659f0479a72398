package mm.purchasesdk.core.log;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Whether this device can bill by phone at all.
 */
public class EnvChecker {

	private static final String TAG = EnvChecker.class.getSimpleName();

	/**
	 * True when the device has a phone radio (a phone type other than none). Callers pass no
	 * context, so the process's application is taken from the framework's ActivityThread; without
	 * it the answer is false.
	 */
	public static boolean isEnabled() {
		Context context = currentApplication();
		if (context == null) {
			PurchaseListenerProxy.logError(TAG, "no application context");
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any phone type but NONE counts as a radio.
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static Context currentApplication() {
		try {
			// ActivityThread is a hidden framework class, so it is reached by reflection; any
			// failure gives null, hence false.
			Class<?> activityThread = Class.forName("android.app.ActivityThread");
			Method method = activityThread.getMethod("currentApplication");
			// currentApplication is static, hence the null receiver; a null result means no
			// context.
			return (Context) method.invoke(null);
		} catch (Exception e) {
			PurchaseListenerProxy.logException(TAG, "failed to get the application", e);
			return null;
		}
	}
}
