/*
 * Drives the crash-report path end to end. MonitorUtils sends a broadcast, and the receiver starts
 * LogreportHandler. The handler posts a report to the shared server, and on success the MonitorDb
 * row is committed. setUp builds the service from the start intent the application queued, and
 * deliver pumps both hops. Tests then poll the server's received bodies and the count of
 * uncommitted rows. The server's failing switch, missing storage and a missing phone permission
 * show which failures leave a report pending for the next send-report broadcast.
 */
package valledor.framework.logreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.SharedServer;
import standin.StandInServer;
import valledor.framework.logreport.monitor.MonitorUtils;
import valledor.framework.logreport.monitor.db.MonitorDb;
import valledor.framework.logreport.monitor.handler.ListenerLogreport;
import valledor.framework.logreport.monitor.handler.LogreportHandler;

@RunWith(RobolectricTestRunner.class)
public class LogreportTest {
	private StandInServer server;
	private Application app;
	private ServiceController<LogreportHandler> service;

	@Before
	public void startServiceAsTheAppDoes() throws Exception {
		server = SharedServer.get();
		// The server lives for the whole run, so the failing switch is reset here in case an
		// earlier test left it on.
		server.setLogFailing(false);
		app = RuntimeEnvironment.getApplication();
		// Granted so that a report can be built; the third test withdraws it through the telephony
		// shadow.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// SafFrameworkApplication.onCreate asked for the report service; the host creates it.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LogreportHandler.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(LogreportHandler.class, started).create();
	}

	/** Delivers the broadcast to the service's receiver, then the receiver's start to the service. */
	private void deliver() {
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records started services instead of running them, so the receiver's start
		// intent is handed to the created service here.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
	}

	private int pending() {
		return MonitorDb.getMonitorDbInstance(app).listUncommitted().size();
	}

	@Test
	public void crashReportReachesServerAndIsCommitted() throws Exception {
		// Counting bodies first lets the test find its own report, since earlier tests post to the
		// same server.
		int before = server.logBodies().size();
		MonitorUtils.sendMontitorErrorInfo(app, "E2001");
		deliver();
		SharedServer.await(() -> server.logBodies().size() > before && pending() == 0);

		String body = server.logBodies().get(before);
		assertTrue(body, body.startsWith("DeviceLog="));
		Matcher crashLog = Pattern.compile("CrashLog:([^,}]*)").matcher(body);
		assertTrue(body, crashLog.find());
		// The CrashLog value carries '*' where base64 has '/', so the text is mapped back before
		// decoding.
		String log = new String(Base64.decode(crashLog.group(1).replace('*', '/'), Base64.DEFAULT), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("logcat-stand-in"));
	}

	@Test
	public void failedReportStaysPendingUntilSendReport() throws Exception {
		server.setLogFailing(true);
		int before = server.logBodies().size();
		MonitorUtils.sendMontitorErrorInfo(app, "E2002");
		deliver();
		// The failed post is still made, so the body count rises while one row stays uncommitted.
		SharedServer.await(() -> server.logBodies().size() > before && pending() == 1);
		// Waiting a little longer shows the row is not committed by a late retry.
		Thread.sleep(300);
		assertEquals(1, pending());

		server.setLogFailing(false);
		app.sendBroadcast(new Intent(ListenerLogreport.ACTION_SENDREPORT));
		deliver();
		SharedServer.await(() -> pending() == 0);
	}

	@Test
	public void reportGoesOutWithoutItsCopyAndAfterAFailedBuild() throws Exception {
		// No storage for the local copy of the report: the report still reaches the server.
		ShadowEnvironment.setExternalStorageDirectory(new File(app.getCacheDir(), "gone").toPath());
		int before = server.logBodies().size();
		MonitorUtils.sendMontitorErrorInfo(app, "E2003");
		deliver();
		SharedServer.await(() -> server.logBodies().size() > before && pending() == 0);

		// Without the phone permission the report cannot be built; the next send report takes it.
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setReadPhoneStatePermission(false);
		MonitorUtils.sendMontitorErrorInfo(app, "E2004");
		deliver();
		SharedServer.await(() -> pending() == 1);
		Thread.sleep(300);
		phone.setReadPhoneStatePermission(true);
		app.sendBroadcast(new Intent(ListenerLogreport.ACTION_SENDREPORT));
		deliver();
		SharedServer.await(() -> pending() == 0);
	}

	@Test
	public void shortErrorExtraIsIgnored() throws Exception {
		int before = server.logBodies().size();
		// This ERROR value is dropped: no row is stored and nothing is posted.
		app.sendBroadcast(new Intent(ListenerLogreport.ACTION_CRASH_ERROR).putExtra("ERROR", "E1-2-3"));
		deliver();
		Thread.sleep(300);
		assertEquals(0, pending());
		assertEquals(before, server.logBodies().size());
	}
}
