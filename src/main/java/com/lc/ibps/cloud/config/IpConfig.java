/*
 * Binds the ip.black and ip.white lists from configuration into lists that are created empty and
 * filled in place through the getters.
 */
package com.lc.ibps.cloud.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties("ip")
public class IpConfig {
	/**
	 * Final, so binding adds entries to these same instances and never replaces them.
	 */
	private final List<String> black = new ArrayList<String>();
	private final List<String> white = new ArrayList<String>();

	public List<String> getBlack() {
		return black;
	}

	public List<String> getWhite() {
		return white;
	}

}
