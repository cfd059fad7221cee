/*
 * Part of the backend replacement (stubs/backend): registration, the doctor's qualification and
 * password reset (data/register.json: tables "doc_info" (the profile beside the account in
 * users.json), "departments", "job_titles", "areas", "hospitals"; "sms_codes" is filled at run
 * time). The SMS code is printed on the console instead of being sent.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.str;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers the handlers for SMS codes, sign-up, password reset, picture upload, the doctor's
 * profile and the lookup lists. Each code is a random six-digit number kept per mobile number and
 * usage. Asking again replaces the older code, and takeCode removes it on a match, so a code works
 * once: register needs usage "1" and reset needs "2". Submitting the profile copies fields onto
 * the account row, sets doc_status "0" and writes the rest into the doc_info row, which info
 * creates empty on first use. doctor/detail builds its reply from doc_info, falling back to the
 * account row.
 */
public class RegisterApi {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(BackendServer s) {
		Store db = s.store;

		s.api("user/acquire-sms-verif", false, r -> {
			String mobile = r.get("mobile_no"), usage = r.get("code_usage");
			if (mobile.isEmpty())
				return fail("1", "请输入手机号码");
			db.table("sms_codes").removeIf(c -> str(c.get("mobile_no")).equals(mobile) && str(c.get("code_usage")).equals(usage));
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			db.insert("sms_codes", Json.obj("mobile_no", mobile, "code_usage", usage, "code", code));
			System.out.println("[SMS] " + mobile + " 验证码 " + code + " (code_usage " + usage + ")");
			return ok(null);
		});

		s.api("user/register", false, r -> {
			String mobile = r.get("mobile_no");
			if (db.find("users", "mobile_no", mobile) != null)
				return fail("1", "该手机号已注册");
			if (!takeCode(db, mobile, "1", r.get("verif_code")))
				return fail("1", "验证码错误");
			String type = r.get("user_type").isEmpty() ? "2" : r.get("user_type");
			Map<String, Object> u = db.insert("users", Json.obj("user_id", db.nextId("users", "user_id"), "user_type", type,
					"user_type_name", "医生", "user_name", mobile, "mobile_no", mobile, "passwd", r.get("passwd"),
					"session_key", UUID.randomUUID().toString().replace("-", ""), "nick_name", "", "true_name", "",
					"gender", "", "birthday", "", "avatar", "", "card_pic", "", "area_id", "", "address", "", "hos_id", "",
					"hos_name", "", "department", "", "job_title", "", "doc_status", "4", "last_login_time", Store.now(),
					"add_time", Store.now()));
			return ok(Json.obj("user_id", u.get("user_id"), "session_key", u.get("session_key")));
		});

		s.api("user/passwd-reset", false, r -> {
			Map<String, Object> u = db.find("users", "mobile_no", r.get("mobile_no"));
			if (u == null || r.get("mobile_no").isEmpty())
				return fail("1", "该手机号尚未注册");
			if (!takeCode(db, r.get("mobile_no"), "2", r.get("verif_code")))
				return fail("1", "验证码错误");
			u.put("passwd", r.get("password"));
			return ok(null);
		});

		s.api("common/upload-one-pic", true, r -> {
			Request.Upload pic = r.file("pic");
			if (pic == null || pic.size == 0)
				return fail("1", "请选择图片");
			return ok(Json.obj("pic_url", pic.url));
		});

		s.api("user/submit-doc-info", true, r -> {
			Map<String, Object> u = r.user;
			if (!str(u.get("user_id")).equals(r.get("doc_id")))
				return fail("1", "无权操作");
			Map<String, Object> hos = db.find("hospitals", "hos_id", r.get("hos_id"));
			u.put("true_name", r.get("true_name"));
			u.put("avatar", r.get("doc_pic"));
			u.put("hos_id", r.get("hos_id"));
			u.put("hos_name", hos == null ? "" : hos.get("hos_name"));
			u.put("department", r.get("department"));
			u.put("job_title", r.get("job_title"));
			u.put("doc_status", "0");
			Map<String, Object> info = info(db, r.get("doc_id"));
			info.put("doc_pic", r.get("doc_pic"));
			info.put("dept_phone", r.get("dept_phone"));
			info.put("certificate_pic", r.get("certificate_pic"));
			return ok(null);
		});

		s.api("user/update-doc-info", true, r -> {
			Map<String, Object> u = r.user;
			if (!str(u.get("user_id")).equals(r.get("doc_id")))
				return fail("1", "无权操作");
			Map<String, Object> info = info(db, r.get("doc_id"));
			info.put("good_at", r.get("good_at"));
			info.put("background", r.get("background"));
			info.put("academic", r.get("academic"));
			// Adding the specialty after the audit passed completes the account.
			if ("2".equals(str(u.get("doc_status"))))
				u.put("doc_status", "1");
			return ok(null);
		});

		s.api("doctor/detail", true, r -> {
			Map<String, Object> u = db.find("users", "user_id", r.get("doc_id"));
			if (u == null || r.get("doc_id").isEmpty())
				return fail("-1", "医生不存在");
			Map<String, Object> info = info(db, r.get("doc_id")), d = Json.obj();
			// JsonUtils.parseDocInfo reads these nine first, in this order; the rest is MyInfoBean.
			for (String k : new String[] { "doc_id", "hos_id", "true_name", "doc_pic", "job_title", "hos_name", "dept_phone",
					"department", "certificate_pic" })
				d.put(k, str(info.containsKey(k) ? info.get(k) : u.get("doc_pic".equals(k) ? "avatar" : k)));
			String gender = str(u.get("gender"));
			d.putAll(Json.obj("avatar", d.get("doc_pic"), "mobile_no", str(u.get("mobile_no")), "gender",
					"1".equals(gender) ? "男" : "2".equals(gender) ? "女" : gender, "birthday", str(u.get("birthday")),
					"card_pic", str(u.get("card_pic"))));
			for (String k : new String[] { "good_at", "background", "academic", "consult_fee", "private_fee_week",
					"private_fee_mon", "private_fee_year", "transfer_fee", "bank_name", "bank_account", "bank_type",
					"certificate", "doc_type" })
				d.put(k, str(info.get(k)));
			d.put("modify_state", info.containsKey("modify_state") ? str(info.get("modify_state")) : "1");
			return ok(d);
		});

		s.api("common/department-list", false, r -> ok(db.table("departments")));

		s.api("common/job-title-list", false, r -> {
			List<Object> titles = new ArrayList<Object>();
			for (Map<String, Object> t : db.table("job_titles"))
				titles.add(t.get("job_title"));
			return ok(titles);
		});

		s.api("common/area-all-list", false, r -> ok(db.table("areas")));

		s.api("hospital/list", false, r -> ok(Store.page(db.filter("hospitals",
				h -> (r.get("area_id").isEmpty() || str(h.get("area_id")).equals(r.get("area_id")))
						&& (r.get("hos_class").isEmpty() || str(h.get("hos_class")).equals(r.get("hos_class")))), r)));

		s.page("circle/protocolExpert", false, r -> "<html><head><meta charset=\"utf-8\"><title>服务协议</title></head><body>"
				+ "<h3>医生服务协议</h3><p>一、医生注册时须提交真实的身份与执业资质信息，经平台审核通过后方可提供服务。</p>"
				+ "<p>二、医生应依据患者提供的资料审慎给出意见，不得泄露患者隐私。</p>"
				+ "<p>三、平台按公布的标准结算服务费用。</p></body></html>");
	}

	/** Checks the kept code of the number and usage, and uses it up when it matches. */
	private static boolean takeCode(Store db, String mobile, String usage, String code) {
		return !code.isEmpty() && db.table("sms_codes").removeIf(c -> str(c.get("mobile_no")).equals(mobile)
				&& str(c.get("code_usage")).equals(usage) && str(c.get("code")).equals(code));
	}

	/** The doctor's profile row beside the account, made empty on first use. */
	private static Map<String, Object> info(Store db, String docId) {
		Map<String, Object> row = db.find("doc_info", "doc_id", docId);
		return row != null ? row : db.insert("doc_info", Json.obj("doc_id", docId));
	}
}
