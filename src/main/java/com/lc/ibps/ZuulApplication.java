/*
 * Boots the gateway as a Spring Boot application with service discovery, Feign clients and the
 * Zuul proxy switched on, while datasource, JPA and transaction auto-configuration are left out,
 * so it starts without a database. Once the context is up, the inherited runner logic runs first
 * and then the configured set of ignored services is logged.
 */
package com.lc.ibps;

import com.lc.ibps.cloud.bootstrap.AbstractCommandLineRunner;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.netflix.feign.EnableFeignClients;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.cloud.netflix.zuul.filters.ZuulProperties;

@EnableDiscoveryClient
@EnableFeignClients
@EnableZuulProxy
@SpringBootApplication
// 去掉JPA
@EnableAutoConfiguration(exclude = { DataSourceAutoConfiguration.class, HibernateJpaAutoConfiguration.class, DataSourceTransactionManagerAutoConfiguration.class })
public class ZuulApplication extends AbstractCommandLineRunner {
	@Autowired
	private ZuulProperties zuulProperties;

	public static void main(String[] args) throws IOException {
		SpringApplication.run(ZuulApplication.class, args);
	}

	@Override
	public void run(String... args) throws Exception {
		// Runs the base runner's startup steps before adding this class's own log line, so that
		// behaviour is kept and ordered first.
		super.run(args);
		logger.info("ignore services ==> {}.", zuulProperties.getIgnoredServices());
	}
	
	// Left empty, so the gateway adds no extra step through this hook of the base runner.
	@Override
	protected void ext() {
		
	}
}
