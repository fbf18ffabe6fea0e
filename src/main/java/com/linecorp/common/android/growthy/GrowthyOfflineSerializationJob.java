/*
 * Job that turns a batch of drained indexes into a single stored record. Each index is serialized
 * by GrowthySerializer, the results are joined with newlines, and the text is saved to
 * GrowthyStorage together with the current time in milliseconds. The job needs no network and is
 * not rerun on a throwable, so an IOException from storage loses the batch.
 */
package com.linecorp.common.android.growthy;

import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.util.List;

public class GrowthyOfflineSerializationJob extends GrowthyOfflineJob {

    public GrowthyStorage mStorage;
    public GrowthySerializer mSerializer;
    public List<GrowthyOfflineIndex> mIndexes;

    public GrowthyOfflineSerializationJob(List<GrowthyOfflineIndex> indexes,
                                   GrowthyStorage storage,
                                   GrowthySerializer serializer) {
        super(createJobParams(GrowthyOfflineJobPriority.SerializationJob));
        mIndexes = indexes;
        mStorage = storage;
        mSerializer = serializer;
    }

    private static Params createJobParams(int priority) {
        Params params = new Params(priority);
        params.setRequiresNetwork(false);
        return params;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        // A null or empty batch saves nothing, so a serialize call on an empty queue leaves
        // storage unchanged.
        if (mIndexes == null || mIndexes.size() == 0) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mIndexes.size(); i++) {
            GrowthyOfflineIndex index = mIndexes.get(i);
            String eventSerialized = mSerializer.serialize(index);
            builder.append(eventSerialized);
            // Newlines go only between entries, with none at the end. For example, three indexes
            // give "a\nb\nc" with two separators.
            if (i < mIndexes.size() - 1) {
                builder.append('\n');
            }
        }

        mStorage.save(builder.toString(), System.currentTimeMillis());
    }

    @Override
    public boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    public void onCancel() {
    }
}
