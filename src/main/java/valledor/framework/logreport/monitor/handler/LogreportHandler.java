/*
 * A service that turns crash broadcasts into stored records and uploads unreported records to
 * LOG_URL, one at a time. For a crash, onStart parses the ERROR extra, gathers the crash log
 * asynchronously, stores it through MonitorDb and calls postData; a send-report command calls
 * postData directly. postData, post, runHttpTask and the OnPostEnd callback form a loop in which
 * each accepted reply marks a row reported and moves index on. m_SendFlag stops a second run from
 * starting while one is active.
 */
package valledor.framework.logreport.monitor.handler;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import valledor.framework.logreport.monitor.MonitorUtils;
import valledor.framework.logreport.monitor.bean.LogreportErrorBean;
import valledor.framework.logreport.monitor.collect.CollectCrashLog;
import valledor.framework.logreport.monitor.collect.CollectMonitorErrorInfo;
import valledor.framework.logreport.monitor.collect.CollectMonitorErrorInfo2;
import valledor.framework.logreport.monitor.collect.CollectMonitorHead;
import valledor.framework.logreport.monitor.collect.Json;
import valledor.framework.logreport.monitor.db.MonitorDb;
import valledor.framework.logreport.monitor.task.HttpTask;
import valledor.framework.sdk.util.Base64Util;

/**
 * 保存应用crash信息并上报到服务器的服务
 */
public class LogreportHandler extends Service {

	private final String TAG = "LogreportHandler";
	//上报地址，可由系统属性 saf.log.url 指定
	private static final String LOG_URL = System.getProperty("saf.log.url", "http://logreport.example/UpgradeServer/devlog");

	private String Parameter_Error = "ERROR";
	//在主线程中发起上报
	private Handler handler = new Handler();
	//查看网络连接情况
	private ConnectivityManager connMgr;

	private String crashLog;
	//当前上报的错误信息
	private LogreportErrorBean errorBean;
	//上报成功、待标记为已提交的错误id列表
	private List<Integer> updateErrorIdList = new ArrayList<Integer>();
	//是否正在上报
	boolean m_SendFlag = false;
	private String result;
	//当前上报的crash信息index
	private int index = 0;
	private int maxIndex;

	private void postData() {
		if (m_SendFlag == true) {
			Log.v(TAG, "postData busy");
			return;
		}
		if (m_SendFlag == false){
			m_SendFlag = true;
		}
		// Rows stay at ispost 0, so a later crash or send-report command tries them again.
		if (!isConnectedNetwork()) {// 没有网络直接返回，错误已保存在数据库中，等待下次上报
			m_SendFlag = false;
			return;
		}
		final List<LogreportErrorBean> list = MonitorDb
				.getMonitorDbInstance(LogreportHandler.this)
				.listUncommitted();

		maxIndex = list.size();
		Log.e(TAG,"--> list size -->"+list.size());
		if (maxIndex == 0) {
			m_SendFlag = false;
			return;
		}
		// index is not reset after a failed reply, so the next run starts at that position in the
		// freshly read list.
		if (index >= maxIndex) {
			m_SendFlag = false;
			return;
		}
		
		errorBean = list.get(index);
		crashLog = errorBean.getCrashLog();
		index++;
		// Runs after each finished send. With two unreported rows, row 0 goes out and index
		// becomes 1. After its reply, onEnd sends row 1 through postByIndex and index becomes 2.
		// After that reply index equals the list size, so the ids are marked reported, the
		// counters reset, and postData restarts only if rows are still unreported.
		errorPostEnd = new OnPostEnd() {
			@Override
			public void onEnd() {
				Log.e(TAG,"add post  -- "+index);
				if (index >= list.size()) {
					errorPostEnd = null;
					index = 0;
					maxIndex = 0;
					
					if(updateErrorIdList.size()>0){
						Log.e(TAG,  "-->:updateErrorIdList:"+ updateErrorIdList);
						MonitorDb.getMonitorDbInstance(LogreportHandler.this).updateTocommitted(updateErrorIdList.toArray(new Integer[]{}));
					}
					updateErrorIdList.clear();

					final List<LogreportErrorBean> list = MonitorDb.getMonitorDbInstance(LogreportHandler.this).listUncommitted();
					int t_Max = list.size();
					Log.e(TAG,"Left list size -->"+list.size());
					m_SendFlag = false;
					if (t_Max != 0) {
						postData();
					}
					
					return;
				}

				postByIndex(list, index);
				index++;

			}
		};

		post("client");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, "entering onStart");
		if (intent == null) {
			Log.v(TAG, "intent is null");
			return;
		}
		String action = intent.getAction();
		if (action == null) {
			Log.v(TAG, "action is null");
			return;
		}
		Log.v(TAG, "music handler receive action = " + action);

		if (ListenerLogreport.ACTION_CRASH_ERROR.equals(action)) {
			LogreportErrorBean meb = buildErrorBean(intent);
			if (meb == null) {
				Log.v(TAG, "invalid error info");
				return;
			}
		    CollectMonitorErrorInfo mei = MonitorUtils.convertToMonitorErrorInfo(meb);
            Log.e(TAG,"mei.TimeStamp-->"+mei.TimeStamp);
			// The converted TimeStamp is passed to CollectCrashLog and also replaces the parsed
			// time. Only when onPost delivers the log text is the row stored and an upload
			// started.
			CollectCrashLog collectCrashLog = new CollectCrashLog(
					mei.TimeStamp) {
				@Override
				public void onPost(String result) {
					Log.v(TAG, "collecting crash info to DB");
					meb.setCrashLog(result);
					meb.setTimeStamp(mei.TimeStamp);
					MonitorDb.getMonitorDbInstance(LogreportHandler.this)
							.insertMusicError(meb);

					Log.v(TAG, "enter ACTION_CRASH_ERROR send");

					// send
					postData();

					Log.v(TAG, "leave ACTION_CRASH_ERROR send");
				}

			};
			collectCrashLog.execute();
		
		} else if (ListenerLogreport.ACTION_SENDREPORT.equals(action)) {
			Log.v(TAG, "enter ACTION_SENDREPORT send");
			// send
			postData();
			Log.v(TAG, "leave ACTION_SENDREPORT send");
		} 

	}

	ListenerLogreport m_Receiver = new ListenerLogreport();
	protected Object mei;
	private OnPostEnd errorPostEnd;

	@Override
	public void onCreate() {
		super.onCreate();
		connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// 应用crash监听
		IntentFilter commandFilter = new IntentFilter();
		commandFilter
				.addAction(ListenerLogreport.ACTION_CRASH_ERROR);
		commandFilter
				.addAction(ListenerLogreport.ACTION_SENDREPORT);
		// Registers the same receiver dynamically, so both broadcasts also reach the running
		// service through ListenerLogreport and come back as onStart calls.
		registerReceiver(m_Receiver, commandFilter);

		Log.e(TAG, " music handler onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * 上报应用crash信息
	 * @param prop 上报类型，client 或 crash
	 * */
	private void post(String prop) {
		try {

			// 构造json参数

			Json json = new Json();
             // 1,添加head
			CollectMonitorHead mh = new CollectMonitorHead();
			String phoneNo = "[]";
			boolean isErrorInfo = true;

			appendMonitorHeadValue(mh, phoneNo);
			// 2,添加log
			//采集服务有关的信息
			if (isErrorInfo) {
				CollectMonitorErrorInfo2 t_Collect = new CollectMonitorErrorInfo2();
				// The log section is expected to hold the text CrashLog:[] once quotes are
				// removed; fillCrashLogToResult2 swaps in the encoded crash log there.
				result = json.append("head", mh)
				  .append("log", t_Collect)
				  .toJson();
				
			}
			

			

			// 去掉json中的双引号
			byte[] t_Byte = result.getBytes();
			// Copies every byte except 0x22, the double quote, then trims the buffer to the j
			// bytes kept; for example {"a":1} becomes {a:1}.
			byte[] t_NewByte = new byte[t_Byte.length];
			int j = 0;
			for (int i = 0; i < t_Byte.length; i++) {
				if (t_Byte[i] != 0x22) {
					t_NewByte[j] = t_Byte[i];
					j++;
				}
			}
			byte[] t_Result = new byte[j];
			for (int i = 0; i < j; i++) {
				t_Result[i] = t_NewByte[i];
			}
			result = new String(t_Result);

			result = "DeviceLog=" + result;

			Log.e(TAG, "result--> " + result);

			if (isErrorInfo) {
				fillCrashLogToResult2();
			}
			
			MonitorUtils.write(result, "result");

			runHttpTask(result);
		} catch (Exception e) {
			e.printStackTrace();
			// 构造失败与上报失败相同：该条留待下次上报
			index = index - 1;
			m_SendFlag = false;
		}
	}
	/**
	 * 将应用错误信息补齐为3的倍数字节后Base64编码，填入上报内容
	 */
	protected void fillCrashLogToResult2() {
		String emptyCrashLog = "CrashLog:[]";
		byte[] t_Byte = crashLog.getBytes();
		int t_length = t_Byte.length;
		int t_reallength;
		// Pads with spaces up to a multiple of 3, so the Base64 text needs no = padding. A 10-byte
		// log becomes 12 bytes and 16 Base64 characters.
		if(t_length%3==0)
			t_reallength = t_length;
		else
			 t_reallength = (t_length/3+1)*3;
		byte[] t_NewByte = new byte[t_reallength];
		for(int i = 0;i < t_length;i++){
			t_NewByte[i] = t_Byte[i];
		}
		for(int i = t_length;i < t_reallength;i++){
			t_NewByte[i] = 0x20;
		}
		String t_String = Base64Util.encode(t_NewByte);
		String encodedLog = t_String.replaceAll("/", "*");
		String fillCrashLog = "CrashLog:"+encodedLog;
		
		// If result lacks the CrashLog:[] text, replace leaves it unchanged.
		result = result.replace(emptyCrashLog, fillCrashLog);
	}

	private void appendMonitorHeadValue(CollectMonitorHead mh, String phoneNo) {

		mh.phoneNo = phoneNo != null ? phoneNo : "[]";
		mh.sendtime = MonitorUtils.getCurrentTime(MonitorUtils.df);

		mh.imei = getImei();

		mh.system = MonitorUtils.getSystemVersion();

	}

	protected String getImei() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Without the phone-state permission getDeviceId throws SecurityException; post's catch
		// then treats the send as failed.
		return telephonyManager.getDeviceId();
	}

	private void notifyOnEnd() {
		if (errorPostEnd != null) {
			errorPostEnd.onEnd();
		}

	}

	/**
	 * Blocks the calling thread for two seconds, then loads the row at index. Clearing the bean's
	 * CrashLog leaves crashLog holding the text that fillCrashLogToResult2 encodes.
	 */
	private void postByIndex(final List<LogreportErrorBean> list, int index) {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		errorBean = list.get(index);
		crashLog = errorBean.getCrashLog();
		errorBean.setCrashLog("");
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogreportHandler.this.post("crash");
			}
		});
	}

	private void onResponsePre() {

		updateMeiById();
		// An index from 1 to maxIndex means a batch is in progress and continues; any other value
		// ends the run.
		if (index > 0 && index <= maxIndex) {
			notifyOnEnd();
		} else {
			m_SendFlag = false;
		}

	}

	public interface OnPostEnd {
		void onEnd();
	}

	private void runHttpTask(String result) {

		HttpTask httpTask = new HttpTask(
				LOG_URL, result,
				new HttpTask.HttpTaskListener() {
					@Override
					public void onResponse(String result) {
						Log.e(TAG, " <---> " + result);
						// result结果为null，表示上报没有成功，需要重新上报
						try {
							if (result == null) {
								Log.v(TAG, "no response result");
								index = index - 1;
								m_SendFlag = false;
								
							} else {
								// Only the exact text "result: OK" counts as success. A null or
								// any other reply steps index back and ends the run, so the same
								// row is retried later.
								if(result .equals("result: OK")){
									Log.e(TAG, "onResponse --> Success");
									onResponsePre();
								}else{
									Log.e(TAG, "onResponse --> Failure");
									index = index - 1;
									m_SendFlag = false;
								}
								
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							m_SendFlag = false;
						}
					}

					@Override
					public void onError(String msg) {
						Log.e(TAG, "msg --> " + msg);
						// A transport error does not step index back: the failed row stays
						// unreported while the batch moves on to the next row.
						if (index > 0 && index <= maxIndex) {
							notifyOnEnd();
						} else {
							m_SendFlag = false;
						}

					}
				});
		httpTask.execute();
		Log.e(TAG, "httpTask.execute --> ");
	}

	private LogreportErrorBean buildErrorBean(Intent intent) {
		// 格式：errorcode-时间-手机号
		String error = intent.getStringExtra(Parameter_Error);
		Log.v(TAG, "intent extra info : " + error);
		
		// Rejects a missing extra or one of 10 characters or fewer after trimming. E42-T100-P900
		// has 13 characters and splits into code E42, time T100 and phone P900. Pieces after the
		// third are ignored, so a hyphen inside a field shifts the later ones.
		if (error == null || error.trim().length() <= 10) {
			return null;
		}

		String[] parts = error.split("-");
		if (parts.length < 3) {
			return null;
		}

		LogreportErrorBean meb = new LogreportErrorBean();

		meb.setErrorCode(parts[0]);
		meb.setTimeStamp(parts[1]);
		meb.setPhoneNumber(parts[2]);

		return meb;
	}

	private void updateMeiById() {

		if (errorBean == null) {
			Log.e(TAG, "updateMeiById return ;");
			return;
		}

		String id = errorBean.getId();

		Log.e(TAG, "updateMeiById -->" + id);

		if (id != null && !id.equals("")) {
			// Marks the row reported at once and also queues its id, so onEnd marks the same ids
			// again at the end of the batch.
			int errorId = Integer.parseInt(id);
			updateErrorIdList.add(errorId);// 需要更新的id
			// 上传成功后，把发送状态修改成1
			MonitorDb.getMonitorDbInstance(LogreportHandler.this)
							.updateTocommitted(errorId);

		}
	}

	/**
	 * 检测联网状态
	 * @return true 连接 false 未连接
	 * */
	private boolean isConnectedNetwork() {
		// Only a network in the CONNECTED state counts; a missing or still-connecting network
		// returns false.
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		if (netInfo != null
				&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}

		return false;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, TAG + " onDestroy enter");
		super.onDestroy();
		
		unregisterReceiver(m_Receiver);
		System.exit(0);
		
		Log.d(TAG, TAG + " onDestroy exit");
		
	}
}
