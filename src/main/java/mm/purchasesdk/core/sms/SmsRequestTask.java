/*
 * Runs one SMS request through PurchaseHttpClient and reports the result through a prepared
 * Message. The code from SmsResponse.getRetCode goes into arg1 and the response's getErrMsg value
 * goes into obj, replacing the request body the factory put there.
 */
package mm.purchasesdk.core.sms;

import android.content.Context;
import android.os.Message;

import mm.purchasesdk.core.http.PurchaseHttpClient;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.PurchaseException;

public class SmsRequestTask implements Runnable {

	private Message message;
	private SmsRequestBody request;
	private Context mContext;
	
	private OrderParams payInfo;
	
	public SmsRequestTask(Context context, Message message, SmsRequestBody request, OrderParams payInfo) {
		super();
		this.message = message;
		this.request = request;
		this.payInfo = payInfo;
		this.mContext = context;
	}

	@Override
	public void run() {
		SmsResponse response = new SmsResponse();
		
		try {
			PurchaseHttpClient client = new PurchaseHttpClient(mContext);
			client.getSmsResponseCode(request, response, payInfo);
        } catch (PurchaseException e) {
            // A failed request is only printed, and the message is still sent with whatever the
            // response holds.
            e.printStackTrace();
        }

		message.arg1 = response.getRetCode();
		message.obj = response.getErrMsg();
		message.sendToTarget();
	}

}
