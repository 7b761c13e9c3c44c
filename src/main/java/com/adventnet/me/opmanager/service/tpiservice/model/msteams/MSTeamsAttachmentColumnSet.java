/*
 * A ColumnSet element of an Adaptive Card whose columns are rendered under "columns".
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONObject;

public class MSTeamsAttachmentColumnSet extends MSTeamsAttachmentElement {

	/**
	 * Starts empty, so without a call to setColumnElements the JSON still carries "columns": [].
	 */
	private TPIModelList<MSTeamsAttachmentElement> columnElements = new TPIModelList<>();

	public MSTeamsAttachmentColumnSet() {
		super("ColumnSet");
	}

	/**
	 * Replaces the whole list rather than adding to it.
	 */
	public void setColumnElements(TPIModelList<MSTeamsAttachmentElement> columnElements) {
		this.columnElements = columnElements;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		return super.toJSONObject().put("columns", columnElements.toJSONArray());
	}
}
