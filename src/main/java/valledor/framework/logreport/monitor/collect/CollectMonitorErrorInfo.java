/*
 * MonitorUtils.set fills these public fields, matching them by capitalized bean field names.
 */
package valledor.framework.logreport.monitor.collect;

public class CollectMonitorErrorInfo {
	public String ErrorCode;
	public String TimeStamp;
	public String CrashLog;
	public String MemoryInfo;
	public String PhoneNumber;
}
