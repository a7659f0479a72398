/*
 * Opens a TCP connection when constructed and exchanges single-line text messages over it: sendMsg
 * writes one line and waits for one reply line, and closeSocket releases the connection. If the
 * connection cannot be made, the socket stays null, sendMsg returns an empty string and
 * closeSocket does nothing.
 */
package valledor.framework.data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import valledor.framework.util.MyLogger;

public class ShareDataClientSocket {

	private static final String TAG = "ShareDataClientSocket";
	private static MyLogger logger = MyLogger
			.getLogger(TAG);
	/**
	 * Null when the constructor could not connect.
	 */
	Socket mClient;

	/**
	 * @param host
	 *            IP address
	 * @param port
	 *            port
	 */
	public ShareDataClientSocket(String host, int port) {

		try {
			mClient = new Socket(host, port);
			logger.v("Client is created! site:" + host + " port:" + port);
		} catch (UnknownHostException e) {
			Log.e(TAG,"SAF-A Exception:560004");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG,"SAF-A Exception:560001");
			e.printStackTrace();
		}
	}

	public String sendMsg(String msg) {
		logger.v("sendMsg...start, msg: " + msg);
		if (mClient == null) {
			return "";
		}
		logger.v("mClient.port: " + mClient.getPort() + ", mClient.ip: "
				+ mClient.getInetAddress().getHostAddress());
		// write content
		BufferedReader reader;
		PrintWriter out;
		try {
			reader = new BufferedReader(new InputStreamReader(
					mClient.getInputStream()));
			out = new PrintWriter(mClient.getOutputStream());
			// replace "\n" to "\\n" avoid of readLine
			msg = msg.replace("\n", "\\n");
			out.println(msg);// send msg
			out.flush();
			// Returns null if the other side closes the stream before sending a reply line.
			return reader.readLine();
		} catch (IOException e) {
			Log.e(TAG,"SAF-A Exception:560002");
			e.printStackTrace();
		}
		return "";
	}

	public void closeSocket() {
		if (mClient == null) {
			return;
		}
		try {
			mClient.close();
		} catch (IOException e) {
			Log.e(TAG,"SAF-A Exception:560003");
			e.printStackTrace();
		}
	}

}
