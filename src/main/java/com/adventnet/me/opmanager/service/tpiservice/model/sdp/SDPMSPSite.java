/*
 * An SDP-MSP site of an account, read from a v1 list reply, with id and name exposed as site id
 * and name.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

/**
 * A site of an SDP-MSP account.
 */
public class SDPMSPSite extends SDPNamedModel {

	public Long getSiteId() {
		// Throws NumberFormatException when the id is null or not a decimal number.
		return Long.valueOf(id);
	}

	public String getSiteName() {
		return name;
	}

	public static TPIModelList<SDPMSPSite> responseToList(OpManagerResponse response) throws TPIException {
		return v1List(response, SDPMSPSite::new);
	}
}
