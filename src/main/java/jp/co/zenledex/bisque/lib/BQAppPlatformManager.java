/*
 * Static queries about the device, the process's memory, the locale and the app's own package.
 * setContext stores the Activity and its ActivityManager in shared static fields, and the methods
 * that depend on them check for null and return -1, false, null or MOCKLOCATIONSETTING_UNKNOWN
 * when it has not been called yet. Every value is read fresh on each call from Runtime, Debug,
 * Build, Locale, StatFs, settings or system services; nothing is cached apart from those two
 * fields.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings.Secure;
import android.provider.Settings.SettingNotFoundException;

import java.util.Currency;
import java.util.Locale;

public class BQAppPlatformManager {
	public static final long MOCKLOCATIONSETTING_UNKNOWN = -1;
	public static final long MOCKLOCATIONSETTING_OFF = 0;
	public static final long MOCKLOCATIONSETTING_ON = 1;

	/**
	 * Call this first: the battery, mock-location, version and memory-info queries read the two
	 * fields set here.
	 */
	public static void setContext(Activity context) {
		m_context = context;
		m_activityManager = (ActivityManager)m_context.getSystemService(Activity.ACTIVITY_SERVICE);
	}
	
	/**
	 * Returns -1 when no context is set and -2 when reading the battery broadcast fails. Otherwise
	 * it returns level divided by scale, so level 45 with scale 100 gives 0.45.
	 */
	public static float getBatteryLevel( ) {
		if ( m_context == null ) {
			return -1;
		}

		float batteryLevel = -2;
		try {
			IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Passing a null receiver registers nothing and just returns the last sticky battery
			// broadcast. If that is null, the exception is caught and -2 is kept.
			Intent batteryStatus = m_context.getApplicationContext().registerReceiver(null, iFilter);
			int level		= batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale		= batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			batteryLevel	= ( (float)level / (float) scale );
		} catch (Exception e) {
		}
		return batteryLevel;
	}
	
	public static String getCountryCode() {
		return ( Locale.getDefault().getCountry() );
	}
	
	/**
	 * Returns null when Currency.getInstance rejects the default locale's country or finds no
	 * currency for it.
	 */
	public static String getCurrencyCode() {
		Locale loc = Locale.getDefault();
		Currency c = null;
		try {
			c = Currency.getInstance(loc);
		}
		catch (IllegalArgumentException e) {
		}
		return (c == null) ? null : c.getCurrencyCode();
	}
	
	/**
	 * Used heap is the heap currently reserved minus the part of it still free.
	 */
	public static long getDalvikHeapAllocatedSize() {
		return ( Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() );
	}
	
	public static long getDalvikHeapFreeSize() {
		return ( Runtime.getRuntime().freeMemory() );
	}
	
	public static long getDalvikHeapMaxSize() {
		return ( Runtime.getRuntime().maxMemory() );
	}
	
	public static long getDalvikHeapTotalSize() {
		return ( Runtime.getRuntime().totalMemory() );
	}

	/**
	 * The dalvikPss value is in kilobytes and is multiplied by 1024 to give bytes, so 2048 becomes
	 * 2097152. Returns -1 when no ActivityManager is set or no info comes back.
	 */
	public static long getDalvikPss() {
		if( m_activityManager == null ) {
			return (-1);
		}
		int pid = android.os.Process.myPid();
		int[] pids = { pid  };
		final Debug.MemoryInfo[] memInfos = m_activityManager.getProcessMemoryInfo( pids );
		if( memInfos.length == 0 )	return (-1);
		return ( (long)memInfos[ 0 ].dalvikPss * 1024L );
	}

	public static long getDiskFreeSpaceExternal() {
		// not supported
		return ( 0 );
	}
	
	/**
	 * The cast to long comes before the multiply to avoid int overflow: 1,000,000 blocks of 4096
	 * bytes is 4,096,000,000, which is past the int range.
	 */
	public static long getDiskFreeSpaceInternal() {
		final StatFs fs = new StatFs( Environment.getDataDirectory().getPath() );
		return ( (long)fs.getAvailableBlocks() * fs.getBlockSize() );
	}
	
	/**
	 * Yields one of the three constants above, with UNKNOWN when there is no context or the
	 * setting is absent.
	 */
	public static long getMockLocation() {
		long state = MOCKLOCATIONSETTING_UNKNOWN;
		if ( m_context == null ) {
			return ( state );
		}
		try {
			boolean mockLocationAllowed = (Secure.getInt( m_context.getContentResolver(), Secure.ALLOW_MOCK_LOCATION) == 1);
			state = ( mockLocationAllowed ) ? MOCKLOCATIONSETTING_ON : MOCKLOCATIONSETTING_OFF;
		} catch (SettingNotFoundException ex) {
			state = MOCKLOCATIONSETTING_UNKNOWN;
		}
        return ( state );
	}
	
	public static String getModelName() {
		return ( Build.MODEL );
	}
	
	public static long getNativeHeapAllocatedSize() {
		return ( Debug.getNativeHeapAllocatedSize() );
	}
	
	public static long getNativeHeapFreeSize() {
		return ( Debug.getNativeHeapFreeSize() );
	}
	
	public static long getNativeHeapSize() {
		return ( Debug.getNativeHeapSize() );
	}

	/**
	 * Same lookup as getDalvikPss, reading the nativePss field instead.
	 */
	public static long getNativePss() {
		if ( m_activityManager == null ) {
			return (-1);
		}
		int pid = android.os.Process.myPid();
		int[] pids = { pid };
		final Debug.MemoryInfo[] memInfos =	m_activityManager.getProcessMemoryInfo( pids );
		if( memInfos.length == 0 ) {
			return (-1);
		}
		return ( (long)memInfos[ 0 ].nativePss * 1024L );
	}

	public static String getOsVersion() {
		return ( Build.VERSION.RELEASE );
	}
	
	public static int getOsVersionCode() {
		return ( Build.VERSION.SDK_INT );
	}
	
	/**
	 * Same lookup, reading otherPss.
	 */
	public static long getOtherPss() {
		if ( m_activityManager == null )	return (-1);
		int pid = android.os.Process.myPid();
		int[] pids = { pid };
		final Debug.MemoryInfo[] memInfos =	m_activityManager.getProcessMemoryInfo( pids );
		if( memInfos.length == 0 )	return (-1);
		return ( (long)memInfos[ 0 ].otherPss * 1024L );
	}

	/**
	 * Returns the threshold field of the system memory info, or -1 before setContext.
	 */
	public static long getThreshold() {
		if (	m_activityManager == null )	return (-1);
		final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		m_activityManager.getMemoryInfo( memInfo );
		return ( memInfo.threshold );
	}

	/**
	 * Uses the total PSS summed across all categories, converted from kilobytes to bytes.
	 */
	public static long getTotalPss() {
		if (	m_activityManager == null )	return (-1);
		int pid = android.os.Process.myPid();
		int[] pids = { pid };
		final Debug.MemoryInfo[] memInfos = m_activityManager.getProcessMemoryInfo( pids );
		if ( memInfos.length == 0 )	return (-1);
		return ( (long)memInfos[ 0 ].getTotalPss() * 1024L );
	}	

	public static String getTrustStorePath() {
		return ( "" );
	}
	
	/**
	 * Returns the integer versionCode as a decimal string. It returns null when there is no
	 * context or the package is not found.
	 */
	public static String getVersionCode() {
		if (m_context == null) {
			return null;
		}
		PackageInfo packageInfo = null;
		try {
			packageInfo = m_context.getPackageManager()
					.getPackageInfo(m_context.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (NameNotFoundException e) {
		}
		return (packageInfo == null) ? null : Integer.toString(packageInfo.versionCode);
	}
	
	public static String getVersionName() {
		if (m_context == null) {
			return null;
		}
		PackageInfo packageInfo = null;
		try {
			packageInfo	= m_context.getPackageManager()
					.getPackageInfo(m_context.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (NameNotFoundException e) {
		}
		return (packageInfo == null) ? null : packageInfo.versionName;
	}	

	/**
	 * Only exact, case-sensitive matches on these two model strings count.
	 */
	public static boolean isEmulator() {
		return ( Build.MODEL.equals( "sdk" ) || Build.MODEL.equals( "sdk_phone_armv7" ) );
	}

	/**
	 * Any nonzero EXTRA_PLUGGED value counts as connected, whatever the power source. It returns
	 * false when there is no context or the read fails.
	 */
	public static boolean isExternalPowerSupplyConnected() {
		if ( m_context == null ) {
			return ( false );
		}
		boolean bExternalPowerSupplyConnected = false;
		try {
			IntentFilter iFilter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
			Intent batteryStatus = m_context.getApplicationContext()
				.registerReceiver( null, iFilter );
			int plugged = batteryStatus.getIntExtra( BatteryManager.EXTRA_PLUGGED, 0 );
			bExternalPowerSupplyConnected =  ( plugged != 0 );
		} catch (Exception e) {
		}
		return ( bExternalPowerSupplyConnected );
	}

	/**
	 * Reports the system's lowMemory flag, and false before setContext.
	 */
	public static boolean isLowMemory() {
		if ( m_activityManager == null ) {
			return ( false );
		}  
		final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		m_activityManager.getMemoryInfo( memInfo );
		return ( memInfo.lowMemory );
	}

	/**
	 * Written only by setContext and shared by every static query in this class.
	 */
	public static Activity				    m_context;
	public static ActivityManager 			m_activityManager;

	/**
	 * A null ANDROID_ID is returned as an empty string so that callers always get a non-null
	 * value.
	 */
	public static String getAndroidID() {
		String androidId = Secure.getString( m_context.getContentResolver(), Secure.ANDROID_ID );
		return ( androidId == null ) ? "" : androidId;
	}
}
