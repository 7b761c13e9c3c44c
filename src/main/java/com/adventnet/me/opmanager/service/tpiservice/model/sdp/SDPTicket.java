/*
 * Holds the fields common to v1 and v3 requests, set through the full constructor or by a
 * subclass's reader, and gives subclasses putIfSet to write only non-empty values.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * The fields that a v1 and a v3 request share. Entity and time name the alarm that raised the
 * request; they are kept here and not sent.
 */
abstract class SDPTicket implements TPIModelInterface {

	/**
	 * SDPRequest leaves it out of the sent details when it is null or zero.
	 */
	protected Long woId;
	protected String title;
	protected String category;
	protected String subcategory;
	protected String item;
	protected String technician;
	protected String group;
	protected String priority;
	protected String description;
	protected String requester;
	protected String entity;
	protected String time;
	protected String mode;
	protected String level;
	/**
	 * Status, close status, account, site and the closed flag are not set by the constructor and
	 * stay null or false until a setter or reader fills them.
	 */
	protected String status;
	protected String closeStatus;
	protected String accountName;
	protected String siteName;
	protected boolean isClosed;

	SDPTicket() {

	}

	SDPTicket(Long woId, String title, String category, String subcategory, String item, String technician, String group, String priority, String description, String requester, String entity, String time, String mode, String level) {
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

	static void putIfSet(JSONObject object, String key, Object value) {
		// Uses toString, so a value of any type works; null and values whose text is empty are
		// skipped, e.g. putIfSet(o, "mode", "") leaves o unchanged.
		if (value != null && !value.toString().isEmpty()) {
			object.put(key, value);
		}
	}
}
