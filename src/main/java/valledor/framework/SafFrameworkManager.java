package valledor.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The framework service; apps find the framework by its action
 * (Constants.SAF_FRAMEWORK_SERVICE_ACTION) and its intent-filter priority gives the version.
 */
public class SafFrameworkManager extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// No binding; the service is only there to be found by its action and priority.
		return null;
	}
}
