/*
 * Part of the backend replacement (stubs/backend): chats between two users (tables "chat_pairs"
 * and "chats"; the hudong area's seed rows are in data/hudong.json). chat_type 2 pairs two
 * doctors, chat_type 1 a doctor and a patient's account (user_type "0"); a pair is also told
 * apart by its question_id ("0" for a plain chat). server_flag is "1" while a one-to-one service
 * runs. A message stays unread (read_flag 0) until its receiver lists the thread with msg-list;
 * unread_num counts one side's unread messages of a pair.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ChatApi {
	static void register(BackendServer s) {
		Store db = s.store;

		s.api("chat/send-msg", true, r -> {
			String from = r.get("uid_from"), to = r.get("uid_to"), type = r.get("msg_type");
			if (!from.equals(me(r)) || db.find("users", "user_id", to) == null)
				return fail("1", "无权发送");
			String field = "1".equals(type) ? "msg_text" : "2".equals(type) ? "msg_img" : "3".equals(type) ? "msg_voice" : null;
			if (field == null || r.get(field).trim().isEmpty())
				return fail("1", "消息内容不能为空");
			Map<String, Object> msg = send(db, r.get("chat_type"), from, to, type, field, r.get(field), questionId(r));
			return ok(Json.obj("chat_id", msg.get("chat_id")));
		});

		s.api("chat/msg-list", true, r -> {
			String me = r.get("uid_from");
			if (!me.equals(me(r)))
				return fail("-1", "无权查看");
			List<Map<String, Object>> thread = thread(db, r.get("chat_type"), me, r.get("uid_to"), questionId(r)), rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : thread)
				if (!"0".equals(r.get("read_flag")) || unreadBy(m, me))
					rows.add(message(db, m));
			for (Map<String, Object> m : thread)
				if (unreadBy(m, me))
					m.put("read_flag", "1");
			return ok(Store.page(rows, r));
		});

		s.api("chat/chat-pair-list", true, r -> {
			String me = r.get("user_id"), reply = r.get("reply_flag"), close = r.get("close_flag");
			if (!me.equals(me(r)))
				return fail("-1", "无权查看");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : db.filter("chat_pairs", p -> str(p.get("chat_type")).equals(r.get("chat_type"))
					&& (me.equals(str(p.get("uid_a"))) || me.equals(str(p.get("uid_b")))))) {
				String other = me.equals(str(p.get("uid_a"))) ? str(p.get("uid_b")) : str(p.get("uid_a"));
				List<Map<String, Object>> thread = thread(db, str(p.get("chat_type")), me, other, str(p.get("question_id")));
				Map<String, Object> u = db.find("users", "user_id", other);
				// without a filter it is the contacts list, whose threads are the plain chats (no question)
				boolean contacts = close.isEmpty() && reply.isEmpty();
				if (thread.isEmpty() || u == null || !close.isEmpty() && !close.equals(str(p.get("close_flag")))
						|| contacts && !"0".equals(str(p.get("question_id"))))
					continue;
				boolean replied = me.equals(str(thread.get(0).get("uid_from")));
				if ("1".equals(reply) && !replied || "2".equals(reply) && replied)
					continue;
				Map<String, Object> row = Store.copy(p, "pair_id", "uid_a", "uid_b");
				row.put("pair_user_id", other);
				row.put("pair_user_info", userInfo(u));
				row.put("pair_doc_info", Json.obj("job_title", str(u.get("job_title")), "hos_name", str(u.get("hos_name")),
						"department", str(u.get("department"))));
				row.put("patient_info", QuestionApi.patient(db.find("patients", "user_id", other)));
				row.put("unread_num", String.valueOf(thread.stream().filter(m -> unreadBy(m, me)).count()));
				row.put("last_chat_info", message(db, thread.get(0)));
				rows.add(row);
			}
			rows.sort(Comparator.comparing((Map<String, Object> p) -> order((Map<?, ?>) p.get("last_chat_info"))).reversed());
			Map<String, Object> res = ok(Store.page(rows, r));
			res.put("count", String.valueOf(rows.size()));
			return res;
		});

		s.api("chat/mark-voice-played", true, r -> {
			Map<String, Object> m = db.find("chats", "chat_id", r.get("chat_id"));
			if (m == null || !me(r).equals(str(m.get("uid_to"))))
				return fail("1", "消息不存在");
			m.put("voice_played_flag", "1");
			return ok(null);
		});

		for (String kind : new String[] { "pic", "voice" })
			s.api("chat/upload-one-" + kind, true, r -> {
				Request.Upload f = r.file(kind);
				if (!r.get("user_id").equals(me(r)))
					return fail("1", "无权上传");
				if (f == null || f.size == 0)
					return fail("1", "请选择文件");
				return ok(Json.obj(kind + "_url", f.url));
			});
	}

	/** Stores a message, with the pair it belongs to when there is none yet. */
	static Map<String, Object> send(Store db, String chatType, String from, String to, String type, String field, String content,
			String questionId) {
		if (pair(db, chatType, from, to, questionId) == null)
			db.insert("chat_pairs", Json.obj("pair_id", db.nextId("chat_pairs", "pair_id"), "chat_type", chatType, "uid_a", from,
					"uid_b", to, "question_id", questionId, "order_id", "0", "server_flag", "0", "close_flag", "0",
					"examine_flag", "0", "complete_flag", "0"));
		Map<String, Object> msg = Json.obj("chat_id", db.nextId("chats", "chat_id"), "chat_type", chatType, "uid_from", from,
				"uid_to", to, "msg_type", type, "msg_text", "", "msg_img", "", "msg_voice", "", "msg_appt_call", "",
				"read_flag", "0", "voice_played_flag", "0", "question_id", questionId, "add_time", Store.now());
		msg.put(field, content);
		return db.insert("chats", msg);
	}

	/** The pair of the two users (either way round), or null. */
	static Map<String, Object> pair(Store db, String chatType, String a, String b, String questionId) {
		for (Map<String, Object> p : db.filter("chat_pairs", p -> str(p.get("chat_type")).equals(chatType)
				&& str(p.get("question_id")).equals(questionId)))
			if (a.equals(str(p.get("uid_a"))) && b.equals(str(p.get("uid_b"))) || a.equals(str(p.get("uid_b"))) && b.equals(str(p.get("uid_a"))))
				return p;
		return null;
	}

	/** The messages between the two users, newest first. */
	static List<Map<String, Object>> thread(Store db, String chatType, String a, String b, String questionId) {
		List<Map<String, Object>> rows = db.filter("chats", m -> str(m.get("chat_type")).equals(chatType)
				&& (str(m.get("question_id")).isEmpty() ? "0" : str(m.get("question_id"))).equals(questionId)
				&& (a.equals(str(m.get("uid_from"))) && b.equals(str(m.get("uid_to"))) || a.equals(str(m.get("uid_to"))) && b.equals(str(m.get("uid_from")))));
		rows.sort(Comparator.comparing((Map<String, Object> m) -> order(m)).reversed());
		return rows;
	}

	/** The account as the chat beans read it: no secrets, nickname under both keys, a numeric area_id. */
	static Map<String, Object> userInfo(Map<String, Object> u) {
		Map<String, Object> info = Store.copy(u, "passwd", "session_key");
		info.put("nickname", str(u.get("nick_name")));
		info.put("gender", QuestionApi.gender(u.get("gender")));
		info.put("area_id", str(u.get("area_id")).matches("\\d+") ? u.get("area_id") : "0");
		return info;
	}

	static Map<String, Object> message(Store db, Map<String, Object> m) {
		Map<String, Object> out = Store.copy(m);
		out.put("uid_from_avatar", avatar(db, m.get("uid_from")));
		out.put("uid_to_avatar", avatar(db, m.get("uid_to")));
		return out;
	}

	private static String avatar(Store db, Object uid) {
		Map<String, Object> u = db.find("users", "user_id", uid);
		return u == null ? "" : str(u.get("avatar"));
	}

	private static boolean unreadBy(Map<String, Object> m, String uid) {
		return uid.equals(str(m.get("uid_to"))) && "0".equals(str(m.get("read_flag")));
	}

	/** Sorts messages by time, then by id. */
	private static long order(Map<?, ?> m) {
		return Long.parseLong(str(m.get("add_time"))) * 1000000 + Long.parseLong(str(m.get("chat_id")));
	}

	private static String questionId(Request r) {
		return r.get("question_id").isEmpty() ? "0" : r.get("question_id");
	}

	private static String me(Request r) {
		return str(r.user.get("user_id"));
	}
}
