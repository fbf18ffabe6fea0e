package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

import javax.annotation.Nullable;

import java.util.List;

/**
 * スコア取得リクエスト構造体です。
 */
public class ReqGetScore extends ReqBase {
	/** The params. */
	@Nullable public List<ReqFactor>		params;

	/**
	 * スコア取得リクエスト構造体を生成するコンストラクタです。
	 */
	public ReqGetScore() {
    }
	/**
	 * パラメータを取得します。
	 *
	 * @return the params
	 */
	@Nullable
	public List<ReqFactor> getParams() {
		// params is null until setParams runs. The list is stored and returned as the same
		// reference, not copied.
		return params;
	}
	/**
	 * パラメータを設定します。
	 *
	 * @param params the new params
	 */
	public void setParams(List<ReqFactor> params) {
		this.params = params;
	}
}
