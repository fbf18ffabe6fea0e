package com.navercorp.npush;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmSettings {
	
	/**
	 * Name of the SharedPreferences file that stores the service class name.
	 */
	public static final String PREF_CLASSNAME = "com.nhn.android.fcm";
	public static final String KEY_CLASSNAME = "className";
	
	public static String intentServiceClassName;
	
	/**
	 * Return IntentService's class name for your application
	 *  
	 * @param context : Android context
	 */
	public static String getIntentServiceClassName(Context context){

    	// Gets class name from SharedPreference 
    	if(intentServiceClassName == null) { 
    		SharedPreferences preferences = context.getSharedPreferences(PREF_CLASSNAME, Context.MODE_PRIVATE);
    		intentServiceClassName = preferences.getString(KEY_CLASSNAME, null);
    		
    		// If class name is not set, makes default class name.
    		if(intentServiceClassName == null) { 
    			// The default is the package name plus ".FcmIntentService", for example
    			// "com.example.app.FcmIntentService". This default is only cached; it is not
    			// written to preferences.
    			intentServiceClassName = context.getPackageName() + FcmBaseIntentService.DEFAULT_INTENT_SERVICE_CLASS_NAME;
    		}    		
    	}
    	FcmLogger.d("[FcmSettings] Get IntentService ClassName : " + intentServiceClassName); 
    	
        return intentServiceClassName; 
	}
	
	/**
	 * Set IntentService's class name for your application
	 * 
	 * @param context : Android context
	 * @param className : class name of your application's IntentService
	 */
	public static void setIntentServiceClassName(Context context, String className) {
		// Set class name to SharedPreference 
		context.getSharedPreferences(PREF_CLASSNAME, Context.MODE_PRIVATE).edit().putString(KEY_CLASSNAME, className).commit();
		intentServiceClassName = className;
		FcmLogger.d("[FcmSettings] Set IntentService ClassName : " + className);
	}
}
