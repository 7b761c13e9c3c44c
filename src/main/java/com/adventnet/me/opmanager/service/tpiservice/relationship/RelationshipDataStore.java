package com.adventnet.me.opmanager.service.tpiservice.relationship;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's store of the devices behind the CIs, by CI id.
 */
public class RelationshipDataStore {

	private final Map<String, Object> ciidVsDeviceDetails = new HashMap<>();

	public Map<String, Object> getCiid_vs_DeviceDetails() {
		return ciidVsDeviceDetails;
	}
}
