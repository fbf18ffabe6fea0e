/*
 * Request type that adds one nullable FactorWithToken parameter to the fields inherited from
 * ReqBase; toString prints only the class name, with no field values.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.ReqBase;

import javax.annotation.Nullable;

public class ReqGetScores	extends ReqBase
{
	@Nullable
	public FactorWithToken param;

	@Nullable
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
