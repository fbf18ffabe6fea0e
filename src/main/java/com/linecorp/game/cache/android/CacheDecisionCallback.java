package com.linecorp.game.cache.android;

import javax.annotation.Nullable;

/**
 * LGCache 에서 사용되는 callback(decision maker) 입니다.
 * @param <V> the response type.
 */
public interface CacheDecisionCallback<V> {
	/**
	 * 요청후 성공하여 결과 값을 전달 받았을때.
	 *
	 * @param data the data
	 * @return true if the received data is accepted.
	 */
	boolean recv(@Nullable V data);
}
