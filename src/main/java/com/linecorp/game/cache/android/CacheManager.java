package com.linecorp.game.cache.android;

import javax.annotation.Nullable;

/**
 * 키 단위로 데이터를 로컬에 캐시하는 관리자입니다.
 */
public interface CacheManager {

	/**
	 * 기록 시각에 이 값을 더해 만료 시간을 계산합니다.
	 *
	 * @param cacheLifeTimeInterval_s 1 이면 1 초를 의미합니다.
	 */
	public void setCacheLifeTimeInterval(long cacheLifeTimeInterval_s);
	
	/**
	 * 모든 캐시를 삭제합니다.
	 */
	public void clearCacheAll();

	/**
	 * 만료된 캐시를 삭제합니다.
	 */
	public void clearExpiredCache();
	
	/**
	 * In AsyncSqlCacheManager, this blocks until the writer thread finishes its next cycle.
	 */
	public void sync() throws InterruptedException;
	
	public <T> void writeLocalCachingData(String key, @Nullable T object);	
	/**
	 * Returns null when there is no usable value for key.
	 */
	public <T> T readLocalCachingData(String key, Class<T> dstClzz);
}
