package valledor.framework.logreport.monitor.bean;

/**
 * Fields are read reflectively by name in MonitorUtils.set and Json.fillJsonObject, so renaming
 * one changes the copied or emitted key.
 */
public class LogreportErrorBean {
	/**
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * @param phoneNumber
	 *            the phoneNumber to set
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	private String id = "";
	private String ErrorCode = "";
	private String TimeStamp = "";
	private String phoneNumber = "";

	/**
	 * The field is used to collect Crash_Log
	 */

	private String CrashLog = "";

	/**
	 * A non-String field: MonitorUtils.set skips it when its cast fails, while Json.fillJsonObject
	 * writes it through String.valueOf.
	 */
	public int isPost;

	public String getCrashLog() {
		return CrashLog;
	}

	public void setCrashLog(String crashLog) {
		this.CrashLog = crashLog;
	}

	public String getId() {
		return id;
	}

	/**
	 * A null id is ignored, so the field keeps its last value and never becomes null.
	 */
	public void setId(String id) {
		if (id == null)
			return;
		this.id = id;
	}

	public String getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(String errorCode) {
		if (errorCode == null)
			return;
		this.ErrorCode = errorCode;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.TimeStamp = timeStamp;
	}
}
