/*
 * Starts a bare JDK HttpServer that answers only a POST with OPERATION_NAME in its form and
 * TECHNICIAN_KEY key1 in its headers, and sends every other request the no-operation failure with
 * status 400. The plain-product service is built through the factory model by reflection.
 * getCategoryList and checkrequestClosed can then return real data only if they send such a POST.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Plain SDP asks with GET and asks again with POST when the server says the GET named no operation.
 */
class SDPServicePostFallbackTest {

	/**
	 * Sent with status 400 to every request that is not an authorised POST naming an operation.
	 */
	private static final String NO_OPERATION = "{\"operation\":{\"result\":{\"status\":\"Failed\",\"message\":\"No operation name specified in request. Invalid request.\"}}}";
	/**
	 * The two detail rows that getCategoryList is expected to turn into the names Network and
	 * Storage.
	 */
	private static final String CATEGORIES = "{\"operation\":{\"result\":{\"status\":\"Success\"},\"details\":[{\"id\":\"1\",\"name\":\"Network\"},{\"id\":\"2\",\"name\":\"Storage\"}]}}";
	private HttpServer server;

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	private SDPService startService() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/sdpapi/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// All three conditions must hold. A GET, a form without OPERATION_NAME, or a different
			// key each gets NO_OPERATION.
			boolean answered = exchange.getRequestMethod().equals("POST") && form.contains("OPERATION_NAME=") && "key1".equals(exchange.getRequestHeaders().getFirst("TECHNICIAN_KEY"));
			// Paths ending in /category get CATEGORIES. Any other path echoes its last segment as
			// WORKORDERID with STATUS Closed, so a path ending in /5 gives WORKORDERID "5".
			String body = !answered ? NO_OPERATION : path.endsWith("/category") ? CATEGORIES
					: new JSONObject().put("WORKORDERID", path.substring(path.lastIndexOf('/') + 1)).put("STATUS", "Closed").toString();
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answered ? 200 : 400, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		TPISettings settings = new TPISettings();
		settings.setProductName("SDPRESTAPI");
		// The server was bound to port 0, so the port actually in use is read back here.
		settings.setServerURL("http://localhost:" + server.getAddress().getPort());
		settings.setApikey("key1");
		TPIServiceFactoryModel model = new TPIServiceFactoryModel(settings);
		model.setTpilogout(Logger.getLogger(getClass().getName()));
		model.setTpilogerr(Logger.getLogger(getClass().getName()));
		// The service class named by getServiceClass is built with the model as its argument and
		// stored back on the model.
		model.setBuiltService((TPIService) Class.forName(model.getServiceClass()).getConstructor(TPIServiceFactoryModel.class).newInstance(model));
		return (SDPService) model.getBuiltService();
	}

	@Test
	void categoryListAndClosureCheckAskAgainWithPost() throws Exception {
		SDPService service = startService();
		assertEquals(List.of("Network", "Storage"), service.getCategoryList().stream().map(SDPCategory::getName).toList());
		SDPRequest request = new SDPRequest(5L, "Disk full", "", "", "", "", "", "", "", "", "", "", "", "");
		// Request 5 reaches the echo branch, which always answers Closed.
		assertTrue(service.checkrequestClosed(request).getisClosed());
	}
}
