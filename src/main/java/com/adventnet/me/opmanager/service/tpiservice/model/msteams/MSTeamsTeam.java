package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONObject;

/**
 * One team that the signed-in user has joined, with the channels chosen in it.
 */
public class MSTeamsTeam implements TPIModelInterface {

	private final String id;
	private final String displayName;
	private TPIModelList<MSTeamsChannel> channels = new TPIModelList<>();

	public MSTeamsTeam(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public TPIModelList<MSTeamsChannel> getChannels() {
		return channels;
	}

	public void setChannels(TPIModelList<MSTeamsChannel> channels) {
		this.channels = channels;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		return new JSONObject().put("id", id).put("displayName", displayName).put("channels", channels.toJSONArray());
	}

	public static TPIModelList<MSTeamsTeam> responseToObject(OpManagerResponse response) {
		return MSTeamsChannel.readValues(response, MSTeamsTeam::new);
	}
}
