/*
 * A support group that, besides id and name, reads and writes its nested technicians list.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A support group of the v1 techgroup list, with its technicians.
 */
public class SDPGroup extends SDPNamedModel {

	private TPIModelList<SDPTechnician> technicians;

	@Override
	void read(JSONObject entry) {
		super.read(entry);
		// A missing "technicians" key gives an empty array, so after read the list is never null
		// and serializes as [].
		technicians = list(entry.optJSONArray("technicians", new JSONArray()), SDPTechnician::new);
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		return super.toJSONObject().put("technicians", technicians.toJSONArray());
	}

	public static TPIModelList<SDPGroup> responseToList(OpManagerResponse response) throws TPIException {
		// The implicit no-argument constructor serves as the supplier for each entry.
		return v1List(response, SDPGroup::new);
	}
}
