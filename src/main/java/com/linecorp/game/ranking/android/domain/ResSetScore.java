package com.linecorp.game.ranking.android.domain;

import app.annotation.RuntimeMarker;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

/**
 * スコア登録結果構造体です。
 */
public class ResSetScore extends ResBase implements HasData<String> {
	@RuntimeMarker public String		data;

	/** {@inheritDoc} */
	@Override
	@RuntimeMarker
	public String getData() {
		return data;
	}
	/** {@inheritDoc} */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).toString();
	}
}
