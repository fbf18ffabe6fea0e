package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

import app.annotation.RuntimeMarker;

import java.util.List;

/**
 * スコア登録リクエスト構造体です。
 */
public class ReqPutScore extends ReqBase {
	/** The params. */
	@RuntimeMarker public List<ReqScoreData>		params;

	/**
	 * スコア登録リクエスト構造体を生成するコンストラクタです。
	 */
	public ReqPutScore() {
    }
	/**
	 * パラメータを取得します。
	 *
	 * @return the params
	 */
	@RuntimeMarker
	public List<ReqScoreData> getParams() {
		// params is null until setParams runs. The list is stored and returned as the same
		// reference, not copied.
		return params;
	}
	/**
	 * パラメータを設定します。
	 *
	 * @param params the new params
	 */
	public void setParams(List<ReqScoreData> params) {
		this.params = params;
	}
}
