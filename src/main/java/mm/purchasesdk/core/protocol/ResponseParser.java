package mm.purchasesdk.core.protocol;

/**
 * Base response parser: the default parseResponse returns false. Error code and response text
 * start null.
 */
public class ResponseParser {
	private String errorCode = null;
	private String responseText = null;

	private String errMsg;

	public String getErrMsg() {
		return this.errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public boolean parseResponse(String responseInfo, OrderParams orderParams) throws Exception {
		return false;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

}
