/*
 * Records the framework's package name and version code in static fields when the application
 * process starts, then starts the crash-log report service.
 */
package valledor.framework;

import android.app.Application;
import android.content.Intent;

import valledor.framework.logreport.monitor.handler.LogreportHandler;

import valledor.framework.sdk.util.PackageUtil;
import valledor.framework.util.MyLogger;

public class SafFrameworkApplication extends Application {
	private MyLogger logger = MyLogger.getLogger(this.getClass().getSimpleName());
	/**
	 * Static and assigned only in onCreate, so other code reading it before then sees null.
	 */
	public static String FRAMEWORK_PACKAGE;
	/**
	 * Holds 0 until onCreate assigns it.
	 */
	public static int FRAMEWORK_VERSION;
	
    @Override
    public void onCreate() {
        logger.v("onCreate...start");
        super.onCreate();
        
		FRAMEWORK_PACKAGE = "valledor.framework";
		FRAMEWORK_VERSION = PackageUtil.getMyFrameworkVersionCode(getApplicationContext());
		logger.v("FRAMEWORK_PACKAGE:("+FRAMEWORK_PACKAGE+") and FRAMEWORK_VERSION:("+FRAMEWORK_VERSION);
		// The crash-log report service registers its own receiver.
		startService(new Intent(this, LogreportHandler.class));
    }

}
