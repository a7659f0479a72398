package mm.purchasesdk.core.charge;

import android.content.Context;

import mm.purchasesdk.core.auth.AuthRequest;
import mm.purchasesdk.core.auth.AuthResponse;
import mm.purchasesdk.core.http.PurchaseHttpClient;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.protocol.SessionState;

/**
 * The path without phone billing: asks the server for the app's pay code information (the app info
 * request) for the dialog that takes a phone number instead.
 */
public class OrderProcessor {

	private static final String TAG = OrderProcessor.class.getSimpleName();

	/**
	 * Returns 105, 1 or 2 when the server answered with the pay code information, which then goes
	 * to session; otherwise the status code of the failure.
	 */
	public static int process(Context context, SessionState session, OrderParams orderInfo) {
		AuthRequest request = new AuthRequest(AuthRequest.APP_INFO);
		AuthResponse response = new AuthResponse();
		int code;
		try {
			// Only the server is asked; the other sources answer -1 to this.
			code = new PurchaseHttpClient(context).resolveAuthResult(request, response, orderInfo);
		} catch (PurchaseException e) {
			PurchaseListenerProxy.logError(TAG, "app info failure: " + e.code);
			// The exception's code is returned as it is, so callers get one int on both paths.
			return e.code;
		}
		// For any other code, or a reply without pay code information, session is left as it was
		// and the code still returned.
		if ((code == 105 || code == 1 || code == 2) && response.getPaycodeInfo() != null) {
			session.setCallback(response.getPaycodeInfo());
		}
		PurchaseListenerProxy.logDebug(TAG, "app info code=" + code);
		return code;
	}
}
