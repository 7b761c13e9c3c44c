/*
 * Runs one sample host session against a help desk server and a Teams endpoint. It reads up to
 * four optional arguments, puts the help desk settings into a factory model, and builds the
 * service class that the model names by reflection. That service then logs a ticket, adds a note
 * to it, closes it and checks that it is closed. A second model, holding only Teams settings and
 * the same InMemoryDao, is passed straight to an MSTeamsService. That service trades an OAuth code
 * for a client, lists teams and channels, and posts an alarm card to the first channel of the
 * first team. A TPIException prints its error code and message and exits with status 1; any other
 * exception leaves main.
 */
package example;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsChannel;
import com.adventnet.me.opmanager.service.tpiservice.model.msteams.MSTeamsTeam;
import com.adventnet.me.opmanager.service.tpiservice.model.oauth.TPIOAuthDetails;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPStatus;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Notes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipDataStore;
import com.adventnet.me.opmanager.service.tpiservice.service.MSTeamsService;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import standin.InMemoryDao;

/**
 * Does the host's part, and no more: it builds the settings and the factory model, creates the
 * service that the model names, runs a ticket flow against the help desk server and a Teams flow.
 * Arguments: help desk URL, technician key, Teams URL, OAuth code (the stand-ins' values by default).
 */
public class HostExample {

	public static void main(String[] args) throws Exception {
		// Arguments are read by position, so a Teams URL can only be given after a help desk URL
		// and a key. A missing argument falls back to its default.
		String helpDeskUrl = args.length > 0 ? args[0] : "http://localhost:18080";
		String key = args.length > 1 ? args[1] : "A1B2C3D4-1111-4E5F-8A9B-0C1D2E3F4A5B";
		String teamsUrl = args.length > 2 ? args[2] : "http://127.0.0.1:18090";
		String code = args.length > 3 ? args[3] : "code-from-sign-in";
		System.setProperty("tpi.msteams.graph.url", teamsUrl + "/v1.0");
		Logger logger = Logger.getLogger("tpi.example");
		// The same DAO instance is given to both factory models below.
		InMemoryDao db = new InMemoryDao();
		try {
			TPISettings settings = new TPISettings();
			settings.setProductName("SDPRESTAPI");
			settings.setServerURL(helpDeskUrl);
			settings.setApikey(key);
			settings.setUserName("alice");
			settings.setTpiProps(List.of(new TPIProps("SDPRestApiVersion", "v3")));
			// Loggers, DAO and relationship store are all put on the model before the model is
			// passed to the reflective constructor call.
			TPIServiceFactoryModel model = new TPIServiceFactoryModel(settings);
			model.setTpilogout(logger);
			model.setTpilogerr(logger);
			model.setDbHandler(db);
			model.setRelationshipDataStore(new RelationshipDataStore());
			// The class is looked up by the name that getServiceClass returns and must have a
			// public constructor taking the model. Reflection wraps an exception thrown inside
			// that constructor in InvocationTargetException, so such an exception escapes the
			// TPIException catch below.
			model.setBuiltService((TPIService) Class.forName(model.getServiceClass()).getConstructor(TPIServiceFactoryModel.class).newInstance(model));
			// This cast throws ClassCastException if the named class is not an SDPService.
			SDPService sdp = (SDPService) model.getBuiltService();

			// The build string is parsed with Long.parseLong further down, so a non-numeric build
			// ends main with NumberFormatException.
			String build = sdp.getSDPVersion(helpDeskUrl, key);
			System.out.println("Help desk build " + build + ", signed in as " + sdp.getUserNameForAPIKey(helpDeskUrl, key));
			// The request is sent with id 0L, and the ticket that comes back carries the id used
			// by every later call.
			SDPV3Request ticket = sdp.addV3Request(new SDPV3Request(0L, "Disk full on web01", "Servers", "Linux", "Disk Full", "Sara Server",
					"Servers", "High", "Disk / on web01 is 95% full", "alice", "web01", String.valueOf(System.currentTimeMillis()), "", "", ""));
			System.out.println("Logged ticket " + ticket.getWoId() + " (" + ticket.getStatus() + ")");
			SDPV3Notes note = sdp.updateV3Request(new SDPV3Notes("Cleaned up /tmp, 60% used now"), ticket.getWoId(), Long.parseLong(build));
			System.out.println("Added note " + note.getId() + ": " + note.getDescription());
			sdp.closeV3Request(ticket.getWoId());
			// Finds the status whose name is exactly "Closed" and takes its id. If no status has
			// that name, the empty string is passed on instead.
			String closedId = sdp.getAllStatusV3().stream().filter(s -> s.getName().equals("Closed")).findFirst().map(SDPStatus::getId).orElse("");
			System.out.println("Ticket " + ticket.getWoId() + " closed: " + sdp.checkV3requestClosed(ticket, closedId).getisClosed());

			TPISettings teamsSettings = new TPISettings();
			teamsSettings.setProductName("MSTeams");
			TPIServiceFactoryModel teamsModel = new TPIServiceFactoryModel();
			teamsModel.setTpiSettings(teamsSettings);
			teamsModel.setDbHandler(db);
			MSTeamsService teams = new MSTeamsService(teamsModel);
			// The client from the code exchange is stored on the service before any listing or
			// sending call. The token and authorize endpoints are both built on the Teams URL.
			teams.setOAuthClient(teams.authenticate(new TPIOAuthDetails("teams-client", "teams-secret", teamsUrl + "/token", teamsUrl + "/authorize",
					"Team.ReadBasic.All ChannelMessage.Send", "https://host.example/teams/callback", null, null), code));
			List<MSTeamsTeam> joined = teams.getAllTeams();
			System.out.println("Teams: " + joined.stream().map(MSTeamsTeam::getDisplayName).toList());
			// Uses the first joined team; an empty team list makes get(0) throw
			// IndexOutOfBoundsException.
			List<MSTeamsChannel> channels = teams.getAllChannelsForTeam(joined.get(0).getId());
			System.out.println("Channels of " + joined.get(0).getDisplayName() + ": " + channels.stream().map(MSTeamsChannel::getDisplayName).toList());
			// The card is built from these named properties. The team and channel reference ids
			// pick the first team and its first channel found above.
			Properties alarm = new Properties();
			alarm.setProperty("subject", "Disk full on web01");
			alarm.setProperty("productName", "Network monitor");
			alarm.setProperty("productLogoUrl", "https://host.example/logo.png");
			alarm.setProperty("createdTime", String.valueOf(System.currentTimeMillis()));
			alarm.setProperty("message", "Disk / on web01 is 95% full. Ticket " + ticket.getWoId() + " was logged.");
			alarm.setProperty("redirectUrl", "https://host.example/alarms/web01");
			alarm.setProperty("redirectCaption", "View alarm");
			alarm.setProperty("teamReferenceID", joined.get(0).getId());
			alarm.setProperty("channelReferenceID", channels.get(0).getId());
			System.out.println("Sent card to " + channels.get(0).getDisplayName() + " as message " + teams.sendMessage(alarm));
		} catch (TPIException e) {
			// Exits with status 1 so a calling script can tell that the run failed.
			System.err.println("Error " + e.getErrorCode() + ": " + e.getMessage());
			System.exit(1);
		}
	}
}
