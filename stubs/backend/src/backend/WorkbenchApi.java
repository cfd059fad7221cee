/*
 * Part of the backend replacement (stubs/backend): the lists of the work bench (会诊, 转诊, 解读)
 * and of the leave messages (data/workbench.json: table "transfers", the referral orders, with
 * doc_id the expert they are addressed to; the consultation orders are HuizhenApi's "consults",
 * the reports and follow-ups its "reports" and "interviews", the leave messages MemberApi's
 * "comments"). The order states are HuizhenApi's: below 70 an order is open (workbench_flag 1),
 * from 70 on it is history (workbench_flag 2). A list's top-level count tells how many of its
 * rows are new to the doctor, i.e. were never in a page he was sent (key "seen_<uid>" of a row);
 * an endpoint that gives him something new to do on an order drops that key.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.str;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class WorkbenchApi {
	static void register(BackendServer s) {
		Store db = s.store;

		s.api("consult/consult-list", true, r -> {
			String doc = r.get("consult_doc_id");
			if (!doc.equals(me(r)))
				return fail("-1", "无权查看");
			return orders(db.filter("consults", o -> (doc.equals(str(o.get("consult_doc_id"))) || doc.equals(str(o.get("field_doc_id"))))
					&& inList(o, r)), r);
		});

		s.api("transfer/transfer-list", true, r -> {
			String doc = r.get("doc_id");
			if (!doc.equals(me(r)))
				return fail("-1", "无权查看");
			return orders(db.filter("transfers", o -> doc.equals(str(o.get("doc_id"))) && inList(o, r)), r);
		});

		// The reports (report_type 2) and follow-ups (1) not yet interpreted, of the patients
		// the doctor serves one-to-one (ZhuanzhenApi.serves, as the detail's private_flag), newest first; not paged.
		s.api("report/interpret-list", true, r -> {
			String doc = r.get("doc_id");
			if (!doc.equals(me(r)))
				return fail("-1", "无权查看");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			int count = 0;
			for (String[] t : new String[][] { { "reports", "2", "check_time" }, { "interviews", "1", "interview_time" } })
				for (Map<String, Object> rep : db.filter(t[0], p -> ZhuanzhenApi.serves(db, doc, p.get("user_id")) && "0".equals(str(p.get("interpret_flag"))))) {
					Map<String, Object> row = Store.copy(rep, "seen_" + me(r));
					row.put("report_type", t[1]);
					// a row without add_time was added on the day it names
					if (str(rep.get("add_time")).isEmpty())
						row.put("add_time", String.valueOf(LocalDate.parse(str(rep.get(t[2])).substring(0, 10)).atStartOfDay(ZoneOffset.ofHours(8)).toEpochSecond()));
					Map<String, Object> u = db.find("users", "user_id", rep.get("user_id"));
					for (String k : new String[] { "true_name", "avatar", "user_name" })
						row.put(k, u == null ? "" : u.get(k));
					row.put("nickname", u == null ? "" : u.get("nick_name"));
					rows.add(row);
					count += seen(rep, r) ? 0 : 1;
				}
			rows.sort(Comparator.comparing((Map<String, Object> p) -> Long.parseLong(str(p.get("add_time")))).reversed());
			Map<String, Object> res = ok(Json.obj("report", rows));
			res.put("count", String.valueOf(count));
			return res;
		});

		s.api("doctor/comment-list", true, r -> {
			if (!r.get("doc_id").equals(me(r)))
				return fail("-1", "无权查看");
			List<Map<String, Object>> rows = db.filter("comments",
					c -> str(c.get("doc_id")).equals(r.get("doc_id")) && "0".equals(str(c.get("top_comment_id"))));
			rows.sort(Comparator.comparing((Map<String, Object> c) -> Long.parseLong(str(c.get("add_time")))).reversed());
			List<Map<String, Object>> page = Store.page(rows, r);
			page.replaceAll(c -> {
				Map<String, Object> row = Store.copy(c);
				Map<String, Object> u = db.find("users", "user_id", c.get("user_id"));
				row.put("avatar", u == null ? "" : u.get("avatar"));
				row.put("nick_name", u == null ? "" : u.get("nick_name"));
				row.put("area_id", u == null ? "" : u.get("area_id"));
				return row;
			});
			return ok(page);
		});
	}

	private static boolean inList(Map<String, Object> o, Request r) {
		boolean open = Integer.parseInt(str(o.get("order_state"))) < 70;
		return "1".equals(r.get("workbench_flag")) ? open : !"2".equals(r.get("workbench_flag")) || !open;
	}

	/** The page of the orders, newest first, with the count of those new to the doctor. */
	private static Map<String, Object> orders(List<Map<String, Object>> rows, Request r) {
		rows.sort(Comparator.comparing((Map<String, Object> o) -> Long.parseLong(str(o.get("add_time")))).reversed());
		int count = 0;
		for (Map<String, Object> o : rows)
			count += str(o.get("seen_" + me(r))).isEmpty() ? 1 : 0;
		List<Map<String, Object>> page = Store.page(rows, r);
		page.replaceAll(o -> {
			Map<String, Object> row = Store.copy(o, "seen_" + me(r));
			seen(o, r);
			return row;
		});
		Map<String, Object> res = ok(page);
		res.put("count", String.valueOf(count));
		return res;
	}

	/** Marks the row seen by the session's doctor; tells whether it was already. */
	private static boolean seen(Map<String, Object> row, Request r) {
		return row.put("seen_" + me(r), "1") != null;
	}

	private static String me(Request r) {
		return str(r.user.get("user_id"));
	}
}
