/*
 * Part of the backend replacement (stubs/backend): a doctor's service settings, schedules, fees,
 * reviews and one-to-one orders (data/service.json, tables "doc_settings", "schedules" (sch_type 1
 * 会诊, 2 转诊, 3 手术; sch_flag 0 open, 1 booked), "phone_schedules" (30-minute phone slots),
 * "fees" (status 1 unsettled, 2 settled), "evaluations" and "private_orders" (order_state 3 =
 * finished)). Seed values "@day+N" (a date N days from today), "@time-N" (N days ago) and
 * "@month-N" (the 15th of the month N months back) are turned into real dates when first read.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.str;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Registers the doctor's service handlers through api, which before each call rewrites seed
 * placeholders in the schedules, phone_schedules and fees rows into ISO dates or Unix seconds that
 * handlers can compare and parse. Schedule lists keep the doctor's rows whose sch_date text falls
 * between date_from and date_to, which works because ISO dates sort as text. setSlot opens a slot
 * by inserting a row when none exists for that date and slot, and closes it by deleting the
 * matches. It refuses both when the first match is booked. Toggling repeat_flag drops every open
 * slot of both kinds. The fee overview uses BigDecimal to sum three lists: settled fees confirmed
 * in the previous calendar month, all unsettled fees and all settled fees. Each list is also
 * returned paged.
 */
public class ServiceApi {

	static void register(BackendServer s) {
		Store db = s.store;

		api(s, "private/doc-setting-info", r -> {
			Map<String, Object> set = settings(db, r.get("doc_id"));
			Map<String, Object> data = Store.copy(set, "doc_id", "repeat_flag", "yizhen_list");
			List<Object> days = new ArrayList<Object>();
			for (Object day : (List<?>) set.get("yizhen_list")) {
				Map<String, Object> d = Store.copy(cast(day));
				d.put("yizhen_date", resolve(d.get("yizhen_date")));
				days.add(d);
			}
			data.put("yizhen_list", days);
			return ok(data);
		});

		api(s, "doctor/schedule-list", r -> {
			List<Map<String, Object>> rows = inRange(db, "schedules", r,
					row -> r.get("sch_type").isEmpty() || str(row.get("sch_type")).equals(r.get("sch_type")));
			rows.sort(Comparator.comparing((Map<String, Object> row) -> str(row.get("sch_date")) + str(row.get("sch_day_stage"))));
			Map<String, Object> reply = ok(rows);
			reply.put("repeat_flag", settings(db, r.get("doc_id")).get("repeat_flag"));
			return reply;
		});

		api(s, "doctor/set-schedule", r -> {
			if (!own(r) || !r.get("sch_type").matches("[123]") || !r.get("sch_day_stage").matches("[123]") || !date(r.get("sch_date")))
				return fail("1", "排期参数错误");
			return setSlot(db, "schedules", r, row -> str(row.get("sch_type")).equals(r.get("sch_type"))
					&& str(row.get("sch_day_stage")).equals(r.get("sch_day_stage")), Json.obj("sch_id", db.nextId("schedules", "sch_id"),
					"doc_id", r.get("doc_id"), "sch_type", r.get("sch_type"), "sch_date", r.get("sch_date"),
					"sch_day_stage", r.get("sch_day_stage"), "sch_task", "", "sch_flag", "0", "order_id", ""));
		});

		api(s, "private/schedule-list", r -> {
			List<Map<String, Object>> rows = inRange(db, "phone_schedules", r, row -> true);
			rows.sort(Comparator.comparing((Map<String, Object> row) -> str(row.get("sch_date")) + str(row.get("sch_time"))));
			return ok(rows);
		});

		api(s, "private/set-schedule", r -> {
			if (!own(r) || !r.get("sch_time").matches("(0[7-9]|1[0-9]|2[0-3]):[03]0|24:00") || !r.get("sch_day_stage").matches("[123]")
					|| !date(r.get("sch_date")))
				return fail("1", "排期参数错误");
			return setSlot(db, "phone_schedules", r, row -> str(row.get("sch_time")).equals(r.get("sch_time")),
					Json.obj("doc_id", r.get("doc_id"), "sch_date", r.get("sch_date"), "sch_time", r.get("sch_time"),
							"sch_day_stage", r.get("sch_day_stage"), "sch_flag", "0"));
		});

		BackendServer.Handler toggle = r -> {
			if (!own(r) || !r.get("repeat_flag").matches("[01]"))
				return fail("1", "参数错误");
			settings(db, r.get("doc_id")).put("repeat_flag", r.get("repeat_flag"));
			// switching the way of scheduling clears the open slots; booked ones stay
			for (String table : new String[] { "schedules", "phone_schedules" })
				db.table(table).removeIf(row -> str(row.get("doc_id")).equals(r.get("doc_id")) && "0".equals(str(row.get("sch_flag"))));
			return ok(null);
		};
		api(s, "doctor/toggle-week-round", toggle);
		api(s, "doctor/toggle-expert-week-round", toggle);

		api(s, "doctor/server-fee-overview", r -> {
			LocalDate month = LocalDate.now().withDayOfMonth(1);
			long periodFrom = seconds(month.minusMonths(1)), periodTo = seconds(month);
			Predicate<Map<String, Object>> settledInPeriod = f -> "2".equals(str(f.get("status")))
					&& Long.parseLong(str(f.get("confirm_time"))) >= periodFrom && Long.parseLong(str(f.get("confirm_time"))) < periodTo;
			List<Map<String, Object>> settled = fees(db, r, settledInPeriod), unsettled = fees(db, r, f -> "1".equals(str(f.get("status")))),
					history = fees(db, r, f -> "2".equals(str(f.get("status"))));
			return ok(Json.obj("settled", sum(settled), "unsettled", sum(unsettled), "history", sum(history),
					"settled_info", Store.page(settled, r), "unsettled_info", Store.page(unsettled, r), "history_info", Store.page(history, r)));
		});

		api(s, "doctor/evaluate-list", r -> {
			List<Map<String, Object>> rows = db.filter("evaluations", e -> str(e.get("doc_id")).equals(r.get("doc_id")));
			rows.sort(Comparator.comparing((Map<String, Object> e) -> Long.parseLong(str(e.get("add_time")))).reversed());
			return ok(Store.page(rows, r));
		});

		api(s, "private/private-order-list", r -> {
			List<Map<String, Object>> rows = db.filter("private_orders",
					o -> str(o.get("doc_id")).equals(r.get("doc_id")) && "3".equals(str(o.get("order_state"))));
			rows.sort(Comparator.comparing((Map<String, Object> o) -> Long.parseLong(str(o.get("add_time")))).reversed());
			return ok(Store.page(rows, r));
		});

		api(s, "private/private-order-info", r -> {
			Map<String, Object> o = db.find("private_orders", "order_id", r.get("order_id"));
			if (o == null || !str(o.get("doc_id")).equals(str(r.user.get("user_id"))))
				return fail("-1", "订单不存在");
			// the patient's follow-up interviews and check reports, newest first (both times begin with the date)
			List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> i : db.filter("interviews", i -> str(i.get("user_id")).equals(str(o.get("user_id")))))
				reports.add(Json.obj("report_id", i.get("report_id"), "interview_time", i.get("interview_time")));
			for (Map<String, Object> c : db.filter("reports", c -> str(c.get("user_id")).equals(str(o.get("user_id")))))
				reports.add(Json.obj("report_id", c.get("report_id"), "check_sort", c.get("check_sort"), "check_time", c.get("check_time")));
			reports.sort(Comparator.comparing((Map<String, Object> x) -> str(x.containsKey("check_time") ? x.get("check_time") : x.get("interview_time"))).reversed());
			Map<String, Object> data = Store.copy(o);
			data.put("report", Store.page(reports, r));
			return ok(data);
		});
	}

	/** Registers a handler that needs a session and sees the seed values resolved. */
	private static void api(BackendServer s, String path, BackendServer.Handler h) {
		s.api(path, true, r -> {
			for (String table : new String[] { "schedules", "phone_schedules", "fees" })
				for (Map<String, Object> row : s.store.table(table))
					row.replaceAll((k, v) -> resolve(v));
			return h.handle(r);
		});
	}

	static Object resolve(Object v) {
		String t = str(v);
		if (!t.matches("@(day|time|month)[+-]\\d+"))
			return v;
		int n = Integer.parseInt(t.replaceAll("^@[a-z]+", ""));
		if (t.startsWith("@day"))
			return LocalDate.now().plusDays(n).toString();
		if (t.startsWith("@time"))
			return String.valueOf(System.currentTimeMillis() / 1000 + n * 86400L);
		return String.valueOf(seconds(LocalDate.now().withDayOfMonth(15).plusMonths(n)) + 36000);
	}

	private static long seconds(LocalDate d) {
		return d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object o) {
		return (Map<String, Object>) o;
	}

	/** The doctor's settings row, made with everything off when the doctor has none yet. */
	private static Map<String, Object> settings(Store db, String docId) {
		Map<String, Object> set = db.find("doc_settings", "doc_id", docId);
		if (set == null)
			set = db.insert("doc_settings", Json.obj("doc_id", docId, "repeat_flag", "0", "pay_type", "0", "private_fee_day", "0",
					"regular_fee_show_flag", "0", "regular_private_fee_day", "0", "private_fee_unit", "1", "yizhen_flag", "0",
					"consult_fee", "0", "transfer_fee", "0", "filed_doc_flag", 0, "yizhen_list", new ArrayList<Object>()));
		return set;
	}

	/** Whether doc_id names the session's own doctor. */
	private static boolean own(Request r) {
		return r.get("doc_id").equals(str(r.user.get("user_id")));
	}

	private static boolean date(String d) {
		try {
			return LocalDate.parse(d) != null;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The doctor's rows of the table from date_from to date_to that also pass the test. */
	private static List<Map<String, Object>> inRange(Store db, String table, Request r, Predicate<Map<String, Object>> p) {
		return db.filter(table, row -> str(row.get("doc_id")).equals(r.get("doc_id"))
				&& str(row.get("sch_date")).compareTo(r.get("date_from")) >= 0 && str(row.get("sch_date")).compareTo(r.get("date_to")) <= 0
				&& p.test(row));
	}

	/** sch_status 1 opens the slot, 0 closes it; a booked slot is left as it is. */
	private static Map<String, Object> setSlot(Store db, String table, Request r, Predicate<Map<String, Object>> slot, Map<String, Object> open) {
		List<Map<String, Object>> found = db.filter(table, row -> str(row.get("doc_id")).equals(r.get("doc_id"))
				&& str(row.get("sch_date")).equals(r.get("sch_date")) && slot.test(row));
		if (!found.isEmpty() && "1".equals(str(found.get(0).get("sch_flag"))))
			return fail("1", "该时段已被预约，不能修改");
		if ("1".equals(r.get("sch_status"))) {
			if (found.isEmpty())
				db.insert(table, open);
		} else if ("0".equals(r.get("sch_status"))) {
			db.table(table).removeAll(found);
		} else {
			return fail("1", "排期参数错误");
		}
		return ok(null);
	}

	/** The doctor's fee rows that pass the test, newest first. */
	private static List<Map<String, Object>> fees(Store db, Request r, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> rows = db.filter("fees", f -> str(f.get("doc_id")).equals(r.get("doc_id")) && p.test(f));
		rows.sort(Comparator.comparing((Map<String, Object> f) -> Long.parseLong(str(f.get("confirm_time")))).reversed());
		return rows;
	}

	private static String sum(List<Map<String, Object>> fees) {
		BigDecimal total = BigDecimal.ZERO;
		for (Map<String, Object> f : fees)
			total = total.add(new BigDecimal(str(f.get("server_fee"))));
		return total.stripTrailingZeros().toPlainString();
	}
}
