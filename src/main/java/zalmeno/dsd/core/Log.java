/*
 * Hands out one shared SLF4J logger named Constants.APP_NAME, created on first use and then
 * cached.
 */
package zalmeno.dsd.core;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLoggerFactory;

public class Log {

	private static Logger instance = null;

	private static ILoggerFactory customFactory = null;

	public static synchronized Logger logger() {
		if (instance == null) {
			ILoggerFactory loggerFactory = LoggerFactory.getILoggerFactory();
			// SLF4J gives a NOP factory when it has no binding. A factory given to bindFactory
			// replaces it only if it is bound before the first logger() call.
			if (loggerFactory instanceof NOPLoggerFactory && customFactory != null) {
				loggerFactory = customFactory;
			}

			instance = loggerFactory.getLogger(Constants.APP_NAME);
		}
		return instance;
	}

	public static void bindFactory(ILoggerFactory loggerFactory) {
		Log.customFactory = loggerFactory;
	}

	public static void setLogger(Logger logger) {
		instance = logger;
	}

}
