// Stand-in for the help desk server that the api handlers call: the v1 sdpapi, the api/v3 and the CMDB api/cmdb paths, kept in memory and seeded from helpdesk-data.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HelpDeskServer {

	private static final String[] F = {"subject", "description", "requester", "category", "subcategory", "item", "technician", "group", "priority", "mode", "level", "urgency", "status", "account", "site"};
	private static final String NO_ACCOUNT = "Account with the specified name not found";
	private static final String NO_OP = "No operation name specified in request. Invalid request.";
	private static final Set<String> V3_LISTS = Set.of("statuses", "priorities", "categories", "technicians", "relationship_types", "associated_applications");

	private record R(int code, Object body) {
	}

	private final HttpServer server;
	private final Map<String, String> keys = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> lists = new HashMap<>();
	private final Map<String, JSONObject> citypes = new LinkedHashMap<>();
	private final List<JSONObject> cis = new ArrayList<>();
	private final Map<String, JSONObject> rels = new LinkedHashMap<>();
	private final Map<String, JSONObject> requests = new LinkedHashMap<>();
	private String build;
	private int nextRequest = 1, nextNote = 1, nextCi = 1001, nextRel = 1;

	/**
	 * Every list, key, CI type and CI is built in memory from the bundled seed JSON, and nothing
	 * is written back. Each start therefore begins from the same data, and all tickets, notes, CIs
	 * and relationships are lost on stop, unlike a real help desk server, which keeps them in its
	 * database.
	 */
	private HelpDeskServer(JSONObject d, int port) throws IOException {
		build = d.getString("build");
		for (Object k : d.getJSONArray("keys")) {
			keys.put(((JSONArray) k).getString(0), ((JSONArray) k).getString(1));
		}
		for (String l : List.of("technicians", "support_groups", "statuses", "priorities", "accounts", "categories", "subcategories", "items", "relationship_types", "associated_applications")) {
			List<JSONObject> rows = new ArrayList<>();
			for (Object o : d.getJSONArray(l)) {
				rows.add(row(((JSONArray) o).getString(0), ((JSONArray) o).getString(1)).putOpt("x", ((JSONArray) o).opt(2)));
			}
			lists.put(l, rows);
		}
		JSONArray more = d.getJSONArray("moreCategories");
		for (int i = more.getInt(0); i < more.getInt(0) + more.getInt(1); i++) {
			rows("categories").add(row(String.valueOf(i), "Category " + i));
		}
		for (JSONObject a : rows("accounts")) {
			JSONArray sites = new JSONArray();
			for (Object s : (JSONArray) a.remove("x")) {
				sites.put(row(((JSONArray) s).getString(0), ((JSONArray) s).getString(1)));
			}
			a.put("sites", sites);
		}
		for (JSONObject g : rows("support_groups")) {
			g.put("technicians", refs("technicians", (JSONArray) g.remove("x")));
		}
		for (JSONObject t : rows("technicians")) {
			JSONArray groups = new JSONArray();
			rows("support_groups").stream().filter(g -> find(g.getJSONArray("technicians"), "id", t.getString("id")) != null).forEach(g -> groups.put(idName(g)));
			t.put("login_name", t.remove("x")).put("support_group", groups);
		}
		for (JSONObject c : rows("categories")) {
			c.put("deleted", false).putOpt("associated_accounts", c.has("x") ? refs("accounts", (JSONArray) c.remove("x")) : null);
		}
		rows("subcategories").forEach(s -> s.put("category", ref("categories", (String) s.remove("x"))));
		rows("items").forEach(i -> i.put("subcategory", ref("subcategories", (String) i.remove("x"))));
		for (Object o : d.getJSONArray("citypes")) {
			JSONArray attributes = new JSONArray();
			for (Object a : ((JSONArray) o).getJSONArray(1)) {
				attributes.put(new JSONObject().put("name", ((JSONArray) a).getString(0)).put("type", ((JSONArray) a).getString(1)));
			}
			String name = ((JSONArray) o).getString(0);
			citypes.put(name, new JSONObject().put("name", name).put("parentCIType", "").put("description", "").put("attributes", attributes));
		}
		for (Object o : d.getJSONArray("cis")) {
			JSONArray a = (JSONArray) o;
			cis.add(new JSONObject().put("id", nextCi++).put("name", a.getString(0)).put("citype", a.getString(1)).put("attributes", a.getJSONObject(2)));
		}
		// Binds only to the loopback address, so unlike a real help desk server it cannot be
		// reached from other hosts. A port of 0 lets the system pick a free port, which url()
		// reports.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static HelpDeskServer start(int port) {
		try (InputStream in = HelpDeskServer.class.getResourceAsStream("/standin/helpdesk-data.json")) {
			return new HelpDeskServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public String key() {
		return keys.keySet().iterator().next();
	}

	/** A copy of the stored request (flat fields, status name, is_trashed, notes [{id,text,form}]), or null. */
	public synchronized JSONObject request(long id) {
		JSONObject r = requests.get(String.valueOf(id));
		return r == null ? null : new JSONObject(r.toString());
	}

	/** A copy of the first CI of that name ({id,name,citype,attributes}), or null. */
	public synchronized JSONObject ci(String name) {
		JSONObject c = find(cis, "name", name);
		return c == null ? null : new JSONObject(c.toString());
	}

	/** null: the server has no build number (build_info fails with 4007, hello gives a null BuildNumber). */
	public synchronized void setBuildNumber(String build) {
		this.build = build;
	}

	public synchronized void renameAccount(String oldName, String newName) {
		find(rows("accounts"), "name", oldName).put("name", newName);
		for (JSONObject c : rows("categories")) {
			JSONObject a = c.has("associated_accounts") ? find(c.getJSONArray("associated_accounts"), "name", oldName) : null;
			if (a != null) {
				a.put("name", newName);
			}
		}
	}

	public synchronized void renameSite(String oldName, String newName) {
		rows("accounts").forEach(a -> {
			JSONObject s = find(a.getJSONArray("sites"), "name", oldName);
			if (s != null) {
				s.put("name", newName);
			}
		});
	}

	private void handle(HttpExchange x) throws IOException {
		R r;
		try {
			Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			form(x.getRequestURI().getRawQuery(), q);
			form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
			String path = x.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceAll("(.)/$", "$1");
			String key = x.getRequestHeaders().getFirst("TECHNICIAN_KEY");
			// One lock on this object covers routing for every call. The stub therefore handles
			// requests strictly one at a time, where a real server serves them in parallel.
			synchronized (this) {
				r = route(x.getRequestMethod(), path.substring(1).split("/"), q, key == null ? q.get("TECHNICIAN_KEY") : key);
			}
		} catch (Exception e) {
			r = new R(500, String.valueOf(e));
		}
		byte[] b = r.body.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		x.sendResponseHeaders(r.code, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private static void form(String s, Map<String, String> q) {
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private R route(String m, String[] p, Map<String, String> q, String key) throws Exception {
		if (p[0].isEmpty()) {
			return new R(200, new JSONObject().put("status", "running"));
		}
		boolean known = key != null && keys.containsKey(key);
		String op = q.getOrDefault("OPERATION_NAME", "");
		if (p[0].equals("sdpapi") && p.length > 1) {
			JSONObject in = json(q.containsKey("INPUT_DATA") ? q.get("INPUT_DATA") : q.get("data")).optJSONObject("operation");
			return known ? v1(m, p, op, in == null || !in.has("details") ? new JSONObject() : in.getJSONObject("details")) : v1(401, op, "Invalid API key", null);
		}
		if (p[0].equals("api") && p.length > 2 && p[1].equals("v3")) {
			return known ? v3(m, p, key, json(q.get("input_data"))) : fail(401, 4001, "Invalid API key", null);
		}
		if (p[0].equals("api") && p.length > 2 && p[1].equals("cmdb")) {
			return known ? cmdb(p, op, q.get("INPUT_DATA")) : cm(op, 401, "Invalid API key", null);
		}
		return fail(404, 4007, "Invalid URL", null);
	}

	private R v1(String m, String[] p, String op, JSONObject in) {
		if (p[1].equals("hello")) {
			R r = v1(200, op, "Server is running", null);
			((JSONObject) r.body).getJSONObject("operation").put("Details", new JSONObject().put("BuildNumber", build == null ? JSONObject.NULL : build));
			return r;
		}
		if (p[1].equals("admin") && p.length > 2) {
			return admin(p[2], op, in);
		}
		if (!p[1].equals("request")) {
			return v1(404, op, "Invalid URL", null);
		}
		if (p.length == 2) {
			return op.equals("ADD_REQUEST") ? v1Save(op, newRequest(), in) : v1(400, op, NO_OP, null);
		}
		JSONObject r = requests.get(p[2]);
		String sub = p.length > 3 ? p[3] : "";
		if (r == null) {
			return v1(400, op, "Invalid requestID in given URL", null);
		} else if (sub.equals("notes")) {
			String text = in.has("notes") ? in.getJSONObject("notes").optString("notestext") : "";
			return v1(200, op, "Note added successfully", new JSONObject().put("workorderid", r.getString("id")).put("notesid", note(r, text, "notes")).put("notestext", text));
		} else if (sub.equals("close") || op.equals("CLOSE_REQUEST")) {
			r.put("status", "Closed");
			return v1(200, op, "Request closed successfully", new JSONArray().put(v1View(r)));
		} else if (m.equals("DELETE") || op.equals("DELETE_REQUEST")) {
			requests.remove(p[2]);
			return v1(200, op, "Request deleted successfully", null);
		} else if (op.equals("GET_REQUEST")) {
			JSONObject flat = new JSONObject();
			v1View(r).toMap().forEach((k, v) -> flat.put(k.toUpperCase(), v));
			return new R(200, flat);
		} else if (op.equals("GET_ALL")) {
			return v1(200, op, "Request details fetched successfully", new JSONArray().put(v1View(r)));
		}
		return m.equals("PUT") || op.equals("EDIT_REQUEST") ? v1Save(op, r, in) : v1(400, op, NO_OP, null);
	}

	private R v1Save(String op, JSONObject r, JSONObject in) {
		String[] e = apply(r, in);
		return e != null ? v1(400, op, e[1], null) : v1(200, op, "Request saved successfully", new JSONArray().put(v1View(r)));
	}

	private R admin(String what, String op, JSONObject in) {
		String account = in.optString("accountname");
		String[] e = check(account, in.optString("sitename"));
		if (e != null) {
			return v1(400, op, e[1], null);
		}
		JSONArray out = new JSONArray();
		switch (what) {
			case "category" -> put(out, "categories", c -> account.isEmpty() || !c.has("associated_accounts") || find(c.getJSONArray("associated_accounts"), "name", account) != null);
			case "subcategory" -> put(out, "subcategories", s -> in.optString("categoryid").isEmpty() && in.optString("categoryname").isEmpty() || s.getJSONObject("category").getString("id").equals(in.optString("categoryid")) || s.getJSONObject("category").getString("name").equalsIgnoreCase(in.optString("categoryname")));
			case "item" -> put(out, "items", i -> in.optString("subcategoryid").isEmpty() || i.getJSONObject("subcategory").getString("id").equals(in.optString("subcategoryid")));
			case "priority", "status", "account" -> put(out, what.equals("status") ? "statuses" : what.equals("account") ? "accounts" : "priorities", r -> true);
			case "techgroup" -> rows("support_groups").forEach(g -> out.put(idName(g).put("technicians", g.get("technicians"))));
			case "technician" -> {
				String group = in.optString("groupid", in.optString("GROUPID"));
				put(out, "technicians", t -> group.isEmpty() || find(t.getJSONArray("support_group"), "id", group) != null);
			}
			case "site" -> {
				JSONObject a = find(rows("accounts"), "name", in.optString("account"));
				if (a == null) {
					return v1(400, op, NO_ACCOUNT, null);
				}
				a.getJSONArray("sites").forEach(out::put);
			}
			default -> {
				return v1(404, op, "Invalid URL", null);
			}
		}
		return v1(200, op, "Details fetched successfully", out);
	}

	private void put(JSONArray out, String list, Predicate<JSONObject> p) {
		rows(list).stream().filter(p).forEach(r -> out.put(idName(r)));
	}

	private static R v1(int code, String op, String message, Object details) {
		JSONObject result = new JSONObject().put("status", code == 200 ? "Success" : "Failed").put("message", message);
		return new R(code, new JSONObject().put("operation", new JSONObject().put("name", op).put("result", result).putOpt("details", details)));
	}

	private static JSONObject v1View(JSONObject r) {
		return new JSONObject(r, F).put("workorderid", r.getString("id")).put("is_trashed", r.getBoolean("is_trashed"));
	}

	private static JSONObject newRequest() {
		return new JSONObject().put("id", "").put("status", "Open").put("is_trashed", false).put("notes", new JSONArray());
	}

	/** Sets the fields that in gives (flat, or v3 {"name"}/{"id"} objects); returns {field, message} when refused. */
	private String[] apply(JSONObject r, JSONObject in) {
		JSONObject values = new JSONObject();
		for (String f : F) {
			Object v = in.opt(f);
			String k = v instanceof JSONObject o && o.has("id") ? "id" : "name";
			v = v instanceof JSONObject o ? o.opt(k) : v;
			if (v == null || v == JSONObject.NULL) {
				continue;
			}
			if (f.equals("status")) {
				JSONObject s = find(rows("statuses"), k, v.toString());
				if (s == null) {
					return new String[] {"status", "Invalid status " + v};
				}
				v = s.getString("name");
			}
			values.put(f, v.toString());
		}
		String[] e = check(values.optString("account", r.optString("account")), values.optString("site", r.optString("site")));
		if (e != null) {
			return e;
		}
		values.keySet().forEach(k -> r.put(k, values.get(k)));
		if (r.getString("id").isEmpty()) {
			r.put("id", String.valueOf(nextRequest++));
			requests.put(r.getString("id"), r);
		}
		return null;
	}

	private String[] check(String account, String site) {
		JSONObject a = account.isEmpty() ? null : find(rows("accounts"), "name", account);
		if (!account.isEmpty() && a == null) {
			return new String[] {"account", NO_ACCOUNT};
		}
		return a != null && !site.isEmpty() && find(a.getJSONArray("sites"), "name", site) == null ? new String[] {"site", "Site " + site + " is not found in the account " + account} : null;
	}

	private String note(JSONObject r, String text, String form) {
		String id = String.valueOf(nextNote++);
		r.getJSONArray("notes").put(new JSONObject().put("id", id).put("text", text).put("form", form));
		return id;
	}

	private R v3(String m, String[] p, String key, JSONObject in) {
		String id = p.length > 3 ? p[3] : "", sub = p.length > 4 ? p[4] : "";
		switch (p[2]) {
			case "requests":
				return requestV3(m, id, sub, in);
			case "cis":
				return relationship(m, id, p.length > 5 ? p[5] : "", in);
			case "app_resources":
				return build == null ? fail(404, 4007, "Invalid URL", null) : one("result", new JSONObject().put("build_number", build), 200);
			case "technicians":
				if (id.equals("loggedin_user_details")) {
					return one("technician", new JSONObject(find(rows("technicians"), "id", keys.get(key)), "id", "name", "login_name"), 200);
				}
				break;
			case "categories":
				if (sub.equals("subcategories")) {
					return list("subcategories", s -> s.getJSONObject("category").getString("id").equals(id), in);
				}
				break;
			case "subcategories":
				if (sub.equals("items")) {
					return list("items", i -> i.getJSONObject("subcategory").getString("id").equals(id), in);
				}
				break;
			default:
		}
		return p.length == 3 && V3_LISTS.contains(p[2]) ? list(p[2], r -> true, in) : fail(404, 4007, "Invalid URL", null);
	}

	private R requestV3(String m, String id, String sub, JSONObject in) {
		JSONObject r = id.isEmpty() ? newRequest() : requests.get(id);
		if (r == null) {
			return fail(404, 4007, "Request " + id + " not found", null);
		} else if (sub.equals("notes")) {
			String form = in.has("note") ? "note" : "request_note";
			JSONObject n = in.getJSONObject(form);
			return one(form, n.put("id", note(r, n.optString("description"), form)), 201);
		} else if (sub.equals("close")) {
			r.put("status", "Closed");
		} else if (sub.equals("move_to_trash")) {
			r.put("is_trashed", true);
			return new R(200, new JSONObject().put("response_status", ok()));
		} else if (!m.equals("GET")) {
			String[] e = apply(r, in.has("request") ? in.getJSONObject("request") : new JSONObject());
			if (e != null) {
				return fail(400, 4001, e[1], e[0]);
			}
		}
		JSONObject v = new JSONObject().put("id", r.getString("id")).put("is_trashed", r.getBoolean("is_trashed"));
		for (String f : F) {
			if (r.has(f)) {
				v.put(f, f.equals("subject") || f.equals("description") ? r.get(f) : f.equals("status") ? find(rows("statuses"), "name", r.getString(f)) : new JSONObject().put("name", r.get(f)));
			}
		}
		return one("request", v, id.isEmpty() ? 201 : 200);
	}

	private R relationship(String m, String ci, String relId, JSONObject in) {
		if (m.equals("DELETE")) {
			JSONObject r = rels.get(relId);
			if (r == null || !ci.equals(r.optQuery("/parent_ci/id")) && !ci.equals(r.optQuery("/child_ci/id"))) {
				return fail(404, 4007, "Relationship " + relId + " not found", null);
			}
			rels.remove(relId);
			return new R(200, new JSONObject().put("response_status", ok()));
		}
		Object o = in.opt("ci_relationships");
		JSONObject r = o instanceof JSONArray a ? a.getJSONObject(0) : (JSONObject) o;
		String parent = String.valueOf(r.optQuery("/parent_ci/id")), child = String.valueOf(r.optQuery("/child_ci/id")), type = String.valueOf(r.optQuery("/type/id"));
		JSONObject rel = new JSONObject().put("parent_ci", row(parent)).put("child_ci", row(child)).put("type", row(type));
		String error = find(cis, "id", parent) == null || find(cis, "id", child) == null ? "No CI with the given id" : find(rows("relationship_types"), "id", type) == null ? "No relationship type with the given id" : rels.values().stream().anyMatch(x -> new JSONObject(x, "parent_ci", "child_ci", "type").similar(rel)) ? "The relationship already exists" : null;
		if (error != null) {
			JSONObject status = new JSONObject().put("status_code", 4000).put("status", "failed").put("messages", new JSONArray().put(new JSONObject().put("message", error)));
			return new R(400, new JSONObject().put("response_status", new JSONArray().put(status)));
		}
		rels.put(String.valueOf(nextRel), rel.put("id", String.valueOf(nextRel++)));
		return new R(201, new JSONObject().put("response_status", new JSONArray().put(ok())).put("ci_relationships", rel));
	}

	private R list(String name, Predicate<JSONObject> pre, JSONObject in) {
		JSONObject li = in.has("list_info") ? in.getJSONObject("list_info") : new JSONObject();
		int count = li.optInt("row_count", 100), start = li.optInt("start_index", 1);
		List<JSONObject> rows = rows(name).stream().filter(pre).filter(r -> matches(r, li.opt("search_criteria"))).toList();
		JSONArray page = new JSONArray(rows.subList(Math.min(start - 1, rows.size()), Math.min(start - 1 + count, rows.size())));
		JSONObject info = new JSONObject().put("row_count", page.length()).put("start_index", start).put("has_more_rows", start - 1 + count < rows.size());
		return new R(200, new JSONObject().put("response_status", new JSONArray().put(ok())).put(name, page).put("list_info", info));
	}

	/** Criteria apply left to right, each joined to those before it by its logical_operator; a null value matches a missing field. */
	private static boolean matches(JSONObject r, Object criteria) {
		JSONArray cs = criteria instanceof JSONArray a ? a : new JSONArray().put(criteria == null ? JSONObject.NULL : criteria);
		boolean result = true;
		for (int i = 0; i < cs.length(); i++) {
			JSONObject c = cs.optJSONObject(i);
			if (c == null) {
				continue;
			}
			String value = c.isNull("value") ? null : c.get("value").toString();
			List<Object> found = new ArrayList<>();
			values(r, c.getString("field").split("\\."), 0, found);
			boolean b = value == null ? found.isEmpty() : found.stream().anyMatch(v -> v instanceof JSONObject o ? value.equalsIgnoreCase(o.optString("id")) || value.equalsIgnoreCase(o.optString("name")) : value.equalsIgnoreCase(v.toString()));
			result = i == 0 ? b : c.optString("logical_operator").equalsIgnoreCase("or") ? result || b : result && b;
		}
		return result;
	}

	private static void values(Object o, String[] field, int i, List<Object> found) {
		if (o instanceof JSONArray a) {
			a.forEach(e -> values(e, field, i, found));
		} else if (i < field.length) {
			if (o instanceof JSONObject j) {
				values(j.opt(field[i]), field, i + 1, found);
			}
		} else if (o != null && o != JSONObject.NULL) {
			found.add(o);
		}
	}

	private static JSONObject ok() {
		return new JSONObject().put("status_code", 2000).put("status", "success");
	}

	private static R one(String key, JSONObject o, int code) {
		return new R(code, new JSONObject().put(key, o).put("response_status", ok()));
	}

	private static R fail(int code, int messageCode, String message, String field) {
		JSONObject m = new JSONObject().put("status_code", messageCode).put("message", message).putOpt("field", field);
		return new R(code, new JSONObject().put("response_status", new JSONObject().put("status_code", 4000).put("status", "failed").put("messages", new JSONArray().put(m))));
	}

	private R cmdb(String[] p, String op, String xml) throws Exception {
		Element in = xml == null ? null : DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		Element c = in == null ? null : kid(in, "citype");
		JSONArray ok = new JSONArray(), bad = new JSONArray();
		if (p[2].equals("citype") && p.length > 3) {
			JSONObject t = citypes.get(p[3]);
			return p[3].equals("list") ? cm(op, 200, "Success", new JSONObject().put("citypes", new JSONArray(citypes.values()))) : t == null ? cm(op, 3000, "CI Type " + p[3] + " does not exist", null) : cm(op, 200, "Success", new JSONObject().put("citype", t));
		} else if (p[2].equals("citype")) {
			String name = txt(c, "name"), parent = txt(c, "parentCIType");
			if (citypes.containsKey(name) || !parent.isEmpty() && !citypes.containsKey(parent)) {
				return cm(op, 3000, citypes.containsKey(name) ? "CI Type " + name + " already exists" : "CI Type " + parent + " does not exist", null);
			}
			JSONObject t = new JSONObject().put("name", name).put("parentCIType", parent).put("description", txt(c, "description")).put("attributes", new JSONArray());
			citypes.put(name, t);
			return cm(op, 200, "CI Type added successfully", new JSONObject().put("citype", t));
		} else if (p[2].equals("citypeattributes")) {
			JSONObject t = citypes.get(txt(c, "name"));
			if (t == null) {
				return cm(op, 3000, "CI Type " + txt(c, "name") + " does not exist", null);
			}
			for (Element a : all(c, "attribute")) {
				JSONObject at = new JSONObject().put("name", txt(a, "name")).put("type", txt(a, "type"));
				if (find(t.getJSONArray("attributes"), "name", txt(a, "name")) == null) {
					t.getJSONArray("attributes").put(at);
					ok.put(new JSONObject().put("attribute", at));
				} else {
					bad.put(failed("attribute", txt(a, "name"), "Attribute " + txt(a, "name") + " already exists"));
				}
			}
			return records(op, 3000, ok, bad);
		} else if (!p[2].equals("ci")) {
			return cm(op, 3000, "Invalid URL", null);
		} else if (p.length > 3) {
			String type = p[3].substring(0, p[3].indexOf(':')), name = p[3].substring(p[3].indexOf(':') + 1);
			JSONObject ci = cis.stream().filter(x -> x.getString("citype").equals(type) && x.getString("name").equalsIgnoreCase(name)).findFirst().orElse(null);
			(ci == null ? bad : ok).put(ci == null ? failed("ci", name, "CI " + name + " does not exist") : new JSONObject().put("ci", new JSONObject(ci, "id", "name")));
			cis.remove(ci);
			return records(op, 3000, ok, bad);
		} else if (op.equals("add")) {
			for (Element e : all(in, "ci")) {
				String name = txt(e, "name"), type = txt(e, "citype");
				JSONObject attributes = attributes(e);
				String error = !citypes.containsKey(type) ? "CI Type " + type + " does not exist" : cis.stream().anyMatch(x -> x.getString("citype").equals(type) && x.getString("name").equalsIgnoreCase(name)) ? "CI " + name + " already exists" : undefined(type, attributes);
				if (error == null) {
					JSONObject ci = new JSONObject().put("id", nextCi++).put("name", name).put("citype", type).put("attributes", attributes);
					cis.add(ci);
					ok.put(new JSONObject().put("ci", new JSONObject(ci, "id", "name")));
				} else {
					bad.put(failed("ci", name, error));
				}
			}
			return records(op, 3000, ok, bad);
		} else if (op.equals("read")) {
			selected(c).forEach(x -> ok.put(new JSONObject().put("ci", new JSONObject(x, "id", "name", "citype"))));
			return ok.isEmpty() ? cm(op, 3000, "No CI matched the criteria", null) : records(op, 3000, ok, bad);
		} else if (op.equals("update")) {
			int code = 3000;
			for (Element record : all(in, "record")) {
				Element t = kid(record, "citype");
				List<JSONObject> hit = selected(t);
				JSONObject values = attributes(t);
				String error = hit.isEmpty() ? "No CI matched the criteria" : undefined(txt(t, "name"), values);
				code = hit.isEmpty() ? 3025 : code;
				if (error != null) {
					bad.put(failed("ci", txt(all(t, "parameter").get(0), "value"), error));
				} else {
					for (JSONObject x : hit) {
						values.keySet().forEach(k -> x.getJSONObject("attributes").put(k, values.get(k)));
						ok.put(new JSONObject().put("ci", new JSONObject(x, "id", "name")));
					}
				}
			}
			return records(op, code, ok, bad);
		}
		return cm(op, 3000, "Invalid operation " + op, null);
	}

	private List<JSONObject> selected(Element c) {
		String type = txt(c, "name");
		return cis.stream().filter(x -> (type.isEmpty() || x.getString("citype").equals(type)) && all(c, "parameter").stream().allMatch(pa -> txt(pa, "value").equalsIgnoreCase(txt(pa, "name").equals("CI Name") ? x.getString("name") : x.getJSONObject("attributes").optString(txt(pa, "name"))))).toList();
	}

	private String undefined(String type, JSONObject attributes) {
		return attributes.keySet().stream().filter(k -> find(citypes.get(type).getJSONArray("attributes"), "name", k) == null).map(k -> "Attribute " + k + " is not defined for CI Type " + type).findFirst().orElse(null);
	}

	private static JSONObject attributes(Element e) {
		JSONObject a = new JSONObject();
		all(e, "attribute").forEach(at -> a.put(txt(at, "name"), txt(at, "value")));
		return a;
	}

	private static JSONObject failed(String kind, String name, String error) {
		return new JSONObject().put(kind, new JSONObject().put("name", name).put("error", error));
	}

	private static R records(String op, int failCode, JSONArray ok, JSONArray bad) {
		JSONArray success = new JSONArray().put(new JSONObject().put("count", ok.length())), failed = new JSONArray().put(new JSONObject().put("count", bad.length()));
		ok.forEach(success::put);
		bad.forEach(failed::put);
		return cm(op, bad.isEmpty() ? 200 : failCode, bad.isEmpty() ? "Success" : bad.length() + " record(s) failed", new JSONObject().put("records", new JSONObject().put("success", success).put("failed", failed)));
	}

	private static R cm(String op, int statusCode, String message, JSONObject details) {
		JSONObject result = new JSONObject().put("statuscode", statusCode).put("status", statusCode == 200 ? "Success" : "Failed").put("message", message);
		JSONObject operation = new JSONObject().put("name", op).put("result", result).putOpt("Details", details);
		return new R(statusCode == 200 || statusCode == 401 ? statusCode : 400, new JSONObject().put("API", new JSONObject().put("response", new JSONObject().put("operation", operation))));
	}

	private static Element kid(Element e, String tag) {
		NodeList l = e.getChildNodes();
		for (int i = 0; i < l.getLength(); i++) {
			if (l.item(i) instanceof Element c && c.getTagName().equals(tag)) {
				return c;
			}
		}
		return null;
	}

	private static String txt(Element e, String tag) {
		Element c = e == null ? null : kid(e, tag);
		return c == null ? "" : c.getTextContent().trim();
	}

	private static List<Element> all(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		List<Element> out = new ArrayList<>();
		for (int i = 0; i < l.getLength(); i++) {
			out.add((Element) l.item(i));
		}
		return out;
	}

	private List<JSONObject> rows(String list) {
		return lists.get(list);
	}

	private static JSONObject json(String s) {
		return s == null || s.isBlank() ? new JSONObject() : new JSONObject(s);
	}

	private static JSONObject row(String id, String name) {
		return new JSONObject().put("id", id).put("name", name);
	}

	private static JSONObject row(String id) {
		return new JSONObject().put("id", id);
	}

	private static JSONObject idName(JSONObject r) {
		return row(r.getString("id"), r.getString("name"));
	}

	private JSONObject ref(String list, String id) {
		return idName(find(rows(list), "id", id));
	}

	private JSONArray refs(String list, JSONArray ids) {
		JSONArray out = new JSONArray();
		ids.forEach(id -> out.put(ref(list, id.toString())));
		return out;
	}

	private static JSONObject find(Iterable<?> rows, String key, String value) {
		for (Object r : rows) {
			if (r instanceof JSONObject o && String.valueOf(o.opt(key)).equalsIgnoreCase(value)) {
				return o;
			}
		}
		return null;
	}
}
