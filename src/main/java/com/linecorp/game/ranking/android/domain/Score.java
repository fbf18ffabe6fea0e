package com.linecorp.game.ranking.android.domain;

/**
 * スコア構造体です。
 */
public class Score {
	/** The factor. */
	public int		factor;
	/** The score best. */
	public double	scoreBest;
	/** The prev score best. */
	public double	prevScoreBest;
	/** The cur score best. */
	public double	curScoreBest;
	/** The last update. */
	public long	lastUpdate;

	/**
	 * スコア構造体を生成するコンストラクタです。
	 */
	public Score() {
    }
	/**
	 * All fields are zero until set. The three score values are held independently, and nothing
	 * here keeps them consistent.
	 */
	public double getCurScoreBest() {
		return curScoreBest;
	}
	public int getFactor() {
		return factor;
	}
	public long getLastUpdate() {
		return lastUpdate;
	}
	public double getPrevScoreBest() {
		return prevScoreBest;
	}
	public double getScoreBest() {
		return scoreBest;
	}
	/**
	 * これまでのインポートスコア結果インポートします。
	 *
	 * @param curScoreBest the new cur score best
	 */
	public void setCurScoreBest(double curScoreBest) {
		// Only the field is stored; scoreBest and prevScoreBest are left unchanged.
		this.curScoreBest = curScoreBest;
	}
	public void setFactor(int factor) {
		this.factor = factor;
	}
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	/**
	 * インポート前スコア結果設定します。
	 *
	 * @param prevScoreBest the new prev score best
	 */
	public void setPrevScoreBest(double prevScoreBest) {
		this.prevScoreBest = prevScoreBest;
	}
	/**
	 * 現在スコア結果インポートします。
	 *
	 * @param scoreBest the new score best
	 */
	public void setScoreBest(double scoreBest) {
		this.scoreBest = scoreBest;
	}
}
