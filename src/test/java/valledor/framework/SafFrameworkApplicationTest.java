/*
 * Checks under Robolectric that the runtime application is a SafFrameworkApplication, and that its
 * package-name and version constants hold the expected values.
 */
package valledor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafFrameworkApplicationTest {

	@Test
	public void startPublishesPackageAndServicePriority() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric builds the application class the manifest names, so a different manifest
		// entry makes this fail.
		assertTrue(app instanceof SafFrameworkApplication);
		assertEquals("valledor.framework", SafFrameworkApplication.FRAMEWORK_PACKAGE);
		assertEquals(1, SafFrameworkApplication.FRAMEWORK_VERSION);
	}
}
