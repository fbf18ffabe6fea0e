/*
 * Buffers analytics events in memory and moves them to storage and to the server through a
 * single-consumer background job queue. Session start and stop, custom events and offline-mode
 * changes arrive as @Subscribe handlers, and each recorded event becomes a GrowthyOfflineIndex in
 * a bounded queue. The queue is handed to a serialization job in four cases: when it fills, every
 * five minutes from a timer on a dedicated handler thread, when a session stops, and when the app
 * goes online. Construction queues a restore job, then a flush job when online or an expiry job
 * when offline.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;
import com.path.android.jobqueue.network.NetworkUtilImpl;
import com.path.android.jobqueue.JobManager;
import com.squareup.otto.Subscribe;

import com.linecorp.game.commons.android.Log;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowthyOfflineManager {
    public static final String TAG = GrowthyOfflineManager.class.getName();

    public static final int INDEX_QUEUE_SIZE = 200;
    public static final int SERIALIZE_INDEXES_TIMER_INTERVAL = 300000; // 5 minutes

    /**
     * Holds up to 200 pending indexes; it is both filled by the subscriber methods and drained by
     * timer runs on the handler thread.
     */
    public final BlockingQueue<GrowthyOfflineIndex> mIndexQueue = new LinkedBlockingQueue<GrowthyOfflineIndex>(INDEX_QUEUE_SIZE);
    public final HandlerThread mIndexQueueHandlerThread;
    /**
     * Bound to the handler thread's looper, so timer runnables, and the serialize calls they make,
     * run on that thread rather than on the caller's.
     */
    public final Handler mIndexSerializationHandler;

    public GrowthyContext mContext;
    public GrowthyStorage mStorage;
    public GrowthySerializer mSerializer;

    public JobManager mJobManager;

    public GrowthyOfflineManager(GrowthyContext context) {

        Log.d(TAG, "starting...");

        mContext = context;
        mStorage = new GrowthyStorage(mContext.getApplicationContext());
        mSerializer = new GrowthySerializer(mContext.getAppId());

        Log.d(TAG, "initializing job manager...");
        mJobManager = initJobManager(context.getApplicationContext());

        Log.d(TAG, "start creating index queue handler...");
        // Create handler thread for index queue
        mIndexQueueHandlerThread = new HandlerThread("GrowthyStorage.indexQueue.thread");
        // The thread must be started before getLooper is called below, because getLooper returns
        // null for a thread that is not alive.
        mIndexQueueHandlerThread.start();

        mIndexSerializationHandler = new Handler(mIndexQueueHandlerThread.getLooper());

        // Restore any previous pending data
        Log.d(TAG, "restoring previous pending data...");
        // Restore is queued ahead of the flush or expiry job, on the same single-consumer job
        // manager.
        restore();

        // Flush them in case of network available.
        if (!mContext.getOfflineMode()) {
            flush();
        }
        // Expire them in case of offline mode.
        else {
            expire();
        }

        Log.d(TAG, "finished");
    }

    /**
     * Builds the job manager with one consumer thread, so restore, serialization, flush and expiry
     * jobs never run at the same time. The logger sends job-queue messages, formatted with
     * String.format, to the app Log under its own tag.
     */
    private JobManager initJobManager(Context context) {

        CustomLogger logger = new CustomLogger() {

            private static final String TAG = "GrowthyOfflineManagerJobs";

            @Override
            public boolean isDebugEnabled() {
                return Log.isLoggable("", android.util.Log.DEBUG);
            }

            @Override
            public void e(String text, Object... args) {
                Log.e(TAG, String.format(text, args));
            }

            @Override
            public void e(Throwable t, String text, Object... args) {
                Log.e(TAG, String.format(text, args), t);
            }

            @Override
            public void d(String text, Object... args) {
                Log.d(TAG, String.format(text, args));
            }
        };

        // Single consumer with a 120 s keep-alive; default timer and scheduler when unset
        Configuration.Builder config = new Configuration.Builder(context.getApplicationContext());
        config.customLogger(logger);
        config.maxConsumerCount(1);
        config.minConsumerCount(1);
        config.loadFactor(1);
        config.consumerKeepAlive(120);
        config.queueFactory(new JobManager.DefaultQueueFactory());
        config.networkUtil(new NetworkUtilImpl(context.getApplicationContext()));

        return new JobManager(context.getApplicationContext(), config.build());
    }

    /**
     * BlockingQueue.add throws IllegalStateException on a full queue, so the queue is drained as
     * soon as an add brings it to 200 entries. For example, the 200th add calls serialize(true),
     * which writes all 200 indexes and restarts the five-minute timer.
     */
    private void addIndex(GrowthyOfflineIndex index) {

        mIndexQueue.add(index);

        if (mIndexQueue.size() == INDEX_QUEUE_SIZE) {
            serialize(true);
        }

    }

    private void expire() {
        Log.d(TAG, "expire");

        mJobManager.addJob(new GrowthyOfflineExpirationJob(mStorage));
    }

    private void flush() {
        Log.d(TAG, "flush");

        mJobManager.addJob(new GrowthyOfflineFlushStorageJob(mContext.getServerCommunicater(), mStorage));
    }

    private void restore() {
        Log.d(TAG, "restore");

        mJobManager.addJob(new GrowthyOfflineRestoreJob(mStorage));
    }

    private void saveAdvertisingID() {
        Log.d(TAG, "saveAdvertisingID");

        // Records the advertising id and the ad-tracking flag as an adTrack index. On a
        // JSONException the error is logged and the event is dropped.
        String adTrackId = mContext.getAdvertisingIdentifier();
        boolean isAdTrack = mContext.isAdvertisingIdentifierEnabled();

        try {
            JSONObject contentJson = new JSONObject();
            contentJson.put("adTrackId", adTrackId);
            contentJson.put("isAdTrack", isAdTrack);

            addIndex(new GrowthyOfflineIndex("adTrack", contentJson));

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    private void saveHeartbeat() {
        Log.d(TAG, "saveHeartbeat");
        addIndex(new GrowthyOfflineIndex("heartbeat", new JSONObject()));
    }

    /**
     * Skips the event when no referrer is stored. The referrer is reset only after its index is
     * queued, so a JSONException leaves it in place for the next start.
     */
    private void saveInstallReferrer() {
        Log.d(TAG, "saveInstallReferrer");

        String referrer = mContext.getInstallReferrer();
        if (TextUtils.isEmpty(referrer)) {
            Log.d(TAG, "Install Referrer does not exist.");
            return;
        }

        try {
            JSONObject contentJson = new JSONObject();
            contentJson.put("referrer", referrer);

            addIndex(new GrowthyOfflineIndex("install", contentJson));

            mContext.resetInstallReferrer();

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    private void saveLaunchReferrer() {
        Log.d(TAG, "saveLaunchReferrer");

        String trackType = mContext.getLaunchUriTrackType();
        String trackId = mContext.getLaunchUriTrackId();

        // Both track type and track id are needed; if either is null or empty, nothing is queued
        // and the launch URI is not reset.
        if (TextUtils.isEmpty(trackType) || TextUtils.isEmpty(trackId)) {
            Log.d(TAG, "Launch Uri get-query is not for Growthy.");
            return;
        }

        Log.d(TAG, "track type : " + trackType);
        Log.d(TAG, "track id : " + trackId);

        try {
            JSONObject contentJson = new JSONObject();
            contentJson.put("type", trackType);
            contentJson.put("trackId", trackId);

            addIndex(new GrowthyOfflineIndex("launch", contentJson));

            mContext.resetLaunchUri();

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    private void savePlayTime() {
        Log.d(TAG, "savePlayTime");

        // There is no play time to report without a start time, which start sets; in that case
        // nothing is queued.
        if (mContext.getPlayStartTime() == null) {
            Log.d(TAG, "There isn't any saved playTime instance.");
            return;
        }

        long playTime = mContext.getPlayTime();
        Log.d(TAG, ">>> PlayTime:" + playTime);

        try {
            JSONObject contentJson = new JSONObject();
            contentJson.put("playTime", playTime);

            addIndex(new GrowthyOfflineIndex("playtime", contentJson));

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * Cancels every pending timer callback and moves all queued indexes into a new list owned by
     * the job. drainTo empties the queue, so each index is written once, and an empty list makes
     * the job a no-op. Passing true schedules a fresh five-minute wait from this moment.
     */
    private void serialize(boolean restartIndexQueueHander) {
        Log.d(TAG, "serialize: " + restartIndexQueueHander);

        stopIndexQueueHandler();

        final ArrayList<GrowthyOfflineIndex> indexes =
                new ArrayList<GrowthyOfflineIndex>(mIndexQueue.size());
        mIndexQueue.drainTo(indexes);

        mJobManager.addJob(new GrowthyOfflineSerializationJob(indexes, mStorage, mSerializer));

        // Restart serializing periodically
        if (restartIndexQueueHander) startIndexQueueHandler();
    }

    private void startIndexQueueHandler() {
        Log.d(TAG, "startIndexQueueHandler");

        // The runnable calls serialize(true), which schedules the next run, so a single start
        // gives a repeating five-minute cycle until stopIndexQueueHandler removes it.
        mIndexSerializationHandler
                .postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     serialize(true);
                                 }
                             },
                        SERIALIZE_INDEXES_TIMER_INTERVAL);
    }

    private void stopIndexQueueHandler() {
        Log.d(TAG, "stopIndexQueueHandler");

        // A null token removes every pending callback and message on this handler, not only the
        // serialization runnable.
        mIndexSerializationHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe
    public void flushAllEvents(GrowthyFlushAllEvent event) {
        // Pending indexes are handed to a serialization job before the flush job is queued, and
        // the timer keeps running.
        serialize(true);
        flush();
    }

    @Subscribe
    public void onOfflineModeDidChange(GrowthyOfflineModeChangedEvent event) {
        Log.d(TAG, "onOfflineModeDidChange: " + event.getNewOfflineMode());

        // If in offline mode and Growthy context was started aleady,
        // start periodically serialize client events.
        if (event.getNewOfflineMode() && mContext.isStarted()) {
            startIndexQueueHandler();
        }
    }


    @Subscribe
    public void onOfflineModeWillChange(GrowthyOfflineModeWillChangeEvent event) {
        Log.d(TAG, "onOfflineModeWillChange: " + event.getNewOfflineMode());

        // If switched to online mode and Growthy context was started aleady,
        // flush all pending events.
        if (!event.getNewOfflineMode() && mContext.isStarted()) {
            serialize(false);
            flush();
        }

    }

    @Subscribe
    public void start(GrowthyStartEvent event) {
        Log.d(TAG, "starting...");

        // Sets the play start time that savePlayTime requires at stop.
        mContext.setPlayStartTime();
        mContext.reset2LocalCachedFinishTime();

        // Save session start events
        saveHeartbeat();
        saveLaunchReferrer();
        saveInstallReferrer();
        saveAdvertisingID();

        // Start periodic serialization
        startIndexQueueHandler();

        Log.d(TAG, "started.");
    }

    @Subscribe
    public void stop(GrowthyStopEvent event) {
        Log.d(TAG, "stopping...");

        mContext.saveFinishTimeToLocalCache();

        // The timer is cancelled before play time is queued. If that add fills the queue,
        // serialize(true) restarts the timer, and the serialize(false) below cancels it again
        // before writing the rest.
        stopIndexQueueHandler();

        // Save session stop events
        savePlayTime();

        // Store any pending index in the queue to storage
        serialize(false);

        Log.d(TAG, "stopped.");
    }

    @Subscribe
    public void trackCustomEvent(GrowthyCustomEvent event) {
        Log.d(TAG, "trackCustomEvent");

        // The JSON is built here only for the log line; a failure is just printed. The second
        // build below decides whether the event is queued.
        try {
            Log.d(TAG, "event: " + event.toJsonObject().toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            // On a JSONException the event is logged and dropped, and nothing is queued.
            JSONObject contentJson = event.toJsonObject();
            addIndex(new GrowthyOfflineIndex("event", contentJson));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }
}
