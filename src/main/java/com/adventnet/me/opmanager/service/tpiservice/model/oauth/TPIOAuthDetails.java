/*
 * An immutable holder of one OAuth client's settings, endpoints and tokens: every field is final
 * and set only by the constructor, so a new access or refresh token means building a new instance.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.oauth;

/**
 * What the host keeps of one OAuth sign-in: the client, its endpoints and, once signed in, the tokens.
 */
public class TPIOAuthDetails {

	private final String clientID;
	private final String clientSecret;
	private final String tokenUrl;
	private final String authenticationUrl;
	/**
	 * Kept as the single string passed in; this class does not split it.
	 */
	private final String scopes;
	private final String redirectUrl;
	private final String accessToken;
	private final String refreshToken;

	/**
	 * Arguments are stored as given, with no checks, so null or empty values pass straight through
	 * to the getters.
	 */
	public TPIOAuthDetails(String clientID, String clientSecret, String tokenUrl, String authenticationUrl, String scopes,
			String redirectUrl, String accessToken, String refreshToken) {
		this.clientID = clientID;
		this.clientSecret = clientSecret;
		this.tokenUrl = tokenUrl;
		this.authenticationUrl = authenticationUrl;
		this.scopes = scopes;
		this.redirectUrl = redirectUrl;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	public String getClientID() {
		return clientID;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getTokenUrl() {
		return tokenUrl;
	}

	public String getAuthenticationUrl() {
		return authenticationUrl;
	}

	public String getScopes() {
		return scopes;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
