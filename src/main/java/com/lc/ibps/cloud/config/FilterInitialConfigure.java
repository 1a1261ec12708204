/*
 * Registers the gateway's four filters (the general gateway filter, the white-IP and black-IP
 * filters and the access-token filter) as Spring beans, each made with its no-argument constructor
 * so the container creates and manages them.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.cloud.gateway.filter.AccessTokenFilter;
import com.lc.ibps.cloud.gateway.filter.BlackIpFilter;
import com.lc.ibps.cloud.gateway.filter.GatewayFilter;
import com.lc.ibps.cloud.gateway.filter.WhiteIpFilter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FilterInitialConfigure {

	@Bean
	public GatewayFilter gatewayFilter() {
		return new GatewayFilter();
	}

	@Bean
	public WhiteIpFilter whiteIpFilter() {
		return new WhiteIpFilter();
	}

	@Bean
	public BlackIpFilter blackIpFilter() {
		return new BlackIpFilter();
	}

	@Bean
	public AccessTokenFilter accessTokenFilter() {
		return new AccessTokenFilter();
	}
	
}
