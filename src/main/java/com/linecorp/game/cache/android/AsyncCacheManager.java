/*
 * Caches objects under hashed keys in three layers. The first is an in-memory cache that drops
 * entries 60 seconds after their last access, the second a pending-write map, and the third a
 * private SharedPreferences file holding values as Gson JSON. Writes go to memory and the pending
 * map at once; a thread started by the constructor wakes every 5 seconds, empties the pending map
 * into preferences, then notifies threads blocked in sync. Reads try memory first, then parse the
 * stored JSON. Each key is guarded by its interned hashed string, and when prefs and waiting_write
 * are both locked, prefs is taken first.
 */
package com.linecorp.game.cache.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import javax.annotation.Nullable;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * ローカルデータのキャッシュを利用します。
 */
@SuppressWarnings("unused")
public class AsyncCacheManager	implements CacheManager
{
    /** クラスを示すタグ */
    public static final String		TAG                          = LGEnsure.notNull(AsyncCacheManager.class.getSimpleName(), "");

    public static final String		LocalCachingDataPrefix			= "LocalCacheManager";
    public static final int 		IN_MEMORY_CACHE_EXPIRE_DELAY_s 	= 60;
    public static final int 		ASYNC_WRITER_PERIOD_s 			= 5;

    
    /**
     * Holds the objects callers wrote, not their JSON, so reads return the same instance until the
     * entry expires.
     */
    public final Cache<String, Object> inmem_cache
        = CacheBuilder.newBuilder().
            expireAfterAccess(IN_MEMORY_CACHE_EXPIRE_DELAY_s, TimeUnit.SECONDS).
            build(); 

    // 非同期Writerにより書き込まれていないキャッシュ間データ
    public final Cache<String,Object>	waiting_write;

    // SharedPreference#writeがある程度完了したことを通知
    public Object		                signal_safe_point;

    public Gson		                gson;

    /**
     * コンストラクタ
     * 
     * @param context
     *            コンテキスト
     */
    public AsyncCacheManager(Context context)
    {
        LGEnsure.logParams(TAG, "new AsyncCacheManager",  "context", context);

        // waiting_write has no expiry or size limit, so an entry stays until the writer thread or
        // clearCacheAll removes it.
        waiting_write = CacheBuilder.newBuilder().build();
        signal_safe_point = new Object();
        gson = new Gson();
        
        SharedPreferences sharedPreferences = context.getSharedPreferences(LocalCachingDataPrefix,
                Context.MODE_PRIVATE);
        LGEnsure.assertNotNull(sharedPreferences);
        // prefs is set before the writer thread starts, because every cycle of that thread locks
        // on it.
        this.prefs = sharedPreferences;

        // Each instance starts its own writer thread; its loop has no exit, and an interrupt only
        // cuts the current sleep short.
        AsyncCacheWriterThread t = new AsyncCacheWriterThread(); 
        t.start();

        try {
            // If the lookup fails, the static apply_method keeps its earlier value, null unless
            // another instance found it, and the writer then uses commit.
            apply_method = getApplyMethod();
        }
        catch (Exception e) {
            Log.d(TAG, "failed to get the SharedPreferences.Editor#apply method.");
        }

    }

    /**
     * キャッシュのキーを作成します。
     */
    private String makeCacheKey(String key)
    {
        // Hashing the prefixed key gives a 32-character preference name for any key; for key
        // "score" the digest input is "LocalCacheManager_score".
        return makeMD5(LocalCachingDataPrefix + "_" + key);
    }

    /**
     * ダイジェスト文字列を作成します。
     * 
     * @param str 元の文字列
     * @return ダイジェスト文字列
     */
    private String makeMD5(String str)
    {
        str = str.intern();

        StringBuffer result = new StringBuffer();
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte bytes[] = md5.digest(str.getBytes());
            // Each byte becomes two hex digits, high nibble then low nibble, so leading zeros are
            // kept: byte 0x0A gives "0" then "a".
            for (int i = 0; i < bytes.length; i++)
            {
                String s = Integer.toString((bytes[i] & 0xF0) >> 4, 16);
                result.append(s);
                s = Integer.toString(bytes[i] & 0xF, 16);
                result.append(s);
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(TAG, "Fail MD5", e);
        }

        return result.toString();
    }

    /*対象ローカルキャッシュを全て消します。*/
    @Override
    public void clearCacheAll()
    {
        Log.d(TAG, "clearCacheAll.");

        // Locks prefs and commits synchronously, so the removal is on disk when this returns.
        // Memory and pending writes go too, so no cleared value is read or written back.
        synchronized (prefs) {
            inmem_cache.invalidateAll();
            synchronized (waiting_write) {
                waiting_write.invalidateAll();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    /** 期限切れキャッシュを削除します。 */
    @Override
    public void clearExpiredCache()
    {
        // not implemented
        Log.d(TAG, "clearExpiredCache(do nothing).");

        // The empty block only waits for the prefs lock, so this returns after any writer cycle or
        // clear already in progress.
        synchronized(prefs) {
        }
    }

    private static final String APPLY_METHOD_NAME = "apply";
    @Nullable
    public static Method apply_method; 
    
    /**
     * Looks the method up by reflection on the Editor interface; it throws if the class or the
     * method is absent, and the constructor catches that.
     */
    public Method getApplyMethod()
        throws ClassNotFoundException, NoSuchMethodException
    {
        // nested classes are looked up by their binary name
        Class<?> editor_class = Class.forName("android.content.SharedPreferences$Editor");
        return editor_class.getMethod(APPLY_METHOD_NAME);
    }

    private class AsyncCacheWriterThread
        extends Thread
   {
        public final Gson gson;
        public static final String TAG = "AsyncCacheManager#AsyncWriter";

        public AsyncCacheWriterThread() { 
            gson = new Gson();
        }

        @Override
        public void run() {
            while (true) {
        
                // 次のwrite-tをスケジュール
                try {
                    // Sleeps before the first cycle too, so nothing reaches preferences sooner
                    // than 5 seconds after a write.
                    Thread.sleep(ASYNC_WRITER_PERIOD_s * 1000);
                }
                catch (InterruptedException e) {/* do nothing */}
    
                // prefs is held from the snapshot to the last write, so clearCacheAll never falls
                // between them and no cleared value is written back.
                synchronized (prefs) {
                    Map<String, Object> wait_snapshot;
                    synchronized (waiting_write) {
                        // The copy and the clearing happen under one waiting_write lock, so a
                        // concurrent write lands either in this snapshot or in the emptied map,
                        // never between them.
                        wait_snapshot = ImmutableMap.copyOf(
                                waiting_write.asMap());
                        waiting_write.invalidateAll();
                    }
    
                    SharedPreferences.Editor editor;
                    for (Map.Entry<String, Object> entry : wait_snapshot.entrySet()) {
    
                        String cacheKey = entry.getKey();
                        Object value = entry.getValue();
                    
                        // スナップショット以降に更新された場合にはwriteしない
                        if (waiting_write.getIfPresent(cacheKey) != null) {
                            Log.d(TAG, "skipping writing cache for key: " + cacheKey + " (new value appeared)");
                            continue;
                        }
    
                        Log.d(TAG, "writing cache for key: " + cacheKey);
    
                        // Values are stored as JSON of their runtime class and later parsed into
                        // whatever class the reader passes.
                        String rawValue = gson.toJson(value);
                        editor = prefs.edit();
                        editor.putString(cacheKey, rawValue);
    
                        // Each key gets its own editor. After a successful apply, editor is
                        // cleared so the commit below is skipped; if invoke throws, editor stays
                        // set and commit stores the value instead.
                        if (apply_method != null) {
                            try {
                                apply_method.invoke(editor);
                                editor = null; 
                            }
                            catch (Exception e) {
                                Log.e(TAG, "failed to use #apply on SharedPreferences.Editor object.",e);
                            }
                        }
                        if (editor != null) {
                            editor.commit();
                        }
                    }
                }
    
                // Sent after every cycle, even when nothing was written, and wakes every thread
                // waiting in sync.
                synchronized(signal_safe_point) {
                    signal_safe_point.notifyAll();
                }
            }
        }
    }
    
    /*指定されたキーに対する値をキャッシュデータから取得するか、キャッシュが存在しない場合はnullを返します。*/
    @Override
    public  @Nullable <T> T readLocalCachingData(String key, Class<T> klass)
    {
        T value = null;
        
        String cacheKey = makeCacheKey(key);

        // Interned strings with equal content are one object, so reads and writes of the same key
        // exclude each other while other keys proceed.
        synchronized(cacheKey.intern()) {
            Object cached_value = inmem_cache.getIfPresent(cacheKey);
            if (cached_value != null) {
                Log.d(TAG, "read through in memory cache for key: " + cacheKey);
                // The cast throws ClassCastException if the key was last written with a value of
                // another class.
                value = klass.cast(cached_value);
                return value;
            }
            else {
                Log.d(TAG, "read through shared preferences for key: " + cacheKey);
                // Keys absent from preferences return the default given here, whose zero length
                // skips parsing, so the method returns null; malformed JSON is logged and also
                // yields null.
                String raw_data = prefs.getString(cacheKey, "");
                Log.d(TAG, "raw data:" + "(key=>" + cacheKey + "): " + raw_data);
                if (raw_data != null && raw_data.length() > 0) {
                    try {
                        value = gson.fromJson(raw_data, klass);
                    }
                    catch (JsonSyntaxException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                if (value != null) {
                    // Only successfully parsed values go back into memory, so later reads skip
                    // parsing until 60 seconds pass without access.
                    inmem_cache.put(cacheKey, value);
                }
            }
        }

        return value;
    }

    /*キャッシュの有効時間間隔(秒)を設定します。*/
    @Override
    public void setCacheLifeTimeInterval(long second)
    {
        Log.d(TAG, "setCacheLifeTimeInterval(do nothing) : " + second);
        cacheLifeTimeInterval_s = second;
    }

    public SharedPreferences prefs;
    public static long cacheLifeTimeInterval_s = 1800;

    @Override
    public void sync() throws InterruptedException
    {
        // Blocks until the writer thread finishes a cycle and calls notifyAll; a cycle that ended
        // before this wait began does not count.
        synchronized(signal_safe_point) {
            signal_safe_point.wait();
        }
    }

    /** 指定されたキーにデータを書き込みます。 */
    @Override
    public <T> void writeLocalCachingData(String key, @Nullable T value)
    {
        String cacheKey = makeCacheKey(key);

        synchronized(cacheKey.intern()) {
            Object cached_value = inmem_cache.getIfPresent(cacheKey);
            // A value equal to the one already in memory is dropped, so repeating a write queues
            // no extra preference write.
            if (cached_value != null && value.equals(cached_value)) {
                return;
            }
            // Memory is updated first so reads see the value at once; a later write to the same
            // key before the next cycle replaces the pending value.
            inmem_cache.put(cacheKey, value);
            synchronized(waiting_write) {
                waiting_write.put(cacheKey, value);
            }
        }
    }
    
}
