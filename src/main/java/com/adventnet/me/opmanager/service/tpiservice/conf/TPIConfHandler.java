package com.adventnet.me.opmanager.service.tpiservice.conf;

/**
 * Names the java.util.logging loggers that the module writes to.
 */
public class TPIConfHandler {

	private String errorLogger;
	private String infoLogger;

	public TPIConfHandler(String infoLogger, String errorLogger) {
		this.infoLogger = infoLogger;
		this.errorLogger = errorLogger;
	}

	public String getErrorLogger() {
		return errorLogger;
	}

	public String getInfoLogger() {
		return infoLogger;
	}
}
