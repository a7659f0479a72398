package valledor.framework.sdk.util;

import android.util.Base64;

/**
 * Base64 with the standard alphabet and no line breaks.
 */
public class Base64Util {

	public static String encode(byte[] data) {
		// NO_WRAP leaves out the line break the default flags add every 76 characters.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
