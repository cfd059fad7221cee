/*
 * Part of the backend replacement (stubs/backend): accounts and notices (data/users.json,
 * tables "users" and "notices"). Login checks the password and starts a fresh session.
 * Crash reports are kept in the table "error_msgs".
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.str;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Login gives the account a new random session_key and returns the account row without its
 * password and key. An account whose doc_status is not "1" still gets that data, but under code
 * "2" with its status message.
 */
public class UserApi {
	/** The login message for each doc_status other than "1" (active). */
	private static final Map<String, Object> STATUS_MESSAGES = Json.obj(
			"0", "您的资料正在审核中，请耐心等待",
			"2", "您的资料已审核通过，请补充资料",
			"3", "您的资料审核未通过，请修改后重新提交",
			"4", "您的资料尚未提交，请先提交资料");

	static void register(BackendServer s) {
		Store db = s.store;

		s.api("user/login", false, r -> {
			Map<String, Object> u = db.find("users", "mobile_no", r.get("mobile_no"));
			if (u == null || r.get("mobile_no").isEmpty() || !str(u.get("passwd")).equals(r.get("passwd"))
					|| !r.get("user_type").isEmpty() && !r.get("user_type").equals(str(u.get("user_type"))))
				return fail("1", "手机号或密码错误");
			u.put("session_key", UUID.randomUUID().toString().replace("-", ""));
			u.put("last_login_time", Store.now());
			Map<String, Object> data = Json.obj("user_id", u.get("user_id"), "session_key", u.get("session_key"),
					"info", Store.copy(u, "passwd", "session_key"));
			String status = str(u.get("doc_status"));
			if ("1".equals(status))
				return ok(data);
			Map<String, Object> reply = fail("2", str(STATUS_MESSAGES.getOrDefault(status, "账号状态异常")));
			reply.put("data", data);
			return reply;
		});

		s.api("user/info", true, r -> {
			// Only the session's own account is told.
			Map<String, Object> u = r.user;
			if (!str(u.get("user_id")).equals(r.get("user_id")))
				return fail("1", "用户不存在");
			return ok(Json.obj("user_id", u.get("user_id"), "session_key", u.get("session_key"),
					"doc_status", u.get("doc_status")));
		});

		s.api("user/submit-error-msg", false, r -> {
			db.insert("error_msgs", Json.obj("msg_content", r.get("msg_content"), "device", r.get("device"),
					"device_type", r.get("device_type"), "ver", r.get("ver"), "add_time", Store.now()));
			return ok(null);
		});

		s.api("user/message-list", true, r -> {
			String readFlag = r.get("read_flag");
			List<Map<String, Object>> rows = db.filter("notices", n -> str(n.get("to_uid")).equals(r.get("user_id"))
					&& (readFlag.isEmpty() || str(n.get("read_flag")).equals(readFlag)));
			rows.sort(Comparator.comparing((Map<String, Object> n) -> Long.parseLong(str(n.get("add_time")))).reversed());
			return ok(Store.page(rows, r));
		});
	}
}
