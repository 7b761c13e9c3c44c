/*
 * An SDP-MSP item taken from a v1 list reply, one instance per details entry.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

/**
 * An item of the SDP-MSP v1 list.
 */
public class SDPMSPItem extends SDPNamedModel {

	public static TPIModelList<SDPMSPItem> responseToList(OpManagerResponse response) throws TPIException {
		// A failed reply throws TPIException with the server's message.
		return v1List(response, SDPMSPItem::new);
	}
}
