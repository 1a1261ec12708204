/*
 * Opens the pre-filter chain and runs for every request with the lowest possible order. When
 * ribbon proxying is enabled, it stores the client IP in a thread-bound RequestLocal. It also adds
 * a gateway marker header to the forwarded request. Setting "isSuccess" to true here enables the
 * IP and token filters, whose shouldFilter requires that flag.
 */
package com.lc.ibps.cloud.gateway.filter;

import com.lc.ibps.cloud.config.ApplicationConfig;
import com.lc.ibps.cloud.request.RequestLocal;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * 网关入口过滤器：记录请求ip，标记请求来自网关。
 *
 */
@Configuration
public class GatewayFilter extends ZuulFilter {
    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private ApplicationConfig applicationConfig;

    @Override
    public Object run() {
        RequestContext ctx = RequestContext.getCurrentContext();
        // IP
        String ip = RequestUtil.getIpAddr(ctx.getRequest());
        if (logger.isDebugEnabled()) {
            logger.debug("running gateway filter.");
            logger.debug("request ip {}.", ip);
        }
        // 设置线程ip
        if (applicationConfig.isRibbonProxy()) {
            RequestLocal current = new RequestLocal();
            current.setIp(ip);
            RequestLocal.setCurrent(current);
        }

        ctx.setSendZuulResponse(true);
        ctx.setResponseStatusCode(200);
        ctx.set("isSuccess", true);
        ctx.addZuulRequestHeader("X-Authorization-gateway", "Y");
        return null;
    }

    @Override
    public boolean shouldFilter() {
        return true;
    }

    @Override
    public int filterOrder() {
        // Lowest possible order, so this precedes the filters at MIN_VALUE + 1 to + 3.
        return Integer.MIN_VALUE;
    }

    @Override
    public String filterType() {
        return "pre";
    }
}
