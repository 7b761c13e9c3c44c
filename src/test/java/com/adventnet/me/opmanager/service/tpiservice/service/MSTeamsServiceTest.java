/*
 * Exercises MSTeamsService against the Teams server that TeamsStandin starts once per JVM. Reading
 * TeamsStandin.SERVER in a static field forces that class to initialize, which starts the server
 * and sets tpi.msteams.graph.url before any test builds a service. Each test gets a new service
 * with an in-memory DB layer, signs in with the server's authorization code through authenticate
 * and setOAuthClient, and then checks paged listing of teams and channels, token refresh, error
 * messages, message sending and the stored selection of channels.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.service.tpiservice.TeamsStandin;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsChannel;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsTeam;
import com.adventnet.me.opmanager.service.tpiservice.model.oauth.TPIOAuthDetails;
import com.google.api.client.auth.oauth2.Credential;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import standin.InMemoryDao;
import standin.TeamsServer;

class MSTeamsServiceTest {

	/**
	 * Static, so it is initialized before the instance field below creates the service.
	 */
	private static final TeamsServer TEAMS = TeamsStandin.SERVER;
	/**
	 * An instance field, so JUnit's new test instance per method gives each test a fresh service
	 * and DB layer.
	 */
	private final MSTeamsService service = newService();

	/**
	 * The model gets only settings and a DB layer; the loggers fall back to the configured ones in
	 * the TPIService constructor.
	 */
	private static MSTeamsService newService() {
		TPISettings settings = new TPISettings();
		settings.setProductName("MSTeams");
		TPIServiceFactoryModel model = new TPIServiceFactoryModel();
		model.setTpiSettings(settings);
		model.setDbHandler(new InMemoryDao());
		return new MSTeamsService(model);
	}

	/**
	 * Client id, secret and token URL come from the server; null tokens mean the client must be
	 * obtained with a code.
	 */
	private static TPIOAuthDetails details(String accessToken, String refreshToken) {
		return new TPIOAuthDetails(TEAMS.data("clientId"), TEAMS.data("clientSecret"), TEAMS.tokenUrl(), TEAMS.baseUrl() + "/authorize",
				"Team.ReadBasic.All ChannelMessage.Send", "https://host.example/teams/callback", accessToken, refreshToken);
	}

	/**
	 * authenticate only returns the client; setOAuthClient is what makes the later list and send
	 * calls use it.
	 */
	private OauthClient signIn() throws TPIException {
		OauthClient client = service.authenticate(details(null, null), TEAMS.data("code"));
		service.setOAuthClient(client);
		return client;
	}

	@Test
	void signInWithACodeGivesAClientThatListsTeams() throws TPIException {
		signIn();
		assertEquals(3, service.getAllTeams().size());
	}

	@Test
	void aRefusedCodeGives7080WithTheServersError() {
		// The server refuses any code but its own; the message is the authentication_failure text
		// with the server's error appended after " - ".
		TPIException e = assertThrows(TPIException.class, () -> service.authenticate(details(null, null), "stale-code"));
		assertEquals(7080, e.getErrorCode());
		assertEquals(TPIConstants.MS_TEAMS_CODES.get("authentication_failure") + " - invalid_grant", e.getMessage());
	}

	@Test
	void storedTokensListTeamsAndAnExpiredAccessTokenIsRefreshedFirst() throws TPIException {
		Credential signedIn = signIn().getCredential();
		// Builds the client from stored tokens, with no code exchange.
		service.initializeOAuthClient(details(signedIn.getAccessToken(), signedIn.getRefreshToken()));
		assertEquals(3, service.getAllTeams().size());
		// After the server expires its access tokens the same call still lists 3 teams, so the
		// client refreshes with the stored refresh token before failing.
		TEAMS.expireAccessTokens();
		assertEquals(3, service.getAllTeams().size());
	}

	@Test
	void followsTheNextLinkAcrossPagesOfTeamsAndChannels() throws TPIException {
		signIn();
		// Teams and channels come back over several pages, and the order across pages is kept.
		assertEquals(List.of("t1", "t2", "t3"), service.getAllTeams().stream().map(MSTeamsTeam::getId).toList());
		assertEquals(List.of("General", "Alarms", "Night Shift"), service.getAllChannelsForTeam("t1").stream().map(MSTeamsChannel::getDisplayName).toList());
	}

	@Test
	void aGraphErrorGivesTheFailureMessageWithItsCodeAndMessage() throws TPIException {
		signIn();
		// An unknown team gives the HTTP status 404 as the error code, with the error's code and
		// message appended after the channels_fetch_failure text.
		TPIException channels = assertThrows(TPIException.class, () -> service.getAllChannelsForTeam("t9"));
		assertEquals(404, channels.getErrorCode());
		assertEquals(TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure") + " Code : NotFound Message :Nothing found at GET /v1.0/teams/t9/channels", channels.getMessage());
		TPIException message = assertThrows(TPIException.class, () -> service.sendMessage(new JSONObject().put("body", "hi"), "t1", "t9"));
		assertTrue(message.getMessage().startsWith(TPIConstants.MS_TEAMS_CODES.get("send_message_failed") + " Code : NotFound"));
		// A token the server rejects, with no refresh token to fall back on, gives 401 when
		// listing teams.
		service.initializeOAuthClient(details("revoked", null));
		TPIException teams = assertThrows(TPIException.class, service::getAllTeams);
		assertEquals(401, teams.getErrorCode());
		assertEquals(TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure") + " Code : InvalidAuthenticationToken Message :Access token is empty or invalid.", teams.getMessage());
	}

	@Test
	void sendsTheAlarmCardOrTheGivenMessageToTheNamedChannel() throws TPIException, IOException {
		signIn();
		Properties props = new Properties();
		// createdTime is in epoch milliseconds; teamReferenceID and channelReferenceID choose the
		// channel that receives the card.
		props.load(new StringReader("subject=Router down\nproductName=Monitor\nproductLogoUrl=https://host.example/logo.png\ncreatedTime=1700000000000\n"
				+ "message=Interface Gi0/1 is down\nredirectUrl=https://host.example/alarms/7\nredirectCaption=View alarm\nteamReferenceID=t1\nchannelReferenceID=t1c2"));
		// Returns the id the server gave the stored message.
		String id = service.sendMessage(props);
		JSONObject held = TEAMS.messages("t1", "t1c2").getJSONObject(0);
		assertEquals(id, held.getString("id"));
		// The expected card puts createdTime, converted to an ISO-8601 UTC instant, inside the
		// DATE(..., SHORT) text, and the redirect URL and caption into one OpenUrl action.
		JSONObject card = new JSONObject("{'type':'AdaptiveCard','$schema':'http://adaptivecards.io/schemas/adaptive-card.json','version':'1.0','body':["
				+ "{'type':'TextBlock','text':'Router down','weight':'bolder','size':'medium'},{'type':'ColumnSet','columns':["
				+ "{'type':'Column','width':'auto','items':[{'type':'Image','style':'Person','url':'https://host.example/logo.png','size':'small'}]},"
				+ "{'type':'Column','width':'stretch','items':[{'type':'TextBlock','text':'Monitor','wrap':true,'weight':'bolder'},"
				+ "{'type':'TextBlock','text':'Created {{DATE(2023-11-14T22:13:20Z, SHORT)}}','spacing':'None','wrap':true,'isSubtle':true}]}]},"
				+ "{'type':'TextBlock','text':'Interface Gi0/1 is down','wrap':true}],"
				+ "'actions':[{'type':'Action.OpenUrl','url':'https://host.example/alarms/7','title':'View alarm'}]}");
		// The card is held as a JSON string in the attachment's content, so it is parsed and
		// compared as a map, where key order does not matter.
		assertEquals(card.toMap(), new JSONObject(held.getJSONArray("attachments").getJSONObject(0).getString("content")).toMap());

		JSONObject plain = new JSONObject().put("body", new JSONObject().put("content", "Link restored"));
		String plainId = service.sendMessage(plain, "t1", "t1c2");
		// The plain message is stored as sent plus its id, as the second message of the channel.
		assertEquals(plain.put("id", plainId).toMap(), TEAMS.messages("t1", "t1c2").getJSONObject(1).toMap());
	}

	@Test
	void keepsTheChannelsOfTheSelectedTeamsUntilReplacedOrRemoved() throws TPIException {
		signIn();
		TPIModelList<MSTeamsTeam> teams = service.getAllTeams();
		for (MSTeamsTeam team : teams) {
			team.setChannels(service.getAllChannelsForTeam(team.getId()));
		}
		// Every team carries its channels here, so the stored selection equals the whole listing.
		service.updateSelectedChannels(teams);
		assertEquals(teams.toJSONArray().toList(), service.getAllSelectedTeamsAndChannels().toJSONArray().toList());
		// The used channel ids follow the order of the teams and then of their channels.
		assertEquals(List.of("t1c1", "t1c2", "t1c3", "t2c1", "t3c1", "t3c2"), service.getAllUsedChannelsIDs());

		// remove(0) drops t1, leaving t2 and t3; remove(1) then drops t3, so only t2 with its
		// single channel remains.
		teams.remove(0);
		teams.remove(1);
		service.updateSelectedChannels(teams);
		// Replacing the selection drops the channels of the teams no longer in it, so only t2's
		// General is left.
		assertEquals(List.of("General"), service.getAllSelectedChannels());
		service.removeAllSelectedChannels();
		// After removeAllSelectedChannels no channel id is reported as used.
		assertTrue(service.getAllUsedChannelsIDs().isEmpty());
	}
}
