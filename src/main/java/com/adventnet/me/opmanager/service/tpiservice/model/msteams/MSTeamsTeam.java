/*
 * A joined team read from a Graph list reply, plus a channel list that is filled in afterwards
 * through setChannels and written out with the team.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONObject;

/**
 * One team that the signed-in user has joined, with the channels chosen in it.
 */
public class MSTeamsTeam extends MSTeamsGraphEntry {

	/**
	 * Starts empty, so teams built by responseToObject carry no channels until setChannels is
	 * called.
	 */
	private TPIModelList<MSTeamsChannel> channels = new TPIModelList<>();

	public MSTeamsTeam(String id, String displayName) {
		super(id, displayName);
	}

	public TPIModelList<MSTeamsChannel> getChannels() {
		return channels;
	}

	public void setChannels(TPIModelList<MSTeamsChannel> channels) {
		this.channels = channels;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		// Adds the channels array to the id and displayName object built by the base.
		return super.toJSONObject().put("channels", channels.toJSONArray());
	}

	public static TPIModelList<MSTeamsTeam> responseToObject(OpManagerResponse response) {
		return readValues(response, MSTeamsTeam::new);
	}
}
