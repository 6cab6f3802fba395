/*
 * Configures log4j from the classpath resource log4j.properties and keeps a single logger in a
 * static field, so every instance and subclass shares whichever logger was assigned last.
 */
package com.lormeria.util;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class LoggingBase {
	protected String category = null;
	protected static Logger logger = null;

	public LoggingBase(String cat) {
		category = cat;
		PropertyConfigurator
		.configure(LoggingBase.class.getResource("/log4j.properties"));
		logger = Logger.getLogger(category);
	}

	public void initLogger(String cat) {
		PropertyConfigurator
		.configure(LoggingBase.class.getResource("/log4j.properties"));
		logger = Logger.getLogger(category);
	}

	public void logDebug(String message){
		logger.debug(message);
	}

}
