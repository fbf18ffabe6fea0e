/*
 * Stores objects as JSON strings in a private SharedPreferences file, under keys that are the MD5
 * hex of a prefixed caller key. The constructor opens the preferences and looks up Editor#apply by
 * reflection. Writes then use apply when it was found and the API level allows it, and commit
 * otherwise. Reads return null when the entry is missing, empty or not valid JSON for the type.
 * The lifetime and expiry methods only log or store a value, while clearCacheAll removes every
 * entry synchronously under a lock on prefs.
 */
package com.linecorp.game.cache.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import javax.annotation.Nullable;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * CacheManager implementation storing local data cache
 * in SharedPreferences under MD5-hashed keys.
 */
public class SafeCacheManager implements CacheManager {

	public static final String TAG = SafeCacheManager.class.getName();
	// stored only; cached entries do not expire.
	public static long cacheLifeTimeInterval_s = 1800;
	public Gson gson = new Gson();

	public static final String LocalCachingDataPrefix = "LocalCacheManager";

	/**
	 * Shared by reads, writes and clears; only the two clear methods synchronize on it.
	 */
	public SharedPreferences prefs;
	
	@Nullable // SharedPreferences.Editor#apply, looked up by reflection.
	public Method apply_method = null;

	public SafeCacheManager(Context context) {
		this.prefs = LGEnsure.assertNotNull(context.getSharedPreferences(
				LocalCachingDataPrefix, Context.MODE_PRIVATE));
		try {
			// A failure is only logged and leaves apply_method null, which makes every write fall
			// back to commit.
			apply_method = getApplyMethod();
		} catch (Exception e) {
			Log.d(TAG, "failed to get the SharedPreferences.Editor#apply method.");
		}
	}

	//
	// private methods
	//
	private String makeCacheKey(String key) {
		// For a key "score" the hashed input is "LocalCacheManager_score", so stored keys are 32
		// hex characters and the caller's key cannot be read back from the file.
		return makeMD5(LocalCachingDataPrefix + "_" + key);
	}

	private String makeMD5(String keyStr) {
		StringBuffer sb = new StringBuffer();
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the same key string must hash under
			// the same charset to find earlier entries.
			byte[] array = md5.digest(keyStr.getBytes());

			for (int i = 0; i < array.length; i++) {
				// Each nibble becomes its own lowercase hex digit; byte 0x0A yields "0" then "a",
				// keeping the leading zero that a single toString call would drop.
				sb.append(Integer.toString((array[i] & 0xf0) >> 4, 16));
				sb.append(Integer.toString(array[i] & 0x0f, 16));
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Fail MD5", e);
		}
		return sb.toString();
	}

	//
	// public methods
	//
	@Override
	public void sync() {
		// no op.
	}

	@Override
	public <T> void writeLocalCachingData(String cacheKeyBase, @Nullable T dataObject) {
		final String cacheKey = makeCacheKey(cacheKeyBase);
		// Gson turns a null dataObject into the text "null", which readLocalCachingData parses
		// back to null.
		String dataStr = gson.toJson(dataObject);

		Editor ed = prefs.edit();
		ed.putString(cacheKey, dataStr);
		
		// apply writes to disk asynchronously while commit blocks until the write finishes; both
		// update the in-memory values before returning.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if(apply_method != null) {
				try {
					// use SharedPreferences.Editor#apply
					apply_method.invoke(ed);
				} catch (Exception e) {
					// Falling back to commit keeps the value from being lost when the reflective
					// call fails.
					Log.e(TAG, "failed to use #apply on SharedPreferences.Editor object.", e);
					// failed fallback
					ed.commit();
				}
			} else {
				// use commit
				ed.commit();
			}
		} else {
			// use commit
			ed.commit();
		}
	}
	
	/**
	 * Throws when the class or method is absent; the constructor catches this and leaves
	 * apply_method null.
	 */
	public Method getApplyMethod()
			throws ClassNotFoundException, NoSuchMethodException {
		// nested classes are looked up by their binary name
		return Class.forName("android.content.SharedPreferences$Editor").getMethod("apply");
	}

	@Override
	@Nullable
	public <T> T readLocalCachingData(
			String cacheKeyBase, Class<T> type) {

		final String cacheKey = makeCacheKey(cacheKeyBase);

		// Defaulting to "" makes a missing key and an empty stored string take the same path and
		// return null.
		String dataStr = prefs.getString(cacheKey, "");
		Log.d(TAG, "readLocalCachingData : " + dataStr);
		T res = null;
		if (null != dataStr && dataStr.length() > 0) {
			try {
				// A JsonSyntaxException is logged and leaves res null instead of reaching the
				// caller.
				res = gson.fromJson(dataStr, type);
			} catch (JsonSyntaxException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return res;
	}

	@Override
	public void setCacheLifeTimeInterval(long cacheLifeTimeInterval) {
		Log.d(TAG, "setCacheLifeTimeInterval(do nothing) : "
				+ cacheLifeTimeInterval);
		// The value goes into a static field shared by every instance and is not read anywhere in
		// this class.
		cacheLifeTimeInterval_s = cacheLifeTimeInterval;
	}

	@Override
	public void clearExpiredCache() {
		Log.d(TAG, "clearExpiredCache(do nothing).");
		synchronized(prefs) {
			// expiry is not implemented
		}
	}


	@Override
	public void clearCacheAll() {
		Log.d(TAG, "clearCacheAll.");
		synchronized(prefs) {
			Editor ed = prefs.edit();
			ed.clear();

			// commit is synchronous, so every entry is gone from the file when this method
			// returns.
			ed.commit();
		}
	}
}
