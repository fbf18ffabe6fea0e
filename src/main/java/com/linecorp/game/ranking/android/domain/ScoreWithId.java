package com.linecorp.game.ranking.android.domain;

import javax.annotation.Nullable;

/**
 * IDが付随したスコア情報構造体です。
 */
public class ScoreWithId {
	/** The mid. */
	@Nullable public String mid;
	/** The score. */
	@Nullable public Double score;

	/**
	 * IDが付随したスコア情報を生成するコンストラクタです。
	 */
	public ScoreWithId() {
	}
	/**
	 * これまでのインポートスコアを取得します。
	 *
	 * @return the cur score best
	 */
	@Nullable
	public Double getCurScoreBest() {
		// Returns the score field and may be null. Unboxing it into a double then throws.
		return score;
	}
	/**
	 * IDを取得します。
	 *
	 * @return the mid
	 */
	@Nullable
	public String getMid() {
		return mid;
	}
	/**
	 * 現在スコア設定します。
	 *
	 * @param curScoreBest the new cur score best
	 */
	public void setCurScoreBest(double curScoreBest) {
		// The primitive parameter means this setter can never store null.
		this.score = curScoreBest;
	}
	/**
	 * IDを設定します。
	 *
	 * @param mid the new mid
	 */
	public void setMid(String mid) {
		this.mid = mid;
	}
}
