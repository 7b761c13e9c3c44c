/*
 * The status line and body of one reply, with checks on the status code.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

import org.apache.http.StatusLine;

/**
 * The status line and the body text of one HTTP reply.
 */
public class OpManagerResponse {

	private final StatusLine statusLine;
	private final String content;

	public OpManagerResponse(StatusLine statusLine, String content) {
		this.statusLine = statusLine;
		this.content = content;
	}

	public StatusLine getStatusLine() {
		return statusLine;
	}

	public int getStatusCode() {
		return statusLine.getStatusCode();
	}

	public String getContent() {
		return content;
	}

	/**
	 * Any 2xx code counts, for example 204 with an empty body; 199 and 300 do not.
	 */
	public boolean isSuccess() {
		return getStatusCode() >= 200 && getStatusCode() < 300;
	}

	/**
	 * Only 201 counts; a 200 reply to a create is a success but not "created".
	 */
	public boolean isCreated() {
		return getStatusCode() == 201;
	}
}
