/*
 * Runs the plain-product SDPService against a fresh HelpDeskServer for each test, through the v1
 * API or through v3. The choice comes from the SDPRestApiVersion setting together with the static
 * flag SDPConstants.isSDPAdminApiV3, which service sets. The tests cover connectivity and the user
 * behind a key, the lookup lists used to fill a ticket, and the ticket cycle of add, note, close,
 * reopen and delete. They also cover how failures surface as TPIException messages and codes. Each
 * test calls service before anything else, so the flag matches the settings for that test.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.service.tpiservice.api.SDPV3APIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPNotes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Notes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.HelpDeskServer;

/**
 * Plain SDP through the v1 sdpapi (isSDPAdminApiV3 false) and through v3, against the help desk stand-in.
 */
class SDPServiceTest {

	private HelpDeskServer server;

	@BeforeEach
	void start() {
		server = HelpDeskServer.start(0);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	private SDPService service(boolean v3) throws Exception {
		SDPService service = Host.sdpService(server, "SDPRESTAPI", "SDPRestApiVersion", v3 ? "v3" : "v1/v2");
		// The flag is static, so it stays in force for the whole JVM until the next call here
		// changes it.
		SDPConstants.isSDPAdminApiV3 = v3;
		return service;
	}

	private static List<String> names(JSONArray rows) {
		// Collects each row's name in order. A row without a name throws a JSONException.
		return IntStream.range(0, rows.length()).mapToObj(i -> rows.getJSONObject(i).getString("name")).toList();
	}

	private static SDPV3Request v3Request() {
		return new SDPV3Request(0L, "Disk full", "Servers", "Linux", "Disk Full", "Sara Server", "Servers", "High", "Disk C is full", "alice", "web01", "", "", "", "");
	}

	/**
	 * Shared by the v1 and v3 tests, so both APIs must return the same names for ids 1 and 11 and
	 * the same priorities.
	 */
	private static void assertSubcategoriesItemsAndPriorities(SDPService service) throws TPIException {
		assertEquals(List.of("Router", "Switch"), names(service.getSubCategoryArray("1")));
		assertEquals(List.of("Down", "Flapping"), names(service.getItemArray("11")));
		assertEquals(List.of("Low", "Medium", "High", "Urgent"), names(service.getAllPriorityList()));
	}

	@Test
	void connectivityAndIdentity() throws Exception {
		SDPService service = service(true);
		String url = server.url();
		// isSDPConnected answers true here and false once the server stops, without throwing.
		assertTrue(service.isSDPConnected());
		assertTrue(SDPV3APIHandler.canConnect(service.getHttpClient(), v3Request(), url, server.key()).isSuccess());
		assertEquals("14300", service.getSDPVersion(url, server.key()));
		assertEquals("alice", service.getUserNameForAPIKey(url, server.key()));
		// A second known key maps to user dan. An unknown key gives an empty name from
		// getUserNameForAPIKey, yet getSDPVersion with it throws "Invalid API key".
		assertEquals("dan", service.getUserNameForAPIKey(url, "B2C3D4E5-2222-4F6A-9B0C-1D2E3F4A5B6C"));
		assertEquals("", service.getUserNameForAPIKey(url, "nobody"));
		assertEquals("Invalid API key", assertThrows(TPIException.class, () -> service.getSDPVersion(url, "nobody")).getMessage());
		// With no build number on the server, the version call throws, with a message that
		// mentions an upgrade.
		server.setBuildNumber(null);
		assertTrue(assertThrows(TPIException.class, () -> service.getSDPVersion(url, server.key())).getMessage().contains("upgrade"));
		server.stop();
		assertFalse(service.isSDPConnected());
		// With the server stopped, the message is SDPIO_Exception formatted with the url, and the
		// code is 7020.
		TPIException e = assertThrows(TPIException.class, () -> service.getSDPVersion(url, server.key()));
		assertEquals(MessageFormat.format(TPIConstants.TPI_ERROR_CODES.get("SDPIO_Exception"), url), e.getMessage());
		assertEquals(7020, e.getErrorCode());
	}

	@Test
	void v1TicketFields() throws Exception {
		SDPService service = service(false);
		// With both arguments null, v1 returns all 104 categories in one array.
		JSONArray categories = service.getAllCategoryList(null, null);
		assertEquals(104, categories.length());
		assertTrue(categories.getJSONObject(0).similar(new JSONObject("{\"id\":\"1\",\"name\":\"Network\"}")));
		assertSubcategoriesItemsAndPriorities(service);
		JSONArray groups = service.getgrpTechList();
		assertEquals(List.of("Network", "Servers", "Service Desk"), names(groups));
		// Group index 2, Service Desk, lists the same two technicians that getTechnician("3")
		// returns.
		assertEquals(List.of("Alice Admin", "Dan Desk"), names(groups.getJSONObject(2).getJSONArray("technicians")));
		assertEquals(List.of("Alice Admin", "Dan Desk"), names(service.getTechnician("3")));
	}

	@Test
	void v3TicketFieldsComeOncePerRowAcrossPages() throws Exception {
		SDPService service = service(true);
		JSONArray categories = service.getAllCategoryList(null, null);
		// On v3 the category ids run from 1 to 104 exactly once each, so rows fetched page by page
		// are neither lost nor doubled.
		assertEquals(IntStream.rangeClosed(1, 104).mapToObj(String::valueOf).toList(), IntStream.range(0, categories.length()).mapToObj(i -> categories.getJSONObject(i).getString("id")).toList());
		assertSubcategoriesItemsAndPriorities(service);
		assertEquals(List.of("Open", "Closed", "On Hold", "Resolved"), names(service.getAllStatusV3().toJSONArray()));
		assertEquals(List.of("Alice Admin", "Dan Desk"), names(service.getAllTechniciansV3("3").toJSONArray()));
		// row_count 2 from start_index 3 picks the third and fourth statuses, On Hold and
		// Resolved.
		JSONObject listInfo = new JSONObject("{\"list_info\":{\"row_count\":2,\"start_index\":3}}");
		assertEquals(List.of("On Hold", "Resolved"), names(service.getAllStatus(listInfo, server.url(), server.key())));
	}

	@Test
	void v1Tickets() throws Exception {
		SDPService service = service(false);
		// The v1 add returns the created work order with status Open, and the server keeps its
		// subcategory.
		SDPRequest added = service.addRequest(new SDPRequest(0L, "Disk full", "Servers", "Linux", "Disk Full", "Sara Server", "Servers", "High", "Disk C is full", "alice", "web01", "", "", ""));
		long id = added.getwoId();
		assertEquals("Open", added.getStatus());
		assertEquals("Linux", server.request(id).getString("subcategory"));
		SDPNotes notes = new SDPNotes();
		notes.setWoID(String.valueOf(id));
		notes.setNotesText("Cleared temp files");
		assertEquals("Cleared temp files", service.updateRequest(notes).getNotesText());
		// v1 notes are stored on the server with form "notes".
		assertEquals("notes", server.request(id).getJSONArray("notes").getJSONObject(0).getString("form"));
		assertFalse(service.checkrequestClosed(added).getisClosed());
		// docloseRequest answers the server's text, which contains "Success" on v1 and "Closed" on
		// v3.
		assertTrue(service.docloseRequest(added, id, "").contains("Success"));
		assertTrue(service.checkrequestClosed(added).getisClosed());
		// A reopen only needs a request that carries the new status.
		SDPRequest reopen = new SDPRequest();
		reopen.setStatus("Open");
		assertTrue(service.reopenTicket(reopen, id).isSuccess());
		assertFalse(service.checkrequestClosed(added).getisClosed());
		assertTrue(service.isrequestPresent(id));
		service.deleteSDPRequest(id, server.url(), server.key(), "SDPRESTAPI");
		assertFalse(service.isrequestPresent(id));
	}

	@Test
	void v3Tickets() throws Exception {
		SDPService service = service(true);
		SDPV3Request added = service.addV3Request(v3Request());
		long id = added.getWoId();
		assertEquals("Open", added.getStatus());
		// The number passed decides the note form: 11000 stores "request_note" and 14300 stores
		// "note", as the array check below shows.
		service.updateV3Request(new SDPV3Notes("Old form"), id, 11000L);
		service.updateV3Request(new SDPV3Notes("New form"), id, 14300L);
		assertTrue(new JSONArray("[{\"form\":\"request_note\",\"text\":\"Old form\",\"id\":\"1\"},{\"form\":\"note\",\"text\":\"New form\",\"id\":\"2\"}]").similar(server.request(id).getJSONArray("notes")));
		assertFalse(service.checkV3requestClosed(added, "2").getisClosed());
		// On v3 the ticket is closed by the id given, even though an empty SDPRequest is passed.
		assertTrue(service.docloseRequest(new SDPRequest(), id, "").contains("Closed"));
		assertTrue(service.checkV3requestClosed(added, "2").getisClosed());
		SDPV3Request reopen = new SDPV3Request();
		reopen.setStatus("Open");
		assertTrue(service.reopenV3Ticket(reopen, id).isSuccess());
		assertFalse(service.checkV3requestClosed(added, "2").getisClosed());
		service.closeV3Request(id);
		assertEquals("Closed", server.request(id).getString("status"));
		assertTrue(service.isV3requestPresent(id));
		// The delete goes straight through the v3 handler, after which isV3requestPresent turns
		// false.
		SDPV3APIHandler.deleteRequest(String.valueOf(id), service.getHttpClient(), server.key(), server.url());
		assertFalse(service.isV3requestPresent(id));
	}

	@Test
	void v1FailuresKeepTheServerTextOnlyWhereTheRulesSaySo() throws Exception {
		SDPService service = service(false);
		// The wrong key is set on the stored settings, so every call below uses it.
		service.getTpiSettings().setApikey("nobody");
		assertEquals("Invalid API key", assertThrows(TPIException.class, () -> service.getAllCategoryList(null, null)).getMessage());
		// getAllPriorityList replaces the server's text with the gen_err message, while the
		// category, technician and add calls keep "Invalid API key".
		assertEquals(TPIConstants.SDP_ERROR_CODES.get("gen_err"), assertThrows(TPIException.class, () -> service.getAllPriorityList()).getMessage());
		assertEquals("Invalid API key", assertThrows(TPIException.class, () -> service.getTechnician("3")).getMessage());
		TPIException e = assertThrows(TPIException.class, () -> service.addRequest(new SDPRequest()));
		assertEquals("Invalid API key", e.getMessage());
		assertEquals(7020, e.getErrorCode());
		// With the wrong key, isrequestPresent still answers true for id 9, updateRequest returns
		// notes with null text, and docloseRequest returns an empty string instead of throwing.
		assertTrue(service.isrequestPresent(9L));
		SDPNotes notes = new SDPNotes();
		notes.setWoID("9");
		assertNull(service.updateRequest(notes).getNotesText());
		assertEquals("", service.docloseRequest(new SDPRequest(), 9L, ""));
		// A url with a wrong path makes getTechnician fail with the unexpected_error text.
		service.getTpiSettings().setServerURL(server.url() + "/elsewhere");
		assertEquals(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), assertThrows(TPIException.class, () -> service.getTechnician("3")).getMessage());
	}

	@Test
	void v3Failures() throws Exception {
		SDPService service = service(true);
		// With a null url, getAllStatus returns an empty array instead of throwing.
		assertEquals(0, service.getAllStatus(new JSONObject(), null, server.key()).length());
		assertEquals("Invalid API key", assertThrows(TPIException.class, () -> service.getAllStatus(new JSONObject(), server.url(), "nobody")).getMessage());
		assertFalse(service.isV3requestPresent(9L));
		SDPV3Request request = v3Request();
		// The server rejects the unknown status "Pending". The exception text is the server's
		// JSON, which names the field "status".
		request.setStatus("Pending");
		TPIException e = assertThrows(TPIException.class, () -> service.addV3Request(request));
		assertEquals("status", new JSONObject(e.getMessage()).query("/response_status/messages/0/field"));
	}
}
