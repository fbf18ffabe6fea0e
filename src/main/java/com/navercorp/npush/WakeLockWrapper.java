/*
 * Wraps one PowerManager wake lock, shared through the static getWakeLock singleton, with a
 * background handler thread that releases it after a timeout. Without the WAKE_LOCK permission the
 * constructor leaves every field null, and every acquire and release then returns without doing
 * anything.
 */
package com.navercorp.npush;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

public class WakeLockWrapper {
	public static WakeLockWrapper wakeLockWrapper;
	public PowerManager pm = null;
	public PowerManager.WakeLock wakeLock = null;
	public Handler wakeLockHandler;
	public HandlerThread wakeLockHandlerThread;
	
    public static synchronized WakeLockWrapper getWakeLock(Context context, int flag, String tag) {
    	if(null == wakeLockWrapper)
    		wakeLockWrapper = new WakeLockWrapper(context, flag, tag);
    	
    	return wakeLockWrapper;
    }
    
    public WakeLockWrapper(Context context, int flag, String tag){

    	if(hasWakeLockPermission(context)){
    		pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(flag, tag);
            wakeLockHandlerThread = new HandlerThread("FCM_WakeLock");
            wakeLockHandlerThread.start();
            wakeLockHandler = new Handler(wakeLockHandlerThread.getLooper());
    	}
    }
    
    public static synchronized boolean hasWakeLockPermission(Context context) {
    	return context.getPackageManager().checkPermission(Manifest.permission.WAKE_LOCK, context.getPackageName()) == PackageManager.PERMISSION_GRANTED ? true : false;
    }

    private synchronized boolean isAvailable() {
	    // Acquiring is skipped while the screen is on, so only a device with the screen off gets
	    // the lock.
	    return pm != null && !pm.isScreenOn() ? true : false;
    }

    private synchronized boolean isWakeLockAvailable() {
	    // This prevents a second acquire while the lock is already held.
	    return wakeLock != null && !wakeLock.isHeld() ? true : false;
    }
    
    public synchronized void acquire() {
    	if(!isAvailable()) return;
    	
        if(isWakeLockAvailable() == true) {
        	wakeLock.acquire();
        	FcmLogger.warn("[FcmBaseIntentService] WakeLock : Acquiring wakelock");
        } 
    }

    public synchronized void acquire(long timeout) {
    	if(!isAvailable()) return;
    	
        if(isWakeLockAvailable() == true){ 
        	wakeLock.acquire();
        	FcmLogger.warn("[FcmBaseIntentService] WakeLock : Acquiring wakelock");
            // mReleaser runs release on the handler thread after timeout milliseconds; an earlier
            // explicit release removes this pending callback.
            wakeLockHandler.postDelayed(mReleaser, timeout);        
        }
    }

    public Runnable mReleaser = new Runnable() {
    	public void run() {
    		release();
    	}
    };

    public void close() {
    	if(wakeLockHandlerThread != null) {
    		wakeLockHandlerThread.quit();
    		// Clearing the singleton makes the next getWakeLock build a new wrapper with its own
    		// handler thread.
    		wakeLockWrapper = null;
    	}
    }
    
    public synchronized void release() {
    	// Both stay null when the permission was missing at construction.
    	if(wakeLockHandler == null || wakeLock == null){
    		return;
    	}

    	try {
        	wakeLockHandler.removeCallbacks(mReleaser);
            // The isHeld check is needed because the timed releaser and the explicit release can
            // both run for the same acquire.
            if(wakeLock.isHeld() == true) {
            	wakeLock.release();
            	FcmLogger.warn("[FcmBaseIntentService] WakeLock : Releasing wakelock");
            }
    	} catch( Exception e ){
    		FcmLogger.e(e);
    	}
    }
}
