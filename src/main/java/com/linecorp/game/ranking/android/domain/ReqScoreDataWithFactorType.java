package com.linecorp.game.ranking.android.domain;

/**
 * スコアデータ登録リクエスト構造体です。
 */
public class ReqScoreDataWithFactorType extends ReqScoreData {
	/** The factor type. */
	public int		factorType;

	/**
	 * スコアデータ登録リクエスト(factorType付き)構造体を生成するコンストラクタです。
	 */
	public ReqScoreDataWithFactorType(int factor, int factorType, double score) {
		// The argument order is factor, factorType, score. Swapping the two ints still compiles.
		super(factor, score);
		this.factorType = factorType;
    }
	/**
	 * ファクタータイプを取得します。
	 *
	 * @return the factor type
	 */
	public int getFactorType() {
		return factorType;
	}
	/**
	 * ファクタータイプを設定します。
	 *
	 * @param factorType the new factor type
	 */
	public void setFactorType(int factorType) {
		this.factorType = factorType;
	}
}
