/*
 * Part of the backend replacement (stubs/backend): patients' questions (data/question.json,
 * table "questions"; the threads are ChatApi's chat_type 1 pairs and chats with the
 * question_id). A question with an empty doc_id waits in the pool; the doctor who accepts it
 * gets its pair, whose thread starts with the question itself as a msg_type 5 message from the
 * patient. Whether it is replied or closed is told by ChatApi's chat-pair-list.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class QuestionApi {
	static void register(BackendServer s) {
		Store db = s.store;

		s.api("chat/doc-question-list", true, r -> {
			List<Map<String, Object>> rows = db.filter("questions", q -> str(q.get("doc_id")).isEmpty());
			rows.sort(Comparator.comparing((Map<String, Object> q) -> Long.parseLong(str(q.get("add_time")))).reversed());
			List<Map<String, Object>> page = Store.page(rows, r);
			page.replaceAll(q -> {
				Map<String, Object> row = Store.copy(q, "doc_id");
				Map<String, Object> u = db.find("users", "user_id", q.get("user_id"));
				row.put("user_info", ChatApi.userInfo(u));
				row.put("patient_info", patient(db.find("patients", "patient_id", q.get("patient_id"))));
				return row;
			});
			return ok(page);
		});

		s.api("chat/accept-question", true, r -> {
			String doc = str(r.user.get("user_id"));
			Map<String, Object> q = db.find("questions", "question_id", r.get("question_id"));
			if (q == null || !doc.equals(r.get("doc_id")))
				return fail("-1", "问题不存在");
			if (!str(q.get("doc_id")).isEmpty())
				return fail("-1", "该问题已被其他医生领取");
			q.put("doc_id", doc);
			Map<String, Object> m = ChatApi.send(db, "1", str(q.get("user_id")), doc, "5", "msg_text", str(q.get("question_content")),
					str(q.get("question_id")));
			m.put("msg_img", str(q.get("attach_pics")));
			m.put("add_time", q.get("add_time"));
			return ok(null);
		});

		s.api("chat/question-info", true, r -> {
			String doc = str(r.user.get("user_id"));
			Map<String, Object> q = db.find("questions", "question_id", r.get("question_id"));
			if (q == null || !doc.equals(str(q.get("doc_id"))) || !doc.equals(r.get("doc_id")))
				return fail("-1", "问题不存在");
			List<Map<String, Object>> thread = ChatApi.thread(db, "1", doc, str(q.get("user_id")), str(q.get("question_id")));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : thread) {
				rows.add(ChatApi.message(db, m));
				if (doc.equals(str(m.get("uid_to"))))
					m.put("read_flag", "1");
			}
			return ok(Store.page(rows, r));
		});
	}

	/** A copy of the patient row with the gender as the app shows it, or null. */
	static Map<String, Object> patient(Map<String, Object> p) {
		if (p == null)
			return null;
		p = Store.copy(p);
		p.put("patient_gender", gender(p.get("patient_gender")));
		return p;
	}

	/** The gender as the app shows it ("未知" when not told). */
	static String gender(Object code) {
		return "1".equals(str(code)) ? "男" : "2".equals(str(code)) ? "女" : "未知";
	}
}
