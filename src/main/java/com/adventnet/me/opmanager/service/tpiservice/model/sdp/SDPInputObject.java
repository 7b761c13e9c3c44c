/*
 * Wraps a details object in the v1 operation envelope when serialized.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * The input of a v1 call: {"operation":{"details":{...}}}.
 */
public class SDPInputObject implements TPIModelInterface {

	/**
	 * Starts as an empty object, so a default instance writes {"operation":{"details":{}}}.
	 */
	private JSONObject input_data = new JSONObject();

	public SDPInputObject() {

	}

	public SDPInputObject(JSONObject input_data) {
		this.input_data = input_data;
	}

	public void setInput_data(JSONObject input_data) {
		this.input_data = input_data;
	}

	@Override
	public JSONObject toJSONObject() {
		// A null input_data is dropped by put, leaving {"operation":{}}.
		return new JSONObject().put("operation", new JSONObject().put("details", input_data));
	}
}
