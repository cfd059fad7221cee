/*
 * Part of the backend replacement (stubs/backend): one referral order (转诊, WorkbenchApi's
 * table "transfers", doc_id the expert) and the interpretations (解读) of the re-check reports
 * (HuizhenApi's table "reports"; data/zhuanzhen.json, table "interpretations"). A referral is
 * examined in state 30 (accepted: 40; refused: 90, its reason kept) and gets the expert's
 * conclusion in state 50 (then 60). A report is the doctor's to interpret (private_flag 1) when
 * he serves its patient one-to-one ("private_orders" accepted: state 2 or 3); once interpreted it leaves
 * report/interpret-list.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZhuanzhenApi {
	static final Map<String, Object> STATE_NAMES = Json.obj("30", "待审核", "40", "待转诊", "50", "待出具意见",
			"60", "专家已出意见", "70", "已完成", "90", "已拒绝");

	static void register(BackendServer s) {
		Store db = s.store;

		s.api("transfer/transfer-info", true, r -> {
			Map<String, Object> o = transfer(db, r);
			if (o == null)
				return fail("-1", "订单不存在");
			Map<String, Object> info = Store.copy(o, "seen_" + me(r));
			info.put("patient_info", db.find("patients", "patient_id", o.get("patient_id")));
			return ok(List.of(info));
		});

		s.api("transfer/transfer-examine", true, r -> {
			Map<String, Object> o = transfer(db, r);
			if (o == null)
				return fail("1", "无权操作");
			if (!"30".equals(str(o.get("order_state"))))
				return fail("1", "订单不在待审核状态");
			if ("1".equals(r.get("examine_flag"))) {
				o.put("approve_time", Store.now());
				state(o, "40");
			} else {
				if (r.get("refuse_reason").trim().isEmpty())
					return fail("1", "请输入拒绝原因");
				o.put("refuse_reason", r.get("refuse_reason"));
				state(o, "90");
			}
			return ok(null);
		});

		s.api("transfer/add-conclusion", true, r -> {
			Map<String, Object> o = transfer(db, r);
			if (o == null)
				return fail("1", "无权操作");
			if (!"50".equals(str(o.get("order_state"))))
				return fail("1", "订单不在待出具意见状态");
			if (r.get("transfer_conclusion").trim().isEmpty() || r.get("transfer_conclusion_pic").isEmpty())
				return fail("1", "请填写转诊结果并添加图片");
			o.put("transfer_conclusion", r.get("transfer_conclusion"));
			o.put("transfer_conclusion_pic", r.get("transfer_conclusion_pic"));
			o.put("operation_flag", "1".equals(r.get("operation_flag")) ? "1" : "0");
			state(o, "60");
			return ok(null);
		});

		s.api("report/check-info", true, r -> {
			Map<String, Object> rep = db.find("reports", "report_id", r.get("report_id"));
			if (rep == null)
				return fail("-1", "报告不存在");
			String me = me(r);
			Map<String, Object> info = Store.copy(rep, "seen_" + me);
			info.put("patient_info", db.find("patients", "patient_id", rep.get("patient_id")));
			info.put("private_flag", serves(db, me, rep.get("user_id")) ? "1" : "0");
			List<Map<String, Object>> interpretations = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> i : db.filter("interpretations", i -> str(i.get("report_id")).equals(r.get("report_id")))) {
				Map<String, Object> row = Store.copy(i), doc = db.find("users", "user_id", i.get("interpret_doc_id"));
				row.put("doc_name", doc == null ? "" : doc.get("true_name"));
				row.put("hos_name", doc == null ? "" : doc.get("hos_name"));
				interpretations.add(row);
			}
			info.put("interpret_info", interpretations);
			return ok(List.of(info));
		});

		s.api("report/report-interpret", true, r -> {
			Map<String, Object> rep = db.find("reports", "report_id", r.get("report_id"));
			if (rep == null || !me(r).equals(r.get("interpret_doc_id")))
				return fail("1", "无权操作");
			if (r.get("interpret_content").trim().isEmpty())
				return fail("1", "请填写解读意见");
			db.insert("interpretations", Json.obj("interpret_id", db.nextId("interpretations", "interpret_id"), "report_id",
					r.get("report_id"), "report_type", r.get("report_type"), "interpret_doc_id", me(r), "interpret_content",
					r.get("interpret_content"), "interpret_time", Store.now()));
			rep.put("interpret_flag", "1");
			return ok(null);
		});
	}

	/** Whether the doctor serves the patient's account one-to-one (order accepted: state 2 or 3). */
	static boolean serves(Store db, String doc, Object userId) {
		return !db.filter("private_orders", o -> doc.equals(str(o.get("doc_id"))) && str(o.get("user_id")).equals(str(userId))
				&& str(o.get("order_state")).matches("[23]")).isEmpty();
	}

	/** The referral order, when the session's doctor is its expert and the one named by doc_id; else null. */
	private static Map<String, Object> transfer(Store db, Request r) {
		Map<String, Object> o = db.find("transfers", "order_id", r.get("order_id"));
		return o != null && me(r).equals(str(o.get("doc_id"))) && me(r).equals(r.get("doc_id")) ? o : null;
	}

	private static void state(Map<String, Object> o, String state) {
		o.put("order_state", state);
		o.put("order_state_name", STATE_NAMES.get(state));
	}

	private static String me(Request r) {
		return str(r.user.get("user_id"));
	}
}
