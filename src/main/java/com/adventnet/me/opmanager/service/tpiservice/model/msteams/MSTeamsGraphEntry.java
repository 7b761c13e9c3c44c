/*
 * Holds the id and display name shared by teams and channels and writes them back as JSON. It
 * turns a Graph list reply into typed entries through a maker that each subclass passes in as its
 * own constructor.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.function.BiFunction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of a Graph list of teams or channels: its id and display name.
 */
abstract class MSTeamsGraphEntry implements TPIModelInterface {

	private final String id;
	private final String displayName;

	MSTeamsGraphEntry(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		return new JSONObject().put("id", id).put("displayName", displayName);
	}

	/**
	 * The entries of the "value" array of a Graph list reply.
	 */
	static <T extends MSTeamsGraphEntry> TPIModelList<T> readValues(OpManagerResponse response, BiFunction<String, String, T> maker) {
		TPIModelList<T> list = new TPIModelList<>();
		// Content that is not a JSON object, or a missing "value" array, throws JSONException; an
		// empty array gives an empty list.
		JSONArray values = new JSONObject(response.getContent()).getJSONArray("value");
		for (int i = 0; i < values.length(); i++) {
			// A missing id throws through getString, while a missing displayName becomes an empty
			// string through optString.
			list.add(maker.apply(values.getJSONObject(i).getString("id"), values.getJSONObject(i).optString("displayName")));
		}
		return list;
	}
}
