/*
 * Holds the single ranking factor that a score request targets.
 */
package com.linecorp.game.ranking.android.domain;

/**
 * スコア取得の対象ファクター構造体です。
 */
public class ReqFactor {
	/** The factor. */
	public int		factor;

	public ReqFactor(int factor) {
		this.factor = factor;
	}
}
