/*
 * Sends a heartbeat every two minutes while the network is up. start either sends at once or arms
 * a one-shot timer for the remaining time, then listens for connectivity changes; suspend stops
 * listening and cancels the timer. Each firing moves from the Timer thread to the main looper and
 * calls doExpire, which sends a heartbeat and re-arms the timer. mNextExipreTime keeps the due
 * time across suspends, so resuming continues the same schedule.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.os.Handler;

import com.linecorp.game.commons.android.Log;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class HBScheduler implements NetworkReachability.ConnectionListener {
	public final static String TAG = HBScheduler.class.getName();
	public static final long INTERVAL_MILLSECOND = 2 * 60 * 1000;

	/**
	 * Wraps a one-shot Timer, creating a new timer thread on each setTimer. The fields are guarded
	 * by this object's monitor, and mTimerTask identifies the schedule that is currently valid.
	 */
	private static class HBTimer {

		private class HBTimerTask extends TimerTask
		{
			private Runnable runnable;

			public HBTimerTask(Runnable run)
			{
				runnable = run;
			}

			public void run() {

				synchronized (HBTimer.this) {
					// A task that was cancelled or replaced after it began firing does nothing.
					if (mTimerTask != this) {
						return;
					}
					// Ends the Timer's thread once it has fired. From here isRunning is false, so
					// a new setTimer may replace mTimerTask before the posted runnable checks it.
					if (mTimer != null) {
						mTimer.cancel();
						mTimer.purge();
						mTimer = null;
					}
				}

				if (mContext == null) {
					if (mTimerTask != null)
					{
						mTimerTask.cancel();
						mTimerTask = null;
						return;
					}
				}
				// The callback runs on the application's main thread, like network-change
				// handling.
				Handler handler = new Handler(mContext.getApplicationContext().getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {

						// Clearing the task first makes isRunning false, so the runnable can call
						// setTimer again. If it was cancelled or replaced meanwhile, nothing runs.
						synchronized (HBTimer.this) {
							if (mTimerTask != HBTimerTask.this) {
								return;
							}
							mTimerTask = null;
						}
						runnable.run();
					}
				});
			}
		}
		private Timer		mTimer		= null;
		private TimerTask	mTimerTask	= null;
		private GrowthyContext mContext	= null;

		public HBTimer(GrowthyContext context)
		{
			mContext = context;
		}

		public synchronized void cancelTimer()
		{
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
		}

		public synchronized boolean isRunning()
		{
			return ((mTimer != null) && (mTimerTask != null));
		}

		/**
		 * Cancels any pending schedule before arming a new one, so at most one task is valid at a
		 * time; delay is in milliseconds.
		 */
		public synchronized void setTimer(long delay, String threadName, Runnable runnable) {
			cancelTimer();
			mTimer		= new Timer(threadName);
			mTimerTask	= new HBTimerTask(runnable);
			mTimer.schedule(mTimerTask, delay);
		}

	}

	public GrowthyContext mContext = null;
	/**
	 * Wall-clock millis when the next heartbeat is due; 0 until the first send.
	 */
	public long mNextExipreTime = 0;
	public HBTimer		mHBTimer;

	private void beginWatchNwStat(Context context) {
		Log.d(TAG, "is called.");
		NetworkReachability.registNwChangeListener(this);
	}

	/**
	 * Losing the network cancels the timer even when the context is not started. Regaining it
	 * restarts the timer only for a started context.
	 */
	private void changeCurrentNwStatus(boolean isNetwork) {
		Log.d(TAG, "changeCurrentNwStatus :[" + isNetwork + "]");
		if (isNetwork) {
			if (mContext != null   &&   mContext.isStarted()) {
				Log.d(TAG, "Do try to WakeupHeartBeat.");
				wakeupHeartBeat();
			}
		} else {
			Log.d(TAG, "Do sleepHeartBeat.");
			sleepHeartBeat();
		}
	}

	private Runnable createTimerRunnable()
	{
		return new Runnable () {

			@Override
			public void run() {
				doExpire();
			}

		};
	}

	private void endWatchNwStat(Context context) {
		Log.d(TAG, "is called.");
		NetworkReachability.unregistNwChangeListener(this);
	}

	private void expireHeartBeat() {
		Log.d(TAG, "is called.");

		sendHeartbeat();
	}

	private void sendHeartbeat()
	{
		Log.d(TAG, "is called.");

		mContext.getServerCommunicater().sendHeartbeat(new ServerCommunicater.Listener() {

			@Override
			public void onResultServer(InputStream response, final int code, Exception error) {
				if (code == 200)
				{
					Log.i(TAG, "sendHeartbeat OK");
				}
				else
				{
					Log.e(TAG, "sendHeartbeat NG");
				}
			}
		});
		Log.d(TAG, "is finished.");
	}

	private void sleepHeartBeat() {
		Log.d(TAG, "is called.");

		if (mHBTimer != null) {
			mHBTimer.cancelTimer();
		} else {
			Log.d(TAG, "HBTimer is empty. skip to call cancelTimer");
		}
	}

	public boolean isRunning() {
		return ((mHBTimer!= null) && mHBTimer.isRunning());
	}

	/**
	 * Sends a heartbeat, re-arms for a full interval and advances the due time. Example with due
	 * time T: if called at T+1min, T+2min is not before the call time, so the due time becomes
	 * T+2min; if called at T+5min, the due time resets to the call time and becomes T+7min, so no
	 * backlog builds up.
	 */
	final void doExpire()
	{
		Log.d(TAG, "is called.");
		expireHeartBeat();

		Log.d(TAG, "Calls setTimer");
		if (mHBTimer != null) {
			mHBTimer.setTimer(HBScheduler.INTERVAL_MILLSECOND, "ModuleHeartBeat", createTimerRunnable());
		} else {
			Log.e(TAG, "HBTimer is empty(null). Skip to setTimer.");
		}

		if (mNextExipreTime == 0) {
			mNextExipreTime = System.currentTimeMillis();
		}

		if ((mNextExipreTime + HBScheduler.INTERVAL_MILLSECOND) < System.currentTimeMillis()) {
			mNextExipreTime = System.currentTimeMillis();
		}
		mNextExipreTime += HBScheduler.INTERVAL_MILLSECOND;

		Log.d(TAG, "timer next expire:" + mNextExipreTime);
		Log.d(TAG, "expire");
	}

	public HBScheduler(GrowthyContext context) {
		Log.d(TAG, "Create HBScheduler");
		mContext = context;
		mHBTimer = new HBTimer(mContext);
	}

	@Override
	public void onChangeCurNwStat(final boolean isNetwork) {
		Log.d(TAG, "is called.");
		Context context = mContext.getApplicationContext();
		if (context != null) {
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					changeCurrentNwStatus(isNetwork);
				}
			});
		}
	}

	public void start() {
		wakeupHeartBeat();

		beginWatchNwStat(mContext.getApplicationContext());
	}

	public void suspend() {
		endWatchNwStat(mContext.getApplicationContext());

		sleepHeartBeat();
	}

	/**
	 * With no network this does nothing. A past due time sends now unless a timer is already
	 * pending; otherwise the timer is armed for the rest of the wait, e.g. a due time 30s ahead
	 * gives a delay of 30000.
	 */
	private void wakeupHeartBeat() {
		if (NetworkReachability.isNetworkConnected() == false)
		{
			return;
		}
		if (mNextExipreTime < System.currentTimeMillis())
		{
			Log.d(TAG, "nextExipreTime:" + mNextExipreTime + ", current:" + System.currentTimeMillis());
			if (isRunning() == false) {
				Log.d(TAG, "Timer is NOT running now. - Calls doExpire()");
				doExpire();
			} else {
				Log.d(TAG, "Timer is running now[1].");
			}
		}
		else
		{
			Log.d(TAG, "nextExipreTime:" + mNextExipreTime + ", current:" + System.currentTimeMillis());

			if (isRunning() == false) {
				Log.d(TAG, "Timer is NOT running now. - Calls setTimer");
				if (mHBTimer != null) {
					mHBTimer.setTimer(mNextExipreTime - System.currentTimeMillis(), "ModuleHeartBeat", createTimerRunnable());
				} else {
					Log.e(TAG, "HBTimer is empty(null). Skip to setTimer.");
				}
			} else {
				Log.d(TAG, "Timer is running now[2].");
			}
		}
	}

}
