/*
 * Builds an OAuth 2.0 Credential for one service. The Builder collects the client id, secret,
 * token URL, scopes, redirect URI, and either a grant token or saved tokens. build turns these
 * into a credential over an Apache transport. The resulting OauthClient wraps that credential.
 */
package com.adventnet.me.opmanager.service.tpiservice.httpclient;

import com.google.api.client.auth.oauth2.AuthorizationCodeTokenRequest;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.v2.ApacheHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;
import java.util.Collections;

import org.apache.http.client.HttpClient;

/**
 * An OAuth 2.0 credential over the service's Apache client. The credential signs each call with
 * its access token and refreshes that token with the refresh token when the server answers 401.
 */
public class OauthClient {

	private final Credential credential;

	/**
	 * Private, so an instance can only come from Builder.build.
	 */
	private OauthClient(Credential credential) {
		this.credential = credential;
	}

	public Credential getCredential() {
		return credential;
	}

	public static class Builder {

		private final String clientId;
		private final String clientSecret;
		private final String tokenUrl;
		private String scopes;
		private HttpClient httpClient;
		private String redirectURI;
		private String grantToken;
		private TokenResponse tokenResponse;

		public Builder(String clientId, String clientSecret, String tokenUrl, String authUrl, String name) {
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.tokenUrl = tokenUrl;
		}

		public Builder setScopes(String scopes) {
			this.scopes = scopes;
			return this;
		}

		public Builder setHTTPClient(HttpClient httpClient) {
			this.httpClient = httpClient;
			return this;
		}

		public Builder setRedirectURI(String redirectURI) {
			this.redirectURI = redirectURI;
			return this;
		}

		public Builder setGrantToken(String grantToken) {
			this.grantToken = grantToken;
			return this;
		}

		public Builder setTokenRepsonse(TokenResponse tokenResponse) {
			this.tokenResponse = tokenResponse;
			return this;
		}

		/**
		 * With a grant token, exchanges it at the token URL; a refused code throws the
		 * TokenResponseException that carries the server's error. Otherwise starts from the given tokens.
		 */
		public OauthClient build() throws IOException {
			HttpTransport transport = new ApacheHttpTransport(httpClient);
			ClientParametersAuthentication authentication = new ClientParametersAuthentication(clientId, clientSecret);
			// build needs either a grant token or a token response; if both are set, the exchanged
			// tokens replace the given ones.
			TokenResponse tokens = tokenResponse;
			if (grantToken != null) {
				// The client id and secret are sent as parameters of the token request, and the
				// scopes string goes as a single entry, so a space-separated list passes through
				// unchanged.
				tokens = new AuthorizationCodeTokenRequest(transport, GsonFactory.getDefaultInstance(), new GenericUrl(tokenUrl), grantToken)
						.setRedirectUri(redirectURI).setScopes(Collections.singleton(scopes)).setClientAuthentication(authentication).execute();
			}
			// A refresh uses the token server URL and client authentication set here, so refreshes
			// go to the same endpoint with the same client credentials.
			Credential credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod()).setTransport(transport)
					.setJsonFactory(GsonFactory.getDefaultInstance()).setTokenServerEncodedUrl(tokenUrl)
					.setClientAuthentication(authentication).build();
			// Copies the access token, refresh token and expiry from the token response into the
			// credential.
			return new OauthClient(credential.setFromTokenResponse(tokens));
		}
	}
}
