package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.ReqBase;

import app.annotation.RuntimeMarker;

public class ReqGetScores	extends ReqBase
{
	/**
	 * Null until setParam is called, and setParam stores whatever it gets, including null.
	 */
	@RuntimeMarker()
	public FactorWithToken param;

	@RuntimeMarker()
	public FactorWithToken getParam()
	{
		return param;
	}

	public void setParam(FactorWithToken param)
	{
		this.param = param;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this).toString();
	}
}
