/*
 * Exercises the CMDB calls of SDPService against a fresh HelpDeskServer for each test. The calls
 * covered are: CI types and their attributes; adding, updating, finding and deleting CIs; syncing
 * devices that have no managed object; and adding and deleting CI relationships. Calls take the
 * server's url and key explicitly. Results are checked either by walking the
 * API/response/operation JSON through operation, or by reading the server's own CI records through
 * server.ci. Most tests use the MSP-product service built in start; a few also build a
 * plain-product one.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.service.tpiservice.api.SDPMSPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPAddCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetAttributes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssets;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipData;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipDataStore;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipNode;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.HelpDeskServer;

/**
 * The CMDB: CI types, CIs, devices without a managed object, and CI relationships.
 */
class SDPServiceCMDBTest {

	private HelpDeskServer server;
	private SDPService service;
	private String url;
	private String key;

	@BeforeEach
	void start() throws Exception {
		server = HelpDeskServer.start(0);
		service = Host.sdpService(server, "SDPMSPRESTAPI");
		// These are copied once the server is running, because every CMDB call below takes them as
		// arguments.
		url = server.url();
		key = server.key();
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * attributes is read in name-value pairs.
	 */
	static SDPAssetRecord ci(String type, String name, String... attributes) {
		SDPAssetRecord record = new SDPAssetRecord();
		record.setCiType(type);
		record.setCiName(name);
		for (int i = 0; i < attributes.length; i += 2) {
			record.setAttribute(attributes[i], attributes[i + 1]);
		}
		return record;
	}

	/**
	 * Replies from the CI-type calls nest their payload under API, response and operation. A
	 * missing level makes getJSONObject throw a JSONException.
	 */
	private static JSONObject operation(JSONObject reply) {
		return reply.getJSONObject("API").getJSONObject("response").getJSONObject("operation");
	}

	@Test
	void ciTypesForBothProducts() throws Exception {
		// Runs the same steps for both product names. Each type name is prefixed with the product,
		// so the two runs do not collide on the shared server.
		for (String product : List.of("SDPRESTAPI", "SDPMSPRESTAPI")) {
			SDPService service = Host.sdpService(server, product);
			String type = product + " Printer";
			assertTrue(service.addSDPCategory(new SDPAddCategory(type, "", "Printers"), url, key).isAdded());
			assertTrue(operation(service.getAllCategories(url, key)).getJSONObject("Details").getJSONArray("citypes").toString().contains(type));
			SDPAssetAttributes attributes = new SDPAssetAttributes(type);
			attributes.addAttribute("Toner", "string");
			// Adding the Toner attribute answers statuscode 200 in the result block.
			assertEquals(200, operation(service.addAttributesCI(attributes, url, key)).getJSONObject("result").getInt("statuscode"));
			assertEquals("Toner", operation(service.getCITypeFields(type, url, key)).getJSONObject("Details").getJSONObject("citype").getJSONArray("attributes").getJSONObject(0).getString("name"));
		}
	}

	@Test
	void cis() throws Exception {
		// On a fresh server, app01 gets CI id 1004.
		assertEquals("1004", service.addCI(ci("Server", "app01", "OS", "Linux"), url, key).getCiId());
		assertTrue(service.updateCI(ci("Server", "app01", "OS", "BSD"), url, key).isUpdated());
		assertEquals("BSD", server.ci("app01").getJSONObject("attributes").getString("OS"));
		// A plain-product service finds the same CI by name and answers raw JSON text that
		// contains its id.
		assertTrue(Host.sdpService(server, "SDPRESTAPI").isCIPresent("app01", url, key).contains("\"id\":1004"));
		assertTrue(service.isCIPresentInMSP(ci("Server", "app01"), url, key).contains("app01"));
		// Adding the same name a second time fails with the server's message and error code 3000.
		TPIException twice = assertThrows(TPIException.class, () -> service.addCI(ci("Server", "app01"), url, key));
		assertEquals("CI app01 already exists", twice.getMessage());
		assertEquals(3000, twice.getErrorCode());
		assertTrue(service.deleteCI(ci("Server", "app01"), url, key).isDeleted());
		assertNull(server.ci("app01"));
		// After deletion, isCIPresentInMSP answers an empty string instead of throwing.
		assertEquals("", service.isCIPresentInMSP(ci("Server", "app01"), url, key));
		// A bulk add goes straight through SDPMSPAPIHandler.addCIs. Its success count is 2, so the
		// Unknown-type kiosk counts as well.
		JSONObject added = new JSONObject(SDPMSPAPIHandler.addCIs(service.getHttpClient(), url, key, new SDPAssets(List.of(ci("Switch", "edge-sw1", "Ports", "24"), ci("Unknown", "kiosk")))).getContent());
		assertEquals(2, operation(added).getJSONObject("Details").getJSONObject("records").getJSONArray("success").getJSONObject(0).getInt("count"));
		assertEquals("24", server.ci("edge-sw1").getJSONObject("attributes").getString("Ports"));
	}

	@Test
	void devicesWithoutManagedObject() throws Exception {
		// printer7 appears in both arguments and scanner9 only in the set. Only scanner9 is
		// created, as an Unknown-type CI, and it is returned as a CIID/NAME map.
		List<?> synced = service.syncAllnonMODevices(List.of("printer7"), new HashSet<>(List.of("printer7", "scanner9")));
		assertEquals(List.of(Map.of("CIID", "1004", "NAME", "scanner9")), synced);
		assertEquals("Unknown", server.ci("scanner9").getString("citype"));
		assertNull(server.ci("printer7"));
		// The next device created after scanner9 gets id 1005.
		assertEquals("1005", service.addUnknownDevice("scanner2"));
		service.deleteUnkownDevice("scanner2");
		assertNull(server.ci("scanner2"));
	}

	@Test
	void ciRelationships() throws Exception {
		// With an empty JSONObject, the second relationship type returned is "Depends on".
		assertEquals("Depends on", service.getRelationshipTypes(new JSONObject()).getJSONObject(1).getString("name"));
		RelationshipData dependsOn = service.addRelationship(new RelationshipData(null, new RelationshipNode("1001"), new RelationshipNode("1002"), "2"));
		assertEquals(List.of("1", "1001", "1002", "2"), List.of(dependsOn.getId(), dependsOn.getParent().getId(), dependsOn.getChild().getId(), dependsOn.getLinkType()));
		// The batch holds a new 1001-1003 link and a repeat of the 1001-1002 link added above.
		// Only the new link comes back, with id 2.
		List<RelationshipData> added = service.addRelationship(List.of(new RelationshipData(null, new RelationshipNode("1001"), new RelationshipNode("1003"), "1"), new RelationshipData(null, new RelationshipNode("1001"), new RelationshipNode("1002"), "2")));
		assertEquals(List.of("2"), added.stream().map(RelationshipData::getId).toList());
		// Deleting relationship 1 from node 1001 returns its id. Repeating the same delete returns
		// null.
		assertEquals("1", service.deleteRelationship("1", "1001", "SDP"));
		assertNull(service.deleteRelationship("1", "1001", "SDP"));
		RelationshipDataStore store = new RelationshipDataStore();
		service.loadRelationshipStore(store);
		// Loading null leaves the store loaded before it in place.
		service.loadRelationshipStore(null);
		assertSame(store, service.getRelationshipStore());
	}

	@Test
	void ciTypeAndCIFailures() throws Exception {
		// Adding a category named Server reports isAdded false instead of throwing.
		assertFalse(service.addSDPCategory(new SDPAddCategory("Server", "", ""), url, key).isAdded());
		assertTrue(service.getCITypeFields("Router", url, key).isEmpty());
		// Updating a CI that does not exist throws with code 3025. An unknown attribute on an
		// existing CI only reports isUpdated false.
		TPIException e = assertThrows(TPIException.class, () -> service.updateCI(ci("Server", "ghost", "OS", "BSD"), url, key));
		assertEquals(List.of("No CI matched the criteria", 3025), List.of(e.getMessage(), e.getErrorCode()));
		assertFalse(service.updateCI(ci("Server", "web01", "Colour", "red"), url, key).isUpdated());
		// Deleting a missing CI throws the server's message with code 3000, the same code as a
		// duplicate add.
		e = assertThrows(TPIException.class, () -> service.deleteCI(ci("Server", "ghost"), url, key));
		assertEquals(List.of("CI ghost does not exist", 3000), List.of(e.getMessage(), e.getErrorCode()));
	}
}
