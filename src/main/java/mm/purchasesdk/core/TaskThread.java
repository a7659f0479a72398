/*
 * A HandlerThread that runs purchase steps off the caller's thread. Requests arrive as Messages on
 * requestHandler, keyed by what. Each step posts its outcome to replyHandler with the same
 * callback in obj and a result code in arg1. The thread must be started before init or
 * getRequestHandler, since the handler binds to its Looper, and setReplyHandler must precede any
 * request. Auth, check and charge lazily create one SessionState and reuse it, and ErrorCodes
 * carries the status that several replies read back.
 */
package mm.purchasesdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.purchasesdk.core.auth.AuthManager;
import mm.purchasesdk.core.billing.BillingProcessor;
import mm.purchasesdk.core.cert.CertChecker;
import mm.purchasesdk.core.charge.OrderProcessor;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.SessionState;
import mm.purchasesdk.core.query.OrderQuery;
import mm.purchasesdk.core.stats.StatsReporter;
import mm.purchasesdk.core.unsubscribe.UnsubscribeFactory;

public class TaskThread extends HandlerThread {
    /**
     * Passed to every step; set through setContext before any request runs.
     */
    private Context mContext;

    /**
     * Cleared at the start of each request and set only when a case-2 message carries an order
     * bundle; read through isRetrying.
     */
    private boolean needsRetry;

    /**
     * Created by init on this thread's Looper.
     */
    Handler requestHandler;

    /**
     * Receives every result Message this thread sends.
     */
    Handler replyHandler;

    /**
     * Read by every step, so it must be set before the first request.
     */
    OrderParams orderInfo;

    /**
     * Null until the first auth, check or charge, then kept for later steps.
     */
    private SessionState authParams;

    public void setContext(Context ctx) {
        this.mContext = ctx;
    }

    public OrderParams getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderParams orderInfo) {
        this.orderInfo = orderInfo;
    }

    public TaskThread(String name) {
        super(name);
    }

    public void setReplyHandler(Handler handler) {
        this.replyHandler = handler;
    }

    /**
     * Calling init again replaces the existing request handler; getRequestHandler calls it only
     * when none exists.
     */
    public void init() {
        this.requestHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PaymentCallback mCallback = (PaymentCallback) msg.obj;
                PurchaseListenerProxy.logDebug("TaskThread", "ReqHandler Handler id:" + Thread.currentThread().getId());
                PurchaseListenerProxy.logDebug("TaskThread", "ReqHandler Handler name:" + Thread.currentThread().getName());

                // Reset per message so isRetrying reflects only the latest request.
                TaskThread.this.needsRetry = false;
                switch (msg.what) {
                    case 0:
                        TaskThread.this.runInit(mCallback);
                        break;

                    case 1:
                        TaskThread.this.runQuery(mCallback);
                        break;

                    case 2:
                        // arg1 selects the sub-flow: 0 runs auth, 2 re-runs the query, and any
                        // other value treats the Bundle as an order result.
                        int orderReturnCode = msg.arg1;
                        Bundle bundle = msg.getData();

                        if (orderReturnCode == 0) {
                            TaskThread.this.runAuth(mCallback);
                        } else if (orderReturnCode == 2) {
                            TaskThread.this.runQuery(mCallback);
                        } else {
                            TaskThread.this.needsRetry = true;
                            TaskThread.this.handleOrderBundle(mCallback, bundle);
                        }

                        break;

                    case 3:
                        TaskThread.this.runUnsubscribe(mCallback);
                        break;

                    case 4:
                        TaskThread.this.runAuthCheck(mCallback);
                        break;

                    case 7:
                        TaskThread.this.runCharge(mCallback);
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    public Handler getRequestHandler() {
        if (this.requestHandler == null) {
            init();
        }

        return this.requestHandler;
    }

    /**
     * The result is decided as follows, then sent with what 0. With billing active, the phone cert
     * check supplies it. A failed check (result other than 100) with lockId 2 turns billing off
     * and goes straight to charge, with no init reply or stats report. Without billing the result
     * is 100, and lockId 2 again goes to charge after stats are reported. Example: billing active,
     * cert returns 105, lockId 2 gives billing off, runCharge, and only a what-7 reply.
     */
    private void runInit(PaymentCallback mCallback) {
        PurchaseListenerProxy.logDebug("TaskThread", "init() called");

        SdkHelper.report(mContext, this.orderInfo.getAppId(), this.orderInfo.getAppKey());
        StatsReporter.markStart();

        int mRet;
        if (Global.getBillingActive()) {
            mRet = CertChecker.checkPhoneCert(this.mContext, mCallback, this.orderInfo);

            if (mRet != 100 && Global.lockId != 0 && Global.lockId == 2) {
                Global.setBillingActive(false);
                runCharge(mCallback);

                return;
            }

            StatsReporter.markEnd();
            StatsReporter.report(this.mContext, this.orderInfo);
        } else {
            mRet = 100;

            StatsReporter.markEnd();
            StatsReporter.report(this.mContext, this.orderInfo);

            if (Global.lockId == 2) {
                runCharge(mCallback);

                return;
            }
        }

        // Reached only when no charge was started; a charge sends its own what-7 reply instead.
        sendInitResult(mCallback, mRet);
    }

    private void sendInitResult(PaymentCallback mCallback, int initResult) {
        Message reply = this.replyHandler.obtainMessage();
        reply.what = 0;
        reply.arg1 = initResult;
        reply.obj = mCallback;
        reply.sendToTarget();
    }

    /**
     * A nonzero query code is not sent itself; the reply carries the current ErrorCodes status. A
     * zero code is stored and reported as 101.
     */
    private void runQuery(PaymentCallback mCallback) {
        int queryCode = OrderQuery.queryOrderId(this.mContext, this.orderInfo);
        PurchaseListenerProxy.logDebug("TaskThread", "query code=" + queryCode);

        if (queryCode != 0) {
            sendQueryResult(mCallback, ErrorCodes.getStatusCode());
        } else {
            ErrorCodes.setStatusCode(101);
            sendQueryResult(mCallback, 101);
        }
    }

    /**
     * what is the current lockId rather than a fixed value, e.g. 1 for a query flow and 2 when an
     * order flow asked for a re-query.
     */
    private void sendQueryResult(PaymentCallback mCallback, int queryCode) {
        Message reply = this.replyHandler.obtainMessage();
        reply.what = Global.lockId;
        reply.arg1 = queryCode;
        reply.obj = mCallback;
        reply.sendToTarget();
    }

    /**
     * The 104 returned by runAuthOrder is dropped.
     */
    private void runAuth(PaymentCallback mCallback) {
        runAuthOrder(mCallback);
    }

    /**
     * The unsubscribe result becomes both the global status and the reply's arg1 under what 3.
     */
    private void runUnsubscribe(PaymentCallback mCallback) {
        int result = new UnsubscribeFactory().unsubscribe(this.mContext, this.orderInfo.getAppId(), this.orderInfo.getPayCode(), this.orderInfo);

        ErrorCodes.setStatusCode(result);
        Message reply = this.replyHandler.obtainMessage();
        reply.what = 3;
        reply.arg1 = result;
        reply.obj = mCallback;
        reply.sendToTarget();
    }

    /**
     * The reply's arg1 is the global status, which is set to 240 only when checkAuth returns
     * false. Like the other replies it carries the callback, which the response handler reads.
     */
    private void runAuthCheck(PaymentCallback mCallback) {
        if (authParams == null) {
            authParams = new SessionState();
        }

        // A null or true result leaves the global status as it was.
        Boolean checkRet = AuthManager.checkAuth(this.mContext, this.authParams, this.orderInfo);

        if (checkRet != null && !checkRet) {
            ErrorCodes.setStatusCode(240);
        }

        Message reply = this.replyHandler.obtainMessage();
        reply.what = 4;
        reply.arg1 = ErrorCodes.getStatusCode();
        reply.obj = mCallback;

        reply.sendToTarget();
    }

    /**
     * Stores the charge result as the global status and sends it under what 7. runInit calls this
     * directly when lockId is 2.
     */
    private void runCharge(PaymentCallback mCallback) {
        if (authParams == null) {
            authParams = new SessionState();
        }

        int chargeRet = OrderProcessor.process(this.mContext, this.authParams, this.orderInfo);
        ErrorCodes.setStatusCode(chargeRet);

        Message reply = this.replyHandler.obtainMessage();
        reply.what = 7;
        reply.arg1 = ErrorCodes.getStatusCode();
        reply.obj = mCallback;
        reply.sendToTarget();
    }

    /**
     * The handlers and order count are written into the session before the auth check. A null
     * result with status 254 restarts runInit. Another null status, or a true result, sends the
     * status under what 2. False sets status 240 and hands the session to the callback's
     * sendResult without a reply. The return value is always 104.
     */
    private int runAuthOrder(PaymentCallback mCallback) {
        int authRet;
        if (authParams == null) {
            authParams = new SessionState();
        }

        authParams.setCallbackHandler(this.requestHandler);
        authParams.setRetryHandler(this.replyHandler);
        authParams.setPageSize(this.orderInfo.getOrderCount());

        StatsReporter.markStart();

        Boolean checkRet = AuthManager.checkAuth(this.mContext, this.authParams, this.orderInfo);

        if (checkRet == null) {
            PurchaseListenerProxy.logError("TaskThread", "AuthManager checkAuth ret = null.code=" + ErrorCodes.getStatusCode());

            if (ErrorCodes.getStatusCode() != 254) {
                Message reply = this.replyHandler.obtainMessage();
                reply.what = 2;
                reply.arg1 = ErrorCodes.getStatusCode();
                reply.obj = mCallback;
                reply.sendToTarget();
            } else {
                // Status 254 sends the flow back through init, which can go on to charge when
                // lockId is 2.
                runInit(mCallback);
            }
        } else if (checkRet) {
            PurchaseListenerProxy.logDebug("TaskThread", "AuthManager checkAuth ret = " + ErrorCodes.getStatusCode());

            Message reply = this.replyHandler.obtainMessage();
            reply.what = 2;
            reply.arg1 = ErrorCodes.getStatusCode();
            reply.obj = mCallback;
            reply.sendToTarget();
        } else {
            ErrorCodes.setStatusCode(240);
            mCallback.sendResult(authParams);
        }

        authRet = 104;

        return authRet;
    }
    /**
     * Billing result 104 is reported as 102: OrderId, LeftDay and OrderType are copied from the
     * bundle into orderInfo, and the bundle is forwarded as the reply's data. Any other result
     * becomes the status and is sent as arg1 without data.
     */
    private void handleOrderBundle(PaymentCallback mCallback, Bundle bundle) {
        int orderRet = BillingProcessor.handleBilling(this.mContext, this.authParams, bundle, this.orderInfo);
        ErrorCodes.setStatusCode(orderRet);
        PurchaseListenerProxy.logDebug("TaskThread order result", "Order result:" + orderRet);

        if (orderRet == 104) {
            ErrorCodes.setStatusCode(102);
            String orderId = bundle.getString("OrderId");
            String leftDay = bundle.getString("LeftDay");
            String orderType = bundle.getString("OrderType");

            this.orderInfo.setOrderId(orderId);
            this.orderInfo.setLeftDay(leftDay);
            this.orderInfo.setOrderType(orderType);

            Message reply = this.replyHandler.obtainMessage();
            reply.what = 2;
            reply.arg1 = 102;
            reply.obj = mCallback;
            reply.setData(bundle);

            reply.sendToTarget();
        } else {
            PurchaseListenerProxy.logError("TaskThread", " order fail =" + orderRet);

            Message reply = this.replyHandler.obtainMessage();
            reply.what = 2;
            reply.arg1 = ErrorCodes.getStatusCode();
            reply.obj = mCallback;
            reply.sendToTarget();
        }
    }

    /**
     * Null before the first auth, check or charge.
     */
    public SessionState getAuthParams() {
        return this.authParams;
    }

    public boolean isRetrying() {
        return this.needsRetry;
    }
}
