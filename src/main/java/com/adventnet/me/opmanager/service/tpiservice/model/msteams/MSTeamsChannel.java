/*
 * A team channel read from a Graph list reply; it adds nothing to the shared id and display name.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.msteams;

import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

/**
 * One channel of a team.
 */
public class MSTeamsChannel extends MSTeamsGraphEntry {

	public MSTeamsChannel(String id, String displayName) {
		super(id, displayName);
	}

	/**
	 * Passes the constructor as the maker that readValues calls once for each entry of "value".
	 */
	public static TPIModelList<MSTeamsChannel> responseToObject(OpManagerResponse response) {
		return readValues(response, MSTeamsChannel::new);
	}
}
