package mm.purchasesdk.core.protocol;

/**
 * Unchecked failure of a purchase step; code is the SDK status code (0 when made from a message).
 */
public class PurchaseException extends RuntimeException {

	public int code;

	public PurchaseException(int code) {
		super("code=" + code);
		this.code = code;
	}

	/**
	 * code stays 0 here; only the int constructor sets a status.
	 */
	public PurchaseException(String msg) {
		super(msg);
	}
}
