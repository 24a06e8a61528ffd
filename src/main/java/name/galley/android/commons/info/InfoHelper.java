package name.galley.android.commons.info;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

public class InfoHelper {

	private static final String LOG_TAG = "InfoHelper";

	/**
	 * Returns the versionName of the app's package, or null when its package info cannot be read.
	 */
	public static String getVersionName(Context ctx) {
		String versionName = null;
		try {
			versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			Log.e(LOG_TAG, "getVersionName - Package not found: " + e);
		}
		return versionName;
	}
}
