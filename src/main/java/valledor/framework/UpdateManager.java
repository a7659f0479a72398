/*
 * Asks the SAF server which plugins a package may use. startQueryApkAuthTask runs a POST on a new
 * thread, parses the body as a JSON array with one PluginInfo per element, and passes either the
 * list or an error text to the listener through a main-looper handler. Any failure, whether
 * network, stream, JSON or PluginInfo parsing, ends in onGotUpdateListError; a partly filled list
 * is never delivered.
 */
package valledor.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

import valledor.framework.data.PluginInfo;
import valledor.framework.util.Constants;
import valledor.framework.util.MyLogger;

/**
 * Queries the SAF server; the auth task asks which plugins (package and certificate digest) are
 * allowed for a package.
 */
public class UpdateManager {
	public static String TYPE_AUTH_APK = "auth_apk";

	private Context mContext;
	/**
	 * Bound to the main looper, so listener callbacks run on the main thread whichever thread
	 * built this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnGotUpdateListListener {
		void onGotUpdateList(String type, ArrayList<PluginInfo> infoList);
		void onGotUpdateListError(String error);
	}

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * POSTs the package to the auth URL off the main thread; the listener is called on the main
	 * thread.
	 */
	public void startQueryApkAuthTask(final String pkg, final OnGotUpdateListListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<PluginInfo> infoList = new ArrayList<PluginInfo>();
				String error = null;
				try {
					// The package is URL-encoded as a form field; for example "a b" is sent as
					// package=a+b.
					JSONArray array = new JSONArray(post(Constants.URL_CHECK_AUTH, "package=" + URLEncoder.encode(pkg, "UTF-8")));
					for (int i = 0; i < array.length(); i++) {
						infoList.add(PluginInfo.createFromJson(array.getJSONObject(i)));
					}
				} catch (Exception e) {
					logger.v("query auth failed: " + e);
					// String.valueOf keeps error non-null even for an exception without a message,
					// where it becomes the text "null", so the error branch still runs.
					error = String.valueOf(e.getMessage());
				}
				// Copied into a final local so the posted Runnable can read it.
				final String result = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							listener.onGotUpdateListError(result);
						} else {
							listener.onGotUpdateList(TYPE_AUTH_APK, infoList);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Both timeouts are 30 seconds. An HTTP error status makes getInputStream throw, and the
	 * exception reaches the caller's catch.
	 */
	private String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		OutputStream os = conn.getOutputStream();
		os.write(body.getBytes("UTF-8"));
		os.close();
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) > 0) {
			bos.write(buffer, 0, len);
		}
		is.close();
		conn.disconnect();
		// The bytes are collected first and decoded once, so a multi-byte UTF-8 character split
		// across two 1 KB reads still decodes correctly.
		return bos.toString("UTF-8");
	}

	private static MyLogger logger = MyLogger.getLogger(UpdateManager.class.getSimpleName());
}
