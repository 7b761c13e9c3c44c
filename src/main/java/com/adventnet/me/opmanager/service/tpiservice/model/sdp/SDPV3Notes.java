/*
 * Holds one note's description and, once read back from a reply, its server id, and turns the
 * description into the JSON body of a note call. toJSONObject and toNewJSONObject wrap the same
 * inner object under two different keys, and responseToObject passes both key names to
 * SDPResponses.v3Object.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * A note on a v3 request. Servers before build 11138 take it as "request_note", later ones as
 * "note".
 */
public class SDPV3Notes implements TPIModelInterface {

	/**
	 * Null for a note made with the constructor; only responseToObject sets it.
	 */
	private String id;
	private String description;

	public SDPV3Notes(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	private JSONObject noteObject() {
		// show_to_requester is always sent as false, so a note never asks to be shown to the
		// requester.
		return new JSONObject().put("description", description).put("show_to_requester", false);
	}

	@Override
	public JSONObject toJSONObject() {
		return new JSONObject().put("request_note", noteObject());
	}

	public JSONObject toNewJSONObject() {
		return new JSONObject().put("note", noteObject());
	}

	public static SDPV3Notes responseToObject(OpManagerResponse response) throws TPIException {
		JSONObject note = SDPResponses.v3Object(response, "note", "request_note");
		// A reply without description or id leaves that field null rather than "".
		SDPV3Notes notes = new SDPV3Notes(note.optString("description", null));
		notes.id = note.optString("id", null);
		return notes;
	}
}
