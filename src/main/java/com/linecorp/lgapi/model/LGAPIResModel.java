package com.linecorp.lgapi.model;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * LGAPI response model.
 */
public class LGAPIResModel {
	/**
	 * Data and error stay null until they are set.
	 */
	@Nullable public JSONObject data;	
	@Nullable public JSONObject error;
	/**
	 * Holds a status code such as LGCoreStatus.STAT_FAILURE.getCode().
	 */
	public int	result;

	/**
	 * get data.
     * @return data in JSONObject format
	 */	
	public @Nullable JSONObject getData() {
		return data;
	}
	
	/**
	 * get error.
     * @return data in JSONObject format
	 */	
	public @Nullable JSONObject getError() {
		return error;
	}
	/**
	 * get result status.
	 * @return result status
	 */	
	public int getResult() {
		return result;
	}	
	/**
	 * set data.
	 * @param data
	 */
	public void setData(final JSONObject data) {
		this.data = data;
	}
	/**
	 * set error.
	 * @param error body of error object
	 */
	public void setError(JSONObject error) {
		this.error = error;
	}

	/**
	 * set result status.
	 * @param result result status
	 */	
	public void setResult(final int result) {
		this.result = result;
	}
}
