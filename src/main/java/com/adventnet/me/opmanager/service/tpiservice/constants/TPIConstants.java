/*
 * Holds the user-facing message texts, one map per product keyed by short codes, and the default
 * logger names. The static block fills the maps once, when the class loads. A lookup with an
 * unknown key returns null, and the same key can carry different texts in different maps.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

import com.adventnet.me.opmanager.service.tpiservice.conf.TPIConfHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The messages that the module reports, by key, and the loggers it writes to when a service
 * names none.
 */
public class TPIConstants {

	public static final String INFO_LOGGER = "tpilogout";
	public static final String ERROR_LOGGER = "tpilogerr";

	/**
	 * Built once from the two logger names above, and the same instance is returned by every call
	 * to getCommonConfHandler.
	 */
	private static final TPIConfHandler COMMON_CONF_HANDLER = new TPIConfHandler(INFO_LOGGER, ERROR_LOGGER);

	/**
	 * These are public, mutable HashMaps, so an entry put anywhere else changes the text that
	 * every reader sees.
	 */
	public static final Map<String, String> TPI_ERROR_CODES = new HashMap<>();
	public static final Map<String, String> SDP_ERROR_CODES = new HashMap<>();
	public static final Map<String, String> SDP_MSP_ERROR_CODES = new HashMap<>();
	public static final Map<String, String> SN_ERROR_CODES = new HashMap<>();
	public static final Map<String, String> MS_TEAMS_CODES = new HashMap<>();

	static {
		TPI_ERROR_CODES.put("unexpected_error", "An unexpected error occurred. Please try again.");
		// The text has a {0} placeholder for the server URL, which must be filled in before the
		// text is shown.
		TPI_ERROR_CODES.put("SDPIO_Exception", "Unable to connect to the help desk server at {0}. Check the server URL and that the server is running.");
		TPI_ERROR_CODES.put("connection_err", "Unable to connect to the help desk server.");
		TPI_ERROR_CODES.put("request_update_failed", "The request could not be updated.");
		TPI_ERROR_CODES.put("err_associated_applications", "The associated applications could not be fetched.");

		SDP_ERROR_CODES.put("gen_err", "The help desk server could not process the request.");

		// connection_err is also a key in TPI_ERROR_CODES, so the text shown depends on which map
		// is read.
		SDP_MSP_ERROR_CODES.put("connection_err", "Unable to connect to the SDP-MSP server.");
		SDP_MSP_ERROR_CODES.put("ticket_fields_fetch_fail", "The ticket fields could not be fetched from the SDP-MSP server.");
		SDP_MSP_ERROR_CODES.put("accountsite_fetch_failure", "The accounts and sites could not be fetched from the SDP-MSP server.");

		SN_ERROR_CODES.put("error_getting_ticket_fields", "The ticket fields could not be fetched from ServiceNow.");
		SN_ERROR_CODES.put("custom_fields_fetch_failure", "The custom fields could not be fetched from ServiceNow.");

		MS_TEAMS_CODES.put("authentication_failure", "Authentication with Microsoft Teams failed");
		MS_TEAMS_CODES.put("configuration_failure", "Microsoft Teams is not configured. ");
		MS_TEAMS_CODES.put("teams_fetch_failure", "The teams could not be fetched from Microsoft Teams.");
		MS_TEAMS_CODES.put("channels_fetch_failure", "The channels could not be fetched from Microsoft Teams.");
		MS_TEAMS_CODES.put("send_message_failed", "The message could not be sent to Microsoft Teams.");
		MS_TEAMS_CODES.put("send_message_failure", "An error occurred while sending the message to Microsoft Teams.");
	}

	public static TPIConfHandler getCommonConfHandler() {
		return COMMON_CONF_HANDLER;
	}
}
