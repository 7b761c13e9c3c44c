/*
 * An item read from a v1 list reply, with the id and name of the shared named model.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

/**
 * An item of a subcategory.
 */
public class SDPItem extends SDPNamedModel {

	public SDPItem(String id, String name) {
		super(id, name);
	}

	public static TPIModelList<SDPItem> responseToList(OpManagerResponse response) throws TPIException {
		// Both nulls are overwritten by read for each entry.
		return v1List(response, () -> new SDPItem(null, null));
	}
}
