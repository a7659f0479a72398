/*
 * Handles a shared-data request broadcast. It reads the asker's port, data name and pid, has
 * SharedDataManager check the peer, and only on PEER_VALIDE sends the named data to that port.
 */
package valledor.framework.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import valledor.framework.util.MyLogger;

/**
 * Answers the valledor.GET_SHARED_DATA_V2 broadcast: once the asking peer is valid, sends it the
 * named data over its local port.
 */
public class SharedDataReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing port or pid extra reads as -1 and is passed unchanged to the validation check.
		final int port = intent.getIntExtra(SharedDataManager.KEY_DATA_PORT, -1);
		final String name = intent.getStringExtra(SharedDataManager.KEY_DATA_NAME);
		int pid = intent.getIntExtra(SharedDataManager.KEY_PID, -1);
		logger.v("onReceive, port: " + port + ", name: " + name + ", pid: " + pid);
		// Declared final so the validation callback can use the same manager to look up and send
		// the data.
		final SharedDataManager manager = new SharedDataManager(context);
		manager.checkPeerValidation(pid, port, context, new SharedDataManager.IOnGotPeerValidationListener() {
			@Override
			public void peerValidation(int result) {
				if (result == SharedDataManager.PEER_VALIDE) {
					manager.sendSharedData(port, manager.getDataByName(name));
				}
			}
		});
	}

	private static MyLogger logger = MyLogger.getLogger(SharedDataReceiver.class.getSimpleName());
}
