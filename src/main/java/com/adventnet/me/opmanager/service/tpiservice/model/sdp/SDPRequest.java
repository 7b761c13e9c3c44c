/*
 * A v1 help desk request that reads itself from a v1 reply and writes itself as the operation
 * details of an add or edit call, mapping title to subject, accountName to account and siteName to
 * site.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;

import org.json.JSONObject;

/**
 * A v1 request (ticket).
 */
public class SDPRequest extends SDPTicket {

	public SDPRequest() {

	}

	/**
	 * Takes the ticket fields in the base order; status, account and site are set afterwards
	 * through the base setters.
	 */
	public SDPRequest(Long woId, String title, String category, String subcategory, String item, String technician, String group, String priority, String description, String requester, String entity, String time, String mode, String level) {
		super(woId, title, category, subcategory, item, technician, group, priority, description, requester, entity, time, mode, level);
	}

	public Long getwoId() {
		return woId;
	}

	/**
	 * Reads the request that a v1 reply carries. A reply that is not a success throws with the
	 * server's message.
	 */
	public static SDPRequest responseToObject(OpManagerResponse response) throws TPIException {
		// A success reply with no details gives an empty array, so getJSONObject(0) then throws
		// JSONException.
		JSONObject details = SDPResponses.v1Details(response).getJSONObject(0);
		SDPRequest request = new SDPRequest();
		// The id is read through toString, so a numeric or a string workorderid both work, e.g. 42
		// or "42" give 42L; a non-numeric value throws NumberFormatException, and an absent key
		// leaves woId null.
		request.woId = details.has("workorderid") ? Long.valueOf(details.get("workorderid").toString()) : null;
		request.title = details.optString("subject", null);
		request.category = details.optString("category", null);
		request.subcategory = details.optString("subcategory", null);
		request.item = details.optString("item", null);
		request.technician = details.optString("technician", null);
		request.group = details.optString("group", null);
		request.priority = details.optString("priority", null);
		request.description = details.optString("description", null);
		request.requester = details.optString("requester", null);
		request.mode = details.optString("mode", null);
		request.level = details.optString("level", null);
		request.status = details.optString("status", null);
		request.accountName = details.optString("account", null);
		request.siteName = details.optString("site", null);
		return request;
	}

	/**
	 * The INPUT_DATA of an add or edit call; empty fields are left out.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject details = new JSONObject();
		// A null or zero id is left out, so a new request is sent without one; an id of 42 goes
		// out as the string "42".
		if (woId != null && woId != 0) {
			details.put("workorderid", String.valueOf(woId));
		}
		// closeStatus and isClosed are not written either; each field below is skipped when null
		// or empty.
		putIfSet(details, "requester", requester);
		putIfSet(details, "subject", title);
		putIfSet(details, "description", description);
		putIfSet(details, "category", category);
		putIfSet(details, "subcategory", subcategory);
		putIfSet(details, "item", item);
		putIfSet(details, "technician", technician);
		putIfSet(details, "group", group);
		putIfSet(details, "priority", priority);
		putIfSet(details, "status", status);
		putIfSet(details, "mode", mode);
		putIfSet(details, "level", level);
		putIfSet(details, "account", accountName);
		putIfSet(details, "site", siteName);
		return new JSONObject().put("operation", new JSONObject().put("details", details));
	}
}
