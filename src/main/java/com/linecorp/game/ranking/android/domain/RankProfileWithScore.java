package com.linecorp.game.ranking.android.domain;

/**
 * スコア付きランキングプロフィール構造体です。
 */
public class RankProfileWithScore extends RankProfile {
	/** The cur score best. */
	public double	curScoreBest = -1;

	/**
	 * スコア付きランキングプロフィール構造体を生成するコンストラクタです。
	 */
	public RankProfileWithScore() {
    }
	/**
	 * スコア付きランキングプロフィール構造体にパラメータを設定します。
	 *
	 * @param rankProfile the rank profile
	 * @param curScoreBest the cur score best
	 */
	public RankProfileWithScore(RankProfile rankProfile, double curScoreBest) {
		// Copies the four strings from rankProfile, which must not be null. Later edits to
		// rankProfile do not reach this object.
		super(rankProfile.getDisplayName(), rankProfile.getMid(), rankProfile.getPictureUrl(), rankProfile.getProfileImageUrl());
		this.curScoreBest = curScoreBest;
	}
	/**
	 * これまでのインポートスコア結果取得します。
	 *
	 * @return the cur score best
	 */
	public double getCurScoreBest() {
		// Stays -1 when built with the no-arg constructor and never set.
		return curScoreBest;
	}
	/**
	 * これまでのインポートスコア結果設定します。
	 *
	 * @param curScoreBest the new cur score best
	 */
	public void setCurScoreBest(double curScoreBest) {
		this.curScoreBest = curScoreBest;
	}
}
