/*
 * Stores and reads the Teams channels picked for notifications through the host's DAO, in one
 * table with a row per channel holding the team and channel ids and names. Saving deletes every
 * row and then writes the new set. Reading groups the rows back into teams, in the order the rows
 * come.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsChannel;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsTeam;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the Teams channels chosen for notifications in the host's DB, one row per channel.
 */
public class MSTeamsDBUtil {

	private static final String TABLE = "MSTeamsSelectedChannels";
	/**
	 * One shared instance, with no state of its own, since every call goes through the given
	 * service's DB handler.
	 */
	private static final MSTeamsDBUtil INSTANCE = new MSTeamsDBUtil();

	public static MSTeamsDBUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Replaces the stored selection with the channels that the given teams carry.
	 */
	public void updateSelectedTeamsAndChannels(TPIModelList<MSTeamsTeam> teams, TPIService service) {
		// Deleting first makes the save a full replace; a team with no channels adds no row, so it
		// is not kept.
		removeAllSelectedChannels(service);
		for (MSTeamsTeam team : teams) {
			for (MSTeamsChannel channel : team.getChannels()) {
				Map<String, Object> row = new HashMap<>();
				row.put("TEAMID", team.getId());
				row.put("TEAMNAME", team.getDisplayName());
				row.put("CHANNELID", channel.getId());
				row.put("CHANNELNAME", channel.getDisplayName());
				service.getDBHandler().addRecord(TABLE, row, service);
			}
		}
	}

	public TPIModelList<MSTeamsTeam> getAllSelectedTeams(TPIService service) {
		// Keyed by TEAMID in first-seen order; each team's name is taken from its first row.
		Map<Object, MSTeamsTeam> teams = new LinkedHashMap<>();
		for (Map<String, Object> row : service.getDBHandler().queryRecord(TABLE, service)) {
			teams.computeIfAbsent(row.get("TEAMID"), id -> new MSTeamsTeam((String) id, (String) row.get("TEAMNAME"))).getChannels()
					.add(new MSTeamsChannel((String) row.get("CHANNELID"), (String) row.get("CHANNELNAME")));
		}
		TPIModelList<MSTeamsTeam> list = new TPIModelList<>();
		list.addAll(teams.values());
		return list;
	}

	public List<String> getAllSelectedChannels(TPIService service) {
		return column("CHANNELNAME", service);
	}

	public List<String> getAllUsedChannelsIDs(TPIService service) {
		return column("CHANNELID", service);
	}

	public void removeAllSelectedChannels(TPIService service) {
		// An empty criteria map puts no condition on any column, so every row is deleted.
		service.getDBHandler().deleteRecord(TABLE, new HashMap<>(), service);
	}

	/**
	 * Returns one value per row with duplicates kept, so a channel name used in two teams appears
	 * twice.
	 */
	private List<String> column(String name, TPIService service) {
		List<String> values = new ArrayList<>();
		for (Map<String, Object> row : service.getDBHandler().queryRecord(TABLE, service)) {
			values.add((String) row.get(name));
		}
		return values;
	}
}
