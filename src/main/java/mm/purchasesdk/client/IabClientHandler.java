/*
 * Receives result messages, loads each bundle into one reused OrderParams, records its message
 * through PurchaseCode.setMessage, reports its code to the OnPurchaseListener and forwards the
 * same OrderParams to the wrapped handler under a new what value. Codes 1, 3, 4 and 5 call
 * onInitFinish, onBillingFinish, onQueryFinish and onUnsubscribeFinish and forward as 0, 5, 1 and
 * 3. Code 9 only forwards as 9. Code 2 either starts fingerprint gathering or forwards as 2. The
 * result and queryResult objects persist from one message to the next.
 */
package mm.purchasesdk.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.fingerprint.FingerprintManager;
import mm.purchasesdk.fingerprint.FingerprintTask;

public class IabClientHandler extends Handler {

	private Handler mHandler;
	private Bundle bundle;
	private OrderParams result;
	private OnPurchaseListener listener;
	private HashMap queryResult;
	
	private static String TAG = "IABClientHandler";
	
	public IabClientHandler(OnPurchaseListener listener, Handler handler) {
		super();
		this.mHandler = handler;
		this.result = new OrderParams();
		this.listener = listener;
	}
	
	@Override
	public void handleMessage(Message msg) {
		String question,appID,sessionID;
		
		// Obtained before the switch but sent only by some branches: unknown what values send
		// nothing, and neither does code 2 when a question is present.
		Message msg_out = mHandler.obtainMessage();
		
		switch (msg.what) {
		case 1:
			
			if (null == result) {
				result = new OrderParams();
			}
			
			bundle = msg.getData();
			result.fromBundle(bundle);
			
			int initCode = result.getPurchaseCode();
			PurchaseCode.setMessage(result.getMessage());
			listener.onInitFinish(initCode);
			
			msg_out.what = 0;
			msg_out.obj = result;
			msg_out.sendToTarget();
			
			break;
			
		case 2:
			 
				if (null == result) {
					result = new OrderParams();
				}
				bundle = msg.getData();
				result.fromBundle(bundle);
				question = result.getAppSecret();
				appID = result.getAppId();
				sessionID = result.getSessionID();
				
				// A question that is blank after trimming, such as "  ", counts as absent, so the
				// result is forwarded as what 2 and no fingerprint work starts. Otherwise
				// gatherAppSignature runs first, then FingerprintTask is started with the same
				// result and target handler.
				if (null != question && 0 < question.trim().length()) {
					handleDyQuestion(question,appID,sessionID);
					// 启动指纹获取线程
					new FingerprintTask(result, mHandler).start();
				} else {
					// 写入订购结果
					msg_out.what = 2;
					msg_out.obj = result;
					msg_out.sendToTarget();
				} 
			  
			break;
			
		case 3:
			
			if (null == result) {
				result = new OrderParams();
			}
			
			bundle = msg.getData();
			result.fromBundle(bundle);
			
			HashMap<String, String> orderResultMap = new HashMap<String, String>();
			// Paycode is always put, even when null, while the four keys below go in only when
			// non-blank after trimming, so an order id of "  " is left out.
			orderResultMap.put("Paycode", result.getPayCode());

			String orderId = result.getOrderId();
			if (null != orderId && 0 != orderId.trim().length()) {
				orderResultMap.put("OrderId", orderId);
			}

			String leftday = result.getLeftDay();
			if (null != leftday && 0 != leftday.trim().length()) {
				orderResultMap.put("LeftDay", leftday);
			}
			
			String tradeId = result.getTradeId();
			if (null != tradeId && 0 != tradeId.trim().length()) {
				orderResultMap.put("TradeID", tradeId);
			}
			
			String orderType = result.getOrderType();
			if (null != orderType && 0 != orderType.trim().length()) {
				orderResultMap.put("OrderType", orderType);
			}
			
			int orderCode = result.getPurchaseCode();
			
			PurchaseCode.setMessage(result.getMessage());
			listener.onBillingFinish(orderCode, orderResultMap);

			msg_out.what = 5;
			msg_out.obj = result;
			msg_out.sendToTarget();
			
			break;
			
		case 4:
			
			if (null == result) {
				result = new OrderParams();
			}
			
			bundle = msg.getData();
			result.fromBundle(bundle);
			
			// Created once and reused for every query, so each callback gets the same map object;
			// its three keys are overwritten each time and may hold null values, unlike the
			// billing map.
			if (null == queryResult) {
				queryResult = new HashMap();
			}
			
			int queryCode = result.getPurchaseCode();
			PurchaseCode.setMessage(result.getMessage());
			
			queryResult.put("LeftDay", result.getLeftDay());
			queryResult.put("OrderId", result.getOrderId());
			queryResult.put("Paycode", result.getPayCode());
			
			listener.onQueryFinish(queryCode, queryResult);
			
			msg_out.what = 1;
			msg_out.obj = result;
			msg_out.sendToTarget();
			
			break;
			
		case 5:
			
			if (null == result) {
				result = new OrderParams();
			}
			
			bundle = msg.getData();
			result.fromBundle(bundle);
			
			int unsubscribeCode = result.getPurchaseCode();
			PurchaseCode.setMessage(result.getMessage());
			listener.onUnsubscribeFinish(unsubscribeCode);

			msg_out.what = 3;
			msg_out.obj = result;
			msg_out.sendToTarget();
			
			break;
			
		case 9:
			
			if (null == result) {
				result = new OrderParams();
			}
			

			bundle = msg.getData();
			result.fromBundle(bundle);
			PurchaseCode.setMessage(result.getMessage());
			
			msg_out.what = 9;
			msg_out.obj = result;
			msg_out.sendToTarget();

			break;
		}
		
	}
	
	private void handleDyQuestion(String question,String appID,String sessionID) {
		PurchaseListenerProxy.logDebug(TAG, "dyQuestion-->" + question);

		// The only caller, code 2, checks for a non-blank question first, so on that path enabled
		// is always set to true.
		if (null != question && !question.equals("")) {
			FingerprintManager.enabled = true;
			FingerprintManager.gatherAppSignature(question, appID, sessionID);
		} else {
			FingerprintManager.enabled = false;
		}
	}
	

}
