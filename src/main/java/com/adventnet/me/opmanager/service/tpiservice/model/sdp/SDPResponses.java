package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the two reply shapes of the help desk server. A v1 reply is
 * {"operation":{"result":{"status","message"},"details":...}}; a v3 reply carries
 * "response_status" beside the object it returns.
 */
final class SDPResponses {

	private SDPResponses() {
	}

	/**
	 * The operation of a v1 reply. A reply that is not a success throws with the server's message.
	 */
	static JSONObject v1Operation(OpManagerResponse response) throws TPIException {
		try {
			JSONObject operation = new JSONObject(response.getContent()).getJSONObject("operation");
			JSONObject result = operation.getJSONObject("result");
			if (!response.isSuccess() || !result.optString("status").equalsIgnoreCase("success")) {
				throw new TPIException(result.optString("message"), 7020);
			}
			return operation;
		} catch (JSONException e) {
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + " " + e.getMessage(), 7020);
		}
	}

	/**
	 * The details of a v1 reply as an array: a single object becomes an array of one.
	 */
	static JSONArray v1Details(OpManagerResponse response) throws TPIException {
		JSONObject operation = v1Operation(response);
		Object details = operation.opt("details");
		if (details instanceof JSONArray) {
			return (JSONArray) details;
		}
		JSONArray array = new JSONArray();
		if (details instanceof JSONObject) {
			array.put(details);
		}
		return array;
	}

	/**
	 * The object under the first of keys that a v3 reply holds. A reply that is not a success throws
	 * with the reply body as its message.
	 */
	static JSONObject v3Object(OpManagerResponse response, String... keys) throws TPIException {
		try {
			JSONObject object = new JSONObject(response.getContent());
			Object status = object.opt("response_status");
			JSONObject statusObject = status instanceof JSONArray ? ((JSONArray) status).optJSONObject(0) : (JSONObject) status;
			if (response.isSuccess() && statusObject != null && statusObject.optString("status").equalsIgnoreCase("success")) {
				for (String key : keys) {
					if (object.has(key)) {
						return object.getJSONObject(key);
					}
				}
			}
			throw new TPIException(response.getContent(), 7020);
		} catch (JSONException | ClassCastException e) {
			throw new TPIException(response.getContent(), 7020);
		}
	}
}
