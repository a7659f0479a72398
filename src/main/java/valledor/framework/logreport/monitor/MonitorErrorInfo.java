/*
 * Holds one error record and joins its three parts with hyphens.
 */
package valledor.framework.logreport.monitor;

/**
 * 错误信息，格式：errorcode-时间-手机号
 */
public class MonitorErrorInfo {
	private String mErrorCode;
	private String mTimeStamp;
	private String mPhoneNumber;

	public MonitorErrorInfo(String errorCode, String timeStamp, String phoneNumber) {
		mErrorCode = errorCode;
		mTimeStamp = timeStamp;
		mPhoneNumber = phoneNumber;
	}

	/**
	 * Example: code E01, stamp 1200 and phone 138 give E01-1200-138; a null part prints as null.
	 */
	public String buildToString() {
		return mErrorCode + "-" + mTimeStamp + "-" + mPhoneNumber;
	}
}
