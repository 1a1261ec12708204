/*
 * Binds the application.ribbonProxy property into a Spring bean; the flag stays false when the
 * property is absent.
 */
package com.lc.ibps.cloud.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties("application")
public class ApplicationConfig {
	private boolean ribbonProxy;

	public boolean isRibbonProxy() {
		return ribbonProxy;
	}

	public void setRibbonProxy(boolean ribbonProxy) {
		this.ribbonProxy = ribbonProxy;
	}

}
