/*
 * The answers of the stand-in server (see StubServer), one method a path the app calls.
 */
package stubserver;

import static stubserver.StubServer.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Api {

	/** The reply to a call: a map or list sent as JSON, a String, a File, or null when unknown. */
	static Object answer(Call call) throws Exception {
		String path = call.path;
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/data/uploads/")) {
			return uploads.get(name);
		}
		if (path.startsWith("/data/")) {
			File file = new File(DATA, name);
			return file.isFile() ? file : null;
		}
		// Every picture request gets the same file, whichever user it names; the Graph API answers
		// that user's own profile picture.
		if (path.endsWith("/picture")) {
			return new File(DATA, "fb_picture.png");
		}
		if (path.startsWith("/v1/")) {
			return places(path.substring(4), call.get("lang"));
		}
		if (path.endsWith("/subscribe.php")) {
			return subscribe(call);
		}
		if (path.endsWith("/MemberActionByApp.ashx")) {
			return memberAction(call);
		}
		if (path.endsWith("/parse/classes/_Installation")) {
			// Parse's installation save: a new object id, as a Parse server gives; nothing is kept
			return map("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
		}
		switch (name) {
		case "getLoginImage":
			return ok("imageurl", "http://" + call.host + "/data/login.png");
		case "registerApp":
			return registerApp(call);
		case "emailLogin":
			Map<String, Object> user = users.get(call.get("email"));
			return user == null ? error("No account uses this e-mail.") : ok("user", user);
		case "updateUser":
			return updateUser(call);
		case "uploadJourney":
			return uploadJourney(call);
		case "savebikerscore":
			return saveScore(call);
		case "getbikerranking":
			return ranking();
		case "phtoUpload":
			photoUploads.merge(call.get("email"), 1, Integer::sum);
			return ok("count", String.valueOf(photoUploads.get(call.get("email"))));
		case "createGroup":
			return createGroup(call);
		case "joinGroup":
			return joinGroup(call);
		case "myGroupInvites":
			return myGroupInvites(call);
		case "getCreatedGroupCount":
			return ok("count", String.valueOf(groups.values().stream().filter(g -> g.get("owner").equals(call.get("email"))).count()));
		case "groupInfo":
			return groupInfo(call);
		case "getRouteNearby":
			return Routes.nearby(call);
		case "getFavoriteRoutes":
			return Routes.favourites(call);
		case "addRouteToFavorites":
			return Routes.favourite(call);
		case "getRoute":
			return Routes.route(call);
		case "getToolkit":
			return toolkit(call);
		case "pageClick":
			return pageClick(call);
		default:
			return null;
		}
	}

	private static Object registerApp(Call call) {
		String email = call.get("email");
		if (email.isEmpty()) {
			return error("An e-mail is needed to register.");
		}
		Map<String, Object> user = users.computeIfAbsent(email, e -> map("name", "", "email", e, "facebookid", "", "scrm_email", ""));
		for (String[] field : new String[][] { { "username", "name" }, { "facebookid", "facebookid" }, { "scrm_email", "scrm_email" }, { "memberid", "memberid" } }) {
			if (!call.get(field[0]).isEmpty()) {
				user.put(field[1], call.get(field[0]));
			}
		}
		return ok("user", user);
	}

	/** Keys as UserInfo numbers them: 1 push token, 2 member token, 3 Facebook id, 4 language, 5 country. */
	private static Object updateUser(Call call) {
		Map<String, Object> user = users.get(call.get("email"));
		if (user == null) {
			return map("status", "-2", "error", "This e-mail is not registered yet.");
		}
		String[] fields = { "", "push_token", "scrm_email", "facebookid", "language", "country" };
		int key;
		try {
			key = Integer.parseInt(call.get("key"));
		} catch (NumberFormatException e) {
			key = 0;
		}
		if (key < 1 || key >= fields.length) {
			return error("Unknown key " + call.get("key"));
		}
		user.put(fields[key], call.get("value"));
		if (!call.get("memberid").isEmpty()) {
			user.put("memberid", call.get("memberid"));
		}
		return ok("user", user);
	}

	private static String userName(String email) {
		Map<String, Object> user = users.get(email);
		return user == null || user.get("name").toString().isEmpty() ? email : user.get("name").toString();
	}

	/** A ride; with groupid it counts for that group, and the map image sent as "data" is kept. */
	private static Object uploadJourney(Call call) {
		Map<String, Object> journey = map("email", call.get("email"), "username", userName(call.get("email")),
				"date", call.get("date"), "elapsed", call.get("elapsed"), "speed", call.get("speed"),
				"distance", call.get("distance"), "groupid", call.get("groupid"), "mapurl", "");
		byte[] map = call.files.get("data");
		if (map != null) {
			String file = "map" + (journeys.size() + 1) + ".png";
			uploads.put(file, map);
			journey.put("mapurl", "http://" + call.host + "/data/uploads/" + file);
		}
		journeys.add(journey);
		return ok("id", String.valueOf(journeys.size()));
	}

	/** Keeps the best score of each Facebook id. */
	private static Object saveScore(Call call) {
		String id = call.get("FBID");
		if (id.isEmpty()) {
			return error("Only Facebook riders are ranked.");
		}
		Map<String, Object> best = scores.get(id);
		if (best == null || number(best.get("Score")) < number(call.get("Score"))) {
			scores.put(id, map("FBname", call.get("FBname"), "FBID", id, "country", call.get("country"), "Score", call.get("Score")));
		}
		return ok();
	}

	private static Object ranking() {
		List<Map<String, Object>> best = new ArrayList<>(scores.values());
		best.sort((a, b) -> Double.compare(number(b.get("Score")), number(a.get("Score"))));
		return ok("data", best);
	}

	private static String[] split(String commaSeparated) {
		return Arrays.stream(commaSeparated.split(",")).map(String::trim).filter(v -> !v.isEmpty()).toArray(String[]::new);
	}

	/** A new group owned by the sender, or with groupid more friends invited to that group. */
	@SuppressWarnings("unchecked")
	private static Object createGroup(Call call) {
		Map<String, Object> group = groups.get(call.get("groupid"));
		if (group == null) {
			if (call.get("name").isEmpty()) {
				return error("A group needs a name.");
			}
			String id = String.valueOf(groups.size() + 1);
			group = map("groupid", id, "name", call.get("name"), "goal", call.get("goal"), "owner", call.get("email"),
					"members", new ArrayList<String>(List.of(call.get("email"))),
					"facebookids", new LinkedHashSet<String>(), "emails", new LinkedHashSet<String>());
			groups.put(id, group);
		}
		((Set<String>) group.get("facebookids")).addAll(List.of(split(call.get("facebookids"))));
		((Set<String>) group.get("emails")).addAll(List.of(split(call.get("friendemails"))));
		return ok("groupid", group.get("groupid"));
	}

	@SuppressWarnings("unchecked")
	private static List<String> membersOf(Map<String, Object> group) {
		return (List<String>) group.get("members");
	}

	@SuppressWarnings("unchecked")
	private static boolean invited(Map<String, Object> group, String email) {
		Map<String, Object> user = users.get(email);
		String fbid = user == null ? "" : String.valueOf(user.get("facebookid"));
		return ((Set<String>) group.get("emails")).contains(email)
				|| (!fbid.isEmpty() && ((Set<String>) group.get("facebookids")).contains(fbid));
	}

	/** join 1 joins the group, join 0 leaves it (and drops its invitation). */
	@SuppressWarnings("unchecked")
	private static Object joinGroup(Call call) {
		Map<String, Object> group = groups.get(call.get("groupid"));
		if (group == null) {
			return error("No such group.");
		}
		String email = call.get("email");
		membersOf(group).remove(email);
		if (call.get("join").equals("1")) {
			membersOf(group).add(email);
		} else {
			((Set<String>) group.get("emails")).remove(email);
			Map<String, Object> user = users.get(email);
			if (user != null) {
				((Set<String>) group.get("facebookids")).remove(String.valueOf(user.get("facebookid")));
			}
		}
		return ok();
	}

	private static double groupDistance(Map<String, Object> group) {
		return journeys.stream().filter(j -> j.get("groupid").equals(group.get("groupid"))).mapToDouble(j -> number(j.get("distance"))).sum();
	}

	/** The groups the sender joined, and the invitations not yet joined. */
	private static Object myGroupInvites(Call call) {
		String email = call.get("email");
		List<Object> joined = list();
		List<Object> invitations = list();
		for (Map<String, Object> group : groups.values()) {
			if (membersOf(group).contains(email)) {
				joined.add(map("groupid", group.get("groupid"), "name", group.get("name"), "goal", group.get("goal"),
						"username", userName(String.valueOf(group.get("owner"))),
						"members", String.valueOf(membersOf(group).size()), "distance", String.format("%.2f", groupDistance(group))));
			} else if (invited(group, email)) {
				invitations.add(map("id", group.get("groupid"), "title", group.get("name"), "username", userName(String.valueOf(group.get("owner"))),
						"goal", group.get("goal")));
			}
		}
		return ok("groups", joined, "invalid_groups", invitations);
	}

	/** A group with its members, its rides, its distance, everyone's distance and its rank. */
	private static Object groupInfo(Call call) {
		Map<String, Object> group = groups.get(call.get("groupid"));
		if (group == null) {
			return error("No such group.");
		}
		List<Object> rides = list();
		for (Map<String, Object> j : journeys) {
			if (j.get("groupid").equals(group.get("groupid"))) {
				rides.add(map("username", j.get("username"), "date", j.get("date"), "elapsed", j.get("elapsed"),
						"speed", j.get("speed"), "distance", j.get("distance"), "mapurl", j.get("mapurl")));
			}
		}
		List<Object> people = list();
		for (String email : membersOf(group)) {
			Map<String, Object> user = users.get(email);
			people.add(map("username", userName(email), "fbid", user == null ? "" : user.get("facebookid")));
		}
		double distance = groupDistance(group);
		long rank = 1 + groups.values().stream().filter(g -> groupDistance(g) > distance).count();
		double total = journeys.stream().mapToDouble(j -> number(j.get("distance"))).sum();
		return ok("group", map("name", group.get("name"), "goal", group.get("goal"), "distance", String.format("%.2f", distance),
				"totaldistance", String.format("%.2f", total), "globalranking", String.valueOf(rank), "journeys", rides, "members", people));
	}

	/** The categories, questions and answers in the language asked (UserInfo's numbering). */
	private static Object toolkit(Call call) throws Exception {
		File data = new File(DATA, "toolkit_" + call.get("language").replaceAll("[^0-9]", "") + ".json");
		if (!data.isFile()) {
			return null;
		}
		return "{\"status\":\"1\",\"data\":" + text(data) + "}";
	}

	/** Counts the opening of a category or a question. */
	private static Object pageClick(Call call) {
		String page = !call.get("categoryid").isEmpty() ? "category " + call.get("categoryid") : "question " + call.get("questionid");
		return ok("clicks", String.valueOf(pageClicks.merge(page, 1, Integer::sum)));
	}

	/**
	 * A place list as XML: "countries", or "states/<woeid>" or "admin2s/<woeid>" of a country, in
	 * Chinese for a language starting with zh and in English otherwise; an empty list is refused.
	 */
	private static Object places(String list, String lang) throws Exception {
		String[] kind = list.split("/");
		String level = kind[0].equals("countries") ? "country" : kind[0].replaceAll("s$", "");
		String parent = kind.length > 1 ? kind[1] : "0";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<places xmlns=\"http://where.yahooapis.com/v1/schema.rng\">");
		int found = 0;
		for (String line : java.nio.file.Files.readAllLines(new File(DATA, "places.csv").toPath())) {
			String[] f = line.split(";");
			if (line.startsWith("#") || f.length < 5 || !f[1].equals(level) || !f[2].equals(parent)) {
				continue;
			}
			String name = lang.startsWith("zh") ? f[4] : f[3];
			xml.append("<place><woeid>").append(f[0]).append("</woeid><name>").append(name).append("</name></place>");
			found++;
		}
		return found == 0 ? null : xml.append("</places>").toString();
	}

	/** subs Y adds, N removes a token's subscription to a group; the reply lists what it has. */
	private static Object subscribe(Call call) {
		String entry = call.get("grouptype") + ":" + call.get("group");
		synchronized (subscriptions) {
			Set<String> mine = subscriptions.computeIfAbsent(call.get("token"), t -> new LinkedHashSet<>());
			if (call.get("subs").equals("Y")) {
				mine.add(entry);
			} else {
				mine.remove(entry);
			}
			return "success " + mine;
		}
	}

	private static Object memberAction(Call call) {
		String email = call.get("email");
		String password = call.get("pwd");
		Map<String, Object> member = members.get(email);
		if (call.get("cmd").equals("login")) {
			if (member == null || !member.get("pwd").equals(password)) {
				return map("res", false, "msg", "Wrong e-mail or password.");
			}
		} else if (call.get("cmd").equals("reg")) {
			if (email.isEmpty() || password.isEmpty()) {
				return map("res", false, "msg", "An e-mail and a password are needed.");
			}
			if (member != null) {
				return map("res", false, "msg", "This e-mail is already a member.");
			}
			member = map("pwd", password, "AppToken", UUID.randomUUID().toString(), "MemberId", String.valueOf(members.size() + 1001));
			members.put(email, member);
		} else {
			return map("res", false, "msg", "Unknown command " + call.get("cmd"));
		}
		List<Object> data = list();
		data.add(map("AppToken", member.get("AppToken"), "MemberId", member.get("MemberId")));
		return map("res", true, "msg", "", "data", data);
	}
}
