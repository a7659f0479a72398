/*
 * Checks ServicePriorityChecker's priority check on the app's own apk. The checker is a thread
 * that posts its warnings to the test's handler; check() waits for it to finish and then idles the
 * main looper, so every warning is in the list before the assertions run. The app's own manifest
 * reads as 230 and produces no warning. A copy of the apk with the value patched to 231 produces
 * one warning, the same text the purchase service shows as a toast when it is created. A sourceDir
 * that does not exist produces one more warning.
 */
package mm.purchasesdk.priority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mm.purchasesdk.iapservice.PurchaseService;
import standin.SharedServer;

@RunWith(RobolectricTestRunner.class)
public class ServicePriorityCheckerTest {
	private final List<Object> warnings = new ArrayList<Object>();
	/**
	 * Records each warning as "what:obj"; warnings are delivered on the main looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			warnings.add(msg.what + ":" + msg.obj);
		}
	};

	private void check(Application app) throws Exception {
		ServicePriorityChecker checker = new ServicePriorityChecker(app, handler);
		checker.start();
		// The checker runs as its own thread; join lets every message it posted be queued before
		// the looper is idled.
		checker.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ownManifestHas230AndStaysQuiet() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("230", new ServicePriorityChecker().getManifestPriority(app));
		check(app);
		assertEquals(List.of(), warnings);
	}

	@Test
	public void anotherPriorityWarns() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the same apk, with the service's priority (int 230 in the binary manifest) made 231
		File apk = File.createTempFile("priority", ".apk");
		try (ZipFile in = new ZipFile(app.getApplicationInfo().sourceDir);
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			byte[] manifest = in.getInputStream(in.getEntry("AndroidManifest.xml")).readAllBytes();
			for (int i = 0; i + 4 < manifest.length; i++) {
				// a typed value: size 8, res0 0, type 0x10 (int), data 230
				if (manifest[i] == 8 && manifest[i + 2] == 0 && manifest[i + 3] == 0x10 && (manifest[i + 4] & 0xff) == 230) {
					manifest[i + 4] = (byte) 231;
				}
			}
			out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			out.write(manifest);
			out.closeEntry();
		}
		// Pointing sourceDir at the patched copy makes the checker read the changed manifest.
		app.getApplicationInfo().sourceDir = apk.getPath();
		check(app);
		assertEquals(1, warnings.size());
		// The warning comes as what 8, with its text in obj.
		assertTrue(warnings.get(0).toString().startsWith("8:"));

		// the purchase service runs the check when it is created and shows the warning
		Robolectric.buildService(PurchaseService.class).create();
		SharedServer.await(() -> ShadowToast.getLatestToast() != null);
		// The service's toast shows the same text the checker reported, so both come from the same
		// check.
		assertTrue(warnings.get(0).toString().endsWith(ShadowToast.getTextOfLatestToast()));

		// a manifest that cannot be read warns as well
		app.getApplicationInfo().sourceDir = apk.getPath() + ".missing";
		check(app);
		assertEquals(2, warnings.size());
	}
}
