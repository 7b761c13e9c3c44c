package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONObject;

/**
 * A request status of SDP-MSP: from the v1 list, or from the v3 statuses list of the latest
 * servers.
 */
public class SDPMSPStatus extends SDPNamedModel {

	public static TPIModelList<SDPMSPStatus> responseToList(OpManagerResponse response) throws TPIException {
		return v1List(response, SDPMSPStatus::new);
	}

	public static TPIModelList<SDPMSPStatus> responseToListV3(OpManagerResponse response) {
		return list(new JSONObject(response.getContent()).getJSONArray("statuses"), SDPMSPStatus::new);
	}
}
