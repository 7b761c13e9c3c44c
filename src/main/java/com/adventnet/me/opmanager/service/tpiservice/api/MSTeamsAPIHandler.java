/*
 * Sends Teams calls over Microsoft Graph: listing the joined teams, listing a team's channels, and
 * posting a message to a channel. Each public method picks the HTTP method and URL and passes them
 * to execute, which builds the request from the client's credential and returns the status and
 * body as an OpManagerResponse.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;

import java.io.IOException;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicStatusLine;
import org.json.JSONObject;

/**
 * Static wrappers for the Graph calls of the Teams integration, each signed by the client's
 * credential. A reply that is not a success throws HttpResponseException with the reply body.
 */
public class MSTeamsAPIHandler {

	/**
	 * Read once when the class loads, so setting tpi.msteams.graph.url afterwards does not change
	 * the URL.
	 */
	private static final String GRAPH_URL = System.getProperty("tpi.msteams.graph.url", "https://graph.microsoft.com/v1.0");

	public static OpManagerResponse getAllTeams(OauthClient client, String cursorUrl) throws HttpResponseException, TPIException {
		// A non-empty cursorUrl is requested as given, in place of the first-page URL, so a caller
		// can page with a full URL taken from an earlier reply.
		return execute(client, "GET", isEmpty(cursorUrl) ? GRAPH_URL + "/me/joinedTeams" : cursorUrl, null);
	}

	public static OpManagerResponse getAllChannels(OauthClient client, String cursorUrl, String teamId) throws HttpResponseException, TPIException {
		return execute(client, "GET", isEmpty(cursorUrl) ? GRAPH_URL + "/teams/" + teamId + "/channels" : cursorUrl, null);
	}

	public static OpManagerResponse sendMessage(OauthClient client, JSONObject message, String teamId, String channelId) throws HttpResponseException, TPIException {
		return execute(client, "POST", GRAPH_URL + "/teams/" + teamId + "/channels/" + channelId + "/messages",
				ByteArrayContent.fromString("application/json", message.toString()));
	}

	private static boolean isEmpty(String cursorUrl) {
		return cursorUrl == null || cursorUrl.isEmpty();
	}

	/**
	 * The credential acts as both the transport source and the request initializer, so it adds the
	 * bearer header to each request built here.
	 */
	private static OpManagerResponse execute(OauthClient client, String method, String url, HttpContent content) throws HttpResponseException, TPIException {
		try {
			HttpResponse response = client.getCredential().getTransport().createRequestFactory(client.getCredential())
					.buildRequest(method, new GenericUrl(url), content).execute();
			// The status line is always labelled HTTP/1.1, because only the code and reason are
			// taken from the reply.
			return new OpManagerResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, response.getStatusCode(), response.getStatusMessage()),
					response.parseAsString());
		} catch (HttpResponseException e) {
			throw e;
		} catch (IOException e) {
			throw new TPIException(String.valueOf(e.getMessage()), 5404);
		}
	}
}
