/*
 * Admits only requests whose client IP is in the configured white list. Any other IP gets a 401
 * with an ILLEGAL_IP error. The shared "isSuccess" flag is then cleared, so the black-list and
 * token filters that follow are skipped. It runs right after the gateway filter, which sets that
 * flag true.
 */
package com.lc.ibps.cloud.gateway.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.config.IpConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 通过微服务提供ip的白名单。
 *
 */
public class WhiteIpFilter extends ZuulFilter {

    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private IpConfig ipConfig;

    @Override
    public Object run() {
        RequestContext ctx = RequestContext.getCurrentContext();

        if (logger.isDebugEnabled()) {
            logger.debug("running white filter.");
        }
        boolean isWhite;
        String ip = RequestUtil.getIpAddr(ctx.getRequest());
        // The IP string must match an entry exactly, so an empty white list rejects every request.
        isWhite = ipConfig.getWhite().contains(ip);

        if (logger.isDebugEnabled()) {
            logger.debug("white ip list is {}.", JacksonUtil.toJsonString(ipConfig.getWhite()));
        }

        if (!isWhite) {
            // 进行异常跳转.
            ctx.setSendZuulResponse(false);
            ctx.setResponseStatusCode(401);
            APIResult<Void> result = new APIResult<>();
            result.setState(StateEnum.ILLEGAL_IP.getCode());
            result.setCause("IpAddr is forbidden!");
            ctx.setResponseBody(result.toString());
            ctx.set("isSuccess", false);
            logger.warn("IpAddr {} is forbidden!", ip);
        }

        return null;

    }

    @Override
    public boolean shouldFilter() {
        RequestContext ctx = RequestContext.getCurrentContext();

        // A flag never set, or set false by an earlier filter, makes this filter skip.
        return ctx.containsKey("isSuccess") && null != ctx.get("isSuccess") && (boolean) ctx.get("isSuccess");
    }

    @Override
    public int filterOrder() {
        // Second pre filter: between the gateway filter at MIN_VALUE and the black-list filter at
        // MIN_VALUE + 2.
        return Integer.MIN_VALUE + 1;
    }

    @Override
    public String filterType() {
        return "pre";
    }
}
