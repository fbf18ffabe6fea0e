package com.linecorp.game.cache.android;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.http.Async;

import javax.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 캐시 읽기와 쓰기, 백그라운드 실행을 돕는 클래스입니다.
 * 
 * <br>CacheHelperCallback 은 내부 스레드풀에서 호출됩니다.
 */
public class CacheHelper {
	public static final String TAG = CacheHelper.class.getCanonicalName();
	public final ExecutorService ex;


	public CacheManager cacheManager;

	/**
	 * Passed unchanged to each Async created in callFunction.
	 */
	public long timeout = 3000;

	public CacheHelper(CacheManager cacheManager) {
		// A cached pool that creates threads on demand. It runs make_value, Async's work and every
		// callback. After dispose(), new submissions are rejected with RejectedExecutionException.
		ex = LGEnsure.assertNotNull(Executors.newCachedThreadPool());
		this.cacheManager = cacheManager;
	}
	
	public CacheHelper(CacheManager cacheManager, long timeout) {
		ex = LGEnsure.assertNotNull(Executors.newCachedThreadPool());
		this.cacheManager = cacheManager;
		this.timeout = timeout;
	}
	
	/** 
	 * cache 가 만료되는 기간 인터벌을 설정합니다.
	 * cacheLifeCycleTime_s 의 단위는 s (second) 입니다.
	 * 즉 10 * 60 은 10분을 의미합니다.
	 */
	public void setCacheLifeTimeInterval(long cacheLifeCycleTime_s) {
		cacheManager.setCacheLifeTimeInterval(cacheLifeCycleTime_s);
	}
	
	/**
	 * 모든 캐시를 삭제합니다.
	 */
	public void clearCacheAll() {
		cacheManager.clearCacheAll();
	}
	
	/**
	 * 만료된 캐시를 삭제합니다.
	 */
	public void clearExpiredCache() {
		cacheManager.clearExpiredCache();
	}

	/**
	 * 내부 스레드 풀을 종료합니다.
	 */
	public void dispose() {
		ex.shutdown();
	}

	/**
	 * make_value 를 백그라운드 스레드에서 실행하고 Async 를 통해 결과를 받습니다.<br/>
	 * 결과를 받을 때마다 callback 이 내부 스레드 풀에서 호출됩니다.
	 *  
	 * @param <V>
	 * @param key  cache key.
	 * @param type the result type.
	 * @param make_value 값을 만드는 작업.
	 * @param callback 결과를 전달 받는 callback.
	 * @return T or null.
	 */
	public <V> V callFunction(String key, final Class<V> type,
			final Callable<V> make_value,
			final CacheHelperCallback<V> callback) {

		// make_value 를 백그라운드에서 실행하는 Future 로 감쌉니다.
		final Callable<Future<V>> async_value_wrap = new Callable<Future<V>>() {
			@Override
			public Future<V> call() {
				// make_value runs on the pool, never on the calling thread.
				return ex.submit(make_value);
			}
		};

		final Async async = new Async(cacheManager, ex, timeout);
		// The returned value is whatever Async.req yields. recv accepts data only when it is
		// non-null.
		return async.req(async_value_wrap, key, new CacheDecisionCallback<V>() {
			@Override
			public boolean recv(final V data) {
				// callback 은 내부 스레드 풀에서 호출합니다.
				ex.submit(new Runnable() {
						@Override
						public void run() {
							// Runs later on the pool, and it runs for null data too.
							callback.call(data);
						}
				});
				// 데이터가 있을 때만 true 를 돌려줍니다.
				return data != null;
			}
		}, type, null, null);
	}

	/**
	 * key 에 데이터를 기록합니다.
	 * 
	 * @param key          cache key.
	 */
	public void setData(String key, Object data) {
		cacheManager.writeLocalCachingData(key, data);
	}


	/**
	 * key 에 해당하는 데이터를 조회합니다. 없으면 null 을 돌려줍니다.
	 */
	public <V> V getData(String key, final Class<V> dstClzz) {
		return cacheManager.readLocalCachingData(key, dstClzz);
	}

	public interface CacheHelperCallback<T> {
		/**
		 * 결과값을 전달합니다.
		 * @param data
		 */
		public void call(@Nullable T data);
	}


}
