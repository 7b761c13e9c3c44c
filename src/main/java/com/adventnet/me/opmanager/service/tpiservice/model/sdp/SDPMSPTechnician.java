/*
 * An SDP-MSP technician taken from a v1 list reply, one instance per details entry.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

/**
 * A technician of the SDP-MSP v1 list.
 */
public class SDPMSPTechnician extends SDPNamedModel {

	public static TPIModelList<SDPMSPTechnician> responseToList(OpManagerResponse response) throws TPIException {
		// A reply that is not a success throws TPIException with the server's message.
		return v1List(response, SDPMSPTechnician::new);
	}
}
