/*
 * A request priority read from a v1 list reply through the shared named-model reader.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

/**
 * A priority of a request.
 */
public class SDPPriority extends SDPNamedModel {

	public SDPPriority(String id, String name) {
		super(id, name);
	}

	public static TPIModelList<SDPPriority> responseToList(OpManagerResponse response) throws TPIException {
		// The nulls are overwritten when read fills id and name for each entry.
		return v1List(response, () -> new SDPPriority(null, null));
	}
}
