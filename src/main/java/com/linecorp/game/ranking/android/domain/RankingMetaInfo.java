/*
 * Mutable holder for one ranking's meta entry: a reset timestamp, a factor and a factor type, held
 * in public fields with matching accessors. ResGetRankingMetaInfo returns a list of these entries,
 * which default to zero until set.
 */
package com.linecorp.game.ranking.android.domain;

/**
 * ランキングメタ情報構造体です。
 */
public class RankingMetaInfo {
	/** The reserved reset timestamp. */
	public long	reservedResetTimestamp;
	/** The factor. */
	public int		factor;
	/** The factor type. */
	public int		factorType;

	/**
	 * ランキングメタ情報構造体を生成するコンストラクタです。
	 */
	public RankingMetaInfo() {
	}
	public int getFactor() {
		return factor;
	}
	public int getFactorType() {
		return factorType;
	}
	public long getReservedResetTimestamp() {
		return reservedResetTimestamp;
	}
	public void setFactor(int factor) {
		this.factor = factor;
	}
	public void setFactorType(int factorType) {
		this.factorType = factorType;
	}
	public void setReservedResetTimestamp(long reservedResetTimestamp) {
		this.reservedResetTimestamp = reservedResetTimestamp;
	}
}
