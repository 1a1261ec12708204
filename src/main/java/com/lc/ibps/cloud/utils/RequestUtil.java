/*
 * Resolves the client IP of a servlet request.
 */
package com.lc.ibps.cloud.utils;

import com.lc.ibps.base.core.util.string.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {

	/**
	 * 客户端ip：经代理时取X-Forwarded-For的第一个地址。
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (StringUtil.isBlank(forwarded)) {
			return request.getRemoteAddr();
		}
		return forwarded.split(",")[0].trim();
	}

}
