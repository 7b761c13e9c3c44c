/*
 * Represents one selectable option of a ServiceNow choice custom field, holding a value, a label
 * and a sys_id, and turns a ServiceNow REST response into a list of such options.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.customfields;

import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TPICustomFieldChoices implements TPIModelInterface {

	private String value;
	private String label;
	private String sys_id;

    public void setLabel(String name) {
        this.label = name;
    }

	public void setSys_id(String sys_id) {
		this.sys_id = sys_id;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns an empty list for any integration other than ServiceNow, a null or empty response
	 * body, a body without a result key, or an empty result array. Each array entry must carry
	 * label, value and sys_id strings. getString throws on any missing one, and that single
	 * failure discards the whole list.
	 */
	public static TPIModelList<TPICustomFieldChoices> responseToList(OpManagerResponse response, Integration integration)
            throws TPIException {
        TPIModelList<TPICustomFieldChoices> fieldChoices = new TPIModelList<>();
        try {
            if (integration == Integration.ServiceNow && response != null && response.getContent() != null && !response.getContent().isEmpty()) {
                JSONObject responseObject = new JSONObject(response.getContent());
                if (responseObject.has("result")) {
                    JSONArray array = responseObject.getJSONArray("result");
                    if (array != null && !array.isEmpty()) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject innerObject = array.getJSONObject(i);
                            TPICustomFieldChoices choice = new TPICustomFieldChoices();
                            choice.setLabel(innerObject.getString("label"));
                            choice.setValue(innerObject.getString("value"));
                            choice.setSys_id(innerObject.getString("sys_id"));
                            fieldChoices.add(choice);
                        }
                    }
                }
            }
        } catch (Exception e) {
			// A parsing failure is logged together with the raw body, then rethrown as
			// TPIException code 7030, so callers see no JSONException directly.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
			throw new TPIException(TPIConstants.SN_ERROR_CODES.get("error_getting_ticket_fields"), 7030);
        }

        return fieldChoices;
    }

    @Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject object = new JSONObject();
		// The label is written under the key name, not label, so readers of this JSON take the
		// display text from name.
		object.put("name", label);
		object.put("sys_id", sys_id);
		object.put("value", value);
		return object;
	}

}
