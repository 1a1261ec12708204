/*
 * Builds the gateway's shared beans: a CORS filter whose allowed origins come from the domain
 * white list, a key generator and error handler for the Zuul rate-limit library, and a set of
 * fallback providers. Each route-specific fallback is a DefaultFallbackProvider with a service id
 * set as its route, and one has no route, so it resolves to the wildcard and covers every service
 * without its own provider. When a routed call fails, Zuul looks up the provider whose route
 * equals the service id, falls back to the wildcard one, and returns its JSON body.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.cloud.gateway.fallback.DefaultFallbackProvider;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.DefaultRateLimitKeyGenerator;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.RateLimitKeyGenerator;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.properties.RateLimitProperties;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.repository.DefaultRateLimiterErrorHandler;
import com.marcosbarbero.cloud.autoconfigure.zuul.ratelimit.config.repository.RateLimiterErrorHandler;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.netflix.zuul.filters.Route;
import org.springframework.cloud.netflix.zuul.filters.route.FallbackProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;

@Configuration
public class InitialConfigure {
	private static Logger logger = LoggerFactory.getLogger(InitialConfigure.class);

	@Bean
	public CorsFilter corsFilter(DomainConfig domainConfig) {
		UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
		CorsConfiguration config = new CorsConfiguration();
		config.setAllowCredentials(true);
		// The white list is used as bound; if it is empty, no origin matches and cross-origin
		// requests are refused.
		config.setAllowedOrigins(domainConfig.getWhite());
		config.addAllowedHeader("*");
		config.addAllowedMethod("*");
		// Browsers may cache a preflight answer for 18000 seconds, which is five hours.
		config.setMaxAge(18000L);
		source.registerCorsConfiguration("/**", config);
		return new CorsFilter(source);
	}
	
	/**
	 * 根据请求方法判断
	 * @param properties
	 * @return
	 */
	@Bean
    public RateLimitKeyGenerator rateLimitKeyGenerator(final RateLimitProperties properties) {
        // Counts requests per HTTP method as well as per the library's default key, so GET and
        // POST on the same route and caller draw on separate limits.
        return new DefaultRateLimitKeyGenerator(properties) {
            @Override
            public String key(final HttpServletRequest request, final Route route, final RateLimitProperties.Policy policy) {
                // For example, a default key K becomes K:GET for a GET request and K:POST for a
                // POST request.
                return super.key(request, route, policy) + ":" + request.getMethod();
            }
        };
    }
	
	/**
	 * 限流异常处理
	 * @return
	 */
	@Bean
    public RateLimiterErrorHandler rateLimitErrorHandler() {
        // Save, fetch and general limiter errors are handled the same way: only the exception's
        // message and stack trace are logged, not the key or msg argument.
        return new DefaultRateLimiterErrorHandler() {
            @Override
            public void handleSaveError(String key, Exception e) {
                logger.error(e.getMessage(), e);
            }

            @Override
            public void handleFetchError(String key, Exception e) {
            	logger.error(e.getMessage(), e);
            }

            @Override
            public void handleError(String msg, Exception e) {
            	logger.error(e.getMessage(), e);
            }
        };
    }
	
	@Bean
    public FallbackProvider routeZuulFallbackProvider() {
        // No route is set, so getRoute turns it into the wildcard and this provider answers for
        // any service without a dedicated provider below.
        return new DefaultFallbackProvider();
    }
	
	/**
	 * Providers are looked up by their route string, so each bean here has to carry a distinct
	 * route for its own entry to be found.
	 */
	@Bean
    public FallbackProvider routeOauthZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        // The string is compared with the failing route's service id; if it does not match, that
        // service falls through to the wildcard provider instead.
        routeZuulFallback.setRoute("ibps-oauthserver-provider");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routePlatformFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-platform-provider");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routeFileZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-fileserver-provider");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routeTimerZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-timer-provider");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routeMsgZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-messageserver-provider");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routeIdentifierZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-identifier-provider");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routeOfficeZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-office-provider");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routeFormZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-form-provider");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routeBpmnZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-bpmn-provider");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routeReportZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-report-provider");
        return routeZuulFallback;
    }
	
	
	@Bean
    public FallbackProvider routePortalZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-portal-provider");
        return routeZuulFallback;
    }
	
	
	@Bean
    public FallbackProvider routeOrg1ZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        // The six numbered org ids each get their own bean; another numbered id would need one
        // more bean here or else fall through to the wildcard provider.
        routeZuulFallback.setRoute("ibps-org-provider1");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routeOrg2ZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-org-provider2");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routeOrg3ZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-org-provider3");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routeOrg4ZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-org-provider4");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routeOrg5ZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-org-provider5");
        return routeZuulFallback;
    }
	
	@Bean
    public FallbackProvider routeOrg6ZuulFallbackProvider() {
        DefaultFallbackProvider routeZuulFallback = new DefaultFallbackProvider();
        routeZuulFallback.setRoute("ibps-org-provider6");
        return routeZuulFallback;
    }
	
}
