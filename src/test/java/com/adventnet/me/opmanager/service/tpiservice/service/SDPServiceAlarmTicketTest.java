/*
 * Sends alarm properties through processMSPRequest to a HelpDeskServer that is started fresh for
 * each test. Each test then checks the tickets the server holds and the rows the service keeps in
 * ProcessTicket, NewProcessTicket and the account and site mapping tables. A service comes from
 * service, or from Host.sdpService directly, and alarms come from alarm. For the MSP Central path,
 * central first seeds the mapping tables and supplies the extra alarm properties. Tests set the
 * static flags SDPConstants.isLatestSDPMSP and isOPMMSPCentral before the alarms that need them,
 * so the order of calls inside a test matters.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.service.tpiservice.api.SDPV3APIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.HelpDeskServer;

/**
 * Alarms turned into SDP-MSP tickets by processMSPRequest, mapped in the host's DB.
 */
class SDPServiceAlarmTicketTest {

	/**
	 * Started before each test and stopped after it, so every test sees an empty server whose
	 * first ticket gets work order 1.
	 */
	private HelpDeskServer server;

	@BeforeEach
	void start() {
		server = HelpDeskServer.start(0);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * Builds a service for account Acme and site Acme HQ. reopen becomes the ReopenTicket setting,
	 * and olderMSPAlarmToTicket shows what it decides: with "true", a new alarm on a closed ticket
	 * reopens that ticket; with "false", it opens another one.
	 */
	private SDPService service(String reopen) throws Exception {
		return Host.sdpService(server, "SDPMSPRESTAPI", "mspAccountName", "Acme", "mspSiteName", "Acme HQ", "ReopenTicket", reopen, "SDPVersion", "14300");
	}

	/** An alarm's props; extra holds name-value pairs. */
	private static Properties alarm(String entity, String severity, String... extra) {
		Properties props = new Properties();
		// The time is always 1700 and the description follows the severity, so the note added for
		// a repeated alarm reads, for example, "Major on web01".
		props.putAll(Map.of("entity", entity, "time", "1700", "severity", severity, "title", "Disk full on " + entity, "ticketDescription", severity + " on " + entity, "ticketPriority", "High", "ticketGroup", "Servers"));
		// extra is read in name-value pairs, so an odd length throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < extra.length; i += 2) {
			props.setProperty(extra[i], extra[i + 1]);
		}
		return props;
	}

	/** Puts account 1 and the site in the mapping tables, as the host does; gives the alarm props under MSP Central. */
	private static String[] central(SDPService service, long siteId, String siteName) {
		// This is a static flag, so it stays set for every later call in the same JVM.
		SDPConstants.isOPMMSPCentral = true;
		service.getDBHandler().addRecord("OPMSDPMSPCustomerAccountMapping", Map.of("SDPACCOUNTID", 1L, "SDPACCOUNTNAME", "Acme"), service);
		service.getDBHandler().addRecord("OPMSDPMSPProbeSiteMapping", Map.of("SDPSITEID", siteId, "SDPSITENAME", siteName), service);
		// These pairs go to alarm as extra. accountId 1 and siteId must match the rows added
		// above, and profileId 7 is the value that later shows up as PROFILEID in
		// NewProcessTicket.
		return new String[] {"openStatusName", "Open", "closeStatusName", "Closed", "profileId", "7", "accountId", "1", "siteId", String.valueOf(siteId)};
	}

	private static List<Object> ids(SDPService service, String table) {
		// Keeps only the ID column, in row order, so results can be compared with lists such as
		// [2, 3].
		return service.getDBHandler().queryRecord(table, service).stream().map(row -> row.get("ID")).toList();
	}

	private String status(long id) {
		// Reads the status from the server itself, not through the service.
		return server.request(id).getString("status");
	}

	@Test
	void olderMSPAlarmToTicket() throws Exception {
		SDPService reopening = service("true");
		// The first Critical alarm for web01 opens work order 1, records it in ProcessTicket and
		// puts it on the service's site.
		JSONObject created = reopening.processMSPRequest(alarm("web01", "Critical"));
		assertEquals("1", created.getJSONObject("operation").getJSONObject("details").getString("workorderid"));
		assertEquals(List.of(1L), ids(reopening, "ProcessTicket"));
		assertEquals("Acme HQ", server.request(1).getString("site"));
		// A repeat alarm while the ticket is open returns null and only adds a note holding its
		// description.
		assertNull(reopening.processMSPRequest(alarm("web01", "Major")));
		reopening.processMSPRequest(alarm("web01", "Clear"));
		assertEquals("Closed", status(1));
		// Because ReopenTicket is true, a Critical that follows a Clear reopens ticket 1 instead
		// of opening a new one.
		reopening.processMSPRequest(alarm("web01", "Critical"));
		assertEquals("Open", status(1));
		assertEquals(List.of("Major on web01", "Critical on web01"), server.request(1).getJSONArray("notes").toList().stream().map(n -> ((Map<?, ?>) n).get("text")).toList());
		// With ReopenTicket false, the sequence Critical, Clear, Critical on db01 leaves ticket 2
		// closed and opens ticket 3, and both appear in ProcessTicket.
		SDPService creating = service("false");
		creating.processMSPRequest(alarm("db01", "Critical"));
		creating.processMSPRequest(alarm("db01", "Clear"));
		creating.processMSPRequest(alarm("db01", "Critical"));
		assertEquals(List.of(2L, 3L), ids(creating, "ProcessTicket"));
		assertEquals("Closed", status(2));
		assertEquals("Open", status(3));
	}

	@Test
	void latestMSPAlarmToTicketAlsoUnderCentral() throws Exception {
		SDPService service = service("false");
		// With the latest flag on, the open and close statuses are passed as ids 1 and 2, and the
		// repeat alarm's note is stored with form "note".
		SDPConstants.isLatestSDPMSP = true;
		service.processMSPRequest(alarm("web01", "Critical", "openStatusName", "1", "closeStatusName", "2"));
		service.processMSPRequest(alarm("web01", "Critical", "openStatusName", "1", "closeStatusName", "2"));
		assertEquals("note", server.request(1).getJSONArray("notes").getJSONObject(0).getString("form"));
		service.processMSPRequest(alarm("web01", "Clear", "openStatusName", "1", "closeStatusName", "2"));
		assertEquals("Closed", status(1));
		// From here on, MSP Central is on with site 12, Acme Lab, so the db01 ticket goes to that
		// site and not to the service's Acme HQ.
		String[] central = central(service, 12L, "Acme Lab");
		service.processMSPRequest(alarm("db01", "Critical", central));
		assertEquals("Acme Lab", server.request(2).getString("site"));
		service.processMSPRequest(alarm("db01", "Clear", central));
		assertEquals("Closed", status(2));
		// After db01 is cleared on this path, NewProcessTicket holds no rows.
		assertEquals(List.of(), ids(service, "NewProcessTicket"));
		// After the account and site are renamed on the server, the next ticket carries the new
		// names and the account mapping row is rewritten to Acme Corp.
		server.renameAccount("Acme", "Acme Corp");
		server.renameSite("Acme Lab", "Acme Research");
		service.processMSPRequest(alarm("db01", "Critical", central));
		assertEquals("Acme Corp", server.request(3).getString("account"));
		assertEquals("Acme Research", server.request(3).getString("site"));
		assertEquals("Acme Corp", service.getDBHandler().queryRecord("OPMSDPMSPCustomerAccountMapping", service).get(0).get("SDPACCOUNTNAME"));
		// The open db01 ticket is kept as one row with work order 3, its entity, time 1700 and
		// profile 7.
		assertEquals(List.of(Map.of("ID", 3L, "ENTITY", "db01", "TIME", 1700L, "PROFILEID", 7L)), service.getDBHandler().queryRecord("NewProcessTicket", service));
	}

	@Test
	void clearWithoutTicketAndTicketGoneFromServer() throws Exception {
		SDPService service = service("true");
		// A Clear with no open ticket returns null and creates nothing on the server.
		assertNull(service.processMSPRequest(alarm("web01", "Clear")));
		assertNull(server.request(1));
		service.processMSPRequest(alarm("web01", "Critical"));
		// Ticket 1 is deleted on the server while it is still recorded, so the next Critical opens
		// ticket 2 instead of adding a note to ticket 1.
		service.deleteSDPRequest(1L, server.url(), server.key(), "SDPMSPRESTAPI");
		service.processMSPRequest(alarm("web01", "Critical"));
		SDPConstants.isLatestSDPMSP = true;
		service.processMSPRequest(alarm("db01", "Critical", "openStatusName", "1", "closeStatusName", "2"));
		// The same case on the latest path: ticket 3 is deleted through the v3 handler, so ticket
		// 4 is opened.
		SDPV3APIHandler.deleteRequest("3", service.getHttpClient(), server.key(), server.url());
		service.processMSPRequest(alarm("db01", "Critical", "openStatusName", "1", "closeStatusName", "2"));
		assertEquals(List.of(1L, 2L, 3L, 4L), ids(service, "ProcessTicket"));
		// Neither replacement ticket has notes, which shows each repeat alarm was treated as new.
		assertTrue(server.request(2).getJSONArray("notes").isEmpty() && server.request(4).getJSONArray("notes").isEmpty());
	}

	@Test
	void aCloseThatTheServerRefusesAndAnErrorThatIsNotJSONFailAsTPIException() throws Exception {
		SDPService service = service("true");
		SDPConstants.isLatestSDPMSP = true;
		String[] central = central(service, 11L, "Acme HQ");
		service.processMSPRequest(alarm("web01", "Critical", central));
		Properties refused = alarm("web01", "Clear", central);
		// "Gone" is a close status the server refuses. The failure surfaces as the
		// request_update_failed text, and ticket 1 stays Open.
		refused.setProperty("closeStatusName", "Gone");
		TPIException e = assertThrows(TPIException.class, () -> service.processMSPRequest(refused));
		assertEquals(TPIConstants.TPI_ERROR_CODES.get("request_update_failed"), e.getMessage());
		assertEquals("Open", status(1));
		// Once the server is stopped, the next alarm fails with error code 5404.
		server.stop();
		assertEquals(5404, assertThrows(TPIException.class, () -> service.processMSPRequest(alarm("db01", "Critical", central))).getErrorCode());
	}

	@Test
	void refreshOfAccountNames() throws Exception {
		// A service for an account the server does not know fails on its first alarm with the
		// server's message, and writes no ProcessTicket row.
		SDPService older = Host.sdpService(server, "SDPMSPRESTAPI", "mspAccountName", "Initech", "mspSiteName", "Initech HQ");
		TPIException e = assertThrows(TPIException.class, () -> older.processMSPRequest(alarm("web01", "Critical")));
		assertEquals("Account with the specified name not found", e.getMessage());
		assertEquals(List.of(), ids(older, "ProcessTicket"));
		SDPService service = service("true");
		SDPConstants.isLatestSDPMSP = true;
		Properties paused = alarm("db01", "Critical", central(service, 11L, "Acme HQ"));
		// The server rejects the unknown open status "Paused". The exception text is the server's
		// JSON, whose first message names the field "status".
		paused.setProperty("openStatusName", "Paused");
		e = assertThrows(TPIException.class, () -> service.processMSPRequest(paused));
		assertEquals("status", new JSONObject(e.getMessage()).query("/response_status/messages/0/field"));
	}
}
