/*
 * Checks how custom fields and their choices are read from replies with a "result" array, how a
 * field renders to JSON with its choices, and that this JSON can rebuild an equivalent field.
 * Replies are built in memory with a 200 status line, so no server is involved.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.customfields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicStatusLine;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class TPIRequestCustomFieldsTest {

	private static OpManagerResponse reply(String body) {
		return new OpManagerResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, 200, "OK"), body);
	}

	@Test
	void readsFieldsAndChoicesAndRebuildsAChoiceFieldFromItsJSON() throws TPIException {
		// The first field has internal_type "choice" and the second "string"; the list keeps the
		// order of the array.
		TPIModelList<TPIRequestCustomFields> fields = TPIRequestCustomFields.responseToList(reply("{\"result\":["
				+ "{\"sys_id\":\"f1\",\"column_label\":\"Impact\",\"element\":\"u_impact\",\"internal_type\":{\"value\":\"choice\"}},"
				+ "{\"sys_id\":\"f2\",\"column_label\":\"Note\",\"element\":\"u_note\",\"internal_type\":{\"value\":\"string\"}}]}"), Integration.ServiceNow);
		TPIModelList<TPICustomFieldChoices> choices = TPICustomFieldChoices.responseToList(reply(
				"{\"result\":[{\"label\":\"High\",\"value\":\"1\",\"sys_id\":\"c1\"}]}"), Integration.ServiceNow);
		TPIRequestCustomFields impact = fields.get(0);
		// The choices are attached to the field by the caller; they are fetched separately from
		// the fields.
		impact.setChoices(choices);

		JSONObject json = impact.toJSONObject();
		assertEquals("u_impact", json.getString("element"));
		// The choice label "High" is rendered under "name".
		assertEquals("High", json.getJSONArray("choices").getJSONObject(0).getString("name"));
		// A field whose internal_type is "string" renders isChoice as false.
		assertFalse(fields.get(1).toJSONObject().getBoolean("isChoice"));

		// Rebuilt from the rendered JSON; choices are set again before their sys_id is compared.
		TPIRequestCustomFields rebuilt = new TPIRequestCustomFields(json, Integration.ServiceNow);
		rebuilt.setChoices(choices);
		assertTrue(rebuilt.isChoice());
		assertEquals("c1", rebuilt.toJSONObject().getJSONArray("choices").getJSONObject(0).getString("sys_id"));
	}

	@Test
	void aBodyThatIsNotJSONGivesTheFetchError() {
		// A body that is not JSON gives code 7030 from both the field reader and the choice
		// reader.
		assertEquals(7030, assertThrows(TPIException.class, () -> TPIRequestCustomFields.responseToList(reply("<html>"), Integration.ServiceNow)).getErrorCode());
		assertEquals(7030, assertThrows(TPIException.class, () -> TPICustomFieldChoices.responseToList(reply("<html>"), Integration.ServiceNow)).getErrorCode());
	}
}
