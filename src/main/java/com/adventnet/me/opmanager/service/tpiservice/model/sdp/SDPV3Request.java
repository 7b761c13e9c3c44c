package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;

import org.json.JSONObject;

/**
 * A v3 request (ticket). Its status is a name, or an id where only the id is known.
 */
public class SDPV3Request extends SDPTicket {

	private String urgency;

	public SDPV3Request() {

	}

	public SDPV3Request(Long woId, String title, String category, String subcategory, String item, String technician, String group, String priority, String description, String requester, String entity, String time, String mode, String level, String urgency) {
		super(woId, title, category, subcategory, item, technician, group, priority, description, requester, entity, time, mode, level);
		this.urgency = urgency;
	}

	public Long getWoId() {
		return woId;
	}

	/**
	 * Reads the request that a v3 reply carries. A reply that is not a success throws with the reply
	 * body as its message.
	 */
	public static SDPV3Request responseToObject(OpManagerResponse response) throws TPIException {
		JSONObject object = SDPResponses.v3Object(response, "request");
		SDPV3Request request = new SDPV3Request();
		request.woId = object.has("id") ? Long.valueOf(object.get("id").toString()) : null;
		request.title = object.optString("subject", null);
		request.description = object.optString("description", null);
		request.category = nameOf(object, "category");
		request.subcategory = nameOf(object, "subcategory");
		request.item = nameOf(object, "item");
		request.technician = nameOf(object, "technician");
		request.group = nameOf(object, "group");
		request.priority = nameOf(object, "priority");
		request.requester = nameOf(object, "requester");
		request.mode = nameOf(object, "mode");
		request.level = nameOf(object, "level");
		request.urgency = nameOf(object, "urgency");
		request.status = nameOf(object, "status");
		request.accountName = nameOf(object, "account");
		request.siteName = nameOf(object, "site");
		return request;
	}

	private static String nameOf(JSONObject object, String key) {
		JSONObject field = object.optJSONObject(key);
		return field == null ? null : field.optString("name", null);
	}

	/**
	 * The input_data of an add or edit call; empty fields are left out. A status given by its
	 * number goes as the status id, any other as the status name.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject request = new JSONObject();
		putIfSet(request, "subject", title);
		putIfSet(request, "description", description);
		putNameIfSet(request, "requester", requester);
		putNameIfSet(request, "category", category);
		putNameIfSet(request, "subcategory", subcategory);
		putNameIfSet(request, "item", item);
		putNameIfSet(request, "technician", technician);
		putNameIfSet(request, "group", group);
		putNameIfSet(request, "priority", priority);
		putNameIfSet(request, "mode", mode);
		putNameIfSet(request, "level", level);
		putNameIfSet(request, "urgency", urgency);
		putNameIfSet(request, "account", accountName);
		putNameIfSet(request, "site", siteName);
		if (status != null && !status.isEmpty()) {
			request.put("status", new JSONObject().put(status.matches("\\d+") ? "id" : "name", status));
		}
		return new JSONObject().put("request", request);
	}

	private static void putNameIfSet(JSONObject object, String key, String value) {
		putIfSet(object, key, value == null || value.isEmpty() ? null : new JSONObject().put("name", value));
	}
}
