package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * ctx must be an Activity, otherwise the constructor throws ClassCastException.
 */
public class BQSleepSetting implements BQSleepSettingDispatcher {
	public Activity parent;

	public BQSleepSetting(Context ctx) {
		super();
		/*
		 * set Context to parent Activity for locking screen sleep.
		 */
		parent = (Activity) ctx;
	}

	public void setDeviceSleep(boolean enable) {
		if(enable){
			// enable sleep
			parent.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			// disable sleep
			parent.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

}
