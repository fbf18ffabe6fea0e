/*
 * Score-list response: the status fields come from ResBase, and the Score list is the payload that
 * a parser reads through getData.
 */
package com.linecorp.game.ranking.android.domain;

import javax.annotation.Nullable;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import java.util.List;

/**
 * スコア取得結果構造体です。
 */
public class ResGetScore extends ResBase implements HasData<List<Score>> {
	/**
	 * Null when the body has no data field, which the response parser treats as no data.
	 */
	@Nullable public List<Score>		data;

	/** {@inheritDoc} */
	@Override
	@Nullable
	public List<Score> getData() {
		return data;
	}
	/** {@inheritDoc} */
	@Override
	public String toString() {
		// toStringHelper is given no fields, so the output shows only the class name.
		return MoreObjects.toStringHelper(this).toString();
	}
}
