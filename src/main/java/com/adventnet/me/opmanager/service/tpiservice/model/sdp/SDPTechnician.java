/*
 * A technician from a v1 list reply.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

/**
 * A technician of the v1 list.
 */
public class SDPTechnician extends SDPNamedModel {

	/**
	 * Returns a list with one technician per entry of the details; a failed reply throws
	 * TPIException from v1List.
	 */
	public static TPIModelList<SDPTechnician> responseToObject(OpManagerResponse response) throws TPIException {
		return v1List(response, SDPTechnician::new);
	}
}
