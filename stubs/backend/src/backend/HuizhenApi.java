/*
 * Part of the backend replacement (stubs/backend): a consultation order (会诊) and its patient
 * (data/huizhen.json, tables "consults", "patients", "cases", "hospital_cameras", "interviews",
 * "reports"). consult_doc_id is the expert, field_doc_id the local doctor. States: 20 the local
 * doctor completes the case, 30 the expert examines, 40 accepted, 50 the expert's opinion is
 * due, 60 the opinion is in, 70 done. A refusal sends the order back to 20 with its reason.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.str;

import java.util.List;
import java.util.Map;

public class HuizhenApi {
	static final Map<String, Object> STATE_NAMES = Json.obj("20", "待完善资料", "30", "待审核", "40", "待会诊",
			"50", "待出具意见", "60", "专家已出意见", "70", "已完成");

	static void register(BackendServer s) {
		Store db = s.store;

		s.api("consult/consult-info", true, r -> {
			Map<String, Object> o = order(db, r, r.get("order_id"));
			if (o == null)
				return fail("-1", "订单不存在");
			Map<String, Object> info = Store.copy(o);
			info.put("hos_name", o.get("field_hos_name"));
			info.put("doc_name", o.get("field_doc_name"));
			info.put("patient_info", db.find("patients", "patient_id", o.get("patient_id")));
			Map<String, Object> c = db.find("cases", "case_id", o.get("case_id"));
			if (c != null) {
				info.put("case_content", c.get("case_content"));
				info.put("case_pic", c.get("case_pics"));
			}
			return ok(List.of(info));
		});

		s.api("consult/consult-examine", true, r -> {
			Map<String, Object> o = order(db, r, r.get("order_id"));
			if (o == null || !str(o.get("consult_doc_id")).equals(r.get("consult_doc_id")))
				return fail("1", "无权操作");
			if (!"30".equals(str(o.get("order_state"))))
				return fail("1", "订单不在待审核状态");
			if ("1".equals(r.get("examine_flag"))) {
				o.put("doc_remark", r.get("doc_remark"));
				o.put("approve_time", Store.now());
				state(o, "40");
			} else {
				if (r.get("refuse_reason").trim().isEmpty())
					return fail("1", "请输入拒绝原因");
				o.put("refuse_reason", r.get("refuse_reason"));
				o.put("doc_remark", r.get("refuse_reason"));
				state(o, "20");
			}
			return ok(null);
		});

		s.api("consult/start-consult", true, r -> {
			Map<String, Object> o = order(db, r, r.get("order_id"));
			if (o == null)
				return fail("1", "订单不存在");
			if (str(o.get("consult_time")).isEmpty())
				o.put("consult_time", Store.now());
			return ok(null);
		});

		s.api("consult/add-conclusion", true, r -> {
			Map<String, Object> o = order(db, r, r.get("order_id"));
			if (o == null || !str(o.get("consult_doc_id")).equals(r.get("consult_doc_id")))
				return fail("1", "无权操作");
			if (!"50".equals(str(o.get("order_state"))))
				return fail("1", "订单不在待出具意见状态");
			if (r.get("consult_conclusion").trim().isEmpty())
				return fail("1", "请填写会诊结果");
			o.put("consult_conclusion", r.get("consult_conclusion"));
			o.put("consult_conclusion_pic", r.get("consult_conclusion_pic"));
			state(o, "60");
			return ok(null);
		});

		s.api("consult/hospital-zy", true, r -> {
			Map<String, Object> o = order(db, r, r.get("order_id"));
			if (o == null)
				return fail("1", "订单不存在");
			StringBuilder xml = new StringBuilder("<CameraList>");
			for (Map<String, Object> c : db.filter("hospital_cameras", c -> str(c.get("hos_id")).equals(str(o.get("field_hos_id")))))
				xml.append("<Camera><ID>").append(xml(c.get("camera_id"))).append("</ID><Name>").append(xml(c.get("name")))
						.append("</Name><IsOnline>").append(xml(c.get("is_online"))).append("</IsOnline></Camera>");
			if (xml.length() == "<CameraList>".length())
				return fail("1", "该医院暂无造影设备");
			return ok(xml.append("</CameraList>").toString());
		});

		s.api("case/case-info", true, r -> {
			Map<String, Object> c = db.find("cases", "case_id", r.get("case_id"));
			return c == null ? fail("-1", "病历不存在") : ok(List.of(c));
		});

		s.api("case/edit-case", true, r -> {
			Map<String, Object> c = db.find("cases", "case_id", r.get("case_id"));
			Map<String, Object> o = order(db, r, r.get("order_id"));
			if (c == null || o == null || !str(o.get("case_id")).equals(r.get("case_id"))
					|| !str(o.get("field_doc_id")).equals(r.get("doc_id")))
				return fail("1", "无权操作");
			for (String k : new String[] { "hos_id", "hos_name", "diagnose_time", "case_content", "case_pics" })
				c.put(k, r.get(k));
			if ("20".equals(str(o.get("order_state"))))
				state(o, "30");
			return ok(null);
		});

		s.api("report/check-list", true, r -> ok(Store.page(ofPatient(db, "reports", r), r)));

		s.api("report/interview-list", true, r -> ok(Store.page(ofPatient(db, "interviews", r), r)));
	}

	/** The order, when the session's doctor is its expert or its local doctor; else null. */
	private static Map<String, Object> order(Store db, Request r, String orderId) {
		Map<String, Object> o = db.find("consults", "order_id", orderId);
		String uid = str(r.user.get("user_id"));
		return o != null && (uid.equals(str(o.get("consult_doc_id"))) || uid.equals(str(o.get("field_doc_id")))) ? o : null;
	}

	private static void state(Map<String, Object> o, String state) {
		o.put("order_state", state);
		o.put("order_state_name", STATE_NAMES.get(state));
	}

	/** The table's rows of the patient that user_id (and patient_id, when given) name. */
	private static List<Map<String, Object>> ofPatient(Store db, String table, Request r) {
		return db.filter(table, row -> str(row.get("user_id")).equals(r.get("user_id"))
				&& (r.get("patient_id").isEmpty() || str(row.get("patient_id")).equals(r.get("patient_id"))));
	}

	private static String xml(Object v) {
		return str(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
