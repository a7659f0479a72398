package valledor.framework.logreport.monitor.collect;

/**
 * Log part of a report; LogreportHandler.fillCrashLogToResult2 replaces "CrashLog:[]" with the
 * encoded crash log.
 */
public class CollectMonitorErrorInfo2 {
	/**
	 * Must stay "[]" so the replacement finds "CrashLog:[]".
	 */
	public String CrashLog = "[]";
}
