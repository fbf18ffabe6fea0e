/*
 * Response holding a nullable integer code and a raw Gson JsonObject payload; it implements
 * HasData directly without extending ResBase. setCode takes a primitive int, so it never stores
 * null.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.google.gson.JsonObject;
import com.linecorp.game.network.android.http.domain.HasData;

import javax.annotation.Nullable;

public class ResMerge implements HasData<JsonObject>
{
	@Nullable
	public Integer		code;
	@Nullable
	public JsonObject	data;

	@Nullable
	public Integer getCode()
	{
		return code;
	}

	@Override
	@Nullable
	public JsonObject getData()
	{
		return data;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public void setData(JsonObject data)
	{
		this.data = data;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this).toString();
	}
}
