package standin;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One stand-in server for the whole test run: the app reads its host settings once, so every test
 * class talks to the same server.
 */
public final class SharedServer {
	private static StandInServer server;

	/**
	 * Synchronized so two callers cannot start two servers; every later call returns the first
	 * one.
	 */
	public static synchronized StandInServer get() throws Exception {
		if (server == null) {
			server = StandInServer.start();
		}
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline runs on real time, and the sleep gives background threads time to work
		// between looper drains.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
