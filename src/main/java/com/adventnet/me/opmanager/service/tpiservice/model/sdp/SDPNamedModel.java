package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An entry of a help desk list: {"id":"<digits>","name":...}. Public, so that org.json finds
 * the getters of a subclass that it is handed as a bean.
 */
public abstract class SDPNamedModel implements TPIModelInterface {

	String id;
	String name;

	SDPNamedModel() {

	}

	SDPNamedModel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	void read(JSONObject entry) {
		id = entry.optString("id", null);
		name = entry.optString("name", null);
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		return new JSONObject().put("id", id).put("name", name);
	}

	/**
	 * The entries of a v1 reply. A reply that is not a success throws with the server's message.
	 */
	static <T extends SDPNamedModel> TPIModelList<T> v1List(OpManagerResponse response, Supplier<T> model) throws TPIException {
		return list(SDPResponses.v1Details(response), model);
	}

	static <T extends SDPNamedModel> TPIModelList<T> list(JSONArray entries, Supplier<T> model) {
		TPIModelList<T> list = new TPIModelList<>();
		for (int i = 0; i < entries.length(); i++) {
			T entry = model.get();
			entry.read(entries.getJSONObject(i));
			list.add(entry);
		}
		return list;
	}
}
