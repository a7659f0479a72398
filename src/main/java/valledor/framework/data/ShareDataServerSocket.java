/*
 * Listens on a free port of the loopback address and passes incoming text lines to an Android
 * Handler. beginListen loops forever, accepting each connection and serving it on its own thread.
 * Every line read is answered with "ok", and each non-empty line other than "end" has its escaped
 * newlines restored and is posted to the handler along with the server's port. getPort exposes the
 * chosen port so clients can connect, and returns -1 if binding failed.
 */
package valledor.framework.data;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import valledor.framework.util.MyLogger;

public class ShareDataServerSocket {

	private static final String TAG = "ShareDataServerSocket";
	private static MyLogger logger = MyLogger
			.getLogger(TAG);
	ServerSocket mServer;

	private Handler mHandler = null;

	public ShareDataServerSocket(Handler handler) {
		super();
		try {
			// 只在本机回环地址上监听
			mServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			mHandler = handler;
		} catch (IOException e) {
			Log.e(TAG,"SAF-A Exception:580001");
			e.printStackTrace();
		}

	}

	public int getPort() {
		if (mServer != null) {
			return mServer.getLocalPort();
		}
		return -1;
	}

	public void beginListen() {
		logger.v("beginListen...start");
		if (mServer == null) {
			return;
		}
		logger.v("port: " + mServer.getLocalPort());
		// Blocks the calling thread forever, and a failed accept is logged before the loop waits
		// for the next connection.
		while (true) {
			try {
				logger.v("start waiting...");
				final Socket socket = mServer.accept();
				logger.v("got request, socket: " + socket);
				new Thread(new Runnable() {

					@Override
					public void run() {
						logger.v("socket thread start...");
						try {
							// read content
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(socket
											.getInputStream(), "UTF-8"));

							// write content
							PrintWriter out = new PrintWriter(socket
									.getOutputStream());

							String line = "";
							while (!socket.isClosed()) {
								line = reader.readLine();
								logger.v("got message: " + line);
								// The reply is sent before the line is checked, so "end" and other
								// lines are answered with "ok" as well.
								out.println("ok");
								out.flush();
								if(line == null || line.equals("end")) {
									break;
								}
								if(!TextUtils.isEmpty(line) && mHandler != null) {
									// Turns the backslash followed by n that the client sent back
									// into a real newline.
									line = line.replace("\\n", "\n");
									Message msg = new Message();
									// share-data message code
									msg.what = SharedDataManager.MSG_GET_MESSAGE_V2;
									msg.obj = line;
									// get port from the socket server
									msg.arg1 = mServer.getLocalPort();
									mHandler.sendMessage(msg);
								}
							}
						} catch (IOException e) {
							Log.e(TAG,"SAF-A Exception:580002");
							e.printStackTrace();
						} finally {
							try {
								// Closing here ends the connection after "end", after the end of
								// the stream, or after an I/O error.
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			} catch (Exception e) {
				Log.e(TAG,"SAF-A Exception:580003");
				e.printStackTrace();
			}
		}
	}

}
