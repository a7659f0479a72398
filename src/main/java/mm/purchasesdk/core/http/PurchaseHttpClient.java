/*
 * Sends the purchase SDK's request bodies to its servers over HTTP POST and turns the server
 * result codes into numeric status codes held by ErrorCodes. The static sendPostAndVerify and
 * postQueryRequest do the transport: each makes up to three attempts and passes the response text
 * to a ResponseParser that fills the shared OrderParams. The instance methods choose a URL from
 * Global, call one of these two helpers, and then map the parser's error code to a status code.
 * Most methods first clear the order's message. They report outcomes through
 * ErrorCodes.setStatusCode as well as their return value, so callers read the status after each
 * call.
 */
package mm.purchasesdk.core.http;

import android.content.Context;

import com.renlelio.mmwlan.MMClientSDK_ForPad;
import com.renlelio.mmwlan.phone.MMClientSDK_ForPhone;
import com.renlelio.mmwlan.vo.SignView;

import java.io.UnsupportedEncodingException;

import mm.purchasesdk.core.ErrorCodes;
import mm.purchasesdk.core.auth.AuthVerifier;
import mm.purchasesdk.core.log.CommUtil;
import mm.purchasesdk.core.log.DeviceUtil;
import mm.purchasesdk.core.log.Global;
import mm.purchasesdk.core.log.Logger;
import mm.purchasesdk.core.log.PurchaseListenerProxy;
import mm.purchasesdk.core.protocol.CopyrightRequestBuilder;
import mm.purchasesdk.core.protocol.CopyrightResponseParser;
import mm.purchasesdk.core.protocol.OrderParams;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.protocol.RequestBuilder;
import mm.purchasesdk.core.protocol.ResponseParser;
import mm.purchasesdk.core.query.QueryRequest;
import mm.purchasesdk.core.query.QueryResponse;
import mm.purchasesdk.core.sms.SmsRequestBody;
import mm.purchasesdk.core.sms.SmsResponse;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * HTTP interaction layer
 * Sends the purchase SDK's requests to its servers and maps the returned
 * result codes to status codes.
 */
public class PurchaseHttpClient implements CopyrightSource{
    /**
     * Log tag passed to every PurchaseListenerProxy and Logger call in this class.
     */
    private static final String TAG = PurchaseHttpClient.class.getSimpleName();
    /**
     * Context held for the instance methods; the static helpers take their context as a parameter
     * instead.
     */
    private Context mContext;
    
    /**
     * The context given here is used for every later instance request, both to get the HTTP client
     * and to look up the trust URLs.
     */
    public PurchaseHttpClient(Context context) {
        mContext = context;
    }
    
    /**
     * Sends an HTTP POST request and checks the returned result with the given parser, independent of business-related
     * logic.
     */
    public static boolean sendPostAndVerify(Context context, String requestCode, String url, ResponseParser responseParser, OrderParams orderInfo) {
        // Every throwable, checked or not, is caught at the end and rethrown unchanged by
        // sneakyThrow, so the method needs no throws clause.
        try {
            // Clears any message left on the order by an earlier request before this one fills it
            // in again.
            orderInfo.setMessage(null);
            HttpClient httpClient = DeviceUtil.getHttpClient(context);
            // A null client means no usable connection, reported as status 115 together with a
            // PurchaseException carrying the same code.
            if (httpClient == null) {
                ErrorCodes.setStatusCode(115);
                throw new PurchaseException(115);
            }
            HttpPost postMethod = new HttpPost(url);
            StringEntity reqEntity;
            try {
                // The body is built once, outside the retry loop, so all three attempts post the
                // same entity.
                reqEntity = new StringEntity(requestCode);
            }
            catch (UnsupportedEncodingException e) {
                ErrorCodes.setStatusCode(300);
                e.printStackTrace();
                throw new PurchaseException(300);
            }
            postMethod.setEntity(reqEntity);
            
            PurchaseListenerProxy.logDebug(TAG, requestCode);
            // Up to three attempts; only a non-200 status leads to another attempt
            for (int i = 0; i < 3; i++) {
                // Only a non-200 status skips to the next attempt; any exception in this block
                // ends the method with status 115.
                try {
                    long netStartTime = System.currentTimeMillis();
                    HttpResponse response = httpClient.execute(postMethod);
                    PurchaseListenerProxy.logDebug(TAG, "Req/Resp Time: " + (System.currentTimeMillis() - netStartTime));
                    int httpStatusCode = response.getStatusLine().getStatusCode();
                    if (httpStatusCode == HttpStatus.SC_OK) {
                        String responseString = EntityUtils.toString(response.getEntity(), "utf-8");
                        PurchaseListenerProxy.logDebug(TAG, responseString);
                        // The parser reads the body and fills orderInfo; a false result sets
                        // status 232.
                        boolean bret = responseParser.parseResponse(responseString, orderInfo);
                        if (!bret) {
                            ErrorCodes.setStatusCode(232);
                            throw new PurchaseException(232);
                        }
                        // Status 0 marks success, and it is set just before returning true.
                        ErrorCodes.setStatusCode(0);
                        return true;
                    }
                }
                catch (Exception e) {
                    // Any failure raised while executing or reading is reported as status 115 at
                    // once, with no further attempts.
                    ErrorCodes.setStatusCode(115);
                    throw new PurchaseException(115);
                }
            }
            // Reached only after three non-200 responses; the user id in Global is reset before
            // the timeout is reported as 115.
            Global.setUserId("");
            ErrorCodes.setStatusCode(115);
            PurchaseListenerProxy.logError(TAG, "http response network timeout");
            throw new PurchaseException(115);
        } catch (Throwable thrown) {
            // Rethrows the original PurchaseException or other throwable without wrapping it.
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Posts a request that is rebuilt, and signed when billing is active, on each of up to three
     * attempts, and returns the raw response text once the parser accepts it. It returns null when
     * signing fails (status 118), when building fails, or when the parser rejects the response
     * (status 119). A null client throws 110, and three failed attempts throw 115.
     */
    public static String postQueryRequest(Context context, RequestBuilder queryRequest, String url, ResponseParser queryResponse, OrderParams orderInfo) {
        try {
            orderInfo.setMessage(null);
            HttpClient httpClient = DeviceUtil.getHttpClient(context);
            if (httpClient == null) {
                ErrorCodes.setStatusCode(110);
                throw new PurchaseException(110);
            }
            HttpPost postMethod = new HttpPost(url);
            PurchaseListenerProxy.logDebug(TAG, "url=" + url);
            // Unlike sendPostAndVerify, a network exception here is only logged, so a failed
            // execute also moves on to the next attempt.
            for (int i = 0; i < 3; i++) {
                // When billing is active, a fresh signature is made before every attempt and
                // attached to the builder, so the body built below carries it.
                if (Global.getBillingActive()) {
                    try {
                        SignView signView = MMClientSDK_ForPhone.SIDSign("399900002300", null);
                        // A non-zero signing result destroys the security certificate and ends the
                        // call with status 118, with no retry.
                        if (signView.getResult() != 0) {
                            MMClientSDK_ForPhone.DestorySecCert(null);
                            PurchaseListenerProxy.logError(TAG, "mobile failed to make sidSignature.code=" + signView.getResult());
                            ErrorCodes.setStatusCode(118);
                            return null;
                        }
                        queryRequest.setSignView(signView);
                    }
                    catch (Exception e) {
                        PurchaseListenerProxy.logError(TAG, "mobile failed to make sidSignature.code=118");
                        ErrorCodes.setStatusCode(118);
                        return null;
                    }
                }
                String requestCode;
                try {
                    // Building is repeated on each attempt because the request may now include the
                    // signature just made; a null or failed build returns null without setting a
                    // status.
                    requestCode = queryRequest.buildRequest(context, orderInfo);
                    if (requestCode != null)
                        PurchaseListenerProxy.logDebug(TAG, "request : code = " + requestCode);
                    else {
                        PurchaseListenerProxy.logError(TAG, "failed to make query request.code=");
                        return null;
                    }
                }
                catch (Exception e) {
                    PurchaseListenerProxy.logException(TAG, "failed to make query request.exception.code=", e);
                    return null;
                }
                StringEntity reqEntity;
                try {
                    // The string is wrapped in a StringEntity, and an UnsupportedEncodingException
                    // returns null.
                    reqEntity = new StringEntity(requestCode);
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
                PurchaseListenerProxy.logDebug(TAG, "request : code = " + requestCode);
                // The same HttpPost object is reused, and each attempt replaces its entity with
                // the newly built body.
                postMethod.setEntity(reqEntity);
                
                try {
                    long netStartTime = System.currentTimeMillis();
                    HttpResponse response = httpClient.execute(postMethod);
                    PurchaseListenerProxy.logDebug(TAG, "Req/Resp Time: " + (System.currentTimeMillis() - netStartTime));
                    int httpStatusCode = response.getStatusLine().getStatusCode();
                    // A non-200 status neither parses nor returns; the loop simply goes on to the
                    // next attempt.
                    if (httpStatusCode != HttpStatus.SC_OK) continue;
                    String responseString = EntityUtils.toString(response.getEntity(), "utf-8");
                    PurchaseListenerProxy.logDebug(TAG, responseString);
                    // The raw text, not a parsed value, is returned on success, so callers such as
                    // queryOrderId and checkAuth can run CommUtil.checkMd5 over it.
                    boolean bRet = queryResponse.parseResponse(responseString, orderInfo);
                    if (bRet) return responseString;
                    ErrorCodes.setStatusCode(119);
                    return null;
                }
                catch (Exception e) {
                    // The exception is logged and the loop continues; after the third failure
                    // control falls through to the timeout below.
                    PurchaseListenerProxy.logException(TAG, "network failed", e);
                }
            }
            
            PurchaseListenerProxy.logError(TAG, "http response network timeout");
            // Thrown as a PurchaseException with code 115 and passed on unwrapped by sneakyThrow.
            throw new PurchaseException(115);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

	public String getCopyright(Context context, OrderParams orderInfo) {
		orderInfo.setMessage(null);
		CopyrightRequestBuilder copyrightRequest = new CopyrightRequestBuilder();
		CopyrightResponseParser copyrightResponse = new CopyrightResponseParser();
		String request = copyrightRequest.buildRequest(context, orderInfo);
		boolean bRet = sendPostAndVerify(context, request, Global.getCopyrightUrl(), copyrightResponse, orderInfo);
		if (bRet) {
			// resultCode is kept as a string by the parser and is converted with Integer.valueOf
			// before the comparison with 1.
			if (Integer.valueOf(copyrightResponse.resultCode) == 1) {
				return copyrightResponse.copyrightContent;
			}
			else {
				PurchaseListenerProxy.logError(TAG, "get copyright failed: " + copyrightResponse.errorMessage);
				return null;
			}
		} else {
			return null;
		}
	}
	
    /**
     * 
     * @param context app context
     * @param smsRequest mm sdk sms request
     * @param queryResponse mm sdk sms response
     * @param orderInfo order parameters
     * @return the response body, or null on failure
     */
    public String requestSmsAuthCode(Context context, RequestBuilder smsRequest, ResponseParser queryResponse, OrderParams orderInfo) {
        // Unlike the other requests, this one reports failures by setting a readable error text on
        // the parser rather than a status code, and returns null.
        orderInfo.setMessage(null);
        HttpClient httpClient = DeviceUtil.getHttpClient(context);
        // A missing HTTP client stops the call before any body is built.
        if (httpClient == null) {
        	queryResponse.setErrorCode("短信验证码获取失败，请检查网络连接是否正常");
            return null;
        }
        HttpPost postMethod = new HttpPost(Global.getTrustUrl(context));
        boolean bGot200Status = false; 
        String responseString = null;
        String requestCode = null;
        try {
        	// The builder must be an SmsRequestBody, and its toString output is the request body;
        	// a failed cast or a failed toString lands in the catch below.
        	requestCode = ((SmsRequestBody) smsRequest).toString();
            Logger.printLog(0, TAG, "Query request : code = " + requestCode);
        }
        catch (Exception e) {
            Logger.printLog(2, TAG, "failed to make query request", e);
            queryResponse.setErrorCode("短信验证码获取失败，短信请求错误");
            return null;
        }
        StringEntity reqEntity = null;
        try {
            reqEntity = new StringEntity(requestCode);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            queryResponse.setErrorCode("短信验证码获取失败，系统出现错误");
            return null;
        }
        Logger.printLog(0, TAG, requestCode);
        postMethod.setEntity(reqEntity);
        // Up to three attempts; the loop breaks on the first 200 response whose body could be
        // read, and otherwise tries again.
        for (int i = 0; i < 3; i++) {
            try {
                long netStartTime = System.currentTimeMillis();
                HttpResponse response = httpClient.execute(postMethod);
                Logger.printLog(0, TAG, "SMSRequest Req/Resp Time: " + (System.currentTimeMillis() - netStartTime));
                int httpStatusCode = response.getStatusLine().getStatusCode();
                // If reading the body throws, the network error text is set and the loop moves on
                // to the next attempt.
                if (httpStatusCode == HttpStatus.SC_OK) {
                    try {
                        responseString = EntityUtils.toString(response.getEntity(), "utf-8");
                        Logger.printLog(0, TAG, "response:" + responseString);
                        bGot200Status = true;
                        break;
                    }
                    catch (Exception e) {
                    	queryResponse.setErrorCode("短信验证码获取失败，请检查网络连接是否正常");
                        Logger.printLog(2, TAG, "sms network failed.code=" + queryResponse.getErrorCode(), e);
                    }
                }
            } catch (Exception e) {
            	queryResponse.setErrorCode("短信验证码获取失败，请检查网络连接是否正常");
                Logger.printLog(2, TAG, "sms network failed.code=" + queryResponse.getErrorCode(), e);
            }
            
        }
        // bGot200Status is set only together with a successful read, so reaching this branch means
        // none of the three attempts gave a readable 200 response.
        if (!bGot200Status) {
        	queryResponse.setErrorCode("短信验证码获取失败，请检查网络连接是否正常");
            Logger.printLog(1, TAG, "SMS http response status code is " + queryResponse.getErrorCode());
            return null;
        } else if (responseString == null) {
        	Logger.printLog(1, TAG, "cannot read authorization response");
        	queryResponse.setErrorCode("短信验证码获取失败，请检查网络连接是否正常");
        	return null;
        }
        return responseString;
    }
    
    /**
     * Fetches the order id from the trust URL, then maps the server result code in queryOrderId to
     * a status code and copies the response text, valid date and trade id into orderInfo. The
     * parser passed in must be a QueryResponse. It returns the parser's response text on success,
     * or null when the request failed or the MD5 check rejected the reply (status 121).
     */
    public String queryOrderId(ResponseParser queryResponse, OrderParams orderInfo) {
        orderInfo.setMessage(null);
        QueryRequest orderIdRequest = new QueryRequest();
        QueryResponse orderIdResponse = (QueryResponse) queryResponse;
        // The return value is the raw response text, used below both for the MD5 check and for
        // extracting the auth content.
        String orderId = postQueryRequest(mContext, orderIdRequest, Global.getTrustUrl(mContext), orderIdResponse, orderInfo);
        if (orderId != null) {
            PurchaseListenerProxy.logDebug(TAG, "queryOrderId retcode=" + orderIdResponse.getErrorCode());
            // The parser's error code is a numeric string, converted here with Integer.valueOf.
            int resultCode = Integer.valueOf(orderIdResponse.getErrorCode());
            // Because && binds tighter than ||, only codes 0 and 100 require the response to pass
            // the MD5 check with the app key; every other code is mapped without it.
            if (resultCode != 0 && resultCode != 100 ||
                    CommUtil.checkMd5(orderId, orderInfo.getAppKey())) {
                int statusCode;
                switch (resultCode) {
                    // Server accepted the request; verify the returned auth content
                    case 0:String content = AuthVerifier.extractAuthContent(orderId);
                    if (content != null && content.length() != 0) {
                        // On first launch the local auth check is skipped and status 101 is used
                        // directly; otherwise AuthVerifier's result is stored, and 104 is then
                        // turned into 101.
                        boolean isFirstLaunch = Global.getFirstLaunch();
                        if (!isFirstLaunch) {
                            resultCode = AuthVerifier.checkAuth(mContext, content, orderInfo.getCopyrightCert(), orderIdResponse.getResponseText(), orderInfo);
                            statusCode = resultCode;
                            ErrorCodes.setStatusCode(statusCode);
                            if (statusCode == 104) {
                                statusCode = 101;
                            }
                        } else {
                        	statusCode = 101;
                        }
                    } else {
                        // A success code with no auth content to check becomes status 241.
                        statusCode = 241;
                        ErrorCodes.setStatusCode(statusCode);
                        PurchaseListenerProxy.logError(TAG, "auth file is null,code=" + statusCode);
                    }
                    break;
                    // Server codes 1 to 19 map to the 500 range; for example code 5 gives 502 and
                    // code 18 gives 511.
                    case 1:
                    	statusCode = 500;
                        break;
                    case 2:
                    	statusCode = 501;
                        break;
                    case 5:
                    	statusCode = 502;
                        break;
                    case 11:
                    	statusCode = 503;
                        break;
                    case 12:
                    	statusCode = 504;
                        break;
                    case 13:
                    	statusCode = 505;
                        break;
                    case 14:
                        // Code 14 also destroys the security certificate of the phone or pad SDK,
                        // chosen by the billing-active flag, before it is reported as 506.
                        try {
                            boolean isPhone = Global.getBillingActive();
                            if (isPhone) {
                                MMClientSDK_ForPhone.DestorySecCert(null);
                            }
                            else {
                                MMClientSDK_ForPad.DestorySecCert(null);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        statusCode = 506;
                        break;
                    case 15:
                    	statusCode = 507;
                        break;
                    case 16:
                    	statusCode = 508;
                        break;
                    case 17:
                    	statusCode = 509;
                        break;
                    case 18:
                    	statusCode = 511;
                        break;
                    case 19:
                    	statusCode = 512;
                        break;
                    case 100:
                    	statusCode = 261;
                        break;
                    default:
                    	// An unmapped server code is passed through as the status unchanged.
                    	statusCode = resultCode;
                        break;
                }
                // In case 0 without first launch, this call replaces the status set inside that
                // case with the final value, so a 104 from the auth check ends up stored as 101.
                ErrorCodes.setStatusCode(statusCode);
                // The order fields are filled for every mapped code, not only for success.
                orderInfo.setOrderId(orderIdResponse.getResponseText());
                orderInfo.setLeftDay(orderIdResponse.getValidDate());
                orderInfo.setTradeId(orderIdResponse.getTradeId());
                return orderIdResponse.getResponseText();
            } else {
                // A success or code-100 reply whose MD5 did not match is reported as 121.
                ErrorCodes.setStatusCode(121);
                return null;
            }
        } else {
            PurchaseListenerProxy.logError(TAG, "get getOrderId failed: " + orderIdResponse.getErrorCode());
            return null;
        }
    }
    
    /**
     * Posts a query to the trusted3 URL and returns true only when the server code is 0 and
     * AuthVerifier's check gives status 104. Every other path returns false with a status set,
     * except a null or empty response, which returns false and leaves the status as
     * postQueryRequest set it. The MD5 check works as in queryOrderId, but here it covers codes 0,
     * 2, 6 and 100. For example, a reply with code 2 and a valid MD5 becomes status 244.
     */
    public boolean checkAuth(RequestBuilder queryRequest, ResponseParser queryResponse, OrderParams orderInfo) {
        orderInfo.setMessage(null);
        String responseString = postQueryRequest(mContext, queryRequest, Global.getTrusted3Url(mContext), queryResponse, orderInfo);
        if (responseString != null && responseString.length() > 0) {
            int retCode = Integer.valueOf(queryResponse.getErrorCode());
            // With && binding tighter than ||, codes 0, 2, 6 and 100 must pass the MD5 check on
            // the response with the app key, and other codes skip it.
            if (retCode != 0 && retCode != 2 &&
                    retCode != 6 && retCode != 100 ||
                    CommUtil.checkMd5(responseString, orderInfo.getAppKey())) {
                PurchaseListenerProxy.logDebug(TAG, "checkAuth return code =" + retCode);
                if (retCode == 0) {
                    String content = AuthVerifier.extractAuthContent(responseString);
                    if (content != null && content.length() != 0) {
                        // The status from AuthVerifier is stored as it is, and only 104 counts as
                        // authorized.
                        int statusCode = AuthVerifier.checkAuth(mContext, content, orderInfo.getCopyrightCert(), queryResponse.getResponseText(), orderInfo);
                        ErrorCodes.setStatusCode(statusCode);
                        if(statusCode == 104) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        int statusCode = 241;
                        ErrorCodes.setStatusCode(statusCode);
                        PurchaseListenerProxy.logError(TAG, "auth file is null,code=" + statusCode);
                        return false;
                    }
                } else {
                    int statusCode;
                    // Each server code maps to a status in the 240–285 range; for example 2008
                    // gives 271 and 9019 gives 276.
                    if (retCode == 2) {
                        statusCode = 244;
                    } else if (retCode == 1) {
                        statusCode = 246;
                    } else if (retCode == 4) {
                        statusCode = 269;
                    } else if (retCode == 3) {
                        statusCode = 245;
                    } else if (retCode == 5) {
                        statusCode = 247;
                    } else if (retCode == 6) {
                        statusCode = 265;
                    } else if (retCode == 37) {
                        statusCode = 266;
                    } else if (retCode == 11) {
                        statusCode = 248;
                    } else if (retCode == 12) {
                        statusCode = 249;
                    } else if (retCode == 13) {
                        statusCode = 250;
                    } else if (retCode == 14) {
                        // As in queryOrderId, code 14 destroys the security certificate of the
                        // phone or pad SDK before it is reported, here as 254.
                        try {
                            boolean isPhone = Global.getBillingActive();
                            if (isPhone) {
                                MMClientSDK_ForPhone.DestorySecCert(null);
                            }
                            else {
                                MMClientSDK_ForPad.DestorySecCert(null);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        statusCode = 254;
                    } else if (retCode == 15) {
                    	statusCode = 255;
                    } else if (retCode == 16) {
                    	statusCode = 256;
                    } else if (retCode == 17) {
                    	statusCode = 257;
                    } else if (retCode == 18) {
                    	statusCode = 259;
                    } else if (retCode == 19) {
                    	statusCode = 260;
                    } else if (retCode == 100) {
                    	statusCode = 261;
                    } else if (retCode == 101) {
                    	statusCode = 264;
                    } else if (retCode == 99) {
                    	statusCode = 268;
                    } else if (retCode == 39) {
                    	statusCode = 251;
                    } else if (retCode == 40) {
                    	statusCode = 252;
                    } else if (retCode == 41) {
                    	statusCode = 253;
                    } else if (retCode == 42) {
                    	statusCode = 281;
                    } else if (retCode == 43) {
                    	statusCode = 282;
                    } else if (retCode == 44) {
                    	statusCode = 283;
                    } else if (retCode == 201) {
                    	statusCode = 270;
                    } else if (retCode == 202) {
                    	statusCode = 274;
                    } else if (retCode == 204) {
                    	statusCode = 284;
                    } else if (retCode == 205) {
                    	statusCode = 285;
                    } else if (retCode == 401) {
                    	statusCode = 272;
                    } else if (retCode == 9019) {
                    	statusCode = 276;
                    } else if (retCode == 182) {
                    	statusCode = 275;
                    } else if (retCode == 2008) {
                    	statusCode = 271;
                    } else if (retCode == 2009) {
                    	statusCode = 277;
                    } else if (retCode == 20) {
                    	statusCode = 278;
                    } else if (retCode == 22) {
                    	statusCode = 279;
                    } else if (retCode == 25) {
                    	statusCode = 280;
                    } else {
                    	// An unknown server code is stored as the status unchanged and logged.
                    	statusCode = retCode;
                        PurchaseListenerProxy.logError(TAG, "unknown error.code=" + retCode);
                    }
                    ErrorCodes.setStatusCode(statusCode);
                    return false;
                }
            } else {
                // A reply whose code needs the MD5 check but fails it is reported as status 121.
                ErrorCodes.setStatusCode(121);
                return false;
            }
        } else {
            // A null or empty response leaves the status as postQueryRequest set it, or untouched
            // on a build failure.
            return false;
        }
    }

    /**
     * Returns the raw reply from the trusted3 URL; mapping the result code is left to the caller.
     */
    public String requestAuthResponse(RequestBuilder orderIdRequest, ResponseParser queryResponse, OrderParams orderInfo) {
        return postQueryRequest(mContext, orderIdRequest, Global.getTrusted3Url(mContext), queryResponse, orderInfo);
    }
    
    /**
     * Returns the raw reply from the trust URL; mapping the result code is left to the caller.
     */
    public String requestOrderInfo(RequestBuilder queryRequest, ResponseParser queryResponse, OrderParams orderInfo) {
        return postQueryRequest(mContext, queryRequest, Global.getTrustUrl(mContext), queryResponse, orderInfo);
    }
 
    /**
     * Sends the SMS request through requestSmsAuthCode, then parses the body with the parser,
     * which must be an SmsResponse. It returns that parser's error code. If the request failed it
     * returns null, leaving the error text already set. A parse failure sets a parse error text
     * and also returns null.
     */
    public String getSmsResponseCode(RequestBuilder smsRequest, ResponseParser queryResponse, OrderParams orderInfo) {
        orderInfo.setMessage(null);
        String responseCode = null;
        String responseString = requestSmsAuthCode(mContext, smsRequest, queryResponse, orderInfo);
        
        if (responseString != null) {
            try {
                SmsResponse smsResponse = (SmsResponse)queryResponse;
                // The bytes are decoded as UTF-8 by the parser, and the ResponseParser it returns
                // replaces queryResponse, so the error code below is read from that returned
                // object.
                queryResponse = smsResponse.parseResponse(responseString.getBytes(), "utf-8", orderInfo);
                Logger.printLog(0, TAG, "SMS response: code = " + responseString);
            }
            catch (Exception e) {
            	Logger.printLog(2, TAG, "parse failed", e);
            	queryResponse.setErrorCode("短信验证码获取失败，响应解析错误");
                return null;
            }
            responseCode = queryResponse.getErrorCode();
        }
        return responseCode;
    }
    
    /**
     * Posts to the trusted3 URL and turns the server code into a result code, which is both
     * returned and stored as the status. Codes 0, 1 and 2 return 105, 1 and 2 at once without
     * setting the status. Codes 5, 11, 12, 13, 17, 18, 19 and 9019 map to 701–708. Any other code,
     * and a null response, give 709. An exception from postQueryRequest propagates.
     */
    public int resolveAuthResult(RequestBuilder queryRequest, ResponseParser queryResponse, OrderParams orderInfo) {
        int code;
        String responseString = postQueryRequest(mContext, queryRequest, Global.getTrusted3Url(mContext), queryResponse, orderInfo);
        if (responseString != null) {
            int retCode = Integer.valueOf(queryResponse.getErrorCode());
            // Codes 0 and 2 must pass the MD5 check before they count, so a code-2 reply with a
            // bad MD5 yields 121 instead of 2.
            if ((retCode == 0 || retCode == 2) &&
                    !CommUtil.checkMd5(responseString, orderInfo.getAppKey())) {
                code = 121;
            } else if (retCode == 0) {
                return 105;
            } else if(retCode == 1) {
                return 1;
            } else if(retCode == 2) {
                return 2;
            } else if (retCode == 5) {
            	code = 701;
            } else if (retCode == 11) {
            	code = 702;
            } else if (retCode == 12) {
            	code = 703;
            } else if (retCode == 13) {
            	code = 704;
            } else if (retCode == 17) {
            	code = 705;
            } else if (retCode == 18) {
            	code = 706;
            } else if (retCode == 19) {
            	code = 707;
            } else if (retCode == 9019) {
            	code = 708;
            } else {
            	code = 709;
            }
            
        } else {
        	// A null response from postQueryRequest, such as a signing or parse failure, replaces
        	// the status it set with 709.
        	code = 709;
        }
        // Reached only by the mapped-code, MD5-failure and null-response paths, so the stored
        // status always equals the returned code here.
        ErrorCodes.setStatusCode(code);
        return code;
    }
    
    // Rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
