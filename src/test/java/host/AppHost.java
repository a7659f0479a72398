package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import mm.purchasesdk.core.ui.PurchaseDialog2;
import mm.purchasesdk.iapservice.BillingActivity;
import mm.purchasesdk.iapservice.PurchaseClient;
import mm.purchasesdk.iapservice.PurchaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

		// The device: a connected network, a SIM, the app's signing certificate and its permissions.
		PurchaseClient.setUpDevice(app, true);
		// Robolectric only records started services, so the host builds LogreportHandler itself,
		// from the first service intent the app queued.
		LogreportHandler logreport = Robolectric.buildService(LogreportHandler.class, shadowOf(app).getNextStartedService()).create().get();
		MonitorUtils.sendMontitorErrorInfo(app, "E1000");
		// Runs what the error report posted to the main looper. That queues the next start intent,
		// which is delivered below.
		shadowOf(Looper.getMainLooper()).idle();
		// The host delivers that second start intent by hand; nothing else calls onStartCommand.
		logreport.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		// Waits until the log server holds at least one body, which get(0) below needs.
		SharedServer.await(() -> !server.logBodies().isEmpty());
		System.out.println("log server got: " + server.logBodies().get(0));

		// The billing server knows the game's app key.
		server.registerApp("300008888", "0123456789ABCDEF");

		// The purchase service, bound by the README example; its order Activity is started by the host.
		Intent bind = new Intent("com.aspire.purchaseservice.BIND").setPackage(app.getPackageName());
		PurchaseService service = Robolectric.buildService(PurchaseService.class, bind).create().get();
		// Without this registration, the example's bindService would not reach this service
		// instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PurchaseService.class), service.onBind(bind));
		new PurchaseExample().start(app);
		// The service asks for BillingActivity through an Activity start; the host builds the
		// Activity from that intent once it is queued.
		SharedServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Robolectric.buildActivity(BillingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// The run ends at the open pay dialog; nothing fills or confirms it.
		SharedServer.await(() -> ShadowDialog.getLatestDialog() instanceof PurchaseDialog2);
		System.out.println("order: the pay dialog is open and waits for the user");
	}
}
