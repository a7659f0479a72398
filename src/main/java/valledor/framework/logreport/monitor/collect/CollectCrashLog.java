/*
 * Gathers the logcat lines written within two seconds of a given moment and hands them to a
 * subclass through onPost. The constructor turns the yyyyMMddHHmmss time into lower and upper
 * limits stored as MMddHHmmss integers. run dumps the log, keeps lines whose leading timestamp
 * falls between those limits, and joins them. execute starts run on a new thread, so onPost is
 * called off the caller's thread.
 */
package valledor.framework.logreport.monitor.collect;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

import valledor.framework.logreport.monitor.MonitorUtils;

public abstract class CollectCrashLog implements Runnable {
	String TAG = "CollectCrashLog";
	public class DateHolder {
		public String up;
		public String down;
		public String center;
		@Override
		public String toString() {
			return up + "--" + down + "--" + center;
		}
	}
   
	private DateHolder dh;
	public CollectCrashLog(String dateTime) {
		dh = new DateHolder();
		fillDateHolder(dh, dateTime);
		
	}
	public abstract void onPost(String date);
	
	public int m_UpLimit = 0;
	public int m_DownLimit = 0;

	/**
	 *根据中间值组织上下限时间
	 *@param dh
	 *@param dateTime
	 */
	private void fillDateHolder(DateHolder dh, String dateTime) {

		// An unparsable dateTime gives null here, and formatting null fails, so the constructor
		// needs a valid 14-digit time.
		Date d = MonitorUtils.getDate(dateTime);
		dh.center = MonitorUtils.SECOND_SDF.format(d);
		
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.SECOND,2);
		d = c.getTime();
		dh.up = MonitorUtils.SECOND_SDF.format(d);
		Log.v(TAG, "UpLimit : " + dh.up);
		m_UpLimit = TransferStringFormat(dh.up);
		Log.v(TAG, "m_UpLimit : " + String.valueOf(m_UpLimit));

		// Subtracting four from the already advanced calendar lands two seconds before the centre;
		// a centre of 12:00:10 gives up 12:00:12 and down 12:00:08.
		c.add(Calendar.SECOND,-4);
		d = c.getTime();
		dh.down = MonitorUtils.SECOND_SDF.format(d);
		Log.v(TAG, "DownLimit : " + dh.down);
		m_DownLimit = TransferStringFormat(dh.down);
		Log.v(TAG, "m_DownLimit : " + String.valueOf(m_DownLimit));

	}
	
	/**
	 *将时间转化为整型
	 *@param date
	 */
	public int TransferStringFormat(String date) {
		try {
			if (date == null) {
				return 0;
			}
			
			// Offsets follow MM-dd HH:mm:ss, so 03-15 12:00:08 becomes 0315120008. The largest
			// value, 1231235959, still fits in an int, and input that is too short is caught and
			// gives 0.
			String month = date.substring(0,2);
			String day = date.substring(3,5);
			String hour = date.substring(6,8);
			String minute = date.substring(9,11);
			String second = date.substring(12,14);
			String transfer = month + day + hour + minute + second;
			boolean t_Flag = IsAvaiable(transfer);
			int out = 0;
			if (! t_Flag) {
				return out;
			}
			else
				out = Integer.parseInt(transfer);
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
	}
	
	/**
	 * 检查合法性
	 */
	public boolean IsAvaiable(String time) {
		if (time == null )
			return false;
		byte [] t_Byte = time.getBytes();
		for (int i = 0; i < t_Byte.length; i++)
			//0x30--0x39 (48--57:decimal)
		{
			if(t_Byte[i] < 0x30 || t_Byte[i] > 0x39)
				return false;
		}
		return true;
	}

	@Override
	public void run() {
		InputStream is = null;
		Process p = null;
		try {
			p = Runtime.getRuntime().exec("logcat -d -v time");
			is = p.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			
			String line = null;
			StringBuffer buffer = new StringBuffer();
			String date = null;
			int t_Date = 0;
			// len is 14, the MM-dd HH:mm:ss part of each line in logcat's time format.
			int len = MonitorUtils.SDF_STRING.length() - 4;
			while ((line = br.readLine()) != null) {

				// A line shorter than len has no time and gives null, so it is left out.
				date = line.length() >= len ? line.substring(0, len) : null;
				t_Date = TransferStringFormat(date);
				if (date != null && dh != null) {
					// Prefixes that are not all digits, such as header lines, give 0, which is
					// below any valid lower limit, so they are dropped.
					if (t_Date <= m_UpLimit && t_Date >= m_DownLimit) {
						
						buffer.append(line).append("\r\n");
					}
				}
				

			}
			
			String result = buffer.toString();
			Log.v(TAG, "The length of the crash log is : " + String.valueOf(result.length()));
			// onPost receives an empty string when no line matched, and it is not called if
			// reading throws IOException.
			onPost(result);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			if (p != null) {
				p.destroy();
			}
		}

	}
	
	public void execute() {
		new Thread(this).start();
	}
}
