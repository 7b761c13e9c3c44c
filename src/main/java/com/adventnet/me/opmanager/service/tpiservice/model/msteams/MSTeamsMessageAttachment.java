/*
 * Holds the card header fields and two element lists, and serializes them into the card JSON with
 * the body and actions as arrays.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONObject;

/**
 * An Adaptive Card: its type, schema and version, the body elements and the actions.
 */
public class MSTeamsMessageAttachment implements TPIModelInterface {

	private String type;
	private String schema;
	private String version;
	/**
	 * Both lists start empty, so a card with no elements still writes "body":[] and "actions":[].
	 */
	private TPIModelList<MSTeamsAttachmentElement> bodyContent = new TPIModelList<>();
	private TPIModelList<MSTeamsAttachmentElement> actions = new TPIModelList<>();

	public void setType(String type) {
		this.type = type;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setBodyContent(TPIModelList<MSTeamsAttachmentElement> bodyContent) {
		this.bodyContent = bodyContent;
	}

	public void setActions(TPIModelList<MSTeamsAttachmentElement> actions) {
		this.actions = actions;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		// The schema goes out under the key "$schema"; a null type, schema or version is dropped
		// by put rather than written as null.
		return new JSONObject().put("type", type).put("$schema", schema).put("version", version)
				.put("body", bodyContent.toJSONArray()).put("actions", actions.toJSONArray());
	}
}
