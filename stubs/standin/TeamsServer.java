// Stands in for Microsoft Teams: the OAuth token endpoint and the Graph paths that MSTeamsAPIHandler calls.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamsServer {

	private final HttpServer server;
	private final JSONObject data;
	private final Set<String> accessTokens = new HashSet<>();
	private final Set<String> refreshTokens = new HashSet<>();
	private final Map<String, JSONArray> messages = new HashMap<>();
	private int issued;
	private int status;

	private TeamsServer(int port) throws IOException {
		data = new JSONObject(new String(TeamsServer.class.getResourceAsStream("/standin/teams-data.json").readAllBytes(), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static TeamsServer start(int port) throws IOException {
		TeamsServer teams = new TeamsServer(port);
		teams.server.start();
		return teams;
	}

	public void stop() {
		server.stop(0);
	}

	private String root() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String baseUrl() {
		return root() + "/v1.0";
	}

	public String tokenUrl() {
		return root() + "/token";
	}

	/** A value of the data file, such as clientId, clientSecret or code. */
	public String data(String key) {
		return data.getString(key);
	}

	public synchronized JSONArray messages(String teamId, String channelId) {
		return messages.getOrDefault(teamId + "/" + channelId, new JSONArray());
	}

	/** Makes every access token handed out so far expired; the refresh tokens stay good. */
	public synchronized void expireAccessTokens() {
		accessTokens.clear();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		status = 200;
		JSONObject reply;
		if (path.equals("/token")) {
			reply = token(form(body));
		} else if (!auth.startsWith("Bearer ") || !accessTokens.contains(auth.substring(7))) {
			reply = error(401, "InvalidAuthenticationToken", "Access token is empty or invalid.");
		} else {
			reply = graph(exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery(), body);
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	private JSONObject token(Map<String, String> form) {
		String grant = String.valueOf(form.get("grant_type"));
		boolean ok = data.getString("clientId").equals(form.get("client_id")) && data.getString("clientSecret").equals(form.get("client_secret"))
				&& (grant.equals("authorization_code") ? data.getString("code").equals(form.get("code"))
						: grant.equals("refresh_token") && refreshTokens.contains(form.get("refresh_token")));
		if (!ok) {
			status = 400;
			return new JSONObject().put("error", "invalid_grant");
		}
		String refresh = grant.equals("refresh_token") ? form.get("refresh_token") : "rt-" + ++issued;
		// Access tokens here have no lifetime: the expires_in of 3600 is only reported, and a
		// token stays good until expireAccessTokens clears it, whereas Microsoft identity platform
		// access tokens stop working once their lifetime ends.
		String access = "at-" + ++issued;
		refreshTokens.add(refresh);
		accessTokens.add(access);
		return new JSONObject().put("access_token", access).put("refresh_token", refresh).put("token_type", "Bearer")
				.put("expires_in", 3600).put("scope", form.getOrDefault("scope", ""));
	}

	private JSONObject graph(String method, String path, String query, String body) {
		String[] p = path.split("/");
		JSONObject team = p.length > 4 && p[2].equals("teams") && p[4].equals("channels") ? find(data.getJSONArray("teams"), p[3]) : null;
		JSONObject channel = team != null && p.length == 7 && p[6].equals("messages") ? find(team.getJSONArray("channels"), p[5]) : null;
		if (method.equals("GET") && path.equals("/v1.0/me/joinedTeams")) {
			return page(data.getJSONArray("teams"), path, query);
		} else if (method.equals("GET") && team != null && p.length == 5) {
			return page(team.getJSONArray("channels"), path, query);
		} else if (method.equals("POST") && channel != null) {
			// The reply is the posted body plus a counter id, whereas Graph answers a channel
			// message post with a full chatMessage that carries fields such as createdDateTime and
			// from.
			JSONObject message = new JSONObject(body).put("id", String.valueOf(++issued));
			messages.computeIfAbsent(p[3] + "/" + p[5], k -> new JSONArray()).put(message);
			status = 201;
			return message;
		}
		return error(404, "NotFound", "Nothing found at " + method + " " + path);
	}

	private static JSONObject find(JSONArray entries, String id) {
		for (int i = 0; i < entries.length(); i++) {
			if (entries.getJSONObject(i).getString("id").equals(id)) {
				return entries.getJSONObject(i);
			}
		}
		return null;
	}

	/** One page of entries from the "$skip" in the query on, with the link to the next page while there is one. */
	private JSONObject page(JSONArray entries, String path, String query) {
		int skip = query == null ? 0 : Integer.parseInt(query.substring(query.indexOf('=') + 1));
		int end = Math.min(entries.length(), skip + data.getInt("pageSize"));
		JSONArray value = new JSONArray();
		for (int i = skip; i < end; i++) {
			// Each entry keeps only id and displayName, while Graph returns teams and channels
			// with further properties such as description.
			value.put(new JSONObject(entries.getJSONObject(i), "id", "displayName"));
		}
		JSONObject reply = new JSONObject().put("value", value);
		if (end < entries.length()) {
			reply.put("@odata.nextLink", root() + path + "?$skip=" + end);
		}
		return reply;
	}

	private JSONObject error(int status, String code, String message) {
		this.status = status;
		return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
	}
}
