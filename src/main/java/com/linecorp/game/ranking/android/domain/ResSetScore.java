/*
 * Score-registration response whose payload is a single string read through getData; the status
 * fields come from ResBase.
 */
package com.linecorp.game.ranking.android.domain;

import javax.annotation.Nullable;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

/**
 * スコア登録結果構造体です。
 */
public class ResSetScore extends ResBase implements HasData<String> {
	/**
	 * Stays null until set; the parser treats a null as no data.
	 */
	@Nullable public String		data;

	/** {@inheritDoc} */
	@Override
	@Nullable
	public String getData() {
		return data;
	}
	/** {@inheritDoc} */
	@Override
	public String toString() {
		// No fields are added to the helper, so this prints only the class name.
		return MoreObjects.toStringHelper(this).toString();
	}
}
