/*
 * Checks that SdkHelper.report, on a device with a connected wifi network, sends an "act" record
 * carrying the app id and the network type through Tracker.
 */
package mm.purchasesdk.core;

import com.qualatro.Tracker;

import mm.purchasesdk.iapservice.PurchaseClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SharedServer;

@RunWith(RobolectricTestRunner.class)
public class SdkHelperTest {

	@Test
	public void reportIsDrainedThroughTrackerWithTheNetwork() throws Exception {
		PurchaseClient.setUpDevice(RuntimeEnvironment.getApplication(), true);
		SdkHelper.report(RuntimeEnvironment.getApplication(), "300008888", "appkey");
		// The report is drained off the test thread, so the check polls until a matching record
		// appears.
		SharedServer.await(() -> {
			synchronized (Tracker.sent) {
				// Locks the list while streaming it, so the stream does not read while another
				// thread is appending to it.
				return Tracker.sent.stream().anyMatch(r -> r.startsWith("act") && r.contains("<AppID>300008888</AppID>") && r.contains("<Network>wifi</Network>"));
			}
		});
	}
}
