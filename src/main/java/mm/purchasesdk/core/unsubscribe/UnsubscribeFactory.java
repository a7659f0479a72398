/*
 * Cancels a subscription by sending an unsubscribe request through the HTTP client and turning the
 * server's return code into an SDK result code. UnsubscribeRequest builds the request and
 * UnsubscribeResponse parses the reply. When a reply arrives, the mapped code is stored as the
 * global ErrorCodes status, and some codes also trigger local cleanup.
 */
package mm.purchasesdk.core.unsubscribe;

import android.content.Context;

import com.renlelio.mmwlan.MMClientSDK_ForPad;
import com.renlelio.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.core.ErrorCodes;
import mm.purchasesdk.core.http.AccountStore;
import mm.purchasesdk.core.http.CopyrightSource;
import mm.purchasesdk.core.http.PurchaseHttpClient;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.PurchaseException;

public class UnsubscribeFactory {
	
	private final String TAG = UnsubscribeFactory.class.getSimpleName();
	
	public int unsubscribe(Context context,
			final String appID, final String payCode,OrderParams payInfo) {

		int retcode = 0;
		List<CopyrightSource> channel = new ArrayList<CopyrightSource>();
		channel.add(new PurchaseHttpClient(context));
		UnsubscribeRequest reqBuilder = new UnsubscribeRequest();
        String respText = null;
		UnsubscribeResponse respParser = new UnsubscribeResponse();
		// Stop at the first source that gives a response
		for (CopyrightSource copyrightSource : channel) {
			try {
				respText = copyrightSource.requestOrderInfo(reqBuilder,respParser,payInfo);
				if(respText != null)
                {
                    break;
                }
			} catch(PurchaseException e) {
                e.printStackTrace();
            }
		}
        // With no response, retcode stays 0 and the global status is left untouched.
        if(respText != null)
        {
        	// Integer.valueOf throws NumberFormatException if the parsed ReturnCode is not
        	// numeric.
        	retcode = Integer.valueOf(respParser.getErrorCode());
        	PurchaseListenerProxy.logDebug(TAG, "retCode =" + retcode);

				switch (retcode) {
				case 0:
					// Success maps to 103 and also clears the stored authorization for this app
					// id, pay code and subscriber id.
					retcode = 103;
					AccountStore account = new AccountStore(context);
					account.clearAuth(
							appID,
							payCode, Global.getSubscriberId());
					break;
				case 1:
					retcode = 462;
					break;
				case 2:
					retcode = 468;
					break;
				case 5:
					retcode = 460;
					break;
				case 11:
					retcode = 461;
					break;
				case 12:
					retcode = 463;
					break;
				case 13:
					retcode = 469;
					break;
				case 14:
					// Destroys the security certificate through the phone or pad client SDK,
					// chosen by the billing flag, before mapping to 464. Any exception there is
					// printed and ignored.
					try{
						if(Global.getBillingActive()){
							MMClientSDK_ForPhone.DestorySecCert(null);
						}
						else{
							MMClientSDK_ForPad.DestorySecCert(null);
						}
				    }
				    catch(Exception e){
				    	e.printStackTrace();
				    }
					retcode = 464;
					break;
				case 17:
					retcode = 465;
					break;
				case 18:
					retcode = 466;
					break;
				case 19:
					retcode = 467;
					break;
				default:
					// Unlisted codes, e.g. 3, keep their server value and are stored and returned
					// as is.
					break;
				}
				
				ErrorCodes.setStatusCode(retcode);
        }
		return retcode;
	
	}
}
