package com.adventnet.me.opmanager.service.tpiservice.httpclient;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * The Apache HTTP client that one service sends all its calls through.
 */
public class OpManagerHTTPClient {

	private final CloseableHttpClient httpClient;

	public OpManagerHTTPClient() {
		this.httpClient = HttpClients.createSystem();
	}

	public CloseableHttpClient getHttpClient() {
		return httpClient;
	}
}
