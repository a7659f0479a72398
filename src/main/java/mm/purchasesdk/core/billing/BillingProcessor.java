package mm.purchasesdk.core.billing;

import android.content.Context;
import android.os.Bundle;

import com.renlelio.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.ArrayList;
import java.util.Iterator;

import mm.purchasesdk.core.ErrorCodes;
import mm.purchasesdk.core.auth.AuthVerifier;
import mm.purchasesdk.core.http.CopyrightSource;
import mm.purchasesdk.core.http.PurchaseHttpClient;
import mm.purchasesdk.core.log.CommUtil;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.protocol.SessionState;

public class BillingProcessor
{
	static final String TAG = BillingProcessor.class.getSimpleName();
		
	/**
	 * Returns 104 only for a verified successful order. A failed request gives 110 and a failed
	 * digest check gives 121. When no reply or no ReturnCode is available, the result is 0.
	 */
	public static int handleBilling( Context paramContext, SessionState paramSessionState, Bundle paramBundle, OrderParams paramOrderParams )
	{
		ArrayList localArrayList = new ArrayList();
		// The source list holds a single HTTP client, so the loop below makes at most one request.
		localArrayList.add( new PurchaseHttpClient( paramContext ) );
		BillingRequest localBillingRequest = new BillingRequest();
		BillingResponse localBillingResponse = new BillingResponse();
		if ( paramBundle != null )
		{
			localBillingRequest.setDynamicMark( paramBundle.getString( "dyMark" ) );
			localBillingRequest.setCheckAnswer( paramBundle.getString( "CheckAnswer" ) );
			localBillingRequest.setCheckId( paramBundle.getString( "CheckId" ) );
			localBillingRequest.setPassword( paramBundle.getString( "Password" ) );
			localBillingRequest.setRandomPwd( paramBundle.getString( "RandomPwd" ) );
			localBillingRequest.setSessionId( paramBundle.getString( "SessionId" ) );
			// Bundle getters return 0 or false for absent keys, so a missing OrderCount sets the
			// count to 0 instead of keeping the request's default of 1.
			localBillingRequest.setCount( paramBundle.getInt( "OrderCount" ) );
			localBillingRequest.setMultiSubs( paramBundle.getBoolean( "multiSubs" ) );
			localBillingRequest.setNeedPasswd( paramBundle.getBoolean( "NeedPasswd" ) );
			localBillingRequest.setNeedInput( paramBundle.getBoolean( "NeedInput" ) );
		}
		String str1 = null;
		for ( Iterator localIterator = localArrayList.iterator() ; localIterator.hasNext() ; )
		{
			CopyrightSource localCopyrightSource = ( CopyrightSource ) localIterator.next();
			try
			{
				String str2 = localCopyrightSource.requestAuthResponse( localBillingRequest, localBillingResponse, paramOrderParams );
				str1 = str2;
			}
			catch ( PurchaseException localPurchaseException )
			{
				ErrorCodes.setStatusCode( 110 );
				// The status is recorded in ErrorCodes as well as returned, so callers may read
				// either one.
				return 110;
			}
			// Stops at the first source that produced a reply; a null reply moves on to the next
			// source.
			if ( str1 != null )
				break;
		}
		int i = 0;
		if ( ( str1 != null ) && ( localBillingResponse.getErrorCode() != null ) )
		{
			// ReturnCode is parsed as a decimal integer: for example, "11" becomes 11, which the
			// switch below maps to 405.
			i = Integer.valueOf( localBillingResponse.getErrorCode() );
			PurchaseListenerProxy.logDebug( TAG, "billing code:" + i );
			String str3;
			// Only codes 0 and 1 are checked here. The raw reply must match its digest under the
			// app key, otherwise the call ends with 121 before any mapping.
			if ( ( ( i == 0 ) || ( i == 1 ) ) && ( !CommUtil.checkMd5( str1, paramOrderParams.getAppKey() ) ) )
			{
				ErrorCodes.setStatusCode( 121 );
				return 121;
			}
			// map the server's return code to an SDK status code
			switch ( i )
			{
				case 0:
					str3 = AuthVerifier.extractAuthContent( str1 );
					if ( ( str3 == null ) || ( str3.length() == 0 ) )
					{
						PurchaseListenerProxy.logError( TAG, "no license file" );
						// With no license content, the result depends on the pay version: 422 when
						// it is "3", and 241 otherwise.
						if ( Global.getPayVersion().equals( "3" ) )
						{
							i = 422;
						}
						else
						{
							i = 241;
						}
					}
					else
					{
						// The result of checkAuth becomes the return value. Any result other than
						// 104 falls through to the break and is returned unchanged.
						i = AuthVerifier.checkAuth( paramContext, str3, paramOrderParams.getCopyrightCert(), localBillingResponse.getResponseText(), paramOrderParams );
						if ( i == 104 )
						{
							// On success, the order ID, valid date and order type from the reply
							// go to the caller through the Bundle, and the last two also through
							// OrderParams.
							paramBundle.putString( "OrderId", localBillingResponse.getResponseText() );
							paramBundle.putString( "LeftDay", localBillingResponse.getOrderValidDate() );
							paramOrderParams.setLeftDay( localBillingResponse.getOrderValidDate() );
							paramBundle.putString( "OrderType", localBillingResponse.getOrderType() );
							paramOrderParams.setOrderType( localBillingResponse.getOrderType() );
							return i;
						}
					}
					break;
				case 1:
					i = 403;
					break;
				case 11:
					i = 405;
					break;
				case 12:
					i = 406;
					break;
				case 13:
					i = 421;
					break;
				case 14:
					try
					{
						// A failure here is only printed, so code 14 always ends as 408.
						MMClientSDK_ForPhone.DestorySecCert( null );
					}
					catch ( Exception localException )
					{
						localException.printStackTrace();
					}
					i = 408;
					break;
				case 15:
					i = 409;
					break;
				case 16:
					i = 410;
					break;
				case 17:
					i = 412;
					break;
				case 18:
					i = 414;
					break;
				case 19:
					i = 415;
					break;
				case 20:
					i = 430;
					break;
				case 22:
					i = 431;
					break;
				case 25:
					i = 432;
					break;
				case 36:
					i = 404;
					break;
				case 38:
					i = 420;
					break;
				case 42:
					i = 411;
					break;
				case 99:
					i = 429;
					break;
				case 101:
					i = 419;
					break;
				case 106:
					i = 434;
					break;
				case 107:
					i = 433;
					break;
				case 182:
					i = 427;
					break;
				case 201:
					i = 423;
					break;
				case 202:
					i = 424;
					break;
				case 2008:
					i = 428;
					break;
				case 9019:
					i = 426;
					break;
				// Codes with no mapping are returned unchanged, so an unlisted server code such as
				// 3 reaches the caller as 3.
				default:
					break;
			}
		}
		return i;
	}
}
