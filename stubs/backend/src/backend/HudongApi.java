/*
 * Part of the backend replacement (stubs/backend): the 患者 side of a doctor's work (data/hudong.json:
 * patients' accounts in "users", user_type "0"; "chat_pairs" and "chats", see ChatApi; more
 * "patients", "cases" and "private_orders"). A paid one-to-one order waits with order_state 1
 * until the doctor accepts it (2, 服务中: the patient joins the doctor's chat_type 1 pairs with a
 * greeting) or refuses it (4, 已拒绝, with the reason). A patient's records are the "patients",
 * "cases", "reports" and "interviews" rows of the patient's account (user_id).
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.str;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class HudongApi {
	static final String GREETING = "您好，我已接受您的私人医生服务，有问题请随时留言。";

	static void register(BackendServer s) {
		Store db = s.store;

		s.api("private/new-patient-list", true, r -> {
			List<Map<String, Object>> rows = db.filter("private_orders",
					o -> str(o.get("doc_id")).equals(r.get("doc_id")) && "1".equals(str(o.get("order_state"))));
			rows.sort(Comparator.comparing((Map<String, Object> o) -> Long.parseLong(str(o.get("pay_time")))).reversed());
			List<Map<String, Object>> page = Store.page(rows, r);
			page.replaceAll(o -> {
				Map<String, Object> row = Store.copy(o);
				row.put("username", o.get("user_name"));
				return row;
			});
			return ok(page);
		});

		s.api("private/private-examine", true, r -> {
			Map<String, Object> o = db.find("private_orders", "order_id", r.get("order_id"));
			String doc = str(r.user.get("user_id"));
			if (o == null || !doc.equals(str(o.get("doc_id"))) || !doc.equals(r.get("doc_id")))
				return fail("-1", "订单不存在");
			if (!"1".equals(str(o.get("order_state"))))
				return fail("-1", "该订单已处理");
			String user = str(o.get("user_id"));
			Map<String, Object> p = ChatApi.pair(db, "1", doc, user, "0");
			if ("1".equals(r.get("examine_flag"))) {
				o.put("order_state", "2");
				o.put("order_state_name", "服务中");
				o.put("approve_time", Store.now());
				o.put("service_begin", Store.now());
				o.put("service_end", String.valueOf(Long.parseLong(Store.now()) + 30 * 86400L));
				ChatApi.send(db, "1", doc, user, "1", "msg_text", GREETING, "0");
				p = ChatApi.pair(db, "1", doc, user, "0");
				p.put("server_flag", "1");
				p.put("order_id", o.get("order_id"));
				p.put("examine_flag", "0");
			} else if ("0".equals(r.get("examine_flag"))) {
				if (r.get("refuse_reason").trim().isEmpty())
					return fail("-1", "请填写拒绝理由");
				o.put("order_state", "4");
				o.put("order_state_name", "已拒绝");
				o.put("refuse_reason", r.get("refuse_reason"));
				if (p != null && str(p.get("order_id")).equals(str(o.get("order_id"))))
					p.put("examine_flag", "0");
			} else {
				return fail("-1", "参数错误");
			}
			return ok(null);
		});

		s.api("patient/patient-list", true, r -> {
			List<Map<String, Object>> rows = db.filter("patients", p -> str(p.get("user_id")).equals(r.get("user_id")));
			rows.replaceAll(QuestionApi::patient);
			return ok(rows);
		});

		s.api("patient/patient-info", true, r -> {
			Map<String, Object> p = db.find("patients", "patient_id", r.get("patient_id"));
			if (p == null || !str(p.get("user_id")).equals(r.get("user_id")))
				return fail("-1", "患者不存在");
			List<Map<String, Object>> reports = records(db, "reports", p), interviews = records(db, "interviews", p);
			return ok(Json.obj("case_count", String.valueOf(records(db, "cases", p).size()),
					"check_interpret", String.valueOf(reports.stream().filter(x -> !"1".equals(str(x.get("interpret_flag")))).count()),
					"interview_interpret", String.valueOf(interviews.stream().filter(x -> !"1".equals(str(x.get("interpret_flag")))).count()),
					"check_all", String.valueOf(reports.size()), "interview_all", String.valueOf(interviews.size()),
					"area_name", str(p.get("area_name"))));
		});

		s.api("case/case-list", true, r -> ok(Store.page(db.filter("cases", c -> str(c.get("user_id")).equals(r.get("user_id"))
				&& str(c.get("patient_id")).equals(r.get("patient_id"))), r)));

		s.page("report/interviewInfoExpert", true, r -> {
			Map<String, Object> i = db.find("interviews", "report_id", r.get("report_id"));
			if (i == null)
				return "<html><head><meta charset=\"utf-8\"></head><body>随访记录不存在</body></html>";
			Map<String, Object> p = db.find("patients", "patient_id", i.get("patient_id"));
			return "<html><head><meta charset=\"utf-8\"><title>随访记录</title></head><body><h3>随访记录</h3>"
					+ "<p>患者：" + html(p == null ? "" : p.get("patient_name")) + "</p><p>随访时间：" + html(i.get("interview_time"))
					+ "</p><p>" + ("1".equals(str(i.get("interpret_flag"))) ? "已解读" : "待解读")
					+ (toInterpret(db, r) == null ? "" : " <a href=\"tosuggest?report_id=" + html(i.get("report_id")) + "&amp;session_key="
							+ html(r.get("session_key")) + "\">填写解读意见</a>")
					+ "</p></body></html>";
		});

		// the interpretation of a follow-up the doctor may interpret (as a re-check report's, ZhuanzhenApi.serves):
		// the form, and its post, which keeps it and goes back to the follow-up's page
		s.page("report/tosuggest", true, r -> MemberApi.html("填写解读意见", new StringBuilder(toInterpret(db, r) == null ? "<p>无权操作</p>"
				: "<form method=\"post\" action=\"suggest\"><input type=\"hidden\" name=\"report_id\" value=\"" + html(r.get("report_id"))
						+ "\"><input type=\"hidden\" name=\"session_key\" value=\"" + html(r.get("session_key"))
						+ "\"><textarea name=\"interpret_content\" rows=\"6\" style=\"width:100%\"></textarea><button type=\"submit\">提交</button></form>")));

		s.page("report/suggest", true, r -> {
			Map<String, Object> i = toInterpret(db, r);
			if (i == null || r.get("interpret_content").trim().isEmpty())
				return MemberApi.html("填写解读意见", new StringBuilder("<p>" + (i == null ? "无权操作" : "请填写解读意见") + "</p>"));
			db.insert("interpretations", Json.obj("interpret_id", db.nextId("interpretations", "interpret_id"), "report_id",
					i.get("report_id"), "report_type", "1", "interpret_doc_id", r.user.get("user_id"), "interpret_content",
					r.get("interpret_content"), "interpret_time", Store.now()));
			i.put("interpret_flag", "1");
			String back = "interviewInfoExpert?report_id=" + html(i.get("report_id")) + "&session_key=" + html(r.get("session_key"));
			return MemberApi.html("填写解读意见", new StringBuilder("<p>提交成功</p><script>location.replace('" + back + "');</script>"));
		});
	}

	/** The follow-up named by report_id when it waits for the session's doctor to interpret it; else null. */
	private static Map<String, Object> toInterpret(Store db, Request r) {
		Map<String, Object> i = db.find("interviews", "report_id", r.get("report_id"));
		return i != null && "0".equals(str(i.get("interpret_flag"))) && ZhuanzhenApi.serves(db, str(r.user.get("user_id")), i.get("user_id")) ? i : null;
	}

	/** The table's rows of the patient. */
	private static List<Map<String, Object>> records(Store db, String table, Map<String, Object> patient) {
		return db.filter(table, x -> str(x.get("patient_id")).equals(str(patient.get("patient_id")))
				&& str(x.get("user_id")).equals(str(patient.get("user_id"))));
	}

	private static String html(Object v) {
		return str(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
