/*
 * Part of the backend replacement (stubs/backend): the doctor's own pages under "我"
 * (data/member.json: tables "banks", "comments" (the patients' leave messages with the doctor's
 * replies) and more "notices"; "doc_audits", "app_sync", "feedbacks" and "articles" are filled at
 * run time). Profile edits are kept as a pending audit, and the leave-message H5 pages are built
 * from the stored comments.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.str;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MemberApi {
	/** The fields of a profile edit that are kept as sent. */
	private static final String[] EDIT_FIELDS = { "true_name", "mobile_no", "birthday", "avatar", "card_pic", "department",
			"dept_phone", "job_title", "good_at", "hos_id", "bank_account", "background", "academic", "bank_type" };

	static void register(BackendServer s) {
		Store db = s.store;

		s.api("common/bank-list", false, r -> ok(db.table("banks")));

		s.api("doctor/apply-update-info", true, r -> {
			Map<String, Object> u = r.user, info = info(db, str(u.get("user_id")));
			if (!str(u.get("user_id")).equals(r.get("user_id")))
				return fail("1", "无权操作");
			if ("2".equals(str(info.get("modify_state"))))
				return fail("1", "您的资料正在审核中，审核通过之前不可修改");
			Map<String, Object> bank = db.find("banks", "value", r.get("bank_type")), hos = db.find("hospitals", "hos_id", r.get("hos_id"));
			if (bank == null || r.get("true_name").trim().isEmpty())
				return fail("1", "资料不完整");
			Map<String, Object> edit = Json.obj("seq_id", db.nextId("doc_audits", "seq_id"), "doc_id", u.get("user_id"),
					"user_name", u.get("user_name"));
			for (String k : EDIT_FIELDS)
				edit.put(k, r.get(k));
			String gender = r.get("gender"), certs = r.params.containsKey("certificate_pic") ? r.get("certificate_pic")
					: str(info.containsKey("certificate_pic") ? info.get("certificate_pic") : u.get("certificate_pic"));
			edit.putAll(Json.obj("gender", "1".equals(gender) ? "男" : "2".equals(gender) ? "女" : gender, "hos_name",
					hos == null ? r.get("hos_name") : hos.get("hos_name"), "bank_name", bank.get("name"), "certificate_pic", certs,
					"audit_state", "1", "add_time", Store.now(), "audit_time", ""));
			db.insert("doc_audits", edit);
			info.put("modify_state", "2");
			return ok(null);
		});

		s.api("doctor/modify-doc-info", true, r -> {
			if (!str(r.user.get("user_id")).equals(r.get("user_id")))
				return fail("1", "无权操作");
			List<Map<String, Object>> edits = db.filter("doc_audits", a -> str(a.get("doc_id")).equals(r.get("user_id")));
			return ok(edits.isEmpty() ? null : edits.get(edits.size() - 1));
		});

		s.api("user/change-passwd", true, r -> {
			Map<String, Object> u = r.user;
			if (!str(u.get("user_id")).equals(r.get("user_id")) || !str(u.get("user_type")).equals(r.get("user_type")))
				return fail("1", "无权操作");
			if (!str(u.get("passwd")).equals(r.get("passwd")))
				return fail("1", "原密码错误");
			if (r.get("new_passwd").length() < 6)
				return fail("1", "新密码不能少于6位");
			u.put("passwd", r.get("new_passwd"));
			return ok(null);
		});

		s.api("user/app-sync", true, r -> {
			Map<String, Object> row = sync(db, r);
			return ok(Json.obj("user_id", r.get("user_id"), "sync_type", r.get("sync_type"), "sync_data",
					row == null ? null : row.get("sync_data")));
		});

		s.api("user/upload-app-sync", true, r -> {
			if (r.get("sync_data").isEmpty())
				return fail("1", "同步数据为空");
			Map<String, Object> row = sync(db, r);
			if (row == null)
				row = db.insert("app_sync", Json.obj("user_id", r.get("user_id"), "sync_type", r.get("sync_type")));
			row.put("sync_data", r.get("sync_data"));
			return ok(null);
		});

		s.api("common/add-feedback", true, r -> {
			if (r.get("fb_content").trim().isEmpty())
				return fail("1", "请填写您的反馈意见");
			db.insert("feedbacks", Json.obj("fb_id", db.nextId("feedbacks", "fb_id"), "user_id", r.get("user_id"), "mobile_no",
					r.get("mobile_no"), "fb_content", r.get("fb_content"), "add_time", Store.now()));
			return ok(null);
		});

		s.api("article/add-article", true, r -> {
			if (!str(r.user.get("user_id")).equals(r.get("author_id")))
				return fail("1", "无权操作");
			if (r.get("article_title").trim().isEmpty() || r.get("article_content").trim().isEmpty())
				return fail("1", "请填写文章标题和内容");
			String id = db.nextId("articles", "article_id");
			db.insert("articles", Json.obj("article_id", id, "author_id", r.get("author_id"), "article_title",
					r.get("article_title"), "article_content", r.get("article_content"), "attach_img", r.get("attach_img"),
					"add_time", Store.now()));
			return ok(Json.obj("article_id", id));
		});

		// The leave-message H5 pages: the list (is_reply "no" = not yet answered, "yes" = answered),
		// one message with its replies, and the reply form whose fnReplyComment() posts to messageReply.
		s.page("doctor/messageList", true, r -> {
			String doc = str(r.user.get("user_id")), key = "&session_key=" + esc(r.get("session_key"));
			StringBuilder b = new StringBuilder("<p><a href=\"messageList?is_reply=no" + key + "\">未回复</a> | <a href=\"messageList?is_reply=yes"
					+ key + "\">已回复</a></p><ul>");
			List<Map<String, Object>> roots = db.filter("comments", c -> str(c.get("doc_id")).equals(doc) && "0".equals(str(c.get("top_comment_id")))
					&& (!r.get("is_reply").matches("no|yes") || replies(db, c).isEmpty() == "no".equals(r.get("is_reply"))));
			roots.sort(Comparator.comparing((Map<String, Object> c) -> Long.parseLong(str(c.get("add_time")))).reversed());
			for (Map<String, Object> c : roots)
				b.append("<li><a href=\"messageDetail?comment_id=").append(c.get("comment_id")).append(key).append("\">")
						.append(line(c)).append("</a></li>");
			return html("我的留言", b.append(roots.isEmpty() ? "</ul><p>暂无留言</p>" : "</ul>"));
		});

		s.page("doctor/messageDetail", true, r -> {
			Map<String, Object> c = root(db, r);
			if (c == null)
				return html("留言详情", new StringBuilder("<p>留言不存在</p>"));
			StringBuilder b = new StringBuilder("<p>").append(line(c)).append("</p><ul>");
			for (Map<String, Object> reply : replies(db, c))
				b.append("<li>").append(line(reply)).append("</li>");
			return html("留言详情", b.append("</ul><p><a href=\"toMessageReply?comment_id=").append(c.get("comment_id"))
					.append("&session_key=").append(esc(r.get("session_key"))).append("\">回复</a></p>"));
		});

		s.page("doctor/toMessageReply", true, r -> {
			Map<String, Object> c = root(db, r);
			if (c == null)
				return html("留言回复", new StringBuilder("<p>留言不存在</p>"));
			return html("留言回复", new StringBuilder("<p>").append(line(c)).append("</p><form method=\"post\" action=\"messageReply\">")
					.append("<input type=\"hidden\" name=\"comment_id\" value=\"").append(c.get("comment_id"))
					.append("\"><input type=\"hidden\" name=\"session_key\" value=\"").append(esc(r.get("session_key")))
					.append("\"><textarea name=\"reply_content\" rows=\"6\" style=\"width:100%\"></textarea></form><script>")
					.append("function fnReplyComment(){var f=document.forms[0];if(!f.reply_content.value.trim()){alert('请填写回复内容');return;}f.submit();}</script>"));
		});

		s.page("doctor/messageReply", true, r -> {
			Map<String, Object> c = root(db, r);
			String detail = "messageDetail?comment_id=" + r.get("comment_id") + "&session_key=" + esc(r.get("session_key"));
			if (c == null || r.get("reply_content").trim().isEmpty())
				return html("留言回复", new StringBuilder("<p>" + (c == null ? "留言不存在" : "请填写回复内容") + "</p>"));
			db.insert("comments", Json.obj("comment_id", db.nextId("comments", "comment_id"), "doc_id", c.get("doc_id"),
					"top_comment_id", c.get("comment_id"), "user_id", r.user.get("user_id"), "user_name", r.user.get("true_name"),
					"comment_content", r.get("reply_content"), "add_time", Store.now()));
			return html("留言回复", new StringBuilder("<p>回复成功</p><p><a href=\"" + detail + "\">查看留言</a></p><script>location.replace('"
					+ detail + "');</script>"));
		});
	}

	/** The doctor's profile row of data/register.json, made empty on first use. */
	private static Map<String, Object> info(Store db, String docId) {
		Map<String, Object> row = db.find("doc_info", "doc_id", docId);
		return row != null ? row : db.insert("doc_info", Json.obj("doc_id", docId));
	}

	private static Map<String, Object> sync(Store db, Request r) {
		List<Map<String, Object>> rows = db.filter("app_sync", a -> str(a.get("user_id")).equals(r.get("user_id"))
				&& str(a.get("sync_type")).equals(r.get("sync_type")));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The patient's message named by comment_id, when it is addressed to the session's doctor. */
	private static Map<String, Object> root(Store db, Request r) {
		Map<String, Object> c = db.find("comments", "comment_id", r.get("comment_id"));
		return c != null && !r.get("comment_id").isEmpty() && "0".equals(str(c.get("top_comment_id")))
				&& str(c.get("doc_id")).equals(str(r.user.get("user_id"))) ? c : null;
	}

	private static List<Map<String, Object>> replies(Store db, Map<String, Object> root) {
		return db.filter("comments", c -> str(c.get("top_comment_id")).equals(str(root.get("comment_id"))));
	}

	private static String line(Map<String, Object> c) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(str(c.get("add_time"))) * 1000));
		return "<b>" + esc(str(c.get("user_name"))) + "</b>：" + esc(str(c.get("comment_content"))) + " <small>" + time + "</small>";
	}

	static String html(String title, StringBuilder body) {
		return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>";
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
