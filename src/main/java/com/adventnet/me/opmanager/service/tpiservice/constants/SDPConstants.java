package com.adventnet.me.opmanager.service.tpiservice.constants;

/**
 * Flags for the kind of help desk server, set by the host once it knows the server.
 */
public class SDPConstants {

	public static boolean isLatestSDPMSP = false;
	public static boolean isLatestSDPMSP_14 = false;
	public static boolean isSDPAdminApiV3 = false;
	public static boolean isOPMMSPCentral = false;
}
