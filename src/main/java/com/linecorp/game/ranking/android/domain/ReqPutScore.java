package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

import javax.annotation.Nullable;

import java.util.List;

/**
 * スコア登録リクエスト構造体です。
 */
public class ReqPutScore extends ReqBase {
	/** The params. */
	@Nullable public List<ReqScoreData>		params;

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
	@Nullable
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
