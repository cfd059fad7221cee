/*
 * Turns server reply strings into the app's model objects, reading each reply as a JSON object
 * with a "code" field. The list parsers check code, return null for "-1" or any parse error, and
 * otherwise hand the "data" array's text to Gson with a TypeToken naming the element type. The
 * response parsers build their result object first and then fill code, message and data, so a
 * failure part way leaves a partly filled object rather than null. getJsonStringByKey and noNull
 * turn absent, JSON-null and literal null-text values into empty strings for the parsers that use
 * them.
 */
package com.jalbenia.guanxinbing.expert.util;

import com.jalbenia.guanxinbing.common.util.StringUtil;
import com.jalbenia.guanxinbing.expert.bean.BaseResponse;
import com.jalbenia.guanxinbing.expert.hudong.bean.Case;
import com.jalbenia.guanxinbing.expert.hudong.bean.Interview;
import com.jalbenia.guanxinbing.expert.hudong.bean.NewOrder;
import com.jalbenia.guanxinbing.expert.hudong.bean.Patient;
import com.jalbenia.guanxinbing.expert.hudong.bean.Report;
import com.jalbenia.guanxinbing.expert.huizhen.bean.BingLiModel;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenJieDuModel;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.jalbenia.guanxinbing.expert.huizhen.bean.SuiFangModel;
import com.jalbenia.guanxinbing.expert.jiedu.bean.JieDuModel;
import com.jalbenia.guanxinbing.expert.liuyan.bean.MessageListModel;
import com.jalbenia.guanxinbing.expert.member.bean.LoginModel;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoAuditBean;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoAuditResponse;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoBean;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoResponse;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleBean;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleResponse;
import com.jalbenia.guanxinbing.expert.member.bean.ServiceFeeResponse;
import com.jalbenia.guanxinbing.expert.member.bean.ServiceSetBean;
import com.jalbenia.guanxinbing.expert.member.bean.YiZhenListBean;
import com.jalbenia.guanxinbing.expert.question.bean.QuestionBean;
import com.jalbenia.guanxinbing.expert.question.bean.QuestionLibraryBean;
import com.jalbenia.guanxinbing.expert.zhuanzhen.bean.ZhuanZhenListModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisJsonUtil {
	/**
	 * Created lazily by getInstance; the class keeps no other state, so the shared instance only
	 * groups the parsing methods.
	 */
	private static AnalysisJsonUtil instance = null;

	private AnalysisJsonUtil() {

	}

	/**
	 * 单例
	 */
	public static AnalysisJsonUtil getInstance() {
		// First call creates the instance and every later call returns that same object.
		if (instance == null) {
			instance = new AnalysisJsonUtil();
		}
		return instance;
	}

	/**
	 * 解析登录接口返回的json串
	 */
	public LoginModel parseLogin(String result) {
		// Stays null for a null result or the text "noresult", which skips parsing entirely.
		LoginModel up = null;
		if (result != null && !result.trim().equals("noresult")) {
			try {
				JSONObject jsons = new JSONObject(result);
				up = new LoginModel();
				// getString throws when code is absent; the catch below then returns this
				// LoginModel with nothing filled in, not null.
				up.code = jsons.getString("code");
				up.message = getJsonStringByKey(jsons, "message");
				// isNull is true for both a missing key and an explicit JSON null, and in either
				// case only code and message are set.
				if (!jsons.isNull("data")) {
					JSONObject jsons1 = jsons.getJSONObject("data");
					up.user_id = getJsonStringByKey(jsons1, "user_id");
					up.session_key = getJsonStringByKey(jsons1, "session_key");
					// User fields live one level deeper, under data.info; each goes through
					// getJsonStringByKey, so an absent field becomes "" rather than aborting the
					// parse.
					if (!jsons1.isNull("info")) {
						JSONObject jsonObject2 = jsons1.getJSONObject("info");
						up.user_name = getJsonStringByKey(jsonObject2,
								"user_name");
						up.user_type_name = getJsonStringByKey(jsonObject2,
								"user_type_name");
						up.user_type = getJsonStringByKey(jsonObject2,
								"user_type");
						up.nick_name = getJsonStringByKey(jsonObject2,
								"nick_name");
						up.true_name = getJsonStringByKey(jsonObject2,
								"true_name");
						up.gender = getJsonStringByKey(jsonObject2, "gender");
						up.birthday = getJsonStringByKey(jsonObject2,
								"birthday");
						up.avatar = getJsonStringByKey(jsonObject2, "avatar");
						up.area_id = getJsonStringByKey(jsonObject2, "area_id");
						up.address = getJsonStringByKey(jsonObject2, "address");
						up.last_login_time = getJsonStringByKey(jsonObject2,
								"last_login_time");
						up.add_time = getJsonStringByKey(jsonObject2, "add_time");
						up.doc_status = getJsonStringByKey(jsonObject2,
								"doc_status");
					}
				}

			} catch (JSONException e) {
				// The error is only printed, so up keeps whatever fields were set before the
				// failure.
				e.printStackTrace();
			}

		}
		return up;
	}
	
	public ArrayList<HuiZhenListModel> getHuiZhenList(String result) {
		// Returns null when code is "-1", when the text is malformed, when code is missing, or
		// when data is absent or not an array. Any other code, such as "0", goes on to read data,
		// and an empty data array gives an empty list because Gson maps "[]" to an empty
		// ArrayList.
		ArrayList<HuiZhenListModel> list = null;
		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return list;
			}
			// The array is turned back into text so Gson can bind it; the anonymous TypeToken
			// subclass keeps the element type that erasure would otherwise drop.
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// itemlist is set only after jsons, so a non-null itemlist alone means parsing reached the
		// data array; any exception leaves it null and the list stays null.
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			list = gson.fromJson(itemlist,
					new TypeToken<ArrayList<HuiZhenListModel>>() {
					}.getType());
		}
		return list;
	}
	
	public ArrayList<BingLiModel> getBingLiDetail(String result) {
		// Same steps and null rules as getHuiZhenList, binding each data element to BingLiModel.
		ArrayList<BingLiModel> list = null;
		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return list;
			}
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			list = gson.fromJson(itemlist,
					new TypeToken<ArrayList<BingLiModel>>() {
					}.getType());
		}
		return list;
	}
	public ServiceSetBean getServiceSetData(String json) {
		// Made up front, so a JSONException part way through returns a partly filled bean rather
		// than null; getString and getInt throw for any absent key.
		ServiceSetBean serviceSetBean = new ServiceSetBean();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.getString("code");
			// Only code "0" fills the bean; any other code, e.g. "-1", makes the method return
			// null.
			if ("0".equals(code)) {

				JSONObject jsonObject2 = jsonObject.getJSONObject("data");
				serviceSetBean.pay_type = jsonObject2.getString("pay_type");
				serviceSetBean.private_fee_day = jsonObject2.getString("private_fee_day");
				serviceSetBean.regular_fee_show_flag = jsonObject2
						.getString("regular_fee_show_flag");
				serviceSetBean.regular_private_fee_day = jsonObject2
						.getString("regular_private_fee_day");
				serviceSetBean.private_fee_unit = jsonObject2
						.getString("private_fee_unit");
				serviceSetBean.yizhen_flag = jsonObject2
						.getString("yizhen_flag");
				serviceSetBean.consult_fee = jsonObject2
						.getString("consult_fee");
				serviceSetBean.transfer_fee = jsonObject2
						.getString("transfer_fee");
				serviceSetBean.filed_doc_flag = jsonObject2
						.getInt("filed_doc_flag");

				// yizhen_list must be an array; if it is missing or not an array, the throw comes
				// after the scalar fields above are set, leaving yiZhenList unset.
				String data = jsonObject2.getJSONArray("yizhen_list")
						.toString();
				Gson gson = new Gson();
				serviceSetBean.yiZhenList = gson.fromJson(data,
						new TypeToken<ArrayList<YiZhenListBean>>() {
						}.getType());
			} else {
				serviceSetBean = null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serviceSetBean;
	}

	public ArrayList<QuestionLibraryBean> getQuestionLibraryData(String json) {
		// Reads code and data with optString, which gives "" instead of throwing, so a missing
		// code simply fails the "0" test and the method returns null.
		ArrayList<QuestionLibraryBean> questionLibraryBeans = null;

		try {
			JSONObject jsonObject = new JSONObject(json);
			if (null != jsonObject && !StringUtil.isEmpty(jsonObject)) {
				String resultCode = jsonObject.optString("code");
				if ("0".equals(resultCode)) {
					// optString returns the JSON text of the data array, which Gson then parses
					// into the list.
					String data = jsonObject.optString("data");
					if (data != null && !StringUtil.isEmail(data)) {
						Gson gson = new Gson();
						questionLibraryBeans = gson
								.fromJson(
										data,
										new TypeToken<ArrayList<QuestionLibraryBean>>() {
										}.getType());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return questionLibraryBeans;
	}

	public ArrayList<QuestionBean> getQuestionNOData(String json) {
		// Returns null for code "-1", malformed text, a missing code or a data value that is not
		// an array; any other code parses data.
		ArrayList<QuestionBean> questionBeans = null;
		String data = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject != null && !StringUtil.isEmpty(jsonObject)) {
				String code = jsonObject.getString("code");

				if (code.equals("-1")) {
					return questionBeans;
				} else {
					data = jsonObject.getJSONArray("data").toString();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// data is set only on the success path, so a null here covers every failure above.
		if (data != null) {
			Gson gson = new Gson();
			questionBeans = gson.fromJson(data,
					new TypeToken<ArrayList<QuestionBean>>() {
					}.getType());
		}
		return questionBeans;
	}
	
	public ArrayList<HuiZhenListModel> getHuiZhenDetail(String result) {
		// Same steps as getHuiZhenList and binds to the same HuiZhenListModel, so a detail reply
		// also comes back as a list.
		ArrayList<HuiZhenListModel> list = null;
		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return list;
			}
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			list = gson.fromJson(itemlist,
					new TypeToken<ArrayList<HuiZhenListModel>>() {
					}.getType());
		}
		return list;
	}

	public ArrayList<HuiZhenJieDuModel> getJieDuDetail(String result) {
		// Same steps and null rules as getHuiZhenList, binding data elements to HuiZhenJieDuModel.
		ArrayList<HuiZhenJieDuModel> list = null;
		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return list;
			}
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			list = gson.fromJson(itemlist,
					new TypeToken<ArrayList<HuiZhenJieDuModel>>() {
					}.getType());
		}
		return list;
	}
	
	public ArrayList<ZhuanZhenListModel> getZhuanZhenList(String result) {
		// Same steps and null rules as getHuiZhenList, binding data elements to
		// ZhuanZhenListModel.
		ArrayList<ZhuanZhenListModel> list = null;
		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return list;
			}
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			list = gson.fromJson(itemlist,
					new TypeToken<ArrayList<ZhuanZhenListModel>>() {
					}.getType());
		}
		return list;
	}
	
	public ArrayList<ZhuanZhenListModel> getZhuanZhenDetail(String result) {
		// Same as getZhuanZhenList, so a detail reply is also returned as a list of
		// ZhuanZhenListModel.
		ArrayList<ZhuanZhenListModel> list = null;
		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return list;
			}
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			list = gson.fromJson(itemlist,
					new TypeToken<ArrayList<ZhuanZhenListModel>>() {
					}.getType());
		}
		return list;
	}
	
	public ArrayList<JieDuModel> getJieDuList(String result) {
		// Unlike the other list parsers, data is an object here and the list comes from its report
		// array, e.g. {"code":"0","data":{"report":[...]}}.
		ArrayList<JieDuModel> list = null;
		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return list;
			}
			// jsons is reassigned to the inner object; if data is missing or not an object, the
			// throw leaves itemlist null and the method returns null.
			jsons = jsons.getJSONObject("data");
			itemlist = jsons.getJSONArray("report").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			list = gson.fromJson(itemlist,
					new TypeToken<ArrayList<JieDuModel>>() {
					}.getType());
		}
		return list;
	}
	
	public ArrayList<HuiZhenJieDuModel> getHuiZhenJieDuList(String result) {
		// Same steps and null rules as getHuiZhenList, binding data elements to HuiZhenJieDuModel.
		ArrayList<HuiZhenJieDuModel> list = null;
		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return list;
			}
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			list = gson.fromJson(itemlist,
					new TypeToken<ArrayList<HuiZhenJieDuModel>>() {
					}.getType());
		}
		return list;
	}
	
	public ArrayList<SuiFangModel> getHuiZhenSuiFangList(String result) {
		// Same steps and null rules as getHuiZhenList, binding data elements to SuiFangModel.
		ArrayList<SuiFangModel> list = null;
		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return list;
			}
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			list = gson.fromJson(itemlist,
					new TypeToken<ArrayList<SuiFangModel>>() {
					}.getType());
		}
		return list;
	}

	/**
	 * 解析我的资料json串
	 */
	public MyInfoResponse parseMyInfoResponse(String result) {

		// Null only for a null result; otherwise a response comes back even on failure, because
		// getString throws when code or message is absent and the catch keeps whatever fields were
		// already set.
		MyInfoResponse response = null;
		if (result != null) {
			response = new MyInfoResponse();
			try {
				JSONObject jsonObject = new JSONObject(result);
				response.code = jsonObject.getString("code");
				response.message = jsonObject.getString("message");

				if (!jsonObject.isNull("data")) {
					// data must be an object; Gson binds its text to MyInfoBean, while an absent
					// or JSON-null data leaves myInfoBean unset.
					String data = jsonObject.getJSONObject("data").toString();
					Gson gson = new Gson();
					response.myInfoBean = gson.fromJson(data,
							new TypeToken<MyInfoBean>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return response;
	}

	public MyInfoAuditResponse parseAuditInfoResponse(String result) {

		// Same shape and failure rules as parseMyInfoResponse, binding data to MyInfoAuditBean.
		MyInfoAuditResponse response = null;
		if (result != null) {
			response = new MyInfoAuditResponse();
			try {
				JSONObject jsonObject = new JSONObject(result);
				response.code = jsonObject.getString("code");
				response.message = jsonObject.getString("message");

				if (!jsonObject.isNull("data")) {
					String data = jsonObject.getJSONObject("data").toString();
					Gson gson = new Gson();
					response.myInfoAuditBean = gson.fromJson(data,
							new TypeToken<MyInfoAuditBean>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return response;
	}

	/**
	 * 服务费管理接口
	 */
	public ServiceFeeResponse parseServiceFeeResponse(String result) {
		// Null only for a null result; code and message still throw when absent, leaving the
		// response partly filled.
		ServiceFeeResponse response = null;
		if (result != null) {
			response = new ServiceFeeResponse();
			try {
				JSONObject jsonObject = new JSONObject(result);
				response.code = jsonObject.getString("code");
				response.message = jsonObject.getString("message");

				if (!jsonObject.isNull("data")) {
					JSONObject dataJson = jsonObject.getJSONObject("data");
					// The three amounts use optString, so any absent one becomes "" instead of
					// aborting the parse.
					response.settled = dataJson.optString("settled");
					LogUtils.d("结算的费用" + response.settled);
					response.unsettled = dataJson.optString("unsettled");
					response.history = dataJson.optString("history");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return response;
	}
	public ArrayList<MessageListModel> getMessageList(String result) {
		// Same steps and null rules as getHuiZhenList, binding data elements to MessageListModel.
		ArrayList<MessageListModel> list = null;
		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return list;
			}
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			list = gson.fromJson(itemlist,
					new TypeToken<ArrayList<MessageListModel>>() {
					}.getType());
		}
		return list;
	}
	/**
	 * 我的排班接口
	 */
	public ScheduleResponse parseScheduleResponse(String result) {

		// Null only for a null result. code, message and repeat_flag go through
		// getJsonStringByKey, so absent or JSON-null values become "" and never throw.
		ScheduleResponse response = null;
		if (result != null) {
			response = new ScheduleResponse();
			try {
				JSONObject jsonObject = new JSONObject(result);
				response.code = getJsonStringByKey(jsonObject, "code");
				response.message = getJsonStringByKey(jsonObject, "message");
				response.repeat_flag = getJsonStringByKey(jsonObject,
						"repeat_flag");
				if (!jsonObject.isNull("data")) {
					// Reached only when data is present; a data value that is not an array throws
					// here and leaves scheduleBeans unset.
					String data = jsonObject.getJSONArray("data").toString();
					Gson gson = new Gson();
					response.scheduleBeans = gson.fromJson(data,
							new TypeToken<ArrayList<ScheduleBean>>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return response;
	}

	/**
	 * 只包含code,message 的接口解析
	 */
	public BaseResponse parseBaseResponse(String result) {

		// Only malformed text can throw here, because getJsonStringByKey catches its own errors;
		// the response then returns with neither field set.
		BaseResponse response = null;
		if (result != null) {
			response = new BaseResponse();
			try {
				JSONObject jsonObject = new JSONObject(result);
				response.code = getJsonStringByKey(jsonObject, "code");
				response.message = getJsonStringByKey(jsonObject, "message");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return response;
	}

	public String getJsonStringByKey(JSONObject jsonObject, String key) {
		// Defaults to "", the value returned for an absent key, a JSON null, or a failed
		// getString.
		String str = "";
		// isNull covers both cases, e.g. {"message":null} and {} both give "" for "message".
		if (jsonObject.isNull(key))
			return str;
		try {
			// noNull also blanks values that arrive as the literal text "null" or "(null)".
			str = noNull(jsonObject.getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 去除字符串中的null
	 */
	public String noNull(String parame) {
		// Maps null, "null" and "(null)" to ""; any other text, including " null" with a space,
		// passes through unchanged.
		if (parame == null || parame.equals("null") || parame.equals("(null)"))
			parame = "";
		return parame;
	}
	
	/**
	 * 获取新患者的订单
	 */
	public List<NewOrder> getNewPatientOrder(String result){
		// Declared to return List but builds an ArrayList; same steps and null rules as
		// getHuiZhenList, binding data elements to NewOrder.
		ArrayList<NewOrder> patientList = null;
		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return patientList;
			}
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			patientList = gson.fromJson(itemlist,
					new TypeToken<ArrayList<NewOrder>>() {
					}.getType());
		}
		return patientList;
	}
	
	/**
	 * 获取患者列表
	 */
	public List<Patient> getPatientList(String result){
		// Same steps and null rules as getHuiZhenList, binding data elements to Patient.
		ArrayList<Patient> patientList = null;

		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return patientList;
			}
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			patientList = gson.fromJson(itemlist,
					new TypeToken<ArrayList<Patient>>() {
					}.getType());
		}
		return patientList;
	}
	
	public List<Case> getCaseList(String result){
		// Same steps and null rules as getHuiZhenList, binding data elements to Case.
		ArrayList<Case> caseList = null;

		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return caseList;
			}
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			caseList = gson.fromJson(itemlist,
					new TypeToken<ArrayList<Case>>() {
					}.getType());
		}
		return caseList;
	}
	
	public List<Report> getReportList(String result){
		// Same steps and null rules as getHuiZhenList, binding data elements to Report.
		ArrayList<Report> reportList = null;

		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return reportList;
			}
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			reportList = gson.fromJson(itemlist,
					new TypeToken<ArrayList<Report>>() {
					}.getType());
		}
		return reportList;
	}
	
	public List<Interview> getInterviewList(String result){
		// Same steps and null rules as getHuiZhenList, binding data elements to Interview.
		ArrayList<Interview> interviewList = null;

		JSONObject jsons = null;
		String itemlist = null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1")){
				return interviewList;
			}
			itemlist = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsons != null && itemlist != null) {
			Gson gson = new Gson();
			interviewList = gson.fromJson(itemlist,
					new TypeToken<ArrayList<Interview>>() {
					}.getType());
		}
		return interviewList;
	}
}
