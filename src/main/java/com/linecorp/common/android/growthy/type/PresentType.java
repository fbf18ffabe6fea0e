package com.linecorp.common.android.growthy.type;

/**
 * Who a present comes from; value is what the present events send as "type".
 */
public enum PresentType {
	ADMIN(0),
	USER(1);

	public int value;

	PresentType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
