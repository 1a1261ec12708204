/*
 * Serializes objects to JSON with one shared ObjectMapper, turning Jackson's checked failure into
 * an unchecked IllegalArgumentException.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtil {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String toJsonString(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
