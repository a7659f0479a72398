package mm.purchasesdk.core.query;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.core.ErrorCodes;
import mm.purchasesdk.core.http.AccountStore;
import mm.purchasesdk.core.http.CopyrightSource;
import mm.purchasesdk.core.http.PurchaseHttpClient;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.PurchaseException;

public class OrderQuery {

    private static final String TAG = OrderQuery.class.getSimpleName();

    public static int queryOrderId(Context context, OrderParams payInfo ) {
        int retCode = 0;
        List<CopyrightSource> channel = new ArrayList<CopyrightSource>();
        channel.add(new AccountStore(context));
        channel.add(new PurchaseHttpClient(context));
        QueryResponse respParser = new QueryResponse();
        // Every source is queried; the last one decides the result code
        for (CopyrightSource copyrightSource : channel) {
            try {
                copyrightSource.queryOrderId(respParser,payInfo);
                retCode = ErrorCodes.getStatusCode();
            }catch(PurchaseException e)
            {
            	// The assignment inside the log expression records the failure code, so a later
            	// successful source can still overwrite it.
            	PurchaseListenerProxy.logError(TAG, "load query failure: " + (retCode = e.code));
            }
        }
        PurchaseListenerProxy.logDebug(TAG, "queryOrderId retCode =" + retCode);
        ErrorCodes.setStatusCode(retCode);
        return retCode;
    }

}
