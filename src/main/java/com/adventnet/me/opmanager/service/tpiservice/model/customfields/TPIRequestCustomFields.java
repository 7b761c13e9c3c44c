/*
 * Describes one ServiceNow custom field (sys_id, label, element name and type), plus the options
 * of a choice field and a value to send. It is built in two ways. responseToList parses a raw
 * ServiceNow REST response, where internal_type is a nested object. The JSONObject constructor
 * reads the flat shape that toJSONObject writes, where internal_type is a plain string and
 * isChoice a boolean.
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

public class TPIRequestCustomFields implements TPIModelInterface {

	private String sysId;
	private String columnLabel;
	private String element;
	private String internalType;
	/**
	 * Kept in step with internalType by the JSON constructor and setInternalType, but setChoice
	 * can change it independently.
	 */
	private boolean isChoice = false;

	/**
	 * Nothing in this class fills the options; they reach the JSON output only through setChoices.
	 */
	private TPIModelList<TPICustomFieldChoices> choices;
	// This field is a temp field to store the value of the sending custom field
	private String value;

	public TPIRequestCustomFields() {

	}

	/**
	 * Only ServiceNow input is read; any other integration, or a null object, leaves every field
	 * null and isChoice false.
	 */
	public TPIRequestCustomFields(final JSONObject object, final Integration integration) {
		if(integration == Integration.ServiceNow && object != null) {
			if(object.has("column_label")  && object.getString("column_label") != null){
				this.columnLabel = object.getString("column_label");
			}
			if(object.has("element") && object.getString("element") != null){
				this.element = object.getString("element");
			}
			if(object.has("sys_id") && object.getString("sys_id") != null){
				this.sysId = object.getString("sys_id");
			}
			
			if(object.has("value") && object.getString("value") != null){
				this.value = object.getString("value");
			}
			
			// internalType collapses to either String or Choice here. For example, internal_type
			// "integer" gives String, while "CHOICE" or an isChoice of true gives Choice.
			this.internalType = "String";
			if(object.has("isChoice") && object.getBoolean("isChoice")) {
				this.internalType = "Choice";
			}
			if(object.has("internal_type")  && object.getString("internal_type") != null && object.getString("internal_type").equalsIgnoreCase("choice")) {
				this.internalType = "Choice";
			}
			this.isChoice = this.internalType.equals("Choice");
		}
	}

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getColumnLabel() {
		return columnLabel;
	}

	public void setColumnLabel(String columnLabel) {
		this.columnLabel = columnLabel;
	}

	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public String getInternalType() {
		return internalType;
	}

	public void setInternalType(String internalType) {
		this.internalType = internalType;
		// The case-insensitive match only ever turns isChoice on, so changing a Choice field to
		// another type leaves isChoice true. A null argument throws NullPointerException.
		if(internalType.equalsIgnoreCase("Choice")) {
			this.isChoice = true;
		}
	}

	public boolean isChoice() {
		return isChoice;
	}

	public void setChoice(boolean choice) {
		isChoice = choice;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setChoices(TPIModelList<TPICustomFieldChoices> choices) {
		this.choices = choices;
	}

    /**
     * Returns an empty list unless the integration is ServiceNow and the body holds a non-empty
     * result array. sys_id, column_label and element are required strings in each entry.
     * internal_type is optional, but when present it must be an object, and only a non-empty value
     * inside it sets the type. A field without it keeps internalType null and isChoice false.
     */
    public static TPIModelList<TPIRequestCustomFields> responseToList(OpManagerResponse response, Integration integration)
            throws TPIException {
        TPIModelList<TPIRequestCustomFields> customFields = new TPIModelList<>();
        try {
            if (integration == Integration.ServiceNow && response != null && response.getContent() != null && !response.getContent().isEmpty()) {
                JSONObject responseObject = new JSONObject(response.getContent());
                if (responseObject.has("result")) {
                    JSONArray array = responseObject.getJSONArray("result");
                    if (array != null && !array.isEmpty()) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject innerObject = array.getJSONObject(i);
                            TPIRequestCustomFields field = new TPIRequestCustomFields();
                            field.setSysId(innerObject.getString("sys_id"));
                            field.setColumnLabel(innerObject.getString("column_label"));
                            field.setElement(innerObject.getString("element"));
                            if (innerObject.has("internal_type") && innerObject.getJSONObject("internal_type").has("value")) {
                                String internalType = innerObject.getJSONObject("internal_type").getString("value");
                                if (internalType != null && !internalType.isEmpty()) {
                                    field.setInternalType(internalType);
                                    if (internalType.equalsIgnoreCase("choice")) {
                                        field.setChoice(true);
                                    }
                                }
                            }
                            customFields.add(field);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a single malformed entry, drops the whole list and surfaces
            // as TPIException code 7030.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Error while getting the custom fields from ServiceNow - " + e.getMessage());
			throw new TPIException(TPIConstants.SN_ERROR_CODES.get("custom_fields_fetch_failure"), 7030);
        }
        return customFields;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject object = new JSONObject();
		// org.json's put removes a key when given null, so unset fields such as value are simply
		// absent from the output.
		object.put("sys_id", sysId);
		object.put("column_label", columnLabel);
		object.put("element", element);
		object.put("internal_type", internalType);
		object.put("isChoice", isChoice);
		object.put("value", value);
		// choices is added only for choice fields that have at least one option.
		if(isChoice && choices != null && !choices.isEmpty()) {
			object.put("choices", choices.toJSONArray());
		}
		return object;
	}
}
