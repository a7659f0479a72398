/*
 * Sends an SMS-related request on a dedicated background thread and reports the outcome as a
 * toast. The constructor starts a HandlerThread and binds a Handler to its looper. sendRequest
 * builds a request body carrying the session id and posts an SmsRequestTask to that handler,
 * giving the task a what=300 message. The task sends that message back when it finishes, which
 * makes the handler show the toast.
 */
package mm.purchasesdk.core.sms;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import mm.purchasesdk.core.log.Logger;
import mm.purchasesdk.core.protocol.OrderParams;

public class SmsRequestFactory {
	private final String TAG = "SMSReqFactory";

	private String sessionId;
	private Handler handler;

	public SmsRequestFactory(final Context context, String sessionId, final OrderParams payInfo) {
		this.sessionId = sessionId;

		HandlerThread thread = new HandlerThread("mm-requestSMS");
        thread.start();
        handler = new Handler(thread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
            	switch (msg.what) {
            		
            	case 300:
                    // Uses the payInfo captured by the constructor, not the one passed to
                    // sendRequest.
                    showToast(context, payInfo.getMessage());
                	break;
                }
            }

        };
	}
	
	public void sendRequest(Context context, final OrderParams payInfo) {

		SmsRequestBody body = new SmsRequestBody();
		
		body.setSessionId(sessionId);

		Logger.printLog(0, TAG, "smsrequest-->" + body.toString());

		Message message = handler.obtainMessage(300);
		message.obj = body;

		SmsRequestTask task = new SmsRequestTask(context, message, body, payInfo);

		handler.post(task);
	}
	
	private void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
