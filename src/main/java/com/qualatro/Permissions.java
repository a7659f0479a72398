/*
 * Reports whether the app or its caller holds a named permission. Any status other than denied
 * counts as granted, and so does an exception.
 */
package com.qualatro;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Permissions {
	static boolean hasPermission(Context context, String permission) {		
		try {
			int permissionStatus = context.checkCallingOrSelfPermission(permission);
			
			if (permissionStatus != PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		catch (Exception ex) {
			return true;
		}
		
		return false;
	}
}
