/*
 * Exercises the two cache managers in a Robolectric app context. The SQL-backed manager writes in
 * the background to a kvstore table, so each test polls sync() or the waiting_write queue before
 * it reads. The preference-backed manager is checked only for clearing. The static life-time
 * interval is shared by every instance, so its value is captured when the test object is built and
 * put back after each test.
 */
package com.linecorp.game.cache.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncSqlCacheManagerTest {
    /**
     * Captured per test instance before any test changes it, so that restore() can put the static
     * back for the tests that follow.
     */
    final long lifeTime = AsyncSqlCacheManager.cacheLifeTimeInterval_s;

    @After
    public void restore() {
        AsyncSqlCacheManager.cacheLifeTimeInterval_s = lifeTime;
    }

    @Test
    public void writesReadsExpiresAndClears() throws Exception {
        AsyncSqlCacheManager cache = new AsyncSqlCacheManager(RuntimeEnvironment.getApplication());
        cache.setCacheLifeTimeInterval(2);
        cache.writeLocalCachingData("k", "value");
        Cursor c;
        // The write lands on a background path, so sync() is repeated until a row shows up. The
        // stored column must not hold the plain text.
        do {
            cache.sync();
            c = cache.db.rawQuery("SELECT value FROM kvstore", null);
        } while (!c.moveToFirst());
        assertFalse(c.getString(0).contains("value"));
        c.close();
        assertEquals("value", cache.readLocalCachingData("k", String.class));
        // Sleeps 2100 ms, past the 2-second life time set above, so the entry reads as expired.
        Thread.sleep(2100);
        assertNull(cache.readLocalCachingData("k", String.class));

        cache.setCacheLifeTimeInterval(60);
        cache.writeLocalCachingData("k2", "value2");
        // Syncs before clearing so that the clear covers a row already written, not only the
        // queue.
        cache.sync();
        cache.sync();
        cache.clearCacheAll();
        assertNull(cache.readLocalCachingData("k2", String.class));

        cache.writeLocalCachingData("k3", "value3");
        // With a 60-second life time the fresh entry is not expired, so clearExpiredCache must
        // leave it readable.
        cache.clearExpiredCache();
        assertEquals("value3", cache.readLocalCachingData("k3", String.class));
    }

    @Test
    public void writerGoesOnAfterAValueItCannotStore() throws Exception {
        AsyncSqlCacheManager cache = new AsyncSqlCacheManager(RuntimeEnvironment.getApplication());
        // NaN is a value the writer cannot store. The loop waits up to 3 s (300 × 10 ms) for the
        // queue to drain, and a normal write afterwards must still go through and empty the queue.
        cache.writeLocalCachingData("nan", Double.NaN);
        for (int i = 0; i < 300 && cache.waiting_write.size() > 0; i++) {
            Thread.sleep(10);
        }
        cache.writeLocalCachingData("k", "value");
        for (int i = 0; i < 300 && cache.waiting_write.size() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, cache.waiting_write.size());
        assertEquals("value", cache.readLocalCachingData("k", String.class));
    }

    @Test
    public void preferenceCacheClearDropsMemoryAndPendingWrites() {
        AsyncCacheManager cache = new AsyncCacheManager(RuntimeEnvironment.getApplication());
        cache.writeLocalCachingData("k", "value");
        // Clearing right after a write must drop both the in-memory value and the write still
        // pending.
        cache.clearCacheAll();
        assertNull(cache.readLocalCachingData("k", String.class));
        assertEquals(0, cache.waiting_write.size());
    }
}
