/*
 * Carries the outcome of one purchase request back to the caller as Android Messages. The
 * constructor stores the task and response handlers, the caller's request Message and, for
 * queries, the order parameters. The finishing methods (onQueryFinish, onInitFinish,
 * finishBilling, finishWithError) release the Global lock, build an OrderParams stamped with a
 * purchase code, and send it with a fixed event number through Global.getMessenger() or the FS
 * messenger. The response handler calls setResultCode before finishBilling reads the stored code.
 * lastState is static, so every instance shares it.
 */
package mm.purchasesdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;

import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.SessionState;
import mm.purchasesdk.core.ui.DialogManager;
import mm.purchasesdk.core.ui.ImageLoader;

public class PaymentCallback {
    private Handler mainHandler;
    private Handler resultHandler;
    private Message request;
    private int resultCode = 0;
    private OrderParams requestInfo;
    private HashMap extras = null;
    private Messenger mMessengerFS;
    private Messenger replyTo;
    private static int lastState = 0;
    public void setResultCode(int code){
        resultCode = code;
    }

    public void setExtras(HashMap values){
        extras = values;
    }


    public PaymentCallback(Handler mainHandler,Handler resultHandler,Message request,OrderParams requestInfo){
        this.mainHandler = mainHandler;
        this.resultHandler = resultHandler;
        this.request = request;
        this.requestInfo = requestInfo;
    }

    public void onQueryFinish(int code,HashMap infos) {
    	// When infos is null, only the purchase code is set on the OrderParams that goes out as
    	// event 4.
    	PurchaseListenerProxy.logError("onQueryFinish", "code="+code+"."+ErrorCodes.getReason(code));
        Global.unlock();
        lastState = 0;
        OrderParams queryInfo = new OrderParams();
        if(null != infos){
        queryInfo.setOrderId((String)infos.get("OrderId"));
        queryInfo.setLeftDay((String)infos.get("LeftDay"));
        queryInfo.setPayCode((String)infos.get("Paycode"));
        }
        queryInfo.setPurchaseCode(code);
		sendMessage(4,Global.getMessenger(),queryInfo);

    }

    public void showDialog(int code,HashMap extraInfo,OrderParams requestParams,Context context,DialogManager dialogManager){
    	PurchaseListenerProxy.logError("onDialogShow", "code="+code+"."+Global.getPayVersion());
        // Code 102 opens the channel dialog only when the pay version is "3". Otherwise code 101
        // is shown as 102: for example, 101 leads to the result dialog with 102, and the retry
        // count is set to 102.
        if(code == 102 && Global.getPayVersion().equals("3")){
            dialogManager.showChannelDialog(context, code ,Global.getChannelCode() , this, mainHandler, resultHandler, extraInfo,requestParams);
        }else{
            if(code == 101){
                code = 102;
            }
            dialogManager.showResultDialog(context, code ,this, mainHandler, resultHandler, extraInfo,requestParams);
        }
        Global.setRetryCount(code);
    }

    public void finishBilling(OrderParams info,Context context,DialogManager dialogManager){
    	PurchaseListenerProxy.logError("onBillingfinish", "code="+resultCode+"."+ErrorCodes.getReason(resultCode));
        // resultCode is the value the response handler copied from msg.arg1 just before calling
        // this.
        info.setPurchaseCode(resultCode);
        Global.unlock();
        ImageLoader.warmUp();
        // mMessengerFS must already be set through setMessengerFS, because sendMessage calls send
        // on it directly.
        sendMessage(7,mMessengerFS,info);
        dialogManager.closeDialog(context);
    	

    }

    public void onInitFinish(int code){
    	PurchaseListenerProxy.logError("onInitFinish", "code="+code+"."+ErrorCodes.getReason(code));
        Global.unlock();
        // The OrderParams is rebuilt from the caller's original request bundle, so this needs a
        // non-null request Message.
        Bundle requestBundle = request.getData();
        OrderParams requestInfo = new OrderParams();
        requestInfo.fromBundle(requestBundle);
        requestInfo.setPurchaseCode(code);
        sendMessage(1,Global.getMessenger(),requestInfo);

    }

    public void setReplyTo(Messenger messenger){
        this.replyTo = messenger;
    }

    public void setMessengerFS(Messenger messenger){
        this.mMessengerFS = messenger;
    }

    public void sendResult(SessionState info){
        // requestInfo comes only from the constructor, so this works only for callbacks created
        // with order parameters. Event 6 carries replyTo so the receiver has a Messenger to answer
        // on.
        requestInfo.setAppSecret(info.getDeviceId());
        Message msg = Message.obtain(null, 6, 0, 0);

        try{
        msg.setData(requestInfo.toBundle());
        msg.replyTo = replyTo ;
        msg.arg2 = 1;
        mMessengerFS.send(msg);
        }catch(RemoteException e){
            e.printStackTrace();
        }
    }

    public void finishWithError(TaskThread taskThread,int code){
    	PurchaseListenerProxy.logError("onInitFinish", "code="+code+"."+ErrorCodes.getReason(code));
        Global.unlock();
        // The retry count comes from the stored resultCode, while the code argument becomes the
        // purchase code of event 5.
        Global.setRetryCount(resultCode);
        taskThread.getAuthParams();
        Bundle requestBundle = request.getData();
        OrderParams requestInfo = new OrderParams();
        requestInfo.fromBundle(requestBundle);
        requestInfo.setPurchaseCode(code);
        sendMessage(5, Global.getMessenger(), requestInfo);

    }

    public void setLastState(int state){
        lastState = state;
    }

    private void sendMessage(int event, Messenger messenger, OrderParams info){
        // arg2 is always 1 on these messages. A RemoteException is printed and swallowed, so the
        // caller carries on as if the send succeeded.
        Message msg = Message.obtain(null, event) ;
        msg.arg2 = 1 ;
        msg.setData(info.toBundle());
        try{
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
