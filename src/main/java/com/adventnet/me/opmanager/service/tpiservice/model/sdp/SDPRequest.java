package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * A v1 request (ticket). Entity and time name the alarm that raised it; they are kept here and
 * not sent.
 */
public class SDPRequest implements TPIModelInterface {

	private Long woId;
	private String title;
	private String category;
	private String subcategory;
	private String item;
	private String technician;
	private String group;
	private String priority;
	private String description;
	private String requester;
	private String entity;
	private String time;
	private String mode;
	private String level;
	private String status;
	private String closeStatus;
	private String accountName;
	private String siteName;
	private boolean isClosed;

	public SDPRequest() {

	}

	public SDPRequest(Long woId, String title, String category, String subcategory, String item, String technician, String group, String priority, String description, String requester, String entity, String time, String mode, String level) {
		this.woId = woId;
		this.title = title;
		this.category = category;
		this.subcategory = subcategory;
		this.item = item;
		this.technician = technician;
		this.group = group;
		this.priority = priority;
		this.description = description;
		this.requester = requester;
		this.entity = entity;
		this.time = time;
		this.mode = mode;
		this.level = level;
	}

	public Long getwoId() {
		return woId;
	}

	public String getDescription() {
		return description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCloseStatus() {
		return closeStatus;
	}

	public void setCloseStatus(String closeStatus) {
		this.closeStatus = closeStatus;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public boolean getisClosed() {
		return isClosed;
	}

	public void setisClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}

	/**
	 * Reads the request that a v1 reply carries. A reply that is not a success throws with the
	 * server's message.
	 */
	public static SDPRequest responseToObject(OpManagerResponse response) throws TPIException {
		JSONObject details = SDPResponses.v1Details(response).getJSONObject(0);
		SDPRequest request = new SDPRequest();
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
		if (woId != null && woId != 0) {
			details.put("workorderid", String.valueOf(woId));
		}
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

	private static void putIfSet(JSONObject object, String key, String value) {
		if (value != null && !value.isEmpty()) {
			object.put(key, value);
		}
	}
}
