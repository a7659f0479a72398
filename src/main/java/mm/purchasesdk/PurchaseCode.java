package mm.purchasesdk;

import mm.purchasesdk.core.ErrorCodes;

/**
 * Result codes handed to OnPurchaseListener, and the text for them. A message sent with the result
 * (set by IabClientHandler before each callback) wins over the SDK's own text.
 */
public class PurchaseCode {

	public static final int INIT_OK = 100;
	public static final int QUERY_OK = 101;
	public static final int ORDER_OK = 102;
	public static final int UNSUB_OK = 103;
	public static final int AUTH_OK = 104;
	public static final int INFO_OK = 105;

	/**
	 * Shared by all callers and kept until replaced, so it wins over every later code until it is
	 * set again.
	 */
	private static String message = null;

	public static void setMessage(String message) {
		PurchaseCode.message = message;
	}

	public static String getReason(int code) {
		// A null, empty or blank message falls back to the SDK's own text.
		if (message != null && message.trim().length() != 0) {
			return message;
		}
		return ErrorCodes.getReason(code);
	}
}
