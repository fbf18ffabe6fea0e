/*
 * Reports whether an application package is installed by asking the PackageManager of the activity
 * held by HandlerJava for that package's ApplicationInfo.
 */
package jp.co.zenledex.bisque.lib;

import android.content.ContextWrapper;
import android.content.pm.PackageManager;

public class BQDiag {

	public static final int BQDIAG_RESULT_EXISTSAPP_TRUE = 1;
	public static final int BQDIAG_RESULT_EXISTSAPP_FALSE = 0;
	public static final int BQDIAG_RESULT_EXISTSAPP_UNKNOWN = -1;
	
	/**
	 * Returns 1 when the lookup succeeds, 0 when it throws NameNotFoundException, and -1 when
	 * there is no activity to query.
	 */
	public static int existsPackage(String _pkgName) {
		final ContextWrapper ctx = HandlerJava.m_instance.getActivity();

		if (ctx == null) {
			return BQDIAG_RESULT_EXISTSAPP_UNKNOWN;
		}

		PackageManager pkgMgr = ctx.getPackageManager();
		try { 
			pkgMgr.getApplicationInfo(_pkgName, 0); 
		} catch (PackageManager.NameNotFoundException e) {
			return BQDIAG_RESULT_EXISTSAPP_FALSE; 
		} 	
		return BQDIAG_RESULT_EXISTSAPP_TRUE;
	}
}
