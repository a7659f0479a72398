/*
 * Helpers for error reporting: they build and broadcast an error string, format and parse
 * timestamps, copy same-named String fields from a bean into a collect object by reflection, and
 * write text to a file on external storage. CollectCrashLog also uses the static date formats, to
 * build and compare its time windows. write reopens the shared static stream on every call.
 */
package valledor.framework.logreport.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import valledor.framework.logreport.monitor.bean.LogreportErrorBean;
import valledor.framework.logreport.monitor.collect.CollectMonitorErrorInfo;

public final class MonitorUtils {
	
	static String TAG = "MonitorUtils";
	
	/**
	 *发送崩溃日志信息的广播
	 *@param context
	 */
	public static void sendMontitorErrorInfo(Context context,String errorCode)
	{
		// Fourteen digits in df's yyyyMMddHHmmss form, the same form that getDate parses back.
		String timeStamp = getCurrentTime();
		String phoneNumber = null;
		
		MonitorErrorInfo mei = new MonitorErrorInfo(errorCode,timeStamp,phoneNumber);
		
		/**
		 * 发送自定义错误日志广播命令
		 */
		Intent intent = new Intent("saf.framework.logreport.action.SERVICE_MONITOR_CRASH_ERROR");
		//将错误日志附加到广播
		String errorStringInfo = mei.buildToString();
		intent.putExtra("ERROR", errorStringInfo);
		// Receivers for this action read the serialized error from the ERROR extra.
		context.sendBroadcast(intent);
		Log.v(TAG, "sending broadcast");
	}
	
	/**
	 * One shared formatter serves getCurrentTime() and getDate. SimpleDateFormat keeps internal
	 * state, so callers on different threads share that state.
	 */
	public static SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Logcat time-format lines start with this 18-character prefix; CollectCrashLog drops the last
	 * 4 characters to keep month to second.
	 */
	public final static String SDF_STRING = "MM-dd HH:mm:ss.SSS";
	public static String getCurrentTime() {
		return df.format(new Date());
	}
	
	public static SimpleDateFormat MILLIS_SDF = new SimpleDateFormat(
			SDF_STRING);
	public static SimpleDateFormat SECOND_SDF = new SimpleDateFormat(
			"MM-dd HH:mm:ss");
	public static String getCurrentTime(SimpleDateFormat df) {
		return df.format(new Date());
	}
	
	/**
	 * Returns null when the text does not match df, so callers must handle a null Date.
	 */
	public static Date getDate(String dateTime){
		
		try {
			return df.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static OutputStream os;
	
	/**
	 * charAt(0) throws on an empty value; for example, errorCode becomes ErrorCode.
	 */
	public static String toUpperCaseFirst(String value)
	{
		String ch = String.valueOf(value.charAt(0));
		value = (String) value.subSequence(1,value.length());
		return ch.toUpperCase() + value;
		
	}
	
	/**
	 * Opens the file in overwrite mode (append false). If opening fails, os is null and the
	 * exception is only printed.
	 */
	private static void init(String fileName) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	
		try {
			os = new FileOutputStream(path + "/" + fileName + ".txt", false);
		} catch (Exception e) {
			os = null;
			e.printStackTrace();
		}
	}
	/**
	 * 将LogreportErrorBean对象转化为CollectMonitorErrorInfo对象
	 * @param meb
	 * @return
	 */
	public static CollectMonitorErrorInfo convertToMonitorErrorInfo(LogreportErrorBean meb)
	{
		CollectMonitorErrorInfo mei = new CollectMonitorErrorInfo();
		MonitorUtils.set(meb, mei);
		return mei;
	}
	
	/**
	 * 将源对象中属性的值设置到目标对象中同名的Field上
	 * @param source
	 * @param target
	 */
	private static void set(Object source, Object target)
	{
		Field[] fields = source.getClass().getDeclaredFields();// 返回 Field 对象的一个数组
		for (int i = 0, size = fields.length; i < size; i++) 
		{
			Field f = fields[i];
			f.setAccessible(true); 
			
			String name = f.getName();
			// Maps bean fields such as phoneNumber onto public target fields such as PhoneNumber,
			// while ErrorCode stays as it is.
			name = MonitorUtils.toUpperCaseFirst(name);
			try 
			{
				// A value that is not a String, or a name with no public field on the target such
				// as Id, throws and is silently skipped.
				String value = (String)f.get(source);
				Log.e(TAG,"name-->"+name);
				Field targetField =target.getClass().getField(name);
				targetField.set(target, value);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Writes are serialized because they share the static stream; nothing is written when the
	 * file cannot be opened, and the stream is closed even when the write fails.
	 */
	public static synchronized void write(String content,String fileName) {
		init(fileName);
		if (os == null) {
			return;
		}
		try {
			os.write(content.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getSystemVersion()
	{
		StringBuffer buffer= new StringBuffer();
		buffer.append("Android").append(Build.VERSION.RELEASE);
		return buffer.toString();
	}
	
}
