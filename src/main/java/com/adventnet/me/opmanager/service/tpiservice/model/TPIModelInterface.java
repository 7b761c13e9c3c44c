/*
 * Model types that render themselves as a JSONObject, which may throw TPIException.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import org.json.JSONObject;

public interface TPIModelInterface {

	JSONObject toJSONObject() throws TPIException;
}
