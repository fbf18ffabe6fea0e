/*
 * Uploads buffered offline indexes as a network-requiring job in the offline group. It expires old
 * files, stages the rest into a temporary directory, reads them, sends them through the server
 * communicator and blocks until the reply arrives. On HTTP 200 the staged directory is purged; on
 * any failure it is restored and the exception rethrown. mTempDir is shared with onCancel, which
 * restores the same directory.
 */
package com.linecorp.common.android.growthy;

import com.path.android.jobqueue.Params;

import com.linecorp.game.commons.android.Log;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * it sends every indexes, which are not stale, to server via ServerCommunicator.
 *
 */
public class GrowthyOfflineFlushStorageJob extends GrowthyOfflineJob {
    public static final String TAG = GrowthyOfflineFlushStorageJob.class.getName();

    public ServerCommunicater mServerCommunicator;
    public GrowthyStorage mStorage;
    /**
     * Set by onRun's stage call and read by onCancel and the catch block.
     */
    public String mTempDir;

    public GrowthyOfflineFlushStorageJob(ServerCommunicater serverCommunicator, GrowthyStorage storage) {
        super(createParams());

        mServerCommunicator = serverCommunicator;
        mStorage = storage;
    }

    private static Params createParams() {
        Params params = new Params(GrowthyOfflineJobPriority.FlushStorageJob);
        params.setRequiresNetwork(true);
        return params;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onCancel() {
        // Puts staged files back into storage so a cancelled job loses no events.
        mStorage.restore(mTempDir);
    }

    @Override
    public void onRun() throws Exception {
        try {
            // expire the files which are out of expiration.
            mStorage.expire();

            // stage the files and collect list
            mTempDir = mStorage.stage();

            // read all indexes existing in directory.
            List<String> indexes = mStorage.read(mTempDir);

            // Nothing to send: the staging directory is purged and the job ends successfully.
            if (indexes == null || indexes.size() == 0) {
                mStorage.purge(mTempDir);
                return;
            }

            // One-element array so the anonymous listener can write its result back into this
            // method.
            final boolean success[] = new boolean[1];
            success[0] = false;

            final CountDownLatch latch = new CountDownLatch(1);
            mServerCommunicator.sendOfflineIndexes(indexes, new ServerCommunicater.Listener() {
                @Override
                public void onResultServer(InputStream in, int resultCode, Exception e) {
                    if (resultCode == java.net.HttpURLConnection.HTTP_OK) {
                        Log.i(TAG, "sendOfflineIndexes OK");
                        success[0] = true;
                    } else {
                        Log.e(TAG, "sendOfflineIndexes NG");
                        success[0] = false;
                    }

                    latch.countDown();
                }
            });

            // Blocks the job thread until the listener counts down, turning the callback into a
            // synchronous result.
            latch.await();

            // Throwing here routes a non-200 reply into the catch, which restores the staged
            // files.
            if (!success[0]) {
                throw new Exception("request failed.");
            }

            // if sending indexes are successful, staged files should be removed.
            mStorage.purge(mTempDir);
        } catch (Exception e) {
            mStorage.restore(mTempDir);

            throw e;
        }
    }

    @Override
    public boolean shouldReRunOnThrowable(Throwable t) {
        // A failed run is not retried; its files are back in storage for a later flush job.
        return false;
    }
}
