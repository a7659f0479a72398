/*
 * Entry point for four purchase operations: init, payment, query and order. The constructor starts
 * a TaskThread for the work and a HandlerThread whose handler receives replies, then links the
 * two. Each request checks its input, takes the Global lock under its own id (0 to 3) and
 * registers a new PaymentCallback in Global. It then fills the parameters and the version, stores
 * the OrderParams on the task thread, and posts what 0 with the callback to the task handler. The
 * response handler dispatches on msg.what, using arg1 as the result code and obj as the callback.
 * The callback's finishing methods release the lock.
 */
package mm.purchasesdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import mm.purchasesdk.core.http.AppInfoUtil;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.protocol.SessionState;
import mm.purchasesdk.core.stats.StatsReporter;
import mm.purchasesdk.core.ui.DialogManager;

public class PurchaseManager {
	public static final String TAG = PurchaseManager.class.getSimpleName();

	/**
	 * Does the purchase work on its own thread. It also holds the current OrderParams and auth
	 * parameters that the response handler reads.
	 */
	private TaskThread taskThread = new TaskThread("purchase-task");

	private Handler responseHandler;

	private HandlerThread responseThread;

	/**
	 * Replaced on every request. showDialog casts it to Activity.
	 */
	private Context mContext;

	/**
	 * Set only by query. The response handler cases 7, 2, 4 and 5 and showDialog use it, so they
	 * depend on a query having run first.
	 */
	private DialogManager dialogManager;

	private Handler taskHandler;

	/**
	 * A HandlerThread has a looper only after start, so start must come before getLooper. The task
	 * thread is started and initialised before its request handler is fetched.
	 */
	public PurchaseManager() {
        taskThread.start();
        taskThread.init();
        responseThread = new HandlerThread("Response-thread");
        responseThread.start();

        responseHandler = new Handler(responseThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
            	// Every message sent to this handler must carry a PaymentCallback in obj, or the
            	// cast fails. The code is stored on the callback before dispatch so that
            	// finishBilling in case 5 can read it.
            	int resultCode =  msg.arg1;
            	PaymentCallback callback =  (PaymentCallback)msg.obj;
            	callback.setResultCode(resultCode);
                // Cases 0, 7 and 2 hand the work to PurchaseInternal, case 1 reports a query
                // result, 4 refreshes the pay dialog, 5 finishes billing and 3 finishes with an
                // error. Any other value falls through to super alone.
                switch (msg.what) {
                case 0:
                	PurchaseInternal.dispatchTask(taskHandler, responseHandler,callback, resultCode, taskThread);
                     break;
                case 7:
                	PurchaseInternal.handleAuthResult(mContext, taskHandler,responseHandler,callback,resultCode,taskThread,dialogManager);
                    break;
                case 1:
                	PurchaseInternal.notifyQueryResult(callback,resultCode,taskThread.getOrderInfo());
                    break;
                case 2:
                	PurchaseInternal.handleOrderResult(mContext, taskHandler,responseHandler,callback,resultCode,taskThread.getOrderInfo(),taskThread,dialogManager);
                    break;
                case 4:
                    PurchaseInternal.refreshPayDialog(taskThread, dialogManager);
                    break;
                case 5:
                    callback.finishBilling(taskThread.getOrderInfo(),mContext,dialogManager);
                    break;
                case 3:
                	callback.finishWithError(taskThread,resultCode);
                    break;
                }
            super.handleMessage(msg);
            }
        };
        // Replies from the task thread reach responseHandler, which runs them on the response
        // thread.
        taskThread.setReplyHandler(responseHandler);
        taskHandler = taskThread.getRequestHandler();
	}

    public void init(Context context, Message handler, OrderParams requestInfo) {
        try {
            if (context == null) {
                throw new Exception("Context Object is null or Context Object is not instance of Activity");
            }
            mContext = context;
            taskThread.setContext(context);
            Global.initLayout(context);

            // Lock id 0 marks an init request. It fails while another request holds the lock, and
            // the exception then surfaces unchecked through rethrowUnchecked.
            if (!Global.lock(0)) {
                throw new Exception("Another request is processing");
            }


            // The caller's Message is passed as the request so that onInitFinish and
            // finishWithError can rebuild the order from its bundle. No order parameters are
            // attached.
            PaymentCallback callback = new PaymentCallback(taskHandler,responseHandler ,handler, null);
            Global.setCoreInstance(callback);

            int paramsFillResult = PurchaseInternal.initPurchase(context,requestInfo.getAppId(), requestInfo.getPayCode(), requestInfo.getAppKey());

            // A nonzero fill result is reported as event 1 with that code, and nothing is posted
            // to the task thread.
            if (paramsFillResult != 0) {

                callback.onInitFinish(paramsFillResult);
                return;
            }

            if(!Global.getBillingActive()){
                callback.onInitFinish(100);
                return;
            }

            String version = AppInfoUtil.getVersion(context);
            if(version == null)
                callback.finishWithError(taskThread, 112);
            else
                requestInfo.setVersion(version.trim());
            taskThread.setOrderInfo(requestInfo);
            StatsReporter.stage = 1;
            // The task handler receives what 0 together with the callback. StatsReporter.stage is
            // set to 1 for init and to 2 for query.
            Message msg = taskHandler.obtainMessage();
            msg.what = 0;
            msg.obj = callback;
            msg.sendToTarget();

        } catch (Throwable e) {
            // Checked exceptions, such as the validation Exceptions above, leave this method
            // unchecked and undeclared.
            throw rethrowUnchecked(e);
        }

    }

    public void requestPayment(Context context,String payCode,String tradeId,Message handler, OrderParams requestInfo) {

        try {
            if (context == null) {
                throw new Exception("Context Object is null or Constext Objext is not instanse of Activity");
            }
            mContext = context;
            taskThread.setContext(context);
            if (payCode == null || payCode.trim().length() == 0) {
                throw new Exception("Error! Paycode is null!");
            }
            if (!Global.lock(1)) {
                throw new Exception("Another request is processing");
            }

            // A blank or null trade id is stored as "" and sets first launch to false. Any other
            // trade id sets it to true.
            if (tradeId == null || tradeId.trim().length() == 0) {
            	requestInfo.setTradeId("");
                Global.setFirstLaunch(false);
            }else{
                Global.setFirstLaunch(true);
            }


            PaymentCallback callback = new PaymentCallback(taskHandler,responseHandler ,handler, null);
            Global.setCoreInstance(callback);

            Global.initLayout(context);
            
            int paramsFillResult = PurchaseInternal.initPurchase(context,requestInfo.getAppId(), requestInfo.getPayCode(), requestInfo.getAppKey());

            // Payment failures go back through onQueryFinish as event 4, with no extra info.
            if (paramsFillResult != 0) {
                callback.onQueryFinish(paramsFillResult,null);
                return ;
            }
            String version = AppInfoUtil.getVersion(context);
            if(version == null)
                callback.onQueryFinish(112,null);
            else
                requestInfo.setVersion(version.trim());
            taskThread.setOrderInfo(requestInfo);

            Message msg = taskHandler.obtainMessage();
            msg.what = 0;
            msg.obj = callback;
            msg.sendToTarget();

        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }

    }

    public String query(Context context, String payCode, int count, String userid, boolean run, OrderParams orderParams, Messenger mMessengerFS, Messenger replyTo, DialogManager dialogManager) {
        try {
            if (context == null) {
                throw new Exception("Context Object is null or Context Object is not instance of Activity");
            }
            mContext = context;
            taskThread.setContext(context);
            this.dialogManager = dialogManager;

            if (payCode == null || payCode.trim().length() == 0) {
                throw new Exception("Paycode is null");
            }
            // A count of zero or less is rejected before the lock is taken, so a bad count never
            // holds the lock.
            if(count<=0){
                throw new Exception("orderCount must be greater than 0 ");
            }

            // The user id is stored only when it is non-blank. Otherwise the previous Global value
            // stays.
            if(userid != null && userid.trim().length() >0) {
                Global.setUserId(userid);
            }

            if (!Global.lock(2)) {
                throw new Exception("Another request is processing");
            }
            orderParams.setPayCode(payCode);
            orderParams.setOrderCount(count);
            orderParams.setNextCycle(run);
            // Unlike the other requests, this callback has no request Message but does have the
            // order parameters. It also gets the FS and reply messengers, which sendResult and
            // finishBilling need.
            PaymentCallback callback = new PaymentCallback(taskHandler,responseHandler ,null, orderParams);
            callback.setMessengerFS(mMessengerFS);
            callback.setReplyTo(replyTo);
            Global.setCoreInstance(callback);

            Global.initLayout(context);
            // The fill result is ignored here. A missing version is the only failure reported, by
            // dialog code 112.
            PurchaseInternal.initPurchase(context,orderParams.getAppId(), orderParams.getPayCode(), orderParams.getAppKey());
            String version = AppInfoUtil.getVersion(context);
            if(version == null)
                callback.showDialog(112, null, orderParams,context,this.dialogManager);
            else
                orderParams.setVersion(version.trim());
            taskThread.setOrderInfo(orderParams);

            StatsReporter.stage = 2;
            Message msg = taskHandler.obtainMessage();
            msg.what = 0;
            msg.obj = callback;
            msg.sendToTarget();
            // This returns as soon as the task is posted, so the trade id is whatever orderParams
            // held at that moment. The task thread runs on its own.
            return orderParams.getTradeId();
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }


    public void requestOrder(Context context, String payCode,Message handler, OrderParams orderParams) {
        try {
            if (context == null) {
                throw new Exception("Context Object is null");
            }
            mContext = context;
            taskThread.setContext(context);
            if (payCode == null || payCode.trim().length() == 0) {
                throw new Exception("Paycode is null");
            }
            if (!Global.lock(3)) {
                throw new Exception("Another request is processing");
            }
            orderParams.setPayCode(payCode);
            PaymentCallback callback = new PaymentCallback(taskHandler,responseHandler ,handler, null);
            Global.setCoreInstance(callback);
            Global.initLayout(context);
            // Order failures use finishWithError, which sends event 5 built from the caller's
            // request bundle.
            int paramsFillResult = PurchaseInternal.initPurchase(context,orderParams.getAppId(), orderParams.getPayCode(), orderParams.getAppKey());
            if (paramsFillResult != 0) {
                callback.finishWithError(taskThread,paramsFillResult);
                return ;
            }
            String version = AppInfoUtil.getVersion(context);
            if(version == null)
                callback.finishWithError(taskThread, 112);
            else
                orderParams.setVersion(version.trim());
            taskThread.setOrderInfo(orderParams);

            Message msg = taskHandler.obtainMessage();
            msg.what = 0;
            msg.obj = callback;
            msg.sendToTarget();
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    public void showDialog(Message handler, OrderParams orderParams) throws PurchaseException{
        if(handler == null){
            throw new PurchaseException("Error! Message is null");
        }
        if(orderParams == null){
            throw new PurchaseException("Error! MessengerInfo is null");
        }

        // The auth parameters come from the task thread's current state. mContext must be an
        // Activity and dialogManager must have been set by query.
        SessionState entity = taskThread.getAuthParams();

        dialogManager.showPayDialog((Activity)mContext,entity,orderParams);

    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at runtime. Callers write
        // "throw rethrowUnchecked(e)" so the compiler treats the path as ending there.
        throw (T) thrown;
    }

}
