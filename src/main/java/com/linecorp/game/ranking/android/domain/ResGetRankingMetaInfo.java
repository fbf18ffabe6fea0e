/*
 * Response holder for ranking meta info. It exposes a nullable list of RankingMetaInfo through
 * HasData, so generic response handling can read it, and it carries a cache interval that defaults
 * to zero.
 */
package com.linecorp.game.ranking.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import javax.annotation.Nullable;

import java.util.List;

/**
 * ランキングメタ情報取得結果構造体です。
 */
public class ResGetRankingMetaInfo extends ResBase implements HasData<List<RankingMetaInfo>> {
	/**
	 * The list stays null until set, so readers must handle null as well as an empty list.
	 */
	@Nullable public List<RankingMetaInfo>		data;
	/** The cache interval. */
	public int		cacheInterval;

	/**
	 * ランキングメタ情報取得結果構造体を生成するコンストラクタです。
	 */
	public ResGetRankingMetaInfo() {
    }
	/**
	 * キャッシュインターバルを取得します。
	 *
	 * @return the cache interval
	 */
	public int getCacheInterval() {
		return cacheInterval;
	}
	/** {@inheritDoc} */
	@Override
	@Nullable
	public List<RankingMetaInfo> getData() {
		return data;
	}
	public void setCacheInterval(int cacheInterval) {
		this.cacheInterval = cacheInterval;
	}
	public void setData(List<RankingMetaInfo> data) {
		this.data = data;
	}
	/** {@inheritDoc} */
	@Override
	public String toString() {
		// No fields are added to the helper, so the result shows only the class name and never the
		// list or cacheInterval.
		return MoreObjects.toStringHelper(this).toString();
	}
}
