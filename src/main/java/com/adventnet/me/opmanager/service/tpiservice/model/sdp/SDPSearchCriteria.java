/*
 * One field, condition and value, with an optional logical operator, written as a search criterion
 * object for a v3 list.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * One search criterion of a v3 list call. A null value asks for a field that is empty.
 */
public class SDPSearchCriteria implements TPIModelInterface {

	private String field;
	private String condition;
	private String value;
	private String logicalOperator;

	public SDPSearchCriteria(String field, String condition, String value) {
		// Leaves the logical operator null, so it is not written.
		this(field, condition, value, null);
	}

	public SDPSearchCriteria(String field, String condition, String value, String logicalOperator) {
		this.field = field;
		this.condition = condition;
		this.value = value;
		this.logicalOperator = logicalOperator;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		object.put("field", field);
		object.put("condition", condition);
		// JSONObject.NULL keeps "value":null in the output, where a plain null would make put drop
		// the key; a null field or condition is dropped.
		object.put("value", value == null ? JSONObject.NULL : value);
		if (logicalOperator != null) {
			object.put("logical_operator", logicalOperator);
		}
		return object;
	}
}
