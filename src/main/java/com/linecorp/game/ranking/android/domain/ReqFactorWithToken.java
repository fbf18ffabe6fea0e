/*
 * Pairs a ranking factor with the access token a score request carries.
 */
package com.linecorp.game.ranking.android.domain;

/**
 * アクセストークン付きファクター構造体です。
 */
public class ReqFactorWithToken {
	/** The factor. */
	public int		factor;
	/** The access token. */
	public String	accessToken;

	/**
	 * Stores both values as given; a null token is kept.
	 */
	public ReqFactorWithToken(int factor, String accessToken) {
		this.factor = factor;
		this.accessToken = accessToken;
	}
}
