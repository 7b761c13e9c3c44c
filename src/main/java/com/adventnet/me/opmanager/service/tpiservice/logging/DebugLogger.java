package com.adventnet.me.opmanager.service.tpiservice.logging;

/**
 * Interface used by Logger to log with Debug Logs
 */
public interface DebugLogger {

	void log(String content);

	boolean isDebugLogsEnabled();
	
}
