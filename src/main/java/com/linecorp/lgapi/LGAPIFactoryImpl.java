package com.linecorp.lgapi;

import android.content.Context;

import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.linecorp.lgapi.listener.LGAPIManagerListener;
import com.linecorp.lgapi.model.LGAPIResModel;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.model.AutoValue_LGErrorResponse;
import com.linecorp.lgcore.util.LGCoreUtil;

import javax.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  class implementation of LGAPIManager
 */
public class LGAPIFactoryImpl implements LGAPIManager
{
	public static final String TAG = "LGAPIFactoryImpl";
	// for singleton usage of this instance
	public static final Object  sInstanceLock = new Object[0];
	public static LGAPIFactoryImpl sInstance = null;

	/**
	 * When true, the next createInstance builds a new instance even if one exists, then clears the
	 * flag.
	 */
	public static boolean isRestart = false; 
	
	@Nullable public LGAPIManagerListener lgAPIManagerListener = null;
	@Nullable public Map<String, String>  preConditionInfo      = null;
	@Nullable public  LGCore               lgCore                = null;
	
	public Gson gson = new Gson();
	
	/*
	 * Constructs a new LGAPIFactoryImpl.
     * @param context specifies the application context
     * @param appId specifies the application id
     * @param listener specifies the LGAPIManagerListener
	 */	
	public LGAPIFactoryImpl(Context context, String appId, LGAPIManagerListener listener)
	{
		lgAPIManagerListener = listener;
		// Loads the precondition map once, when the instance is built.
		preConditionInfo = LGCoreUtil.sInstance.loadPreCondition( context );
		// Touches the command container so its shared map exists before any command arrives.
		LGAPICommandContainer.getInstance();
		Log.d(TAG, "context :" + context + ", appId:" + appId + ", lgAPIManagerListener:" + listener);
		if(lgCore != null) {
			lgCore.dispose();
		}
	}
	
    /**
     * Method is used for sending messages to native from Application.<br>
     * @param context
     * @param command specifies the command id.
     * @param callbackKey specifies the call back method name
     * @param reqJson specifies the request json which is already constructed according to command id.
     */	
	@Override	
	public void sendMessageToNative(Context context, String command, String callbackKey, String reqJson) {
		LGAPIResModel lgAPIResModel=new LGAPIResModel();
		JSONObject errorJSonObject = null;
		int commandId = 0;
		// With no core object, the reply carries command id 0 rather than the caller's command,
		// because commandId has not been parsed yet.
		if(lgCore == null){
			Log.d(TAG, "lgCore is null");
			lgAPIResModel.setResult(LGCoreStatus.STAT_FAILURE.getCode());			
			lgAPIResModel.setData(new JSONObject());
   		    try {
   		    	String strError = gson.toJson(new AutoValue_LGErrorResponse(LGCoreErrorCode.LGCORE_ERROR_INIT.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_1.getCode()));
   		    	errorJSonObject = new JSONObject(strError);
   		    } catch (JSONException e) {
   		    	e.printStackTrace();
   		    }               			    
			lgAPIResModel.setError(errorJSonObject);
			lgAPIManagerListener.sendMessageToApp(String.valueOf(commandId), callbackKey, gson.toJson(lgAPIResModel));
		} else {
			Log.d(TAG, "command:" + command + ", callbackKey:" + callbackKey + ", reqJson:" + reqJson);
			commandId = Integer.parseInt(command);
			// A command id that is still registered is refused. The new callback key is not
			// stored, so the first caller's key stays in place.
			if (LGAPICommandContainer.getInstance().isProcessing(commandId) == true) {
				Log.d(TAG, "Duplicated command.");
				lgAPIResModel.setResult(LGCoreStatus.STAT_FAILURE.getCode());
				lgAPIResModel.setData(new JSONObject());
	   		    try {
	   		    	String strError = gson.toJson(new AutoValue_LGErrorResponse(LGCoreErrorCode.LGCORE_ERROR_DUPLICATED_CMD_ID.getCode(), LGCoreErrorMsg.LGCORE_ERROR_MSG_DUPLICATED_CMD_ID.getCode()));
	   		    	errorJSonObject = new JSONObject(strError);
	   		    } catch (JSONException e) {
	   		    	e.printStackTrace();
	   		    }               			    
				lgAPIResModel.setError(errorJSonObject);
				lgAPIManagerListener.sendMessageToApp(command, callbackKey, gson.toJson(lgAPIResModel));
				return;
			} else {
				// The id is registered before dispatch. Unknown ids are registered too, and they
				// stay blocked until removeCommand is called for them.
				LGAPICommandContainer.getInstance().setCallbackKey(commandId, callbackKey);
			}
			switch(commandId) {
				/* Login command id*/
				case 10 : {
					Log.d(TAG, "LGLogin will proceed. : " + reqJson);
					boolean isLine = false;
					try {
						isLine = new JSONObject(reqJson).getBoolean("isLine");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "isLine : " + isLine);
					lgCore.login(true, isLine);
					break;
				}
				
				/* Prepare login command id*/
				case 14 : {
					Log.d(TAG, "LGPrepareLogin will proceed.");
					lgCore.login(context);
					break;
				}
				
				/* Root and game cheat check command ids*/
				case 100 : {
				}
				case 301 : {
					Log.d(TAG, "LGCheckRootAndGameCheat");
					break;
				}
			}
		}
	}

	/*
	 * Creates the LGAPIFactoryImpl, or returns the existing one unless a restart is pending.
     * @param context specifies the application context
     * @param appId specifies the application id
     * @param listener specifies the LGAPIManagerListener 
     * @return LGAPIFactoryImpl object
	 */	
	public static final LGAPIFactoryImpl createInstance(final Context context, final String appId, final LGAPIManagerListener listener) {
		// Both the check and the replacement happen under sInstanceLock, so concurrent callers get
		// the same instance.
		synchronized(sInstanceLock) {
			if (sInstance != null && false == isRestart) {
					Log.d(TAG, "already created.");
				return sInstance;
			} else {
				sInstance = new LGAPIFactoryImpl(context, appId, listener);
				isRestart = false;
				return sInstance;
			}
		}
	}
    /**
     * Method to get reference of LGAPIFactoryImpl object
     * @return returns LGAPIFactoryImpl object
     */		
	public static final LGAPIFactoryImpl getInstance() {
		Log.d(TAG, "getInstance is called");
		synchronized(sInstanceLock) {
			return sInstance;
		}
	}
	
}
