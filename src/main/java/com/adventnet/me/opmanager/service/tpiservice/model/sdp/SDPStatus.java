package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import org.json.JSONObject;

/**
 * A request status: one entry of the v3 statuses list.
 */
public class SDPStatus extends SDPNamedModel {

	public SDPStatus(JSONObject status) {
		read(status);
	}
}
