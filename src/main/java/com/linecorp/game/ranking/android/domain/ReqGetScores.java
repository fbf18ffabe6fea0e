package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

import javax.annotation.Nullable;

/**
 * スコアリスト取得リクエスト構造体です。
 */
public class ReqGetScores extends ReqBase {
	/** The param. */
	@Nullable public ReqFactorWithToken	param;

	/**
	 * スコアリスト取得リクエスト構造体を生成するコンストラクタです。
	 */
	public ReqGetScores() {
    }
	/**
	 * パラメータを取得します。
	 *
	 * @return the param
	 */
	@Nullable
	public ReqFactorWithToken getParam() {
		// param is null until setParam runs, and changes made through the returned object alter
		// this request.
		return param;
	}
	/**
	 * パラメータを設定します。
	 *
	 * @param param the new param
	 */
	public void setParam(ReqFactorWithToken param) {
		this.param = param;
	}
}
