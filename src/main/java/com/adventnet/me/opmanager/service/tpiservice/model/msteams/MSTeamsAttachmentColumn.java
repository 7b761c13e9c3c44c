/*
 * A Column element of an Adaptive Card, with a width and a list of child elements.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONObject;

public class MSTeamsAttachmentColumn extends MSTeamsAttachmentElement {

	private final TPIModelList<MSTeamsAttachmentElement> items;

	public MSTeamsAttachmentColumn(TPIModelList<MSTeamsAttachmentElement> items, String width) {
		super("Column");
		this.items = items;
		properties.put("width", width);
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		// items is read only when the element is serialized, so elements added to the list after
		// construction still appear.
		return super.toJSONObject().put("items", items.toJSONArray());
	}
}
