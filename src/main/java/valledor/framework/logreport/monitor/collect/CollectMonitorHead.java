package valledor.framework.logreport.monitor.collect;

/**
 * Head of a report; Json writes every declared field, so all are Strings.
 */
public class CollectMonitorHead {
	/**
	 * The field names are the report's keys; renaming one changes the report.
	 */
	public String phoneNo;
	public String sendtime;
	public String imei;
	public String system;
}
