/*
 * Calls the MSP account, site and ticket methods of SDPService one at a time, against a fresh
 * HelpDeskServer and a service built for account Acme and site Acme HQ. One test reads the server
 * version, the accounts, the sites and the lookup lists used to fill a ticket, both with and
 * without SDPConstants.isLatestSDPMSP. Another adds, closes, updates and deletes tickets through
 * both the v1 and the v3 request models. The last two tests check which failures throw, and with
 * which code, and which ones only return null or false.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.service.tpiservice.api.SDPV3APIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;

import java.util.List;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.HelpDeskServer;

/**
 * SDP-MSP: server version, accounts, sites, ticket fields, and the ticket calls used on their own.
 */
class SDPServiceMSPTest {

	private HelpDeskServer server;
	private SDPService service;

	@BeforeEach
	void start() throws Exception {
		server = HelpDeskServer.start(0);
		service = Host.sdpService(server, "SDPMSPRESTAPI", "mspAccountName", "Acme", "mspSiteName", "Acme HQ");
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * Collects each row's name in order. A row without a name makes getString throw a
	 * JSONException.
	 */
	static List<String> names(JSONArray array) {
		return IntStream.range(0, array.length()).mapToObj(i -> array.getJSONObject(i).getString("name")).toList();
	}

	@Test
	void versionAccountsSitesAndTicketFields() throws Exception {
		String url = server.url(), key = server.key();
		assertEquals("14300", service.getSDPMSPVersion(url, key));
		assertEquals(List.of("Acme", "Globex"), names(service.getMSPAccounts(url, key).toJSONArray()));
		assertEquals(List.of("Acme HQ", "Acme Lab"), names(service.getMSPSites(url, key, "Acme").toJSONArray()));
		// For an unknown account, the server's message reaches the exception text.
		TPIException e = assertThrows(TPIException.class, () -> service.getMSPSites(url, key, "Initech"));
		assertTrue(e.getMessage().contains("Account with the specified name not found"), e.getMessage());
		// The same call is made before and after the latest flag is set, and the loop checks that
		// both answers hold the same lists, with 103 categories in each.
		JSONObject older = service.getMSPDefaultLogATicketValues("Acme", "Acme HQ");
		SDPConstants.isLatestSDPMSP = true;
		JSONObject latest = service.getMSPDefaultLogATicketValues("Acme", "Acme HQ");
		for (JSONObject fields : List.of(older, latest)) {
			assertEquals(103, fields.getJSONArray("categoryList").length());
			assertEquals("Acme Printers", fields.getJSONArray("categoryList").getJSONObject(2).getString("name"));
			assertEquals(List.of("Low", "Medium", "High", "Urgent"), names(fields.getJSONArray("priorityList")));
			assertEquals(List.of("Network", "Servers", "Service Desk"), names(fields.getJSONArray("groupList")));
			assertEquals(List.of("Open", "Closed", "On Hold", "Resolved"), names(fields.getJSONArray("statusList")));
		}
		assertEquals(List.of("Router", "Switch"), names(service.getMSPSubCategoriesList("Acme", "Acme HQ", "Network", "1").getJSONArray("subCategoryList")));
		assertEquals(List.of("Down", "Flapping"), names(service.getMSPItemsList("Acme", "Acme HQ", "11").getJSONArray("itemList")));
		assertEquals(List.of("Alice Admin", "Nick Network"), names(service.getMSPTechnicians("Acme", "Acme HQ", "1").toJSONArray()));
		assertEquals(List.of("Network", "Servers", "Service Desk"), names(service.getgrpTechList()));
		assertEquals(List.of("Sara Server"), names(service.getTechnician("2")));
		assertEquals(List.of("Help Desk", "Asset Management"), names(service.getAssociatedApplications(url, key).getJSONArray("associated_applications")));
	}

	@Test
	void ticketCallsOnTheirOwn() throws Exception {
		SDPRequest request = new SDPRequest(0L, "Disk full", "Servers", "Linux", "Disk Full", "Sara Server", "Servers", "High", "/var is full", "alice", "web01", "1000", "", "");
		request.setAccountName("Acme");
		request.setSiteName("Acme HQ");
		// The same request object is sent twice: once with the service's stored key and url, and
		// once with them passed in. This gives work orders 1 and 2.
		SDPRequest first = service.addMSPRequest(request);
		SDPRequest second = service.addMSPRequest(request, server.key(), server.url());
		SDPV3Request v3 = new SDPV3Request(0L, "High load", "Servers", "Linux", "High Load", "", "", "", "load 40", "alice", "db01", "2000", "", "", "");
		v3.setAccountName("Globex");
		v3.setSiteName("Globex Main");
		// The v3 pair gives work orders 3 and 4, on Globex Main, taken from the request and not
		// from the service's Acme HQ.
		Long third = service.addMSPV3Request(v3).getWoId();
		Long fourth = service.addMSPV3Request(v3, server.key(), server.url()).getWoId();
		assertEquals(List.of(1L, 2L, 3L, 4L), List.of(first.getwoId(), second.getwoId(), third, fourth));
		assertEquals("Globex Main", server.request(fourth).getString("site"));
		// Only ticket 1 is closed, so checkMSPrequestClosed reports ticket 1 closed and ticket 2
		// still open.
		service.closeMSPRequest(first);
		service.closeMSPV3Request(third);
		assertEquals("Closed", server.request(third).getString("status"));
		assertTrue(service.checkMSPrequestClosed(first).getisClosed());
		assertFalse(service.checkMSPrequestClosed(second).getisClosed());
		assertEquals("Open", service.getMSPRequestDetails(2).getStatus());
		assertEquals("On Hold", service.updateRequestStatus(2, "On Hold").getStatus());
		// The v3 status update takes a status id, and id 4 comes back as Resolved.
		assertEquals("Resolved", service.updateV3RequestStatus(4, "4").getStatus());
		assertTrue(service.isMSPRequestPresent(second));
		// After the delete, isMSPRequestPresent turns false for the same request object.
		service.deleteSDPRequest(2L, server.url(), server.key(), "SDPMSPRESTAPI");
		assertNull(server.request(2));
		assertFalse(service.isMSPRequestPresent(second));
	}

	@Test
	void versionAndAccountFailures() throws Exception {
		String url = server.url();
		// With no build number on the server, the version call answers an empty string instead of
		// throwing.
		server.setBuildNumber(null);
		assertEquals("", service.getSDPMSPVersion(url, server.key()));
		// A wrong key gives error code 5000. For getMSPAccounts, "Invalid API key" appears only at
		// the end of a longer message.
		TPIException e = assertThrows(TPIException.class, () -> service.getSDPMSPVersion(url, "wrong"));
		assertEquals(List.of("Invalid API key", 5000), List.of(e.getMessage(), e.getErrorCode()));
		e = assertThrows(TPIException.class, () -> service.getMSPAccounts(url, "wrong"));
		assertTrue(e.getMessage().endsWith("Invalid API key") && e.getErrorCode() == 5000, e.getMessage());
		// With the server stopped, the message names the url and the code is 6001, while a closure
		// check fails with 5404.
		server.stop();
		e = assertThrows(TPIException.class, () -> service.getSDPMSPVersion(url, server.key()));
		assertTrue(e.getMessage().contains(url) && e.getErrorCode() == 6001, e.getMessage());
		e = assertThrows(TPIException.class, () -> service.checkMSPrequestClosed(new SDPRequest()));
		assertEquals(5404, e.getErrorCode());
	}

	@Test
	void requestMissingOrTrashed() throws Exception {
		// Work order 9 does not exist, so the read, update and check calls answer null or false.
		// The two close calls throw instead, with different codes for v1 and v3.
		SDPRequest missing = new SDPRequest(9L, "", "", "", "", "", "", "", "", "", "", "", "", "");
		assertNull(service.getMSPRequestDetails(9));
		assertNull(service.updateRequestStatus(9, "Closed"));
		assertNull(service.updateV3RequestStatus(9, "2"));
		assertNull(service.checkMSPrequestClosed(missing));
		assertFalse(service.isMSPRequestPresent(missing));
		assertEquals(7040, assertThrows(TPIException.class, () -> service.closeMSPRequest(missing)).getErrorCode());
		assertEquals(7020, assertThrows(TPIException.class, () -> service.closeMSPV3Request(9L)).getErrorCode());
		SDPRequest trashed = service.addMSPRequest(new SDPRequest(0L, "Fan noise", "", "", "", "", "", "", "", "alice", "", "", "", ""));
		// Ticket 1 is deleted through the v3 handler. It still counts as present on the older
		// path, but not once isLatestSDPMSP is set.
		SDPV3APIHandler.deleteRequest("1", service.getHttpClient(), server.key(), server.url());
		assertTrue(service.isMSPRequestPresent(trashed));
		SDPConstants.isLatestSDPMSP = true;
		assertFalse(service.isMSPRequestPresent(trashed));
	}
}
