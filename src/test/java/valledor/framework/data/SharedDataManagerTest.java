/*
 * Exercises SharedDataManager in two ways: named values stored and read locally, and a value a
 * peer publishes over a local socket. The socket value is delivered only after the server
 * authorises the app's package and certificate digest. setUp gives the process its real pid and a
 * fixed signing certificate. Callbacks are recorded as text in got, so each test compares a single
 * list.
 */
package valledor.framework.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.net.ConnectException;
import java.net.Socket;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import standin.SharedServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SharedDataManagerTest {
	/**
	 * Signing certificate bytes installed in setUp; their MD5 hex is what the second test
	 * authorises.
	 */
	private static final byte[] CERT = "valledor-test-certificate".getBytes();

	private Application app;
	private SharedDataManager manager;
	private final List<String> got = new ArrayList<String>();
	private final SharedDataManager.IOnGotShareDataListener listener = new SharedDataManager.IOnGotShareDataListener() {
		@Override
		public int onGotSharedData(String result, byte[] data) {
			got.add(result + ":" + new String(data));
			return 0;
		}

		@Override
		public int onGotSharedDataTimeOut() {
			got.add("timeout");
			return 0;
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		manager = new SharedDataManager(app);
		// The host's part: the real pid (its sockets are in /proc) and the app's signing certificate.
		ShadowProcess.setPid((int) ProcessHandle.current().pid());
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] {new Signature(CERT)};
	}

	@Test
	public void setAndGetByNameRoundTrip() {
		assertNull(manager.getDataByName("missing"));
		assertTrue(manager.setDataByName("colour", "blue"));
		assertEquals("blue", manager.getDataByName("colour"));
		// The value is stored locally, so the callback has already fired with result "suc" by the
		// time this call returns, with no looper idle needed.
		manager.getSharedData("colour", listener);
		assertEquals(List.of("suc:blue"), got);
	}

	@Test
	public void peerDataArrivesOnlyAfterAuthValidation() throws Exception {
		StandInServer server = SharedServer.get();

		// Not on the auth list: the peer is refused and the request times out.
		manager.getSharedData("token", listener);
		manager.setDataByName("token", "secret");
		shadowOf(Looper.getMainLooper()).idle();
		// The socket takes local connections only, and drops a message whose header is no pid.
		int port = shadowOf(app).getBroadcastIntents().get(0).getIntExtra(SharedDataManager.KEY_DATA_PORT, -1);
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.2", port).close());
		ShareDataClientSocket client = new ShareDataClientSocket("127.0.0.1", port);
		assertEquals("ok", client.sendMsg("not-a-pid-header:secret"));
		client.closeSocket();
		// The sleep and idle give any delivery time to run, so an empty got shows the message was
		// not passed on.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(got.isEmpty());
		// Advancing the looper clock ten seconds fires the request's timeout, the only callback in
		// the unauthorised case.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(List.of("timeout"), got);

		server.authorize(app.getPackageName(), md5Hex(CERT));
		got.clear();
		// Removes the value stored above, so the request cannot be answered locally and must come
		// from the peer.
		app.deleteFile("token");
		manager.getSharedData("token", listener);
		manager.setDataByName("token", "secret");
		SharedServer.await(() -> !got.isEmpty());
		// Idling ten more seconds after success checks that no timeout follows a delivered value.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(List.of("suc:secret"), got);
	}

	/**
	 * Upper-case hex, two digits per byte; for example, byte 0x0A gives "0A".
	 */
	private static String md5Hex(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
