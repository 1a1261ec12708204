/*
 * Runs subclass startup work once the Spring Boot application has started, by passing run straight
 * to ext and ignoring the arguments.
 */
package com.lc.ibps.cloud.bootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.util.ClassUtils;

/**
 * 应用启动后执行：子类在ext()中扩展。
 *
 */
public abstract class AbstractCommandLineRunner implements CommandLineRunner {
	/**
	 * getUserClass names the logger after the real subclass, not a CGLIB proxy.
	 */
	protected Logger logger = LoggerFactory.getLogger(ClassUtils.getUserClass(getClass()));

	@Override
	public void run(String... args) throws Exception {
		ext();
	}

	protected abstract void ext();
}
