/*
 * Response holder that exposes a list of ScoreWithId entries, each a member id and score, through
 * HasData for generic response handling.
 */
package com.linecorp.game.ranking.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import javax.annotation.Nullable;

import java.util.List;

/**
 * IDが付随したランキング情報の結果構造体です。
 */
public class ResGetSortedScoresWithId extends ResBase implements HasData<List<ScoreWithId>> {
	/**
	 * The list is null until set.
	 */
	@Nullable public List<ScoreWithId>		data;

	/**
	 * IDが付随したランキング情報の結果構造体を生成するコンストラクタです。
	 */
	public ResGetSortedScoresWithId() {
    }
	/** {@inheritDoc} */
	@Override
	@Nullable
	public List<ScoreWithId> getData() {
		return data;
	}
	public void setData(List<ScoreWithId> data) {
		this.data = data;
	}
	/** {@inheritDoc} */
	@Override
	public String toString() {
		// No fields are added, so the list never appears in this string.
		return MoreObjects.toStringHelper(this).toString();
	}
}
