/*
 * Abstract IntentService that turns FCM registration-callback and message intents into calls on
 * the subclass's onRegistered, onUnregistered, onError and onMessage. runIntentInService is the
 * entry point: it caches the sender id, acquires the shared static wake lock under LOCK and starts
 * the named service with the given intent. onHandleIntent then runs the callbacks on the service's
 * worker thread, and its finally block releases that same wake lock under LOCK. After an
 * unregistration the wrapper is closed and cleared, so the next runIntentInService builds a new
 * one.
 */
package com.navercorp.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.navercorp.npush.fcm.FcmConstants;
import com.navercorp.npush.fcm.FcmInstanceHelper;

public abstract class FcmBaseIntentService extends IntentService {

    public static final String DEFAULT_INTENT_SERVICE_CLASS_NAME = ".FcmIntentService";
    public static final String WAKELOCK_KEY = "FCM_BASE";

    public static final int WAKELOCK_TIMEOUT = 200;
    
    public static final Object LOCK = FcmBaseIntentService.class;

    public static WakeLockWrapper wakeLockWrapper = null;
    public static String mSenderId;
    public static boolean isUnregistered = false;
    
    public FcmBaseIntentService() {
    	
    	// The name includes mSenderId when runIntentInService has already cached it, and the
    	// default otherwise, e.g. "IntentService-DynamicSenderIds".
    	super(getName("DynamicSenderIds"));
    }
    
    public FcmBaseIntentService(String name) {
    	
        super(name); 
    }
    
	public static String getName(String defaultName) {
		
        String name = "IntentService-" + (mSenderId != null ? mSenderId : defaultName);
        FcmLogger.verbose("[FcmBaseIntentService] Intent service name: " + name);
        return name;
	}
	
	public static String getPayloadMessage(Intent intent) {
		
		// Extras are tried in the order message, payload, msg, content, and the first non-null one
		// wins; a null intent or none of them gives null.
		String payload = null;
		if(intent != null) {
			payload = intent.getStringExtra("message");
			if (payload == null) {
                payload = intent.getStringExtra("payload");
            }
			if (payload == null) {
                payload = intent.getStringExtra("msg");
            }
			if (payload == null) {
		        payload = intent.getStringExtra("content");
            }
		}
		return payload; 
	}
    
    public static void runIntentInService(Context context, Intent intent, String className) {
    	
        try {
	        // The sender id is looked up once and kept in the static field for later calls and for
	        // getName.
	        if(mSenderId == null) {
	            mSenderId = FcmInstanceHelper.getFcmSenderId(context);
	        }
	
	        synchronized(LOCK){
	        	// wakelocker creation
	            if(null == wakeLockWrapper)
	            	wakeLockWrapper = WakeLockWrapper.getWakeLock(context, PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
	           	
	            if(wakeLockWrapper != null){
	            	// The 200 ms timeout makes the wrapper post its own release after that delay,
	            	// in case onHandleIntent never runs to release the lock.
	            	wakeLockWrapper.acquire(WAKELOCK_TIMEOUT);
	            }
	        }
	                
	        // using given intent, start the intent service
	        intent.setClassName(context, className);
	        context.startService(intent);
         
        } catch(Exception e) {
	        FcmLogger.error("[FcmBaseIntentService] ", e);
				
			// Releasing here keeps the lock from being held until the timeout when the service
			// could not be started.
			if(wakeLockWrapper != null)
				wakeLockWrapper.release();
        } 
    }
	
	@Override
	public void onHandleIntent(Intent intent) {
	     
		try { 
			Context context = getApplicationContext(); // Context
			
			// common process for push
			String action = intent.getAction(); // Intent Action
			// A null action, or a missing bundle below, throws inside the try; the exception is
			// logged and the finally block still releases the wake lock.
			if(action.equals(FcmConstants.INTENT_FROM_FCM_REGISTRATION_CALLBACK)) {
				boolean bFail = intent.getBooleanExtra(FcmConstants.EXTRA_REGISTRATION_FAIL, false); // Success as default
				if(bFail == false) { // Success 
					String deviceToken = intent.getStringExtra(FcmConstants.EXTRA_REGISTRATION_ID); // Token ID
					
					boolean unregistered = intent.getBooleanExtra(FcmConstants.EXTRA_UNREGISTERED, false);
					if(unregistered == true) { // Unregistration
						onUnregistered(context, deviceToken);
						// This is set after the callback so that the finally block below knows to
						// tear down the wrapper.
						isUnregistered = true;
					}
					else { // Registration
						onRegistered(context, deviceToken);
						isUnregistered = false;
					}
				}
				else { // Failure
					String errorMessage = intent.getStringExtra(FcmConstants.EXTRA_EXCEPTION_MESSAGE); // Error Message
					int failType = intent.getIntExtra(FcmConstants.EXTRA_FAIL_TYPE, FcmConstants.FailType.DEFAULT.getValue());
					
					onError(context, errorMessage, failType);
				}
			}
			else if(action.equals(FcmConstants.INTENT_FROM_FCM_MESSAGE)) {
				Bundle fcmBundle = intent.getBundleExtra(FcmConstants.EXTRA_BUNDLE);
				String message = fcmBundle.getString(FcmConstants.EXTRA_CONTENT);
				onMessage(context, intent, message);
			}
        } catch(Exception e) {
	        FcmLogger.error("[FcmBaseIntentService] ", e);
	    } finally {
	    	synchronized(LOCK) {
	    		// This runs after every handled intent, whether it succeeded or not, and pairs
	    		// with the acquire in runIntentInService.
	    		if(wakeLockWrapper != null) {
	    			wakeLockWrapper.release();
	    			
	    			if(isUnregistered){
	    				FcmLogger.d("[FcmBaseIntentService] FCM Unregistered.. Terminates the WakeLock handaler");	    				
	    				// close stops the wrapper's handler thread and clears its singleton;
	    				// nulling this field as well makes the next runIntentInService create a
	    				// fresh wrapper.
	    				wakeLockWrapper.close();
	    				wakeLockWrapper = null;
	    			}
	    		}	else {
	    				FcmLogger.error("[FcmBaseIntentService] Wakelock reference is null");
	    			}
	    	}
        }
	}
	
	public abstract void onError(Context context, String errorMessage, int failType);
	
    public abstract void onMessage(Context context, Intent intent, String message);

    public abstract void onRegistered(Context context, String registrationId);

    public abstract void onUnregistered(Context context, String registrationId);

    /**
     * These are default no-op hooks for subclasses to override; onHandleIntent does not dispatch
     * to them.
     */
    public void onDeletedMessages(Context context, int total)
    {
    
    }
    
    public void onEvent(Context context, Intent intent) {
    
    }
}
