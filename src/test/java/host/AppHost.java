package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SharedServer;
import standin.StandInServer;
import valledor.framework.SafFrameworkApplication;
import valledor.framework.logreport.monitor.MonitorUtils;
import valledor.framework.logreport.monitor.handler.LogreportHandler;

/**
 * The README's start command: Robolectric creates the app from its manifest, the stand-in server
 * plays the remote hosts, and this class does only the host's part (create the services the app
 * starts, deliver their start intents, run the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		StandInServer server = SharedServer.get();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("started " + app.getClass().getName() + ": FRAMEWORK_PACKAGE=" + SafFrameworkApplication.FRAMEWORK_PACKAGE
				+ " FRAMEWORK_VERSION=" + SafFrameworkApplication.FRAMEWORK_VERSION);

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LogreportHandler logreport = Robolectric.buildService(LogreportHandler.class, shadowOf(app).getNextStartedService()).create().get();
		MonitorUtils.sendMontitorErrorInfo(app, "E1000");
		shadowOf(Looper.getMainLooper()).idle();
		logreport.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		SharedServer.await(() -> !server.logBodies().isEmpty());
		System.out.println("log server got: " + server.logBodies().get(0));
	}
}
