package com.linecorp.lgapi;

import android.annotation.SuppressLint;

import com.linecorp.game.commons.android.Log;

import java.util.LinkedHashMap;

/**
 * @file LGAPICommandContainer.java
 */
@SuppressLint("UseValueOf")
public class LGAPICommandContainer {
	/**
	 * Logging tag shared by every message from this class.
	 */
	public static final String TAG = "LGAPICommandContainer";
	
	public static final LGAPICommandContainer sInstance = new LGAPICommandContainer();
	/**
	 * The map is static, so every caller shares one set of pending commands. A LinkedHashMap keeps
	 * entries in insertion order.
	 */
	public static LinkedHashMap<Integer, String> commandContainer = new LinkedHashMap<Integer, String>();

    /**
     * get reference of LGAPICommandContainer object
     * @return returns LGAPICommandContainer object
     */
	public static LGAPICommandContainer getInstance(){
		return sInstance;
	}
	
    /**
     * Method define to get callback method name.<br>
     * @param command specifies the command id.
     * @return returns callback method name which is associated to command id 
     */	
	public String getCallbackKey(final int command) {
		Log.d(TAG, "getCallbackKey. command:" + command);
		return commandContainer.get( new Integer(command) );
	}

    /**
     * checks whether given command is already processing or not.<br>
     * @param command specifies the command id.
     * @return if true then given command is already processing else false. 
     */	
	public boolean isProcessing(final int command) {
		Log.d(TAG, "isProcessing. command:" + command);
		// put -> if same key is added -> old data will override by new -> not putt             
		return commandContainer.containsKey( new Integer(command) );
	}
	
    /**
     * Method to remove recieved command from Command Container
     * @param command specifies the command id.
     */	
	public void removeCommand(final int command) {
		Log.d(TAG, "removeCommand. command:" + command);
		commandContainer.remove( new Integer(command) );
	}

    /**
     * Method to add recieved command to Command Container
     * @param command specifies the command id.
     * @param callbackKey specifies the callback name
     */	
	public void setCallbackKey(final int command, final String callbackKey) {
		Log.d(TAG, "setCallbackKey. command:" + command + ", callbackKey:" + callbackKey);
		commandContainer.put( new Integer(command), callbackKey );
	}	
}
