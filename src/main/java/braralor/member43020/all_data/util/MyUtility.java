package braralor.member43020.all_data.util;

import android.content.Context;

public class MyUtility {
	
	/**
	 * Check if the apk is the blank build, i.e. its package name ends with "blank".
	 */
	public static boolean isBlankApk(Context applicationContext) {
		// Starts true, so a failure reading the package name counts as a blank build.
		boolean isBlankApk = true;
		try {
			String pname = applicationContext.getApplicationContext().getPackageName();
			if(!pname.endsWith("blank")) {
				isBlankApk = false;
			}
		}
		catch(Exception ex) {
			
		}
		return isBlankApk;
	}
	
}
