/*
 * Response type that adds a nullable VerifyData payload to ResBase and exposes it through HasData,
 * so code handling any HasData response can read it the same way.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import javax.annotation.Nullable;

public class ResGetVerify extends ResBase	implements HasData<VerifyData>
{
	@Nullable
	public VerifyData data;

	@Override
	@Nullable
	public VerifyData getData()
	{
		return data;
	}

	public void setData(VerifyData data)
	{
		this.data = data;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this).toString();
	}
}
