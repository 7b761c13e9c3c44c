/*
 * Connects to Microsoft Teams through an OAuth client. The client is built either from a fresh
 * authorization code or from stored access and refresh tokens, and the stored one is kept in a
 * static field shared by every instance. That shared client is used to page through teams and
 * channels and to post adaptive-card messages. List fetches follow the "@odata.nextLink" cursor
 * page by page into one list. Failure responses, and HttpResponseException bodies that carry an
 * error object, become a TPIException with the service's code and message. Selected teams and
 * channels are stored and read through the MSTeamsDBUtil singleton. setOAuthClient or
 * initializeOAuthClient must run before any fetch or send, because those calls pass the static
 * client to MSTeamsAPIHandler as-is.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.MSTeamsAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.MSTeamsDBUtil;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsAttachmentAction;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsAttachmentColumn;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsAttachmentColumnSet;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsAttachmentElement;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsAttachmentImage;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsAttachmentTextBlock;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsChannel;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsMessageAttachment;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsTeam;
import com.adventnet.me.opmanager.service.tpiservice.model.oauth.TPIOAuthDetails;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.HttpResponseException;

import java.beans.PropertyChangeEvent;
import java.time.Instant;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MSTeamsService extends TPIService {

	/**
	 * Static, so one client serves every MSTeamsService instance. It is assigned only by
	 * setOAuthClient and initializeOAuthClient, and read by the fetch and send methods; until one
	 * of those runs it stays null.
	 */
	private static OauthClient client;

	public MSTeamsService() {
		super();
	}

	public MSTeamsService(TPIServiceFactoryModel tpiServiceFactoryModel) {
		super(tpiServiceFactoryModel);
	}

	/**
	 * Writes the static field, so the new client replaces the one used by every instance, not only
	 * this one.
	 */
	public void setOAuthClient(OauthClient client) {
		MSTeamsService.client = client;
	}

	/**
	 * Builds a client from an authorization code and returns it without storing it in the static
	 * field; callers must pass it to setOAuthClient to use it. Returns null, with no request and
	 * no error, when the code is null or empty or the details are null. Any exception from
	 * building becomes a TPIException with status 7080.
	 */
	public OauthClient authenticate(TPIOAuthDetails tpioAuthDetails, String authenticationCode) throws TPIException {
		OauthClient oauthClient = null;
		try {
			if (authenticationCode != null && !authenticationCode.isEmpty() && tpioAuthDetails != null) {
				// The builder gets the grant token here, so any TokenResponseException raised
				// while building lands in the catch below.
				oauthClient = new OauthClient.Builder(tpioAuthDetails.getClientID(), tpioAuthDetails.getClientSecret(),
						tpioAuthDetails.getTokenUrl(), tpioAuthDetails.getAuthenticationUrl(), "MSTeams_Temp")
						.setScopes(tpioAuthDetails.getScopes()).setHTTPClient(this.getHttpClient().getHttpClient())
						.setRedirectURI(tpioAuthDetails.getRedirectUrl()).setGrantToken(authenticationCode).build();
				Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger())
						.info("OAuth client initialized for MSTeams ");
			}
		} catch (Exception ex) {
			// Both branches throw, so on failure nothing after the catch block runs. Only a token
			// error whose JSON body has an "error" key gets that value appended to the message.
			if (ex instanceof TokenResponseException) {
				TokenResponseException tokenResponseException = (TokenResponseException) ex;
				if (tokenResponseException.getContent() != null && !tokenResponseException.getContent().isEmpty()) {
					JSONObject response = new JSONObject(tokenResponseException.getContent());
					if (response.has("error")) {
						Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
								.severe("Error while authenticating MSTeams " + response);
						throw new TPIException(
								TPIConstants.MS_TEAMS_CODES.get("authentication_failure") + " - " + response.getString("error"),
								7080);
					}
				}
				throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("authentication_failure"), 7080);
			} else {
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
						.info("Authentication failed for MSTeams " + ex.getMessage());
				throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("authentication_failure"), 7080);
			}
		}

		return oauthClient;
	}

	/**
	 * Replaces the shared client from tokens that were already stored, so no authorization code is
	 * exchanged. It acts only when settings exist, the product name is exactly "MSTeams" and the
	 * details are not null; otherwise it returns quietly and leaves the static client as it was. A
	 * null product name throws inside the try and ends as a configuration-failure TPIException.
	 */
	public void initializeOAuthClient(TPIOAuthDetails tpioAuthDetails) throws TPIException {
		try {
			if (this.getTpiSettings() != null && this.getTpiSettings().getProductName().equals("MSTeams")
					&& tpioAuthDetails != null) {
				
				// Seeds the builder with the saved access and refresh tokens, typed "Bearer", in
				// place of a grant token.
				TokenResponse tokenResponse = new TokenResponse();
				tokenResponse.setAccessToken(tpioAuthDetails.getAccessToken());
				tokenResponse.setRefreshToken(tpioAuthDetails.getRefreshToken());
				tokenResponse.setScope(tpioAuthDetails.getScopes());
				tokenResponse.setTokenType("Bearer");
				
				// Assigns the static field, so the rebuilt client takes effect for all instances
				// at once.
				client = new OauthClient.Builder(tpioAuthDetails.getClientID(), tpioAuthDetails.getClientSecret(),
						tpioAuthDetails.getTokenUrl(), tpioAuthDetails.getAuthenticationUrl(),
						"MSTeams_TempClient")
						.setScopes(tpioAuthDetails.getScopes()).setHTTPClient(this.getHttpClient().getHttpClient())
						.setRedirectURI("https://www.product-site.example/network-monitoring/install-slack.html")
						.setTokenRepsonse(tokenResponse).build();
			}
		} catch (Exception ex) {
			if (ex instanceof TokenResponseException) {
				TokenResponseException tokenResponseException = (TokenResponseException) ex;
				if (tokenResponseException.getContent() != null && !tokenResponseException.getContent().isEmpty()) {
					JSONObject response = new JSONObject(tokenResponseException.getContent());
					if (response.has("error")) {
						Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
								.severe("Error while initializing oauth client for MSTeams " + response);
						// The message joins the configuration-failure and authentication-failure
						// texts and then the whole error response, not only its "error" value.
						throw new TPIException(
								TPIConstants.MS_TEAMS_CODES.get("configuration_failure") + TPIConstants.MS_TEAMS_CODES.get("authentication_failure") + ". " + response,
								7080);
					}
				}
				throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("configuration_failure") + TPIConstants.MS_TEAMS_CODES.get("authentication_failure"),
						7080);
			} else {
				
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
						.info("Authentication failed for MSTeams " + ex.getMessage());
				throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("configuration_failure") + TPIConstants.MS_TEAMS_CODES.get("authentication_failure"),
						7080);
			}
		}
	}

	@Override
	protected void construct() {

	}

	@Override
	protected void destroy() {

	}

	@Override
	protected void propertyChangeConstruct(PropertyChangeEvent evt) {

	}

	/**
	 * Returns all the teams the current MSTeams User is part of
	 *
	 */
	public TPIModelList<MSTeamsTeam> getAllTeams() throws TPIException {
		// Starts with an empty list that the private overload fills in place across all pages.
		TPIModelList<MSTeamsTeam> teamsList = new TPIModelList<>();
		return getAllTeams(true, "", teamsList);
	}

	private TPIModelList<MSTeamsTeam> getAllTeams(boolean isInitial, String cursorUrl, TPIModelList<MSTeamsTeam> teamsList) throws TPIException {
		try {
			OpManagerResponse response;
			if(isInitial) {
				teamsList.clear();
				response = MSTeamsAPIHandler.getAllTeams(client, "");
			} else {
				response = MSTeamsAPIHandler.getAllTeams(client, cursorUrl);
			}
			// Success also needs a non-empty body. A successful response with an empty body falls
			// into the else branch, fails the inner !isSuccess test and throws the generic
			// teams_fetch_failure with 7080.
			if (response != null && response.isSuccess() && response.getContent() != null
					&& !response.getContent().isEmpty()) {
				teamsList.addAll(MSTeamsTeam.responseToObject(response));
				String cursor = getNextCursor(response);
				if(cursor != null && !cursor.isEmpty()) {
					getAllTeams(false, cursor, teamsList);
				}
			} else {
				// A failure body shaped {"error":{"code":...,"message":...}} yields a detailed
				// exception with the response's own status code. getString requires both values to
				// be strings; otherwise the JSONException is turned into the generic 7080 error by
				// the last catch.
				if(response != null && !response.isSuccess() && response.getContent() != null && !response.getContent().isEmpty()) {
					JSONObject object = new JSONObject(response.getContent());
					if(object.has("error")) {
						JSONObject errorObject = object.getJSONObject("error");
						if(errorObject.has("code") && errorObject.has("message")) {
							Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
							.severe("Error while fetching teams from MSTeams. \n Code : " + errorObject.get("code") + " Message : " + errorObject.get("message"));
							throw new TPIException(
									TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure") + " Code : " + errorObject.getString("code") + " Message :" + errorObject.getString("message"),
									response.getStatusCode());
						}
					}
					// Reached when the failure body has no usable error object; the raw body is
					// logged, but the exception carries only the generic text.
					Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
					.severe("Error while fetching teams from MSTeams. \n Code : " + response.getContent());
					throw new TPIException(
						TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure"),
						response.getStatusCode());
				} else {
					Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
						.severe("Error while fetching teams from MSTeams.");
					throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure"), 7080);
				}
			}
		} catch (HttpResponseException ex) {
			// MSTeamsAPIHandler may also throw on HTTP errors; that body is parsed the same way,
			// and the status code comes from the exception.
			if (ex.getContent() != null && !ex.getContent().isEmpty()) {
				JSONObject object = new JSONObject(ex.getContent());
				if (object.optJSONObject("error") != null) {
					JSONObject errorObject = object.getJSONObject("error");
					if (errorObject.has("code") && errorObject.has("message")) {
						Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
								.severe("Error while fetching teams from MSTeams. \n Code : " + errorObject.get("code")
										+ " Message : " + errorObject.get("message"));
						throw new TPIException(
								TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure") + " Code : "
										+ errorObject.getString("code") + " Message :"
										+ errorObject.getString("message"),
								ex.getStatusCode());
					}
				}
			}
			throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure"), ex.getStatusCode());
		} catch (Exception ex) {
			// Rethrows the detailed TPIExceptions built above unchanged. Anything else, such as a
			// JSON parse error, becomes the generic fetch failure with 7080.
			if (ex instanceof TPIException) {
				throw ex;
			} else {
				throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure"),
						7080);
			}
		}

		return teamsList;

	}

	/**
	 * Returns the channels in the specified team
	 *
	 * @param teamId - The Team-ID
	 */
	public TPIModelList<MSTeamsChannel> getAllChannelsForTeam(String teamId) throws TPIException {
		TPIModelList<MSTeamsChannel> channelsList = new TPIModelList<>();
		return getAllChannelsForTeam(teamId, true, "", channelsList);
	}

	/**
	 * Same page-by-page recursion as the teams overload, with teamId passed unchanged on every
	 * page.
	 */
	private TPIModelList<MSTeamsChannel> getAllChannelsForTeam(String teamId, boolean isInitial, String cursorUrl, TPIModelList<MSTeamsChannel> channelsList) throws TPIException {
		try {
			OpManagerResponse response;
			if(isInitial) {
				channelsList.clear();
				response = MSTeamsAPIHandler.getAllChannels(client, "", teamId);
			} else {
				response = MSTeamsAPIHandler.getAllChannels(client, cursorUrl, teamId);
			}
			// A successful response with an empty body also ends in the generic
			// channels_fetch_failure with 7080.
			if (response != null && response.isSuccess() && response.getContent() != null
					&& !response.getContent().isEmpty()) {
				channelsList.addAll(MSTeamsChannel.responseToObject(response));
				String cursor = getNextCursor(response);
				if(cursor != null && !cursor.isEmpty()) {
					getAllChannelsForTeam(teamId, false, cursor, channelsList);
				}
			} else {
				if (response != null && !response.isSuccess() && response.getContent() != null
						&& !response.getContent().isEmpty()) {
					JSONObject object = new JSONObject(response.getContent());
					if (object.has("error")) {
						JSONObject errorObject = object.getJSONObject("error");
						if (errorObject.has("code") && errorObject.has("message")) {
							Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
									.severe("Error while fetching channels from MSTeams. \n Code : "
											+ errorObject.get("code") + " Message : " + errorObject.get("message"));
							throw new TPIException(
									TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure") + " Code : "
											+ errorObject.getString("code") + " Message :"
											+ errorObject.getString("message"),
									response.getStatusCode());
						}
					}
					Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
							.severe("Error while fetching channels from MSTeams. \n Code : " + response.getContent());
					throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure"),
							response.getStatusCode());

				} else {
					Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
							.severe("Error while fetching channels from MSTeams.");
					throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure"),
							7080);
				}
			}
		} catch (HttpResponseException ex) {
			if (ex.getContent() != null && !ex.getContent().isEmpty()) {
				JSONObject object = new JSONObject(ex.getContent());
				if (object.optJSONObject("error") != null) {
					JSONObject errorObject = object.getJSONObject("error");
					if (errorObject.has("code") && errorObject.has("message")) {
						Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
								.severe("Error while fetching channels from MSTeams. \n Code : "
										+ errorObject.get("code") + " Message : " + errorObject.get("message"));
						throw new TPIException(
								TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure") + " Code : "
										+ errorObject.getString("code") + " Message :"
										+ errorObject.getString("message"),
								ex.getStatusCode());
					}
				}
			}
			throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("channels_fetch_failure"), ex.getStatusCode());
		} catch (TPIException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("teams_fetch_failure"), 7080);
		}

		return channelsList;

	}

	private String getNextCursor(OpManagerResponse response) {
		String cursor = "";
		if (response != null && response.getContent() != null && !response.getContent().isEmpty()) {
			JSONObject object = new JSONObject(response.getContent());
			if(object.has("@odata.nextLink")) {
				cursor = object.getString("@odata.nextLink");
			}
		}
		return cursor;
	}
	
	/**
	 * Reads the keys subject, productLogoUrl, productName, createdTime, message, redirectUrl,
	 * redirectCaption, teamReferenceID and channelReferenceID. createdTime must be epoch
	 * milliseconds that parse as a long, or the card build fails with send_message_failure.
	 */
	public String sendMessage(Properties props) throws TPIException {
		JSONObject attachment = createMSTeamsCardAttachment(props);
		return sendMessageToTeams(attachment, props.getProperty("teamReferenceID"),
				props.getProperty("channelReferenceID"));
	}

	/**
	 * Sends a request body the caller has already built, without adding a card.
	 */
	public String sendMessage(JSONObject requestObject, String teamID, String channelID) throws TPIException {
		return sendMessageToTeams(requestObject, teamID, channelID);
	}

	/**
	 * Builds the message request: an HTML body holding only an attachment tag, plus an attachments
	 * array with one adaptive card. The same generated id is used in the tag and in the attachment
	 * entry, which ties the card to its place in the body.
	 */
	private JSONObject createMSTeamsCardAttachment(Properties properties) throws TPIException {
		JSONObject outerObject = new JSONObject();

		try {
			outerObject.put("subject", JSONObject.NULL);
			// A UUID string has hyphens but no underscores, so the result is its 32 hex digits.
			String attachmentId = UUID.randomUUID().toString().replaceAll("_", "").replace("-", "");
			JSONObject bodyContent = new JSONObject();
			bodyContent.put("contentType", "html");
			bodyContent.put("content", "<attachment id=\"{attachment-id}\"></attachment>".replace("{attachment-id}",
					attachmentId));

			MSTeamsMessageAttachment attachment = new MSTeamsMessageAttachment();
			attachment.setType("AdaptiveCard");
			attachment.setSchema("http://adaptivecards.io/schemas/adaptive-card.json");
			attachment.setVersion("1.0");

			TPIModelList<MSTeamsAttachmentElement> bodyContents = new TPIModelList<>();

			// The header block shows the subject in bolder weight at medium size, above the column
			// set.
			MSTeamsAttachmentTextBlock textBlock = new MSTeamsAttachmentTextBlock(properties.getProperty("subject"), "bolder", "medium");
			bodyContents.add(textBlock);

			TPIModelList<MSTeamsAttachmentElement> columns = new TPIModelList<>();
			// The column set has two columns: an auto-width left column with the logo image, and a
			// stretching right column with the product name and a subtle created-time line
			// directly under it.
			MSTeamsAttachmentImage image = new MSTeamsAttachmentImage("Person",
					properties.getProperty("productLogoUrl"), "small");

			TPIModelList<MSTeamsAttachmentElement> columnOneElements = new TPIModelList<>();
			columnOneElements.add(image);

			MSTeamsAttachmentColumn columnOne = new MSTeamsAttachmentColumn(columnOneElements, "auto");

			TPIModelList<MSTeamsAttachmentElement> columnTwoElements = new TPIModelList<>();

			MSTeamsAttachmentTextBlock columnTextBlock = new MSTeamsAttachmentTextBlock(
					properties.getProperty("productName"));
			columnTextBlock.setWrap(true);
			columnTextBlock.setWeight("bolder");
			
			// Instant.toString gives an ISO UTC text that may end in a fraction such as ".123Z".
			// Splitting on "." or "Z" keeps the whole-second part, and "Z" is added back. The
			// value is the same whether the fraction is present or absent, and it is placed inside
			// the card's DATE(..., SHORT) template.
			MSTeamsAttachmentTextBlock columnTextBlock2 = new MSTeamsAttachmentTextBlock(
					"Created {{DATE(" + Instant.ofEpochMilli(Long.parseLong(properties.getProperty("createdTime"))).toString().split("[.Z]")[0] + "Z, SHORT)}}");
			columnTextBlock2.setSpacing("None");
			columnTextBlock2.setWrap(true);
			columnTextBlock2.setSubtle(true);

			columnTwoElements.add(columnTextBlock);
			columnTwoElements.add(columnTextBlock2);

			MSTeamsAttachmentColumn columnTwo = new MSTeamsAttachmentColumn(columnTwoElements, "stretch");

			columns.add(columnOne);
			columns.add(columnTwo);

			MSTeamsAttachmentColumnSet columnSet = new MSTeamsAttachmentColumnSet();
			columnSet.setColumnElements(columns);
			bodyContents.add(columnSet);

			MSTeamsAttachmentTextBlock newTextBlock = new MSTeamsAttachmentTextBlock(properties.getProperty("message"));
			newTextBlock.setWrap(true);

			bodyContents.add(newTextBlock);
			attachment.setBodyContent(bodyContents);

			// Adds one button that opens redirectUrl, labelled with redirectCaption.
			MSTeamsAttachmentElement action = new MSTeamsAttachmentAction(properties.getProperty("redirectUrl"),
					properties.getProperty("redirectCaption"));
			action.setType("Action.OpenUrl");

			TPIModelList<MSTeamsAttachmentElement> actions = new TPIModelList<>();
			actions.add(action);
			attachment.setActions(actions);
			JSONArray array = new JSONArray();

			JSONObject attachmentObject = new JSONObject();
			attachmentObject.put("id", attachmentId);
			attachmentObject.put("contentType", "application/vnd.microsoft.card.adaptive");

			// The card is stored under "content" as a JSON string, not as a nested object.
			attachmentObject.put("content", JSONStringer.valueToString(attachment.toJSONObject()));
			array.put(attachmentObject);
			outerObject.put("body", bodyContent);
			outerObject.put("attachments", array);
		} catch (Exception ex) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
					.severe("Error while creating MSTeams attachment object " + ex.getMessage());
			throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("send_message_failure"), 7080);
		}

		return outerObject;
	}

	/**
	 * Returns the id of the created message. It returns "" with no request made when the message
	 * object is null or empty, and also when a created response has no body or no "id". Success
	 * requires isCreated rather than isSuccess.
	 */
	private String sendMessageToTeams(JSONObject messageObject, String teamID, String channelID) throws TPIException{
		String messageID = "";
		try {
			if (messageObject != null && !messageObject.isEmpty()) {
				OpManagerResponse response = MSTeamsAPIHandler.sendMessage(client, messageObject, teamID,
						channelID);
				if (response != null && response.isCreated()) {
					if (response.getContent() != null && !response.getContent().isEmpty()) {
						JSONObject object = new JSONObject(response.getContent());
						if (object.has("id")) {
							messageID = object.getString("id");
						}
					}
				} else {
					// A non-created response with an error body follows the same code/message
					// parsing as the fetch methods, using the send_message_failed key and the
					// response status.
					if (response != null && !response.isCreated() && response.getContent() != null
							&& !response.getContent().isEmpty()) {
						JSONObject object = new JSONObject(response.getContent());
						if(object.has("error")) {
							JSONObject errorObject = object.getJSONObject("error");
							if (errorObject.has("code") && errorObject.has("message")) {
								Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
										.severe("Error while sending message to MSTeams. \n Code : "
												+ errorObject.getString("code") + " Message : "
												+ errorObject.getString("message"));
								throw new TPIException(
										TPIConstants.MS_TEAMS_CODES.get("send_message_failed") + " Code : "
												+ errorObject.getString("code") + " Message : "
												+ errorObject.getString("message"),
										response.getStatusCode());
							} 
						}
						Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
								.severe("Error while sending message to MSTeams. \n Code : " + response.getContent());
						throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("send_message_failed"), response.getStatusCode());
					} else {
						Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
								.severe("Error while sending message to MSTeams. ");
						throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("send_message_failed"),
								7080);
					}
				}
			}
		} catch (TPIException ex) {
			throw ex;
		} catch (HttpResponseException ex) {
			if (ex.getContent() != null && !ex.getContent().isEmpty()) {
				JSONObject object = new JSONObject(ex.getContent());
				if(object.optJSONObject("error") != null) {
					JSONObject errorObject = object.getJSONObject("error");
					if (errorObject.has("code") && errorObject.has("message")) {
						Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
								.severe("Error while sending message to MSTeams. \n Code : "
										+ errorObject.getString("code") + " Message : "
										+ errorObject.getString("message"));
						throw new TPIException(
								TPIConstants.MS_TEAMS_CODES.get("send_message_failed") + " Code : "
										+ errorObject.getString("code") + " Message : "
										+ errorObject.getString("message"),
								ex.getStatusCode());
					}
				}
			} 
			throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("send_message_failed"), ex.getStatusCode());
		} catch (Exception ex) {
			// Other exceptions use the send_message_failure key with 7080, a different key from
			// the send_message_failed used for API and HTTP errors above.
			throw new TPIException(TPIConstants.MS_TEAMS_CODES.get("send_message_failure"), 7080);
			
		}

		return messageID;
	}

	/**
	 * Passes this service to MSTeamsDBUtil, which stores the given teams and their channels as the
	 * selection.
	 */
	public void updateSelectedChannels(TPIModelList<MSTeamsTeam> teams) throws TPIException {
		MSTeamsDBUtil.getInstance().updateSelectedTeamsAndChannels(teams, this);
	}

	/**
	 * Reads back the stored selection as teams with their channels through the same singleton.
	 */
	public TPIModelList<MSTeamsTeam> getAllSelectedTeamsAndChannels() throws TPIException {
		return MSTeamsDBUtil.getInstance().getAllSelectedTeams(this);
	}

	public List<String> getAllSelectedChannels() throws TPIException {
		return MSTeamsDBUtil.getInstance().getAllSelectedChannels(this);
	}

	public List<String> getAllUsedChannelsIDs() throws TPIException {
		return MSTeamsDBUtil.getInstance().getAllUsedChannelsIDs(this);
	}
	
	public void removeAllSelectedChannels() {
		MSTeamsDBUtil.getInstance().removeAllSelectedChannels(this);
	}
	
}
