package com.linecorp.game.ranking.android.domain;

/**
 * スコアデータ登録リクエスト構造体です。
 */
public class ReqScoreData {
	/** The factor. */
	public int		factor;
	/** The score. */
	public double	score;

	/**
	 * スコアデータ登録リクエスト構造体を生成するコンストラクタです。
	 */
	public ReqScoreData(int factor, double score) {
		// There is no no-arg constructor, so both values are required at creation. Neither is
		// range checked.
		this.factor = factor;
		this.score = score;
    }
	/**
	 * ファクター値を取得します。
	 *
	 * @return the factor
	 */
	public int getFactor() {
		return factor;
	}
	/**
	 * スコアを取得します。
	 *
	 * @return the score
	 */
	public double getScore() {
		return score;
	}
	/**
	 * ファクター値を設定します。
	 *
	 * @param factor the new factor
	 */
	public void setFactor(int factor) {
		this.factor = factor;
	}
	/**
	 * スコアを設定します。
	 *
	 * @param score the new score
	 */
	public void setScore(double score) {
		this.score = score;
	}
}
