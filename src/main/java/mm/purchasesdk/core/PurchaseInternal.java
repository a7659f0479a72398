/*
 * Static helpers that prepare purchase state and turn worker results into callbacks and dialogs.
 * initPurchase records app info and sets Global's billing flag from EnvChecker and SIM presence.
 * It then initialises the phone or pad client SDK once, guarded by a static flag. dispatchTask
 * reads Global.lockId to either post the next request to a handler or report an init failure
 * straight to the callback. The notify and handle methods map result codes to detail maps and
 * dialog calls. initMMSDK picks its SDK from the billing flag, so that flag must be set before it
 * runs.
 */
package mm.purchasesdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renlelio.mmwlan.MMClientSDK_ForPad;
import com.renlelio.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.HashMap;

import mm.purchasesdk.fingerprint.FingerprintManager;
import mm.purchasesdk.core.log.AppInfo;
import mm.purchasesdk.core.log.DeviceUtil;
import mm.purchasesdk.core.log.EnvChecker;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.stats.StatsReporter;
import mm.purchasesdk.core.ui.DialogManager;

public class PurchaseInternal {
    /**
     * Set to true only when initPurchase finishes with result 0.
     */
    private static boolean initialized = false;
    /**
     * Once true, later initMMSDK calls return 0 without repeating SDK init or the identifier
     * lookups. A failed init leaves it false, so the next call tries again.
     */
    private static boolean mmSdkReady = false;

    /**
     * Returns 0 on success or the nonzero code from initMMSDK; appKey is not read here. AppInfo is
     * recorded first, so it is stored even when SDK init fails.
     */
    public static int initPurchase(Context ctx, String appId, String payCode, String appKey) {
        AppInfo.setInfo(ctx.getPackageName(), appId, payCode);

        // SMS mode is updated from SIM presence only when EnvChecker is enabled; otherwise it
        // keeps its previous value.
        if (EnvChecker.isEnabled()) {
            Boolean hasSimCard = DeviceUtil.hasSimCard(ctx);
            Global.setSmsMode(hasSimCard);
            if (hasSimCard) {
                Global.setBillingActive(true);
            } else {
                Global.setBillingActive(false);
            }
        } else {
            Global.setBillingActive(false);
        }

        // After this line the billing flag equals EnvChecker enabled AND a SIM present, the same
        // value the branches above assign.
        Global.setBillingActive(EnvChecker.isEnabled() && DeviceUtil.hasSimCard(ctx));

        // Fingerprint init runs before the client SDK init, so it happens even when that init
        // fails.
        FingerprintManager.init(ctx, PurchaseListenerProxy.logLevel);

        int sdkResult;
        // A nonzero SDK result is returned unchanged and leaves initialized false.
        if ((sdkResult = initMMSDK(ctx)) != 0) {
            return sdkResult;
        }

        initialized = true;

        return 0;
    }

    /**
     * Uses the phone SDK with DeviceUtil's phone parameters when billing is active, otherwise the
     * pad SDK with pad parameters. Any exception from init is logged and becomes 214.
     */
    private static int initMMSDK(Context ctx) {
        if (!mmSdkReady) {
            int s;
            try {
                if (Global.getBillingActive()) {
                    s = MMClientSDK_ForPhone.initialMMSDK(ctx, DeviceUtil.getPhoneParam());
                } else {
                    s = MMClientSDK_ForPad.initialMMSDK(ctx, DeviceUtil.getPadParam());
                }
            } catch (Exception ex) {
                PurchaseListenerProxy.logException("InitCASDK", "init mmclientsdk failure", ex);
                return 214;
            }

            // map the client SDK init status to purchase error codes
            if (s == 1) {
                return 210;
            } else if (s == 2) {
                return 211;
            } else if (s == 3) {
                return 212;
            } else if (s == 4) {
                return 213;
            }

            // Any status other than 1 to 4 falls through to here and counts as success. The IMSI
            // and device ID are read from the same SDK variant that was initialised.
            if (Global.getBillingActive()) {
                Global.setSubscriberId(MMClientSDK_ForPhone.getIMSI());
                Global.setImei(MMClientSDK_ForPhone.getDeviceID());
            } else {
                Global.setSubscriberId(MMClientSDK_ForPad.getIMSI_PAD());
                Global.setImei(MMClientSDK_ForPad.getDeviceID_PAD());
            }

            mmSdkReady = true;
        }

        return 0;
    }

    /**
     * Returns 112 when appId or appKey is null or blank, checking appId first. Returns 110 when
     * DeviceUtil rejects the context, and 0 otherwise. The context is checked before the SIM
     * lookups that use it. On success, SMS mode and the billing flag are set as in initPurchase.
     */
    public static int checkParams(Context ctx, String appId, String appKey) {
        if (appId == null || appId.trim().length() == 0) {
            PurchaseListenerProxy.logError("PurchaseInternal", "appid is null");
            return 112;
        }

        if (appKey == null || appKey.trim().length() == 0) {
            PurchaseListenerProxy.logError("PurchaseInternal", "appkey is null");
            return 112;
        }

        if (!DeviceUtil.checkContext(ctx)) {
            return 110;
        }

        if (EnvChecker.isEnabled()) {
            Boolean hasSimCard = DeviceUtil.hasSimCard(ctx);
            Global.setSmsMode(hasSimCard);
            if (hasSimCard) {
                Global.setBillingActive(true);
            } else {
                Global.setBillingActive(false);
            }
        } else {
            Global.setBillingActive(false);
        }

        Global.setBillingActive(EnvChecker.isEnabled() && DeviceUtil.hasSimCard(ctx));

        return 0;
    }

    /**
     * Global.lockId selects the flow. For 0 the init result is reported directly. For 1 and 3 work
     * is posted only when init returned 100; otherwise the init code is the request's result. For
     * 2 an order is always posted with arg1 0, which the request handler treats as the auth path.
     * The msg obtained here is never sent for lockId 0, for other values, or when init failed.
     */
    public static void dispatchTask(Handler requestHandler, Handler replyHandler, PaymentCallback mCallback, int initResult, TaskThread mThread) {
        Message msg = requestHandler.obtainMessage();

        switch (Global.lockId) {
            case 0:
                // Reports 100 whatever initResult holds.
                mCallback.onInitFinish(100);
                break;

            case 1:
                if (initResult == 100) {
                    msg.what = 1;
                    msg.obj = mCallback;
                    msg.sendToTarget();
                } else {
                    // As in requestPayment, a failed init is the query's result.
                    mCallback.onQueryFinish(initResult, null);
                }
                break;

            case 2:
                msg.what = 2;
                msg.obj = mCallback;
                // When the target is TaskThread's request handler, arg1 picks the sub-flow: 0 runs
                // auth, 2 re-runs the query, and any other value processes the message's Bundle as
                // an order result.
                msg.arg1 = 0;
                msg.sendToTarget();
                break;

            case 3:
                if (initResult == 100) {
                    msg.what = 3;
                    msg.obj = mCallback;
                    msg.sendToTarget();
                } else {
                    // Unlike case 1, the failure goes through finishWithError together with the
                    // worker thread.
                    mCallback.finishWithError(mThread, initResult);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only code 101 gets a detail map; every other code passes null. In that map Paycode is always
     * put, even when null, while OrderId, LeftDay and TradeID are added only when non-blank.
     * orderParams is read only for 101.
     */
    public static void notifyQueryResult(PaymentCallback mCallback, int queryCode, OrderParams orderParams) {
        if (queryCode == 101) {
            HashMap extra = new HashMap();
            String orderId = orderParams.getOrderId();
            extra.put("Paycode", orderParams.getPayCode());
            if (!(orderId == null || orderId.trim().length() == 0))
                extra.put("OrderId", orderId);

            // orderId is reused as a scratch variable for each optional field.
            orderId = orderParams.getLeftDay();
            if (!(orderId == null || orderId.trim().length() == 0))
                extra.put("LeftDay", orderId);

            orderId = orderParams.getTradeId();
            if (!(orderId == null || orderId.trim().length() == 0))
                extra.put("TradeID", orderId);

            mCallback.onQueryFinish(queryCode, extra);
        } else {
            mCallback.onQueryFinish(queryCode, null);
        }
    }

    /**
     * Branches on the order code. Codes 240 and 422 open the pay or channel dialog. Any code not
     * otherwise matched is logged, marks stats end, calls reportNoop, and shows the result dialog.
     */
    public static void handleOrderResult(Context ctx, Handler requestHandler, Handler replyHandler, PaymentCallback mCallback, int orderCode,
                                         OrderParams orderParams, TaskThread mThread, DialogManager dialogManager) {
        // Codes 101, 102 and 104 all build the detail map and show the result dialog (showDialog
        // shows 101, the re-query after web pay, as 102). Only 102 records stats.
        if (102 == orderCode || 104 == orderCode || 101 == orderCode) {
            if (102 == orderCode) {
                StatsReporter.markEnd();
                StatsReporter.report(ctx, orderParams);
            }

            HashMap extra = new HashMap();
            String orderId = orderParams.getOrderId();
            extra.put("Paycode", orderParams.getPayCode());

            if (!(orderId == null || orderId.trim().length() == 0)) {
                extra.put("OrderId", orderId);
            }

            orderId = orderParams.getLeftDay();
            if (!(orderId == null || orderId.trim().length() == 0)) {
                extra.put("LeftDay", orderId);
            }

            orderId = orderParams.getTradeId();
            if (!(orderId == null || orderId.trim().length() == 0)) {
                extra.put("TradeID", orderId);
            }

            // Unlike the query map in notifyQueryResult, this map also carries OrderType.
            orderId = orderParams.getOrderType();
            if (!(orderId == null || orderId.trim().length() == 0)) {
                extra.put("OrderType", orderId);
            }

            mCallback.showDialog(orderCode, extra, orderParams, ctx, dialogManager);
        } else if (orderCode == 240) {
            StatsReporter.markEnd();
            StatsReporter.report(ctx, orderParams);
            // ctx is cast to Activity, so a non-Activity context throws ClassCastException for
            // code 240. The pay dialog gets the worker's current session state.
            dialogManager.showPayDialog(
                (Activity) ctx,
                mThread.getAuthParams(),
                orderParams
            );
        } else if (orderCode == 422) {
            // The channel dialog receives both handlers, so the flow can continue from the dialog.
            dialogManager.showChannelDialog(ctx, orderCode, Global.getChannelCode(), mCallback, requestHandler, replyHandler, null, orderParams);
        } else {
            // The failure dialog gets an empty map when the worker's retry flag is set (it
            // processed an order bundle), and null otherwise.
            HashMap extra = null;

            if (mThread.isRetrying()) {
                extra = new HashMap();
            }

            PurchaseListenerProxy.logError("PurchaseInternal", " order fail =" + orderCode);
            // Stats end is marked here, but unlike 102 and 240 no StatsReporter report is sent.
            StatsReporter.markEnd();

            SdkHelper.reportNoop(ctx, orderParams.getAppId(), null);
            mCallback.showDialog(orderCode, extra, orderParams, ctx, dialogManager);
        }
    }

    /**
     * Codes 105, 1 and 2 open the purchase dialog with the worker's order info and session state.
     * Any other code goes to the result dialog with no detail map.
     */
    public static void handleAuthResult(Context ctx, Handler requestHandler, Handler replyHandler, PaymentCallback mCallback, int authCode,
                                        TaskThread mThread, DialogManager dialogManager) {
        if (105 == authCode || 1 == authCode || 2 == authCode) {
            dialogManager.showPurchaseDialog(ctx, authCode, mCallback, requestHandler, replyHandler, mThread.getOrderInfo(), mThread.getAuthParams());
        } else {
            mCallback.showDialog(authCode, null, mThread.getOrderInfo(), ctx, dialogManager);
        }
    }

    /**
     * The worker's session state may still be null if no auth, check or charge has run on it.
     */
    public static void refreshPayDialog(TaskThread mThread, DialogManager dialogManager) {
        dialogManager.refreshPayDialog(mThread.getAuthParams());
    }
}
