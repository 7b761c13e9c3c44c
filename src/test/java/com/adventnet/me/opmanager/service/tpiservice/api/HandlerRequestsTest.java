/*
 * Checks the HTTP calls that the SDP handlers send, by pointing them at an in-process HttpServer
 * on a free port that records the method, headers, decoded query and decoded form body of the last
 * call and answers every call with 200 and an empty JSON object. Each test starts a new server,
 * makes one handler call and asserts what was recorded; the last one stops the server first to
 * check the connection-failure exception.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The handlers send what they say: checked against a server that records the one call it gets.
 */
class HandlerRequestsTest {

	/**
	 * The fields below are written by the server's handler during the call and read by the test
	 * after the handler call returns.
	 */
	private HttpServer server;
	private String url;
	private final OpManagerHTTPClient client = new OpManagerHTTPClient();
	private String method;
	private Headers headers;
	private Map<String, String> query;
	private Map<String, String> form;

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the system pick a free port; the chosen one is read back into url after
		// start.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			headers = exchange.getRequestHeaders();
			query = decode(exchange.getRequestURI().getRawQuery());
			// The body is read in full before replying; a call without a body gives an empty map,
			// not null.
			form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The length 2 matches the two bytes of "{}" written next.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	/**
	 * Splits on "&" and then on the first "=" only, decoding both sides; "a=1&b=x%3Dy" gives a to
	 * "1" and b to "x=y". Null or empty text gives an empty map.
	 */
	private static Map<String, String> decode(String text) {
		Map<String, String> params = new HashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				String[] parts = pair.split("=", 2);
				params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static SDPV3Request v3Request() {
		// Empty strings such as subcategory and item are left out of the input_data by
		// toJSONObject.
		return new SDPV3Request(0L, "Disk full", "Hardware", "", "", "", "", "High", "Disk C is full", "admin", "server1", "1", "", "", "");
	}

	@Test
	void v3AddRequestPostsInputDataAsAFormFieldWithTheKeyAndFromHeaders() throws TPIException {
		SDPV3APIHandler.addRequest(v3Request(), client, url, "key1");
		assertEquals("POST", method);
		assertEquals("key1", headers.getFirst("TECHNICIAN_KEY"));
		assertEquals("me_opm", headers.getFirst("from"));
		// input_data arrives as a form field whose value is the JSON with the request under
		// "request".
		assertEquals("Disk full", new JSONObject(form.get("input_data")).getJSONObject("request").getString("subject"));
	}

	@Test
	void v3ReopenRequestSendsInputDataInTheQueryOfAPut() throws TPIException {
		SDPV3Request request = v3Request();
		request.setStatus("Open");
		// The status "Open" is not all digits, so it is sent as the status name rather than the
		// id.
		SDPV3APIHandler.reopenRequest(request, 7L, client, url, "key1");
		assertEquals("PUT", method);
		assertEquals("Open", new JSONObject(query.get("input_data")).getJSONObject("request").getJSONObject("status").getString("name"));
		// A PUT from reopenRequest sends no form body, so input_data is only in the query.
		assertNull(form.get("input_data"));
	}

	@Test
	void mspAddRequestPostsInputDataWithTheAddOperation() throws TPIException {
		SDPRequest request = new SDPRequest(0L, "Disk full", "Hardware", "", "", "", "", "High", "Disk C is full", "admin", "server1", "1", "", "");
		request.setAccountName("Acme");
		// The MSP add call names its operation in OPERATION_NAME and nests the details under
		// operation.details in INPUT_DATA.
		SDPMSPAPIHandler.addMSPRequest(request, client, url, "key1");
		assertEquals("POST", method);
		assertEquals("ADD_REQUEST", form.get("OPERATION_NAME"));
		assertEquals("Acme", new JSONObject(form.get("INPUT_DATA")).getJSONObject("operation").getJSONObject("details").getString("account"));
	}

	@Test
	void aServerThatDoesNotListenGivesTheConnectionMessage() {
		// Stopped before the call, so the connection is refused; the expected message is the
		// SDPIO_Exception text formatted with the url.
		server.stop(0);
		TPIException e = assertThrows(TPIException.class, () -> SDPV3APIHandler.getSDPversion(client, url, "key1"));
		assertEquals(6001, e.getErrorCode());
		assertEquals(MessageFormat.format(TPIConstants.TPI_ERROR_CODES.get("SDPIO_Exception"), url), e.getMessage());
	}
}
