/*
 * Static helpers that query connectivity through the system ConnectivityManager and forward
 * connectivity broadcasts to listeners. initialize must be called first: with sContext null, the
 * queries report no network (NW_TYPE_NOT_GET, false), and registering a listener needs sContext
 * too. Each listener gets its own receiver, kept in sMapBdRecievers so that
 * unregistNwChangeListener can find it. The receiver passes isNetworkConnected to the listener on
 * each CONNECTIVITY_ACTION broadcast.
 */
package com.linecorp.common.android.growthy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.linecorp.game.commons.android.Log;

import java.util.HashMap;

public class NetworkReachability {
	public static final String TAG = NetworkReachability.class.getName();
	public static Context sContext = null;
	
	public static final int NW_TYPE_NOT_GET	= -1;
	public static final int NW_TYPE_OTHER	= 0;
	public static final int NW_TYPE_MOBILE	= 1;
	public static final int NW_TYPE_WIFI	= 2;

	public static void initialize(Context context) {
		Log.d(TAG, "called.");
		// Keeps the application context, which lives as long as the process, instead of the
		// caller's context.
		sContext = context.getApplicationContext();
	}

	public static ConnectivityManager getConnectivityManager() {
		if (sContext == null) {
			return null;
		} else {
			return (ConnectivityManager)sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
	}
	
	public static NetworkInfo getNetworkInfo() {
		if (getConnectivityManager() == null) {
			return null;
		} else {
			return getConnectivityManager().getActiveNetworkInfo();
		}
	}
	
	/**
	 * Any active network type other than mobile or Wi-Fi, such as ethernet, maps to NW_TYPE_OTHER.
	 */
	public static int getCurrentNetworkType() {
		NetworkInfo networkInfo = getNetworkInfo();
		if (networkInfo == null) {
			Log.d(TAG, "NetworkInfo is null. Then return NW_TYPE_NOT_GET");
			return NW_TYPE_NOT_GET;
		} else {
			int type = networkInfo.getType();
			switch(type)
			{
			case ConnectivityManager.TYPE_MOBILE:
				return NW_TYPE_MOBILE; 
	
			case ConnectivityManager.TYPE_WIFI:
				return NW_TYPE_WIFI; 
			}
			return NW_TYPE_OTHER;
		}
	}
	
	public static boolean isNetworkConnected() {
		NetworkInfo networkInfo = getNetworkInfo();
		if (networkInfo == null) {
			Log.d(TAG, "NetworkInfo is null. Then return false");
			return false;
		} else {
			Log.d(TAG, "Check network status. networkInfo.isConnected() : " + networkInfo.isConnected() + ", networkInfo.isAvailable() : " + networkInfo.isAvailable() + ", networkInfo.isConnectedOrConnecting() : " + networkInfo.isConnectedOrConnecting());
			boolean result = networkInfo.isConnected();

			if (result == false) {
				// A network that is available and still connecting counts as connected, so a link
				// being set up reads as up.
				if (networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
					result = true;
				}
			}
			Log.d(TAG, "return : " + result);
			return result;
		}
	}

	public interface ConnectionListener
	{
		public void onChangeCurNwStat(boolean isNetwork);
	}

	public static HashMap<ConnectionListener, BroadcastReceiver> sMapBdRecievers = new HashMap<NetworkReachability.ConnectionListener, BroadcastReceiver>();

	public static void registNwChangeListener(final ConnectionListener listener)
	{
		BroadcastReceiver connectivityActionReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				listener.onChangeCurNwStat(isNetworkConnected());
			}
		};

		Log.d(TAG, "registNwChange: listener regist. connectivityActionReceiver : " + connectivityActionReceiver);
		// Registered without a handler, so onReceive runs on the main thread.
		sContext.registerReceiver(connectivityActionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		sMapBdRecievers.put(listener, connectivityActionReceiver);
	}

	public static void unregistNwChangeListener(ConnectionListener listener)
	{
		BroadcastReceiver connectivityActionReceiver = sMapBdRecievers.get(listener);

		Log.d(TAG, "receiver:" + connectivityActionReceiver);
		if (connectivityActionReceiver == null)
		{
			Log.e(TAG, "listener not regist.");
			return;
		}
		// Unregistering a receiver the system no longer holds throws IllegalArgumentException,
		// which is caught here and only logged.
		try {
			sContext.unregisterReceiver(connectivityActionReceiver);
			Log.d(TAG, "Unregist listener");
		} catch (Exception e) {
			Log.e(TAG, "Not exist listener");
		}
	}
}
