/*
 * The answers of the stand-in server (see StubServer), one method a path the app calls.
 */
package stubserver;

import static stubserver.StubServer.*;

import java.io.File;
import java.util.Map;
import java.util.UUID;

class Api {

	/** The reply to a call: a map or list sent as JSON, a String, a File, or null when unknown. */
	static Object answer(Call call) throws Exception {
		String path = call.path;
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/data/")) {
			File file = new File(DATA, name);
			return file.isFile() ? file : null;
		}
		if (path.endsWith("/MemberActionByApp.ashx")) {
			return memberAction(call);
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
		java.util.List<Object> data = list();
		data.add(map("AppToken", member.get("AppToken"), "MemberId", member.get("MemberId")));
		return map("res", true, "msg", "", "data", data);
	}
}
