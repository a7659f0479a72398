/*
 * SharedDataManager looks up a named string, first in a file under the app's private files
 * directory and otherwise from another app. For the second path it opens a loopback server socket
 * on a worker thread and broadcasts the socket's port, the data name and this process id. A
 * 10-second timer on mTimerHandler ends the wait. mHandler, handed to the server socket, handles
 * MSG_GET_MESSAGE_V2 replies whose text starts with the sender's pid as 16 hex digits. The sender
 * is accepted only if its pid maps to a port row and a package, that package serves the framework
 * action, and its signature matches the digest from an auth query. mListenerV2 and mIsWaitingV2
 * are shared by all requests on one instance.
 */
package valledor.framework.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import valledor.framework.UpdateManager;
import valledor.framework.sdk.util.PackageUtil;
import valledor.framework.util.Constants;
import valledor.framework.util.MyLogger;

public class SharedDataManager 
{
	private Context mContext = null;
	/**
	 * Wait length in milliseconds used by every request, whatever timeOut value the caller passes.
	 */
	private static int TIME_OUT = 10 * 1000;
	private static final String TAG = "SharedDataManager";
	public static final int MSG_TIME_OUT_V2 = 20000;
	public static final int MSG_GET_MESSAGE_V2 = 20001;
	private static final String ADDR = "127.0.0.1";
	/**
	 * Holds the same string as KEY_SHARED_DATA, so an intent extra stored under either key is read
	 * back under both.
	 */
	public static String KEY_DATA_PORT = "valledor.framework.data.KEY_SHARED_DATA";
	public static String KEY_DATA_NAME = "valledor.framework.data.KEY_DATA_NAME";
	public static String KEY_SHARED_DATA = "valledor.framework.data.KEY_SHARED_DATA";
	public static String KEY_PID = "valledor.framework.KEY_PID";
		
	/**
	 * Receives results for the most recent getSharedData call; each call replaces it, so callbacks
	 * for a later reply or timeout go to the latest caller.
	 */
	private IOnGotShareDataListener mListenerV2 = null;	
	private boolean mIsWaiting = false;
	/**
	 * True from the start of listening until a valid reply or the timeout; while set, a new
	 * request starts no second listening thread and no second timer.
	 */
	private boolean mIsWaitingV2 = false;
	
	/**
	 * interface to get share data result
	 *
	 */
	public interface IOnGotShareDataListener
	{
		public int onGotSharedData(String result, byte[] data);
		public int onGotSharedDataTimeOut();
	}
	
	public interface IOnGotPeerValidationListener
	{
		/**
		 * result is PEER_VALIDE or PEER_INVALIDE.
		 */
		void peerValidation(int result);
	}
	
	public SharedDataManager(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Get shared data, first from the local file, otherwise from other apks
	 * through a local server socket; the timeout is 10 seconds
	 * @param dataName : share data name
	 * @param timeOut : not used, the default timeout applies
	 * @param listener : receives the data or the timeout
	 */
	public void getSharedData(String dataName, int timeOut, final IOnGotShareDataListener listener) 
	{
		logger.v("getSharedDataV2...start");
		if(mContext == null) {
			return;
		}
		
		mListenerV2 = listener;
		
		// A non-empty local file wins: the listener is called at once on the caller's thread, and
		// no socket or broadcast is used.
		String localData = getDataByName(dataName);
		if(!TextUtils.isEmpty(localData)) {
			if(mListenerV2 != null) {
				mListenerV2.onGotSharedData("suc", localData.getBytes());
			}
			return;
		}
		
		// use server socket to get message
		final ShareDataServerSocket server = new ShareDataServerSocket(mHandler);		
		final int port = server.getPort();
		// With no usable port nothing is sent and the listener is never called.
		if(port > 0) {
			if(!mIsWaitingV2) {
				new Thread(new Runnable() {					
					@Override
					public void run() {
						if(port > 0) {
							// beginListen is run on its own thread so that waiting for a reply
							// does not block the caller.
							server.beginListen();
						}
					}
				}).start();
				
				mIsWaitingV2 = true;
				
				// start time out count
				Message msg = new Message();
				msg.what = MSG_TIME_OUT_V2;
				// The port travels in arg1 so the timeout handler can connect to this same server
				// and send it "end".
				msg.arg1 = port;
				mTimerHandler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + TIME_OUT);
			}
			
			// send out a broadcast to get message from other apk
			Intent intent = new Intent("valledor.GET_SHARED_DATA_V2");
			// The responder needs the port to connect back, the name to pick the data, and the pid
			// as the requester's identity.
			intent.putExtra(KEY_DATA_PORT, port);
			intent.putExtra(KEY_DATA_NAME, dataName);
			intent.putExtra(KEY_PID, android.os.Process.myPid());
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * Get shared data with the default timeout of 10 seconds
	 * @param dataName : share data name
	 * @param listener : receives the data or the timeout
	 */
	public void getSharedData(String dataName, IOnGotShareDataListener listener) 
	{
		// Passes TIME_OUT itself, which the three-argument overload never reads.
		getSharedData(dataName, TIME_OUT, listener);
	}
	
	/**
	 * Send data to the socket listening on the given local port; the message
	 * is prefixed with this process id as 16 hex digits
	 * @param port : local port of the receiver
	 * @param message : share data
	 */
	public void sendSharedData(final int port, final String message) 
	{
		logger.v("sendSharedDataV2..start, original message: "+message);
		if(message == null) {
			return;
		}
		new Thread(new Runnable() {			
			@Override
			public void run() {
				ShareDataClientSocket client = new ShareDataClientSocket(ADDR, port);
				int pid = android.os.Process.myPid();
				StringBuilder sb = new StringBuilder(message.length() + 16);
				int count = 0;
				String strPid = Integer.toHexString(pid);
				// Example: pid 12345 gives hex "3039", so 12 zeros are prepended and the text sent
				// is "0000000000003039" followed by the message; getMsgHeader later cuts exactly
				// these 16 characters.
				if(strPid.length() < 16) {
					count = 16 - strPid.length();
				} 
				for(int i=0; i<count; i++) {
					sb.append('0');
				}
				sb.append(strPid);
				sb.append(message);
				logger.v("construct message: "+sb.toString());
				client.sendMsg(sb.toString());
				// Each call opens one connection, sends one message and closes it.
				client.closeSocket();	
			}
		}).start();
	}
	
	
	/**
	 * get data by name. return null if the data file is missing or cannot be read
	 * @param dataName : name of the data
	 * @return : data
	 */
	public String getDataByName(String dataName)
	{
		logger.v("getDataByName...start, dataName: "+dataName);
		
		// get data from local file
		String path = mContext.getFilesDir().getAbsolutePath();
		logger.v("path: "+path);
		path += "/"+dataName;
		
		File dataFile = new File(path);
		
		if(!dataFile.exists()) {
			logger.v("file does not exist: "+dataFile.getAbsolutePath());
			return null;
		}
		
		FileInputStream fis = null;
		// The buffer is sized to the file length and read is called once, so the string holds what
		// that single call returned.
		byte[] data = new byte[(int) dataFile.length()];
		
		try {
			fis = new FileInputStream(dataFile);  
			
			int readSize = fis.read(data);
			// Bytes are decoded with the platform default charset, matching getBytes in
			// setDataByName.
			return new String(data, 0, readSize);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "SAF-A Exception:570002");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "SAF-A Exception:570001");
			e.printStackTrace();
		} finally {  			
			if(fis != null) {
				try {  
					fis.close();  
				} catch (IOException e) { 
					Log.e(TAG, "SAF-A Exception:570003");
					e.printStackTrace();  
				}  
			}
		}
		
		// Reached only after an exception was caught, so any read failure gives null, like a
		// missing file.
		return null;
	}
	
	/**
	 * set data by name
	 * @param dataName : name of the data
	 * @param data : data
	 * @return : true for success, false for failure
	 */
	public boolean setDataByName(String dataName, String data)
	{		
		logger.v("setDataByName...start, dataName: "+dataName+", data: "+data);
		
		if(data == null) {
			return false;
		}
		
		// get data from local file
		String path = mContext.getFilesDir().getAbsolutePath();
		path += "/"+dataName;
		
		File dataFile = new File(path);
		
		FileOutputStream fos = null;
		boolean ret = true;
		
		try {
			// createNewFile leaves an existing file in place, but FileOutputStream truncates it,
			// so the file ends up holding only the new data.
			dataFile.createNewFile();
			logger.v("dataFile.path: "+dataFile.getAbsolutePath());
			fos = new FileOutputStream(dataFile);  
			
			byte[] dataBytes = data.getBytes();
			fos.write(dataBytes, 0, dataBytes.length);
			
			logger.v("write file successful");
			
			mIsWaiting = false;
		} catch (IOException e) {
			Log.e(TAG, "SAF-A Exception:570004");
			e.printStackTrace();
			ret = false;
		} finally {  			
			if(fos != null) {
				try {  
					fos.close();  
				} catch (IOException e) { 
					Log.e(TAG, "SAF-A Exception:570005");
					e.printStackTrace();  
				}  
			}
		}
		
		return ret;
	}
	
	/**
	 * Created with the no-argument Handler constructor, so replies are handled on the looper of
	 * the thread that built this manager.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {		
			super.handleMessage(msg);
			
			logger.v("handle message: "+msg.what);
			switch(msg.what) {
				case MSG_GET_MESSAGE_V2:
				{
					// message format: pid as 16 hex digits, then the message body
					final String message = (String) msg.obj;
					// arg1 is the port that checkPeerValidation requires a row for in the sender
					// pid's tcp6 table.
					int port = msg.arg1;
					String header = getMsgHeader(message);
					logger.v("getHeader: "+header);
					if(!TextUtils.isEmpty(header) && port > 0) {
						// get pid from header; a header that is no pid gives 0 and the message is dropped
						int pid = 0;
						try {
							// Example: header "0000000000003039" becomes "0x0000000000003039" and
							// decodes to 12345. A header whose value exceeds int range throws and
							// leaves pid at 0.
							pid = Integer.decode(header.startsWith("0x") ? header : "0x"+header);
						} catch (NumberFormatException e) {
							logger.v("invalid header: "+header);
						}
						logger.v("pid: "+pid+", port: "+port);
						// check validation and get apk to check last update list
						if(pid > 0) {	
							// The listener may run right away for a rejected peer, or later from
							// the UpdateManager auth query.
							checkPeerValidation(pid, port, mContext, new IOnGotPeerValidationListener() {								
								@Override
								public void peerValidation(int result) {
									logger.v("check shared data seeker, result: "+result);
									if(result == PEER_VALIDE) {
										// valid: the data has come, so the time out no longer applies
										mTimerHandler.removeMessages(MSG_TIME_OUT_V2);
										mIsWaitingV2 = false;
										// The body is everything after the 16-character header and
										// may be empty.
										String messageBody = getMsgBody(message);
										if(mListenerV2 != null) {
											mListenerV2.onGotSharedData("suc", messageBody.getBytes());
										}
									}
									else {
										logger.v("got message from invalid apk: "+message);
									}	
								}
							});										
						}
					}					
				}
				break;
				
				default:
				break;
			}
		}
		
	};
	
	/**
	 * Fires once per request, TIME_OUT after listening started, unless an accepted reply removed
	 * it first.
	 */
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {		
			super.handleMessage(msg);
			
			logger.v("mTimerHandler.handle message: "+msg.what);
			switch(msg.what) {
				case MSG_TIME_OUT_V2:
				{
					final int port = msg.arg1;
					
					new Thread(new Runnable() {						
						@Override
						public void run() {
							// The "end" message is sent from a worker thread so no socket work
							// runs on the handler's thread.
							final ShareDataClientSocket client = new ShareDataClientSocket(ADDR, port);
							client.sendMsg("end");
							client.closeSocket();							
						}
					}).start();
					
					mIsWaitingV2 = false;
					if(mListenerV2 != null) {
						mListenerV2.onGotSharedDataTimeOut();
					}			
				}
				break;
				
				default:
				break;
			}
		}
	};
	
	public static final int PEER_INVALIDE = 2000;
	public static final int PEER_VALIDE = 2001;
	
	/**
	 * Returns true only when a row of /proc/<pid>/net/tcp6 has an all-zero or the given loopback
	 * local address and a local port equal to port; any missing file, I/O error or unmatched table
	 * gives false.
	 */
	private boolean checkPidWithPort(int pid, int port)
	{
		logger.v("checkSharedDataSeeker...start, pid: "+pid+", port: "+port);
		File f = new File("/proc/"+pid+"/net/tcp6");
		logger.v("path: "+f.getAbsolutePath()+", file exist? "+f.exists()+", file length: "+f.length());
		if(!f.exists()) {
			logger.v("check file does not exist");
			return false;
		}
		
		FileInputStream fis = null;
		// Reads in 10240-byte chunks until read returns -1, joining them into one string.
		byte[] buffer = new byte[10240];
		try {
			fis = new FileInputStream(f);
			int len = fis.read(buffer, 0, buffer.length);
			StringBuilder sb = new StringBuilder();
			while(len > 0) {
				sb.append(new String(buffer, 0, len));
				len = fis.read(buffer, 0, buffer.length);
			}
			
			String content = sb.toString();
			
			// find the corresponding row for input port
			StringTokenizer rows = new StringTokenizer(content, "\n");
			// The first row is the column header and is skipped.
			String row = rows.nextToken();
			
			if(!TextUtils.isEmpty(row)) {
				while(rows.hasMoreElements()) {
					row = rows.nextToken();
					StringTokenizer columns = new StringTokenizer(row, " ");
					String localAddress = null;
					int i = 0;
					// Takes the second space-separated column, the local address as hex
					// "ADDRESS:PORT".
					for(i=0; i<2 && columns.hasMoreElements(); i++) {
						localAddress = columns.nextToken();
					}
					
					if(i >= 2) {
						StringTokenizer addressParts = new StringTokenizer(localAddress, ":");
						if(addressParts.hasMoreElements()) {
							String strIP = addressParts.nextToken();
							boolean anyAddress = true;
							// anyAddress stays true only when the address has no hex digit other
							// than '0'; for example 32 zeros counts as the any address.
							for(int ind=0; ind<strIP.length(); ind++) {
								char c = strIP.charAt(ind);
								if((c > '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
									anyAddress = false;
									break;
								}
							}
							
							// the listening row: any address, or the loopback address the server socket binds
							if(anyAddress || "0000000000000000FFFF00000100007F".equals(strIP)) {
								if(addressParts.hasMoreElements()) {
									String strPort = addressParts.nextToken();
									logger.v("ip: "+strIP+", port: "+strPort);
									// Ports in the table are hex; for example "1F90" becomes
									// "0x1F90" and decodes to 8080.
									int intPort = Integer.decode(strPort.startsWith("0x") ? strPort : "0x"+strPort);
									logger.v("intPort: "+intPort);
									if(intPort > 0 && intPort == port) {
										// The first matching row ends the scan.
										return true;
									}								
								}
							}
						}
						
					}
					
				}
			} else {
				return false;
			}
			
			
		} catch (FileNotFoundException e) {
			Log.e(TAG, "SAF-A Exception:570007");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "SAF-A Exception:570006");
			e.printStackTrace();
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		return false;
	}
	
	/**
	 * Returns the running process name for pid, or null for a non-positive pid, a null context or
	 * no match; it is later compared with package names, so only processes named after their
	 * package can pass.
	 */
	private String getPackageWithPid(Context context, int pid) {

		if(pid <= 0 || context == null) {
			return null;
		}

		ActivityManager activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);         
		List<ActivityManager.RunningAppProcessInfo> list =activityManager.getRunningAppProcesses();           
		for(ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {               
			if(runningAppProcessInfo.pid == pid) {
				return runningAppProcessInfo.processName;
			}
		}                  
		return null;  
	}
	
	/**
	 * Messages shorter than 16 characters have no header and yield null, which drops them in
	 * mHandler.
	 */
	private String getMsgHeader(String message) {
		if(!TextUtils.isEmpty(message)) {
			if(message.length() >= 16) {
				return message.substring(0, 16);
			}
		}
		return null;
	}
	
	private String getMsgBody(String message) {
		if(!TextUtils.isEmpty(message)) {
			if(message.length() >= 16) {
				return message.substring(16);
			}
		}
		return null;
	}
	
	/**
	 * The port check runs first; the pid is mapped to a process name only if it succeeds.
	 */
	private String getSharedDataSeekerPkgName(int pid, int port)
	{
		logger.v("checkSharedDataSeeker...start, pid: "+pid+", port: "+port);
		if(checkPidWithPort(pid, port)) {
			// get package name with pid
			return getPackageWithPid(mContext, pid);
		}	
		return null;		
	}
	
	/**
	 * The peer passes three gates in order: pid owns the port, its package resolves the framework
	 * service action, and the auth query confirms its signature. Each early failure calls the
	 * listener with PEER_INVALIDE synchronously; a null listener skips the whole check.
	 */
	public void checkPeerValidation(int pid, final int port,
			final Context context,
			IOnGotPeerValidationListener listener) {
		if (listener == null) {
			return;
		}
		String strPkgName = getSharedDataSeekerPkgName(pid, port);
		if (TextUtils.isEmpty(strPkgName)) {
			listener.peerValidation(PEER_INVALIDE);
			return;
		}

		Intent checkIntent = new Intent(valledor.framework.util.Constants.SAF_FRAMEWORK_SERVICE_ACTION);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> FrameworkInfos = pm.queryIntentServices(checkIntent,
				0);

		boolean result = false;

		// Only a package that offers a service for the framework action may go on to the auth
		// query.
		for (int i = 0; i < FrameworkInfos.size(); i++) {
			ResolveInfo info = FrameworkInfos.get(i);
			String packagename = info.serviceInfo.applicationInfo.packageName;
			if (TextUtils.equals(packagename, strPkgName)) {
				result = true;
				break;
			}
		}

		if(!result) {
			listener.peerValidation(PEER_INVALIDE);
			return;
		}
		
		// query the auth list for the peer apk
		UpdateManager updateManager = new UpdateManager(context);
		updateManager.startQueryApkAuthTask(strPkgName, new PeerCheckListener(
				strPkgName, listener));
	}
	
	/**
	 * Turns the auth list for one peer package into a validation result for its listener.
	 */
	class PeerCheckListener implements UpdateManager.OnGotUpdateListListener {
		private String mPeerPkgName = null;
		private IOnGotPeerValidationListener mPeerValidationListener = null;

		public PeerCheckListener(String pkg,
				IOnGotPeerValidationListener listener) {
			mPeerPkgName = pkg;
			mPeerValidationListener = listener;
		}

		@Override
		public void onGotUpdateListError(String error) {
			if (mPeerValidationListener != null) {
				mPeerValidationListener.peerValidation(SharedDataManager.PEER_INVALIDE);
			}
		}

		@Override
		public void onGotUpdateList(String type, ArrayList<PluginInfo> infoList) {
			logger.v("onGotUpdateList...start");
			// type is compared by reference with UpdateManager.TYPE_AUTH_APK; for a list of any
			// other type the validation listener is never called.
			if (UpdateManager.TYPE_AUTH_APK == type) {
				if (infoList != null && infoList.size() > 0) {
					for (PluginInfo remoteInfo : infoList) {
						logger.v("remoteInfo.pkgname: "+remoteInfo.getPackageName());
						if (TextUtils.equals(remoteInfo.getPackageName(),
								mPeerPkgName)) {
							// The first entry with the peer's package name decides: the installed
							// signature must match its digest for PEER_VALIDE.
							if (!PackageUtil.isSignatureMatched(mContext,
									mPeerPkgName, remoteInfo.getDigest())) {
								if(mPeerValidationListener != null) {
									mPeerValidationListener.peerValidation(SharedDataManager.PEER_INVALIDE);
								}
								return;
							}
							else {
								if(mPeerValidationListener != null) {
									mPeerValidationListener.peerValidation(SharedDataManager.PEER_VALIDE);
								}
								return;
							}
						}
					}
					// No entry for the peer package in a non-empty list means the peer is
					// rejected.
					if (mPeerValidationListener != null) {
						mPeerValidationListener.peerValidation(SharedDataManager.PEER_INVALIDE);
					}

				} else {
					if (mPeerValidationListener != null) {
						mPeerValidationListener.peerValidation(SharedDataManager.PEER_INVALIDE);
					}
					logger.v("peer check rsp is null ");
				}
			}
		}
	}
	
	private static MyLogger logger = MyLogger.getLogger(SharedDataManager.class.getSimpleName());
}
