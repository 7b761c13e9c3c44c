/*
 * An SDP-MSP subcategory taken from a v1 list reply, one instance per details entry.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

/**
 * A subcategory of the SDP-MSP v1 list.
 */
public class SDPMSPSubCategory extends SDPNamedModel {

	public static TPIModelList<SDPMSPSubCategory> responseToList(OpManagerResponse response) throws TPIException {
		// A reply that is not a success throws TPIException with the server's message.
		return v1List(response, SDPMSPSubCategory::new);
	}
}
