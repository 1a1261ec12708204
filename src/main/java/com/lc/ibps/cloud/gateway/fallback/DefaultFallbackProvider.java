/*
 * Supplies Zuul's response when a routed service fails. Instead of an error status, the client
 * gets HTTP 200 with a JSON APIResult whose state is the service-unavailable code and whose cause
 * names the route and the exception message. The route string decides which service this provider
 * covers, and a blank route becomes the wildcard. Both fallbackResponse overloads lead to the one
 * that builds an anonymous ClientHttpResponse, and that response rebuilds its body on each getBody
 * call.
 */
package com.lc.ibps.cloud.gateway.fallback;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.netflix.zuul.filters.route.FallbackProvider;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;

/**
 * 服务异常时回调器
 */
public class DefaultFallbackProvider implements FallbackProvider {
	private static Logger logger = LoggerFactory.getLogger(DefaultFallbackProvider.class);

	private static final String DEFAULT_ROUTE = "*";

	private String route;

	public void setRoute(String route) {
		this.route = route;
	}

	@Override
	public String getRoute() {
		// A blank or null route is replaced by the wildcard and stored, so later calls return and
		// log the wildcard directly.
		if (StringUtil.isBlank(route)) {
			route = DEFAULT_ROUTE;
		}
		logger.debug("route = {}.", route);
		return route;
	}

	@Override
	public ClientHttpResponse fallbackResponse() {
		return fallbackResponse(null);
	}

	@Override
	public ClientHttpResponse fallbackResponse(Throwable cause) {
		// Logged at debug level only, so these lines stay hidden unless debug logging is on.
		logger.debug("cause is {}null.", cause == null ? "" : "not ");
		logger.debug("服务【{}】不可用", getRoute(), cause);
		return new ClientHttpResponse() {
			@Override
			public HttpStatus getStatusCode() throws IOException {
				// Always 200 OK, because the failure is carried in the body's state field; clients
				// must read the body to detect it.
				return HttpStatus.OK;
			}

			@Override
			public int getRawStatusCode() throws IOException {
				return getStatusCode().value();
			}

			@Override
			public String getStatusText() throws IOException {
				return getStatusCode().getReasonPhrase();
			}

			@Override
			public void close() {
			}

			@Override
			public InputStream getBody() throws IOException {
				APIResult<Void> result = new APIResult<Void>();
				result.setState(StateEnum.UNAVAILABLE_SERVICE.getCode());
				// With no cause the text ends in the literal null; for example, route
				// ibps-form-provider gives 服务【ibps-form-provider】不可用，null.
				result.setCause("服务【" + getRoute() + "】不可用，" + (cause == null ? "null" : cause.getMessage()));
				// The body is encoded as UTF-8 to match the charset declared in getHeaders, so the
				// Chinese text decodes correctly.
				return new ByteArrayInputStream(result.toString().getBytes("UTF-8"));
			}

			@Override
			public HttpHeaders getHeaders() {
				HttpHeaders headers = new HttpHeaders();
				MediaType mt = new MediaType("application", "json", Charset.forName("UTF-8"));
				headers.setContentType(mt);
				return headers;
			}
		};
	}
}
