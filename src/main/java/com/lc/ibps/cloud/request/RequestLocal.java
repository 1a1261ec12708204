/*
 * Binds a request holder carrying the client IP to the current thread through a ThreadLocal.
 */
package com.lc.ibps.cloud.request;

/**
 * 当前线程的请求信息。
 *
 */
public class RequestLocal {
	private static final ThreadLocal<RequestLocal> CURRENT = new ThreadLocal<RequestLocal>();

	private String ip;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public static void setCurrent(RequestLocal current) {
		CURRENT.set(current);
	}

}
