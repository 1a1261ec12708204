/*
 * Blocks requests whose client IP is in the configured black list, answering 401 with an
 * ILLEGAL_IP error. It runs only while the shared "isSuccess" flag is true, which means after the
 * gateway and white-list filters have passed the request. On a match it clears the flag, so the
 * access-token filter that follows is skipped.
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
 * 通过微服务提供ip的黑名单。
 *
 */
public class BlackIpFilter extends ZuulFilter {
    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private IpConfig ipConfig;

    @Override
    public Object run() {
        RequestContext ctx = RequestContext.getCurrentContext();

        if (logger.isDebugEnabled()) {
            logger.debug("running black filter.");
        }
        boolean isBlack;
        String ip = RequestUtil.getIpAddr(ctx.getRequest());
        // The IP string must match an entry exactly. An empty black list blocks no one.
        isBlack = ipConfig.getBlack().contains(ip);

        if (logger.isDebugEnabled()) {
            logger.debug("black ip list is {}.", JacksonUtil.toJsonString(ipConfig.getBlack()));
        }

        if (isBlack) {
            // 进行异常跳转.
            ctx.setSendZuulResponse(false);
            ctx.setResponseStatusCode(401);
            APIResult<Void> result = new APIResult<>();
            result.setState(StateEnum.ILLEGAL_IP.getCode());
            result.setCause("IpAddr is forbidden!");
            ctx.setResponseBody(result.toString());
            // With the flag false, each later filter's shouldFilter returns false, so the error
            // response set here is the one sent back.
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
        // Third pre filter: after the white-list check at MIN_VALUE + 1 and before the token check
        // at MIN_VALUE + 3.
        return Integer.MIN_VALUE + 2;
    }

    @Override
    public String filterType() {
        return "pre";
    }

}
