/*
 * A subcategory read from a v1 list reply; unlike the other named models it can also get its id
 * set after construction.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

/**
 * A subcategory of a category.
 */
public class SDPSubCategory extends SDPNamedModel {

	public SDPSubCategory() {

	}

	public SDPSubCategory(String id, String name) {
		super(id, name);
	}

	public void setId(String id) {
		this.id = id;
	}

	public static TPIModelList<SDPSubCategory> responseToList(OpManagerResponse response) throws TPIException {
		// The no-argument constructor is the supplier; read then sets id and name.
		return v1List(response, SDPSubCategory::new);
	}
}
