package mm.purchasesdk.core.http;

import android.content.Context;

import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.RequestBuilder;
import mm.purchasesdk.core.protocol.ResponseParser;

/**
 * A place the SDK gets its answers from: the local store, the app's own files or the servers. A
 * source that cannot answer a question returns null, false or -1.
 */
public interface CopyrightSource {

	String getCopyright(Context context, OrderParams orderInfo);

	String queryOrderId(ResponseParser queryResponse, OrderParams orderInfo);

	String requestOrderInfo(RequestBuilder queryRequest, ResponseParser queryResponse, OrderParams orderInfo);

	String requestAuthResponse(RequestBuilder orderIdRequest, ResponseParser queryResponse, OrderParams orderInfo);

	/**
	 * True only when the source confirms the item is bought; false also means it cannot tell.
	 */
	boolean checkAuth(RequestBuilder queryRequest, ResponseParser queryResponse, OrderParams orderInfo);

	/**
	 * -1 when the source cannot answer.
	 */
	int resolveAuthResult(RequestBuilder queryRequest, ResponseParser queryResponse, OrderParams orderInfo);
}
