package com.valdador.pwfl.it.impl.extension.general;

import org.jboss.arquillian.core.api.annotation.Observes;
import org.jboss.arquillian.test.spi.event.suite.After;
import org.jboss.arquillian.test.spi.event.suite.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestStatusLogger {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * OBSERVER.
	 * 
	 * Observes before test method.
	 * 
	 * @param before
	 *            {@link Before}
	 */
	//@formatter:off
	public void beforeTest(@Observes(precedence = Integer.MAX_VALUE) Before before) {
		logger.info("BeforeTest: {}#{}",
				before.getTestClass().getName(),
				before.getTestMethod().getName());
	}
	//@formatter:on

	/**
	 * OBSERVER.
	 * 
	 * Observes after test method.
	 * 
	 * @param after
	 *            {@link After}
	 */
	//@formatter:off
	public void afterTest(@Observes(precedence = Integer.MAX_VALUE) After after) {
		logger.info("AfterTest: {}#{}",
				after.getTestClass().getName(),
				after.getTestMethod().getName());
	}
	//@formatter:on

}
