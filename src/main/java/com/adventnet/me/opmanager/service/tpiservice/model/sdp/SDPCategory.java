/*
 * A request category read from a v1 list reply through the shared named-model reader.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

/**
 * A category of a request.
 */
public class SDPCategory extends SDPNamedModel {

	/**
	 * Sets only the id; the name stays null.
	 */
	public SDPCategory(String id) {
		this.id = id;
	}

	public SDPCategory(String id, String name) {
		super(id, name);
	}

	public static TPIModelList<SDPCategory> responseToList(OpManagerResponse response) throws TPIException {
		// The supplier's null id is replaced when read fills id and name from each entry.
		return v1List(response, () -> new SDPCategory(null));
	}
}
