/*
 * Sends a string body by HTTP POST on a new thread and hands the first line of the reply to a
 * listener. Set url, task and listener through a constructor or setters, then call execute();
 * run() calls post(), which connects (through an HTTP proxy at host and port when isUseProxy is
 * set), writes task, reads one line (GZIP-decoded when isGzipIs is set) and calls onResponse. Any
 * exception goes to onError instead.
 */
package valledor.framework.logreport.monitor.task;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpTask implements Runnable{

	private HttpTaskListener httpTaskListener;
	private String url;
	private String task;
	
	private boolean isGzipOs = false;
	/**
	 * When true, post wraps the response stream in a GZIP decoder before reading it.
	 */
	private boolean isGzipIs = false;
	private boolean isUseProxy = false;
	
	public String TAG = "HttpTask";
	
	private  String host = "proxy.cmcc"; // 手机代理服务器地址
	private  int port = 8080; // 端口
	
	
	/**
	 * Returns this so setHost and setPort can be chained; host and port are read only on the proxy
	 * branch of post.
	 */
	public HttpTask setHost(String host) {
		this.host = host;
		return this;
	}

	public HttpTask setPort(int port) {
		this.port = port;
		return this;
	}
	
	public boolean isGzipOs() {
		return isGzipOs;
	}

	public void setGzipOs(boolean isGzipOs) {
		this.isGzipOs = isGzipOs;
	}

	public boolean isGzipIs() {
		return isGzipIs;
	}

	public void setGzipIs(boolean isGzipIs) {
		this.isGzipIs = isGzipIs;
	}

	public HttpTask() {
	}

	/**
	 * 注册监听器
	 * @param httpTaskListener
	 */
	public void regiestHttpTaskListener(HttpTaskListener httpTaskListener) {
		this.httpTaskListener = httpTaskListener;
	}
	
	/**
	 * 任务设置URL
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * 任务构造方法
	 * @param url 请求URL
	 * @param task 任务内容
	 */
	public HttpTask(String url, String task, HttpTaskListener httpTaskListener) {
		this.url = url;
		this.task = task;
		this.httpTaskListener = httpTaskListener;
	}
	
	/**
	 * Catches everything post throws so the worker thread ends quietly; getMessage may be null, so
	 * onError can receive null.
	 */
	@Override
	public void run() {
		
		try {
			post();
			
		} catch (Exception e) {
			if(null != httpTaskListener) {
				httpTaskListener.onError(e.getMessage());
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * 启动执行线程
	 */
	public void execute() {
		// Each call starts a new thread, so listener callbacks run on that thread, not the
		// caller's.
		new Thread(this).start();
	}
	
	/**
	 * POST处理
	 * @throws Exception
	 */
	private void post() throws Exception {
		// A null or malformed url throws here and is reported through onError.
		URL u = new URL(url);
		HttpURLConnection conn = null;

		if (isUseProxy) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					host, port)); // 代理服务器
			conn = (HttpURLConnection) u.openConnection(proxy); // 打开代理连接
		} else {
			// 创建链接
			conn = (HttpURLConnection) u.openConnection();
		}
		
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		// Both timeouts are 50000 ms, that is 50 seconds.
		conn.setConnectTimeout(50000);
		conn.setReadTimeout(50000);
		conn.connect();
		
		OutputStream os = conn.getOutputStream();		
		// task is encoded with the platform default charset; a null task throws here.
		os.write(task.getBytes());
		os.flush();
		os.close();
		
		
		InputStream is = conn.getInputStream();	
		BufferedReader bf = null;
		bf = new BufferedReader(new InputStreamReader(isGzipIs ? buildGzipInputStream(is) : is));

		// Only the first line of the body is read; an empty body gives null.
		String line = bf.readLine();
		Log.e(TAG, "line:" + line);
		bf.close();
		
		conn.disconnect();
		
		// With no listener registered, the response line is dropped.
		if(null != httpTaskListener) {
			httpTaskListener.onResponse(line);
		}
		
	}
	
	/**
	 * 构造gzip处理
	 * @param is
	 * @return
	 * @throws IOException
	 */
	private GZIPInputStream buildGzipInputStream(InputStream is) throws IOException {
		return new GZIPInputStream(is);
	}
	
	/**
	 * 监听接口
	 */
	public interface HttpTaskListener {
		void onResponse(String response);
		void onError(String error);
	}

}
