/*
 * Schedules one pending task at a time on a dedicated `java.util.Timer` thread and lengthens the
 * delay after each schedule, capped at a maximum. `setRetryTask` replaces any earlier timer and
 * runs the task after the current delay. It then advances the delay and the retry count. Once the
 * count reaches a positive limit, the call resets everything instead of scheduling. `cancel` stops
 * the timer and restores the first delay and a zero count, so the next `setRetryTask` starts the
 * sequence over.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.game.commons.android.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class RetryTimer {
    public static final String TAG = RetryTimer.class.getName();

    public static enum IncreaseMode {
        ADD, MUL
    }

    public final String mUUID;
    public Timer mTimer;
    public int mCurrentDelay;
    public int mCurrentRetryCount = 0;
    final public int mMaxRetryCount;
    final public int mFirstDelay;
    final public int mMaxDelay;
    final public int mIncreaseDelay;
    final public IncreaseMode mIncreaseMode;
    
    public RetryTimer() {
        // Defaults are 3 s first delay, factor 3, cap 60 s and no retry limit, giving delays 3, 9,
        // 27, then 60 (81 capped) for every later retry.
        this(3, 3, IncreaseMode.MUL, 60, 0);
    }
    
    public RetryTimer(int delay, int idelay, IncreaseMode increaseMode, int maxDelay, int maxRetryCount) {
        // Used both as the timer thread name and as the identity compared in `equals`.
        mUUID = UUID.randomUUID().toString();
        mTimer = new Timer(mUUID);
        mCurrentDelay = delay;
        mFirstDelay = delay;
        mIncreaseDelay = idelay;
        mIncreaseMode = increaseMode;
        mMaxDelay =maxDelay;
        mMaxRetryCount = maxRetryCount;
    }
    
    private String getmUuid() {
        return mUUID;
    }

    public void cancel() {
        Log.i(TAG, "is called.");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        
        // Because `setRetryTask` calls this when the limit is hit, the count goes back to 0 and a
        // following call schedules again from the first delay.
        mCurrentDelay = mFirstDelay;
        mCurrentRetryCount = 0;
    }
    
    public void setRetryTask(TimerTask task) {
        Log.i(TAG, "is called.");
        
        // A limit of 0 or less means unlimited; with a limit of 2, the third call cancels instead
        // of scheduling.
        if (mMaxRetryCount > 0 && mCurrentRetryCount >= mMaxRetryCount) {
            cancel();
            return;
        }

        Log.i(TAG, "Retry at " + mCurrentDelay + "s after.");
        Log.i(TAG, "Current retry count is " + mCurrentRetryCount);
        
        // Cancelling the old timer drops its pending task, so only the most recent task can still
        // fire.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer(mUUID);
        // The delay in seconds becomes milliseconds in int arithmetic, so it must stay below about
        // 2,147,483 for the product to stay positive.
        mTimer.schedule(task, mCurrentDelay * 1000);
        
        // The next delay is computed after scheduling, so the first task always uses the first
        // delay. With MUL, a step of 1 keeps the delay constant and a step of 0 makes later delays
        // zero.
        mCurrentDelay = Math.min(mIncreaseMode.equals(IncreaseMode.ADD) ? 
            mCurrentDelay + mIncreaseDelay :
            mCurrentDelay * mIncreaseDelay,
            mMaxDelay);        
        ++mCurrentRetryCount;
    }
    
    /**
     * Two timers are equal when they share the same UUID.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof RetryTimer) {
            return  mUUID.equals(((RetryTimer)obj).getmUuid());
        }
        
        return super.equals(obj);
    }
}
