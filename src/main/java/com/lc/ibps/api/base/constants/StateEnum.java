/*
 * Maps each refusal or failure state to the numeric code reported in results.
 */
package com.lc.ibps.api.base.constants;

public enum StateEnum {
	ILLEGAL_TOKEN(401),
	ILLEGAL_IP(403),
	UNAVAILABLE_SERVICE(503);

	private final int code;

	StateEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
