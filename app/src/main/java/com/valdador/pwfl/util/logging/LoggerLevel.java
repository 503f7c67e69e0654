/*
 * Maps each level to the matching SLF4J Logger call, so a LoggerOutputStream can be given its
 * level as a value.
 */
package com.valdador.pwfl.util.logging;

import org.slf4j.Logger;

/**
 * The level a LoggerOutputStream writes its lines at.
 */
public enum LoggerLevel {

	TRACE {
		@Override
		public void log(Logger logger, String message) {
			logger.trace(message);
		}
	},
	DEBUG {
		@Override
		public void log(Logger logger, String message) {
			logger.debug(message);
		}
	},
	INFO {
		@Override
		public void log(Logger logger, String message) {
			logger.info(message);
		}
	},
	WARN {
		@Override
		public void log(Logger logger, String message) {
			logger.warn(message);
		}
	},
	ERROR {
		@Override
		public void log(Logger logger, String message) {
			logger.error(message);
		}
	};

	/**
	 * Each constant overrides this with the same-named logger method; the logger's own level still
	 * decides whether the line is written.
	 */
	public abstract void log(Logger logger, String message);
}
