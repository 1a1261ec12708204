/*
 * Rejects requests that carry no access token. It reads the token from a header or a request
 * parameter, then either lets the request route on or stops it with a 401 and an ILLEGAL_TOKEN
 * error body. It runs only while the shared "isSuccess" context flag is true. On rejection it sets
 * that flag false.
 */
package com.lc.ibps.cloud.gateway.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 拦截器.
 *
 */
public class AccessTokenFilter extends ZuulFilter {
    private Logger logger = LoggerFactory.getLogger(getClass());


    @Override
    public Object run() {
        RequestContext ctx = RequestContext.getCurrentContext();
        HttpServletRequest request = ctx.getRequest();

        if (logger.isDebugEnabled()) {
            logger.debug("Running AccessTokenFilter.");
        }
        String accessTokenHeader = request.getHeader("X-Authorization-access_token");
        String accessTokenParameter = request.getParameter("access_token");
        // The header wins: a non-blank header is used even when a parameter is also sent. A blank
        // header with access_token=abc yields abc, and both blank yields null.
        String accessToken = StringUtil.isBlank(accessTokenHeader) ? (StringUtil.isBlank(accessTokenParameter) ? null : accessTokenParameter) : accessTokenHeader;

        if (null != accessToken) {
            // 进行路由
            ctx.setSendZuulResponse(true);
            ctx.setResponseStatusCode(200);
            ctx.set("isSuccess", true);
        } else {
            // 进行异常跳转.
            ctx.setSendZuulResponse(false);
            ctx.setResponseStatusCode(401);
            APIResult<Void> result = new APIResult<>();
            result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
            result.setCause("access token is not correct!");
            ctx.setResponseBody(result.toString());
            ctx.set("isSuccess", false);
        }

        return null;

    }

    @Override
    public boolean shouldFilter() {
        RequestContext ctx = RequestContext.getCurrentContext();

        // Checking the key and then null before unboxing means a missing or null flag yields false
        // instead of a NullPointerException.
        return ctx.containsKey("isSuccess") && null != ctx.get("isSuccess") && (boolean) ctx.get("isSuccess");
    }

    @Override
    public int filterOrder() {
        // Lower orders run first, so this runs after the gateway and IP filters at MIN_VALUE
        // through MIN_VALUE + 2.
        return Integer.MIN_VALUE + 3;
    }

    @Override
    public String filterType() {
        return "pre";
    }
}
