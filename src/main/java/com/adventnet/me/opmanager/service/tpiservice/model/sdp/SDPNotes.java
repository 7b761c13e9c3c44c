/*
 * Builds the input for adding a note from its text, and reads the note's request id, note id and
 * text back from a v1 reply.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * A note on a v1 request.
 */
public class SDPNotes implements TPIModelInterface {

	private String woID;
	private String notesID;
	private String notesText;

	public SDPNotes() {

	}

	public String getWoID() {
		return woID;
	}

	public void setWoID(String woID) {
		this.woID = woID;
	}

	public String getNotesText() {
		return notesText;
	}

	public void setNotesText(String notesText) {
		this.notesText = notesText;
	}

	/**
	 * The INPUT_DATA of an ADD_NOTE call.
	 */
	public JSONObject getInputNotesObject() {
		// The note is always sent as not public; a null text is dropped by put, so notestext is
		// then absent.
		JSONObject notes = new JSONObject().put("notestext", notesText).put("ispublic", false);
		return new JSONObject().put("operation", new JSONObject().put("details", new JSONObject().put("notes", notes)));
	}

	public static SDPNotes responseToObject(OpManagerResponse response) throws TPIException {
		// A failed reply throws TPIException; a reply with no details gives an empty array, so
		// getJSONObject(0) then throws JSONException.
		JSONObject details = SDPResponses.v1Details(response).getJSONObject(0);
		SDPNotes notes = new SDPNotes();
		notes.woID = details.optString("workorderid", null);
		notes.notesID = details.optString("notesid", null);
		notes.notesText = details.optString("notestext", null);
		return notes;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		// notesID has no setter and is set only by responseToObject; null fields are dropped by
		// put.
		object.put("workorderid", woID);
		object.put("notesid", notesID);
		object.put("notestext", notesText);
		return object;
	}
}
