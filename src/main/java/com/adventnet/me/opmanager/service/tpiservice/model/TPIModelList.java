/*
 * An ArrayList of models that renders itself as a JSONArray, converting each element in list
 * order; a TPIException from any element stops the conversion.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import java.util.ArrayList;

import org.json.JSONArray;

public class TPIModelList<T extends TPIModelInterface> extends ArrayList<T> {

	public TPIModelList() {
		super();
	}

	public JSONArray toJSONArray() throws TPIException {
		JSONArray array = new JSONArray();
		for (T model : this) {
			array.put(model.toJSONObject());
		}
		return array;
	}
}
