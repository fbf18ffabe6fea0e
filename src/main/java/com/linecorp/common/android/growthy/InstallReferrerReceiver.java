/*
 * Receives a broadcast carrying a "referrer" extra and, when it is non-empty, saves it as
 * "InstallReferrer" in the private "SCC_PrefName" preferences. A missing or empty extra leaves any
 * saved value unchanged.
 */
package com.linecorp.common.android.growthy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;

public class InstallReferrerReceiver extends BroadcastReceiver{

	public static final String TAG = InstallReferrerReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "is called.");

		String installReferrer = intent.getStringExtra("referrer");

		Log.d(TAG, "Install referrer : " + installReferrer);

		if(!TextUtils.isEmpty(installReferrer)){
			SharedPreferences pref = context.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("InstallReferrer", installReferrer);
			// commit writes to disk synchronously before onReceive returns.
			edit.commit();
			Log.d(TAG, "Save install referrer in SharedPreferences");
		}

		Log.d(TAG, "is finished.");
	}
}
