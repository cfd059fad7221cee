/*
 * Checks AnalysisJsonUtil.parseLogin, AnalysisJsonUtil.getHuiZhenList and
 * JsonUtils.parseDepartmentResponse against literal reply strings, run under Robolectric. Each
 * case pins one rule the screens depend on: which fields a reply fills, what a reply without data
 * leaves null, and when a parser gives up and returns null.
 */
package com.jalbenia.guanxinbing.expert.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.jalbenia.guanxinbing.expert.member.bean.LoginModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON rules the screens rest on: the login reply and the list replies. */
@RunWith(RobolectricTestRunner.class)
public class JsonRulesTest {

	@Test
	public void loginReplies() {
		// user_id and session_key are read from data, while user_name and doc_status come from the
		// nested data.info object, yet all of them land as flat fields on the one LoginModel.
		LoginModel ok = AnalysisJsonUtil.getInstance().parseLogin("{\"code\":\"0\",\"message\":\"成功\",\"data\":"
				+ "{\"user_id\":\"1001\",\"session_key\":\"k1\",\"info\":{\"user_name\":\"王建华\",\"doc_status\":\"1\"}}}");
		assertEquals("0", ok.code);
		assertEquals("1001", ok.user_id);
		assertEquals("k1", ok.session_key);
		assertEquals("王建华", ok.user_name);
		assertEquals("1", ok.doc_status);

		// a doctor not yet active: non-"0" code, and the status UserLoginActivity routes on
		LoginModel pending = AnalysisJsonUtil.getInstance().parseLogin("{\"code\":\"2\",\"message\":\"审核中\",\"data\":"
				+ "{\"user_id\":\"1010\",\"session_key\":\"k2\",\"info\":{\"doc_status\":\"0\"}}}");
		assertEquals("2", pending.code);
		assertEquals("审核中", pending.message);
		assertEquals("0", pending.doc_status);

		// a refusal without data keeps only code and message
		LoginModel refused = AnalysisJsonUtil.getInstance().parseLogin("{\"code\":\"1\",\"message\":\"手机号或密码错误\"}");
		assertEquals("手机号或密码错误", refused.message);
		// With no data object the reply still parses, so the data fields stay null while code and
		// message are kept.
		assertNull(refused.doc_status);

		// A body that is not JSON, such as a gateway error page, yields null rather than a model
		// or an exception, so a caller that reads fields needs a null check.
		assertNull(AnalysisJsonUtil.getInstance().parseLogin("<html>502</html>"));
	}

	@Test
	public void listReplies() {
		ArrayList<HuiZhenListModel> list = AnalysisJsonUtil.getInstance().getHuiZhenList(
				"{\"code\":\"0\",\"data\":[{\"order_id\":\"7\",\"patient_id\":3},{\"order_id\":\"8\",\"patient_id\":4}]}");
		assertEquals(2, list.size());
		assertEquals("8", list.get(1).order_id);
		assertEquals(4, list.get(1).patient_id);
		// An empty data array gives an empty list, not null.
		assertTrue(AnalysisJsonUtil.getInstance().getHuiZhenList("{\"code\":\"0\",\"data\":[]}").isEmpty());
		// A non-"0" code yields null even though data holds a row, so the code is checked before
		// any row is read.
		assertNull(AnalysisJsonUtil.getInstance().getHuiZhenList("{\"code\":\"-1\",\"data\":[{\"order_id\":\"7\"}]}"));

		ArrayList<String> departments = new JsonUtils().parseDepartmentResponse(
				"{\"code\":\"0\",\"data\":[{\"department\":\"心内科\"},{\"department\":\"心外科\"}]}");
		assertEquals("[心内科, 心外科]", departments.toString());
		// The department parser follows the same rule, returning null for a failing code.
		assertNull(new JsonUtils().parseDepartmentResponse("{\"code\":\"1\",\"message\":\"失败\"}"));
	}
}
