package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * One element of an Adaptive Card: its type and the properties set on it.
 */
public abstract class MSTeamsAttachmentElement implements TPIModelInterface {

	protected final JSONObject properties = new JSONObject();

	protected MSTeamsAttachmentElement(String type) {
		setType(type);
	}

	public void setType(String type) {
		properties.put("type", type);
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		return new JSONObject(properties.toMap());
	}
}
