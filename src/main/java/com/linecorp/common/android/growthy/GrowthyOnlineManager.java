/*
 * Collects analytics events posted through an Otto event bus into four bounded queues, and sends
 * profile, session and referrer data to the server through the context's ServerCommunicater.
 * Tracking handlers turn each posted event into JSON and queue it. Flush handlers copy a queue
 * under its lock, clear it, and send the copy as one batch. A failed batch gets a RetryTimer whose
 * task resends the same list, and that timer stays in the queue's retry set until its retry runs.
 * The start handler starts the heartbeat scheduler and sends account, return time, referrers,
 * advertising ID and all queued events, while the stop handler sends play time and suspends the
 * scheduler.
 */
package com.linecorp.common.android.growthy;

import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import com.linecorp.game.commons.android.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is to manage all online process.
 */
public class GrowthyOnlineManager {
	public static final String TAG = GrowthyOnlineManager.class.getName();

    public GrowthyContext mContext;
    /**
     * Created in the constructor, yet start, stop and both offline-mode handlers still check it
     * for null before using it.
     */
    public HBScheduler mHBScheduler;

    // Each queue holds at most this many events; the oldest one is dropped when it is full.
    public static final int MAX_METRICS_SIZE = 1000;
    /**
     * Custom events from trackCustomEvent, emptied by flushCustomEvents. Each of the four queues
     * is also the lock that addQueue and its flush take, which keeps the drop-when-full step and
     * the copy-then-clear step from interleaving.
     */
    public final BlockingQueue<JSONObject> mEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);
    public final BlockingQueue<JSONObject> mPresentSentEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);
    public final BlockingQueue<JSONObject> mPresentReceivedEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);
    public final BlockingQueue<JSONObject> mSequentialEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);

    /**
     * One timer serves every profile send. sendProfile cancels it before each new profile, so a
     * pending retry can only belong to the latest profile. Its five arguments match those of every
     * per-batch timer created below.
     */
    public RetryTimer mSendProfileRetryTimer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
    /**
     * Each set holds the timers of failed batches whose retry has not yet run. A send removes its
     * timer on entry and the failure callback adds it back, so a batch that keeps failing reuses
     * one timer instead of piling up new ones.
     */
    public Set<RetryTimer> mSendEventsRetryTimers = new HashSet<RetryTimer>();
    public Set<RetryTimer> mSendPresentSentEventsRetryTimers = new HashSet<RetryTimer>();
    public Set<RetryTimer> mSendPresentReceivedEventsRetryTimers = new HashSet<RetryTimer>();
    public Set<RetryTimer> mSendSequentialEventsRetryTimers = new HashSet<RetryTimer>();

    /**
     * Initializes NetworkReachability with the application context rather than the given context,
     * then builds the heartbeat scheduler. Nothing is sent until a start event arrives.
     */
    public GrowthyOnlineManager(GrowthyContext context) {
    	Log.d(TAG, "is called.");

        mContext = context;
        NetworkReachability.initialize(context.getApplicationContext());
        mHBScheduler = new HBScheduler(context);

        Log.d(TAG, "is finished.");
    }

    /**
     * Reads the whole stream line by line and joins the lines with their line breaks dropped, so a
     * body of "a\nb" comes back as "ab". Bytes are decoded with the platform default charset. A
     * null stream gives "".
     */
    public static String inputStream2String(final InputStream content) {
        String contentString = "";
        if (null == content) {
            return contentString;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
        StringBuilder buf = new StringBuilder();
        String str;
        // An error while reading also yields "", because contentString is only assigned after the
        // loop finishes, so partly read text is discarded.
        try {
            while (null != (str = reader.readLine())) {
                buf.append(str);
            }
            contentString = buf.toString();
        } catch (Exception e) {
        } finally {
            try {
                // Closing the reader closes the response stream too. A failure to close is
                // ignored, since the text has already been read.
                reader.close();
            } catch (IOException e) {
            }
        }
        return contentString;
    }

    /**
     * Store an {@link JSONObject}.
     *
     * @param obj
     *     {@link JSONObject}.
     */
    private void addQueue(BlockingQueue<JSONObject> blockingQueue, JSONObject obj) {
        // The same lock as the flush, so an event is never added between its copy and its clear.
        synchronized (blockingQueue) {
            //if queue is full, take the oldest data.
            if(blockingQueue.remainingCapacity() == 0) {
                try {
                    Log.d(TAG, "Queue is full. So take queue.");
                    // take() removes the head, which is the oldest entry because the queue is
                    // FIFO. With 1000 events queued, the 1001st evicts the first one, so the
                    // newest events are the ones kept.
                    blockingQueue.take();
                } catch(Exception e) {
                    Log.d(TAG, "Exception occurred when you take the queue.");
                }
            }

            //add the metrics to the Queue.
            if (!blockingQueue.offer(obj)) {
                Log.d(TAG, "Failed to add the Queue.");
            }
        }
    }

    private void cancelSendProfileRetryTimer() {
        // The field is public, so the null check covers it being cleared from outside.
        if (null != mSendProfileRetryTimer) {
            mSendProfileRetryTimer.cancel();
        }
    }

    private void sendAdvertisingID() {
        Log.d(TAG, "is called.");

        // Reading the identifier and sending it both run on a new thread, so start returns without
        // waiting for them. The result is only logged, and nothing is retried.
        Thread thread = new Thread() {
            @Override
            public void run() {
                final String advertisingIdentifier = mContext.getAdvertisingIdentifier();
                final boolean isDoNotTrackMode = mContext.isAdvertisingIdentifierEnabled();

                mContext.getServerCommunicater().sendAdvertisingID(advertisingIdentifier, isDoNotTrackMode, new ServerCommunicater.Listener() {

                    @Override
                    public void onResultServer(InputStream content, int statusCode, final Exception e) {
                        if(200 == statusCode) {
                            Log.i(TAG, "sendAdvertisingID OK");
                        } else {
                            Log.e(TAG, "sendAdvertisingID NG");
                        }
                    }
                });
            }
        };

        thread.start();

        Log.d(TAG, "is finished.");
    }

    private void sendCustomEvents(final List<JSONObject> events, final RetryTimer retryTimer) {
        // A retry comes in with its own timer, and removing it here keeps the set limited to
        // timers whose retry is still pending. A first attempt from a flush passes null.
        if (null != retryTimer) {
            mSendEventsRetryTimers.remove(retryTimer);
        }
        mContext.getServerCommunicater().sendEvents(events, new ServerCommunicater.Listener() {

            @Override
            public void onResultServer(InputStream content, int statusCode, final Exception e) {
                if (200 == statusCode) {
                    Log.i(TAG, "sendEvents OK");
                    // On 200 a retried batch cancels its timer. A first attempt has no timer, so
                    // nothing is kept.
                    if (null != retryTimer) {
                        retryTimer.cancel();
                    }
                } else {
                    Log.e(TAG, "sendEvents NG");
                    // Any status other than 200 counts as a failure, and the body is read only so
                    // it can be logged.
                    final String data = inputStream2String(content);
                    Log.e(TAG, "sendEvents error response : " + data);
                    // Example: a flush sends 50 events and the server answers 500, so a new timer
                    // is made. Its task resends those same 50 events with that timer, and if that
                    // fails too, the same timer gets a fresh task and goes back into the set.
                    final RetryTimer newRetryTimer = null != retryTimer ? retryTimer
                            : new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
                    newRetryTimer.setRetryTask(new TimerTask() {

                        @Override
                        public void run() {
                            Log.i(TAG, "retry sendEvents start");
                            // The retry resends the original list, so events queued after the
                            // flush are not added to it. They wait for the next flush.
                            sendCustomEvents(events, newRetryTimer);
                        }
                    });
                    mSendEventsRetryTimers.add(newRetryTimer);
                    Log.i(TAG, "size of mSendEventsRetryTimers is " + mSendEventsRetryTimers.size());
                }
            }
        });
    }

    private void sendInstallReferrer() {
        Log.d(TAG, "is called.");

        final String referrer = mContext.getInstallReferrer();

        // Nothing is sent when no referrer is stored, whether it is null or empty.
        if (TextUtils.isEmpty(referrer)) {
            Log.d(TAG, "Install Referrer does not exist.");
        } else {
            mContext.getServerCommunicater().sendInstallReferrer(referrer, new ServerCommunicater.Listener() {

				@Override
				public void onResultServer(
						InputStream content,
						int statusCode,
						Exception e) {
					if(200 == statusCode) {
                        Log.i(TAG, "sendInstallReferrer OK");

                        // Reset only after a 200, so a failed send leaves the context's referrer
                        // as it was.
                        mContext.resetInstallReferrer();
                    } else {
                        Log.e(TAG, "sendInstallReferrer NG");
                    }
				}
            });

            Log.d(TAG, "is finished.");
        }
    }

    private void sendLaunchReferrer() {
        Log.d(TAG, "is called.");

        final String tracktype = mContext.getLaunchUriTrackType();
        final String trackid = mContext.getLaunchUriTrackId();

        // A launch URI that carries only one of the two values is neither sent nor reset.
        if(TextUtils.isEmpty(tracktype) ||TextUtils.isEmpty(trackid)) {
            Log.d(TAG, "Launch Uri get-query is not for Growthy.");
            return;
        }

        Log.d(TAG, "track type : " + tracktype);
        Log.d(TAG, "track id : " + trackid);

        mContext.getServerCommunicater().sendLaunchReferrer(tracktype, trackid, new ServerCommunicater.Listener() {

            @Override
            public void onResultServer(InputStream content, int statusCode, final Exception e) {
                if (200 == statusCode) {
                    Log.i(TAG, "sendLaunchReferrer OK");

                    Log.d(TAG, "Reset Launch Uri.");

                    // As with the install referrer, the launch URI is cleared only after the
                    // server accepts it.
                    mContext.resetLaunchUri();
                } else {
                    Log.e(TAG, "sendLaunchReferrer NG");
                }
            }
        });

        Log.d(TAG, "is finished.");
    }

    private void sendNewAccount() {
        Log.d(TAG, "is called.");

        // Without a logged-in user id there is no account to report.
        if (TextUtils.isEmpty(mContext.getUserId())) {
            Log.d(TAG, "Not Loginned.");
            Log.d(TAG, "Don't Send NewAccount request.");
            return;
        }

        final String oldAccount = mContext.getPreviousNewAccount();

        // equals is called on the current id, which is known to be non-empty here, so a null
        // previous account simply counts as a change.
        if (mContext.getUserId().equals(oldAccount)) {
            Log.d(TAG, "Account is same as the previous account. "
                    + "old:" + oldAccount + ", now:" + mContext.getUserId());
            Log.d(TAG, "Don't Send NewAccount request.");
        } else {
            Log.d(TAG, "Account is changed. "
                    + "old : " + oldAccount + ", now "
                    + mContext.getUserId());
            Log.d(TAG, "Account is changed. Reset stored previous Finish time.");
            // The cached finish time is reset before the request is made, whether or not that
            // request later succeeds.
            mContext.reset2LocalCachedFinishTime();

            mContext.getServerCommunicater().sendNewAccount(new ServerCommunicater.Listener() {
                @Override
                public void onResultServer(InputStream content, int statusCode, Exception e) {
                    if (statusCode == 200) {
                        Log.i(TAG, "sendNewAccount OK");
                        Log.i(TAG, "sendNewAccount mUserId:" + mContext
                                .getUserId());
                        // The account is saved as the previous one only on 200. After a failure
                        // the ids still differ, so the next call sends the request again.
                        mContext.saveCurrentNewAccount();
                    } else {
                        Log.e(TAG, "sendNewAccount NG");
                    }
                }
            });

            Log.d(TAG, "is finished.");
        }
    }

    private void sendPlayTime() {
        Log.d(TAG, "is called.");

        // A null start time means there is no session to measure. During start, sendReturnTime is
        // what sets the start time.
        if (null == mContext.getPlayStartTime()) {
            Log.d(TAG, "There isn't any saved playTime instance.");
            return;
        }

        final long playTime = mContext.getPlayTime();

        Log.d(TAG, ">>> PlayTime:" + playTime);

        mContext.getServerCommunicater().sendPlayTime(playTime, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream content, int statusCode, final Exception e) {
                if (200 == statusCode) {
                    Log.i(TAG, "sendPlayTime OK");
                } else {
                    Log.e(TAG, "sendPlayTime NG");
                }
            }
        });

        // The finish time is cached right after the request is issued, not in the callback, so it
        // is stored even when the send fails.
        mContext.saveFinishTimeToLocalCache();

        Log.d(TAG, "is finished.");
    }

    /**
     * Same retry flow as sendCustomEvents, but its timers are tracked in
     * mSendPresentReceivedEventsRetryTimers.
     */
    private void sendPresentReceivedEvents(final List<JSONObject> events, final RetryTimer retryTimer) {
        if (null != retryTimer) {
            mSendPresentReceivedEventsRetryTimers.remove(retryTimer);
        }
        mContext.getServerCommunicater().sendPresentReceivedEvents(
                events, new ServerCommunicater.Listener() {

                    @Override
                    public void onResultServer(InputStream content, int statusCode, final Exception e) {
                        if (200 == statusCode) {
                            Log.i(TAG, "sendPresentReceivedEvents OK");
                            if (null != retryTimer) {
                                retryTimer.cancel();
                            }
                        } else {
                            Log.e(TAG, "sendPresentReceivedEvents NG");

                            final String data = inputStream2String(content);
                            Log.e(TAG, "sendPresentReceivedEvents error response : " + data);

                            // A first failure creates a timer, and later failures of this batch
                            // reuse the one passed in.
                            final RetryTimer newRetryTimer = null != retryTimer ? retryTimer
                                    : new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
                                    newRetryTimer.setRetryTask(new TimerTask() {
                                        @Override
                                        public void run() {
                                            Log.i(
                                                    TAG,
                                                    "retry sendPresentReceivedEvents start");
                                            sendPresentReceivedEvents(events, newRetryTimer);
                                        }
                                    });
                                    mSendPresentReceivedEventsRetryTimers.add(newRetryTimer);
                                    Log.i(
                                            TAG,
                                            "size of mSendPresentReceivedEventsRetryTimers is "
                                                    + mSendPresentReceivedEventsRetryTimers.size());
                        }
                    }

                });
    }

    /**
     * Same retry flow as sendCustomEvents, with timers kept in mSendPresentSentEventsRetryTimers.
     */
    private void sendPresentSentEvents(final List<JSONObject> events, final RetryTimer retryTimer) {
        if (null != retryTimer) {
            mSendPresentSentEventsRetryTimers.remove(retryTimer);
        }
        mContext.getServerCommunicater().sendPresentSentEvents(events, new ServerCommunicater.Listener() {

            @Override
            public void onResultServer(InputStream content, int statusCode, final Exception e) {
                if (200 == statusCode) {
                    Log.i(TAG, "sendPresentSentEvents OK");
                    if (null != retryTimer) {
                        retryTimer.cancel();
                    }
                } else {
                    Log.e(TAG, "sendPresentSentEvents NG");

                    final String data = inputStream2String(content);
                    Log.e(TAG, "sendPresentSentEvents error response : " + data);

                    final RetryTimer newRetryTimer = null != retryTimer ? retryTimer
                            : new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
                    newRetryTimer.setRetryTask(new TimerTask() {
                        @Override
                        public void run() {
                            Log.i(TAG, "retry sendPresentSentEvents start");
                            sendPresentSentEvents(events, newRetryTimer);
                        }
                    });
                    mSendPresentSentEventsRetryTimers.add(newRetryTimer);
                    Log.i(TAG, "size of mSendPresentSentEventsRetryTimers is " + mSendPresentSentEventsRetryTimers.size());
                }
            }

        });
    }

    /**
     * Unlike the event batches, profile retries have no retry set. The shared timer is simply
     * given a new task on each failure.
     */
    private void sendProfileExecute(
			final JSONObject json,
			final boolean isUpdate) {
		mContext.getServerCommunicater().sendProfile(json, isUpdate, new ServerCommunicater.Listener() {
			@Override
		    public void onResultServer(InputStream content, int statusCode, final Exception e) {
		        if (200 == statusCode) {
		            Log.i(TAG, "sendProfile OK");
		        } else {
		            Log.e(TAG, "sendProfile NG");

		            String data = inputStream2String(content);
		            Log.e(TAG, "sendProfile error response : " + data);

		            // The task resends the same JSON with the same update flag, and it is replaced
		            // when a later attempt also fails.
		            mSendProfileRetryTimer.setRetryTask(new TimerTask() {
		                @Override
		                public void run() {
							Log.i(TAG, "retry sendProfile start");
							sendProfileExecute(json, isUpdate);
		                }
		            });
		        }
		    }
		});
	}

    private void sendReturnTime() {
        Log.d(TAG, "is called.");

        // The return time is read first. The play start time is then set and the cached finish
        // time reset right after the request is issued, without waiting for its result.
        final long returnTime = mContext.getReturnTime();

        mContext.getServerCommunicater().sendReturnTime(returnTime, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream content, int statusCode, final Exception e) {
                if (200 == statusCode) {
                    Log.i(TAG, "sendReturnTime OK");
                } else {
                    Log.e(TAG, "sendReturnTime NG");
                }
            }
        });

        mContext.setPlayStartTime();
        mContext.reset2LocalCachedFinishTime();

        Log.d(TAG, "is finished.");
    }

    /**
     * Same retry flow as sendCustomEvents, with timers kept in mSendSequentialEventsRetryTimers.
     */
    private void sendSequentialEvents(final List<JSONObject> events, final RetryTimer retryTimer) {
        if (null != retryTimer) {
            mSendSequentialEventsRetryTimers.remove(retryTimer);
        }
        mContext.getServerCommunicater().sendSequentialEvents(
                events, new ServerCommunicater.Listener() {

                    @Override
                    public void onResultServer(InputStream content, int statusCode, final Exception e) {
                        if (200 == statusCode) {
                            Log.i(TAG, "sendSequentialEvents OK");
                            if (null != retryTimer) {
                                retryTimer.cancel();
                            }
                        } else {
                            Log.e(TAG, "sendSequentialEvents NG");

                            final String data = inputStream2String(content);
                            Log.e(TAG, "sendSequentialEvents error response : " + data);

                            final RetryTimer newRetryTimer = null != retryTimer ? retryTimer
                                    : new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
                                    newRetryTimer.setRetryTask(new TimerTask() {
                                        @Override
                                        public void run() {
                                            Log.i(
                                                    TAG,
                                                    "retry sendSequentialEvents start");
                                            sendSequentialEvents(events, newRetryTimer);
                                        }
                                    });
                                    mSendSequentialEventsRetryTimers.add(newRetryTimer);
                                    Log.i(
                                            TAG,
                                            "size of mSendSequentialEventsRetryTimers is "
                                                    + mSendSequentialEventsRetryTimers.size());
                        }
                    }

                });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //  GROWTHY EVENTS
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Subscribe
    public void flushAllEvents(GrowthyFlushAllEvent event) {
    	// None of the flush handlers reads its event argument, so null is passed. Queues flush in
    	// this order: custom, present sent, present received, sequential.
    	flushCustomEvents(null);
        flushPresentSentEvents(null);
        flushPresentReceivedEvents(null);
        flushSequentialEvents(null);
    }

    @Subscribe
    public void flushCustomEvents(GrowthyFlushCustomEvent event) {
        List<JSONObject> events;

        // Copy and clear happen under the same lock addQueue takes, so an event added at the same
        // time lands either in this batch or in the queue for the next flush, and is never dropped
        // between the two steps.
        synchronized (mEvents) {
            events = new ArrayList<JSONObject>(mEvents);
            mEvents.clear();
        }

        // An empty queue sends no request at all.
        if (0 == events.size()) {
            Log.d(TAG, "No event to send.");
            return;
        }

        // A null timer marks this as a first attempt, so a timer is only created if it fails.
        sendCustomEvents(events, null);
    }

    @Subscribe
    public void flushPresentReceivedEvents(GrowthyFlushPresentReceivedEvent event) {
        List<JSONObject> events;
        // Same copy-then-clear under the queue's lock as flushCustomEvents.
        synchronized (mPresentReceivedEvents) {
            events = new ArrayList<JSONObject>(mPresentReceivedEvents);
            mPresentReceivedEvents.clear();
        }
        if (0 == events.size()) {
            Log.d(TAG, "No presentReceivedEvents to send.");
            return;
        }
        sendPresentReceivedEvents(events, null);
    }

    @Subscribe
    public void flushPresentSentEvents(GrowthyFlushPresentSentEvent event) {
        List<JSONObject> events;
        // Copy and clear are locked together, as in the other flushes.
        synchronized (mPresentSentEvents) {
            events = new ArrayList<JSONObject>(mPresentSentEvents);
            mPresentSentEvents.clear();
        }

        if (0 == events.size()) {
            Log.d(TAG, "No presentSentEvent to send.");
            return;
        }

        sendPresentSentEvents(events, null);
    }

    @Subscribe
    public void flushSequentialEvents(GrowthyFlushSequentialEvent event) {
        List<JSONObject> events;
        // Same locked snapshot as the other flushes; an empty queue returns before sending.
        synchronized (mSequentialEvents) {
            events = new ArrayList<JSONObject>(mSequentialEvents);
            mSequentialEvents.clear();
        }
        if (0 == events.size()) {
            Log.d(TAG, "No presentReceivedEvents to send.");
            return;
        }
        sendSequentialEvents(events, null);
    }

    @Subscribe
    public void onOfflineModeDidChange(GrowthyOfflineModeChangedEvent event) {

        Log.d(TAG, "onOfflineModeDidChange: " + event.getNewOfflineMode());

        // Only the switch back to online restarts the heartbeat, and only when the context reports
        // it has started and a scheduler exists.
        if (false == event.getNewOfflineMode()) {
            if (mContext.isStarted() && null != mHBScheduler) {
                mHBScheduler.start();
            }
        }
    }

    @Subscribe
    public void onOfflineModeWillChange(GrowthyOfflineModeWillChangeEvent event) {

        // Suspends the heartbeat before offline mode takes effect. The return to online is handled
        // after the change, in onOfflineModeDidChange.
        if (true == event.getNewOfflineMode()) {
            if (mContext.isStarted() && null != mHBScheduler) {
                mHBScheduler.suspend();
            }
        }
    }

    @Subscribe
    public void sendProfile(GrowthyProfileEvent event) {
        // Any retry left over from an earlier profile is cancelled first, so an older profile is
        // not resent after this one.
        cancelSendProfileRetryTimer();
        sendProfileExecute(event.getProfile(), event.isUpdate());
    }

    @Subscribe
    public void start(GrowthyStartEvent event) {
        Log.d(TAG, "is called.");

        if (null != mHBScheduler) {
            mHBScheduler.start();
        }

        // The account check runs before sendReturnTime, so when the account has changed, the
        // cached finish time is already reset when sendReturnTime runs. Queued events are flushed
        // last.
        sendNewAccount();
        sendReturnTime();
        sendLaunchReferrer();
        sendInstallReferrer();
        sendAdvertisingID();
        flushAllEvents(null);

        Log.i(TAG, "is finished.");
    }

    @Subscribe
    public void stop(GrowthyStopEvent event) {
        Log.d(TAG, "is called.");

        // Play time is sent before the heartbeat is suspended.
        sendPlayTime();

        if (null != mHBScheduler) {
            mHBScheduler.suspend();
        }

        Log.d(TAG, "is finished.");
    }

    @Subscribe
    public void trackCustomEvent(GrowthyCustomEvent event) {
        try {
            // If the event can't be turned into JSON, it is logged and dropped and nothing is
            // queued. The same holds for the three tracking handlers below.
            JSONObject object = event.toJsonObject();
            addQueue(mEvents, object);
        } catch (JSONException e) {
        	e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    @Subscribe
    public void trackPresentReceivedEvent(GrowthyPresentReceivedEvent event) {
        try {
        	JSONObject object = event.toJsonObject();
            addQueue(mPresentReceivedEvents, object);
        } catch (JSONException e) {
        	 e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    @Subscribe
    public void trackPresentSentEvent(GrowthyPresentSentEvent event) {
        try {
            JSONObject object = event.toJsonObject();
            addQueue(mPresentSentEvents, object);
        } catch (JSONException e) {
        	e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    @Subscribe
    public void trackSequentialEvent(GrowthySequentialEvent event) {
        try {
        	JSONObject object = event.toJsonObject();
            addQueue(mSequentialEvents, object);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }
}
