/*
 * Treats null, empty and whitespace-only strings alike as blank.
 */
package com.lc.ibps.base.core.util.string;

public class StringUtil {

	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

}
