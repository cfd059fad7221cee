/*
 * Turns JSON text from the server into response objects and bean lists. Most parsers follow one
 * path: null input gives null, and any other input gets a new response object. They copy "code"
 * and "message" through getJsonStringByKey, which turns absent or null-like values into "". They
 * then pass the "data" array or object to Gson, with a TypeToken naming the target list type. A
 * JSONException is printed and swallowed, so callers get whatever was filled in before the
 * failure. The class keeps no fields; parsechatList and parseDocInfo are static, the rest need an
 * instance, and no call depends on an earlier one.
 */
package com.jalbenia.guanxinbing.expert.util;

import com.jalbenia.guanxinbing.expert.bean.AreaBean;
import com.jalbenia.guanxinbing.expert.bean.BaseResponse;
import com.jalbenia.guanxinbing.expert.hudong.bean.Case;
import com.jalbenia.guanxinbing.expert.hudong.bean.ChatListBean;
import com.jalbenia.guanxinbing.expert.huizhen.bean.CaseDetailResponse;
import com.jalbenia.guanxinbing.expert.huizhen.bean.ZaoYingResponse;
import com.jalbenia.guanxinbing.expert.member.bean.BankBean;
import com.jalbenia.guanxinbing.expert.member.bean.BankResponse;
import com.jalbenia.guanxinbing.expert.member.bean.EvaluationBean;
import com.jalbenia.guanxinbing.expert.member.bean.EvaluationResponse;
import com.jalbenia.guanxinbing.expert.member.bean.HospitalBean;
import com.jalbenia.guanxinbing.expert.member.bean.HospitalResponse;
import com.jalbenia.guanxinbing.expert.member.bean.LoginModel;
import com.jalbenia.guanxinbing.expert.member.bean.LoginResponse;
import com.jalbenia.guanxinbing.expert.member.bean.MessagePushBean;
import com.jalbenia.guanxinbing.expert.member.bean.MessagePushResponse;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoBean;
import com.jalbenia.guanxinbing.expert.member.bean.MyServiceFeeResponse;
import com.jalbenia.guanxinbing.expert.member.bean.NoticeBean;
import com.jalbenia.guanxinbing.expert.member.bean.NoticeResponse;
import com.jalbenia.guanxinbing.expert.member.bean.PersonalExpertBean;
import com.jalbenia.guanxinbing.expert.member.bean.PersonalExpertResponse;
import com.jalbenia.guanxinbing.expert.member.bean.PersonalOrderInfoBean;
import com.jalbenia.guanxinbing.expert.member.bean.PersonalOrderInfoResponse;
import com.jalbenia.guanxinbing.expert.member.bean.ReportBean;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleBean;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleExpertResponse;
import com.jalbenia.guanxinbing.expert.member.bean.ScheduleTimeBean;
import com.jalbenia.guanxinbing.expert.member.bean.ServiceFeeBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * 获取可结算信息json
	 * @param arg0
	 * @return
	 */
	public MyServiceFeeResponse parseUnsettledResponse(String arg0) {
		// Stays null only when the input is null; for any other input a response object is
		// returned, even if parsing stops part way.
		MyServiceFeeResponse mMyServiceFeeResponse = null;

		if (arg0 != null) {
			mMyServiceFeeResponse = new MyServiceFeeResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				// Unlike the getJsonStringByKey callers, getString throws when "code" or "message"
				// is missing, which jumps to the catch and leaves both fields null.
				mMyServiceFeeResponse.code = jsonObject.getString("code");
				mMyServiceFeeResponse.message = jsonObject.getString("message");
				// The list is filled only when both data and data.unsettled_info are present and
				// non-null; otherwise serviceFeeBeans is left untouched.
				if (!jsonObject.isNull("data")) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					if (!dataObject.isNull("unsettled_info")) {
						// getJSONArray throws if unsettled_info holds an object or a scalar, and
						// that exception is caught below.
						JSONArray data = dataObject
								.getJSONArray("unsettled_info");
						// The array is turned back into text so Gson can map each element to a
						// ServiceFeeBean by field name; the anonymous TypeToken subclass keeps the
						// ArrayList<ServiceFeeBean> element type that erasure would otherwise
						// lose.
						String arrays = data.toString();

						Gson gson = new Gson();
						// A malformed element makes Gson throw its own unchecked exception, which
						// the JSONException catch does not intercept, so it reaches the caller.
						mMyServiceFeeResponse.serviceFeeBeans = gson.fromJson(
								arrays,
								new TypeToken<ArrayList<ServiceFeeBean>>() {
								}.getType());
					}
				}
			} catch (JSONException e) {
				// Errors are only printed; the method still returns the partly filled response, so
				// callers have to check code before relying on the list.
				e.printStackTrace();
			}

		}
		return mMyServiceFeeResponse;
	}

	/**
	 * 获取已结算信息
	 * @param arg0
	 * @return
	 */
	public MyServiceFeeResponse parseSettledResponse(String arg0) {
		// Same flow as parseUnsettledResponse, reading data.settled_info instead of
		// data.unsettled_info.
		MyServiceFeeResponse mMyServiceFeeResponse = null;

		if (arg0 != null) {
			mMyServiceFeeResponse = new MyServiceFeeResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				mMyServiceFeeResponse.code = jsonObject.getString("code");
				mMyServiceFeeResponse.message = jsonObject.getString("message");
				if (!jsonObject.isNull("data")) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					if (!dataObject.isNull("settled_info")) {
						// Logs the raw array at debug level before it is parsed; the same array is
						// fetched again on the next line.
						LogUtils.d(dataObject.getJSONArray("settled_info")
								.toString());
						JSONArray data = dataObject.getJSONArray("settled_info");
						String arrays = data.toString();

						Gson gson = new Gson();
						mMyServiceFeeResponse.serviceFeeBeans = gson.fromJson(
								arrays,
								new TypeToken<ArrayList<ServiceFeeBean>>() {
								}.getType());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mMyServiceFeeResponse;
	}

	/**
	 * 获取历史结算信息
	 * @param arg0
	 * @return
	 */
	public MyServiceFeeResponse parseHistoryResponse(String arg0) {
		// Third variant of the fee parser, reading data.history_info into the same serviceFeeBeans
		// field, so the three results are told apart only by which method produced them.
		MyServiceFeeResponse mMyServiceFeeResponse = null;

		if (arg0 != null) {
			mMyServiceFeeResponse = new MyServiceFeeResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				mMyServiceFeeResponse.code = jsonObject.getString("code");
				mMyServiceFeeResponse.message = jsonObject.getString("message");
				if (!jsonObject.isNull("data")) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					if (!dataObject.isNull("history_info")) {
						JSONArray data = dataObject.getJSONArray("history_info");
						String arrays = data.toString();

						Gson gson = new Gson();
						mMyServiceFeeResponse.serviceFeeBeans = gson.fromJson(
								arrays,
								new TypeToken<ArrayList<ServiceFeeBean>>() {
								}.getType());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mMyServiceFeeResponse;
	}

	/**
	 * 基础返回信息
	 * @param arg0
	 * @return
	 */
	public BaseResponse parseBaseResponse(String arg0) {
		// Reads only code and message, so it fits any endpoint whose payload is not needed; a data
		// field is ignored.
		BaseResponse mBaseResponse = null;

		if (arg0 != null) {
			mBaseResponse = new BaseResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				// Through getJsonStringByKey a missing key yields "" instead of throwing, so a
				// body of {} still produces a response holding two empty strings.
				mBaseResponse.code = getJsonStringByKey(jsonObject, "code");
				mBaseResponse.message = getJsonStringByKey(jsonObject, "message");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mBaseResponse;
	}

	/**
	 * 解析ZaoYing接口返回json
	 * @param arg0
	 * @return
	 */
	public ZaoYingResponse parseZaoYingResponse(String arg0) {
		ZaoYingResponse mZaoYingResponse = null;

		if (arg0 != null) {
			mZaoYingResponse = new ZaoYingResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				mZaoYingResponse.code = getJsonStringByKey(jsonObject, "code");
				mZaoYingResponse.message = getJsonStringByKey(jsonObject, "message");
				// data is kept as a single string through getJsonStringByKey rather than mapped to
				// beans; a missing or null data becomes "".
				mZaoYingResponse.data = getJsonStringByKey(jsonObject, "data");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mZaoYingResponse;
	}

	/**
	 * 解析排班信息
	 * @param arg0
	 * @return
	 */
	public ScheduleExpertResponse parseScheduleResponse(String arg0) {
		ScheduleExpertResponse mScheduleResponse = null;

		if (arg0 != null) {
			mScheduleResponse = new ScheduleExpertResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				mScheduleResponse.code = getJsonStringByKey(jsonObject, "code");
				mScheduleResponse.message = getJsonStringByKey(jsonObject,
						"message");
				// repeat_flag is read from the top level, beside code and message, not from inside
				// data.
				mScheduleResponse.repeat_flag = getJsonStringByKey(jsonObject,
						"repeat_flag");
				if (!jsonObject.isNull("data")) {
					// Here data must itself be an array; if it is an object, getJSONArray throws
					// and scheduleBeans stays unset while code, message and repeat_flag are
					// already filled.
					JSONArray data = jsonObject.getJSONArray("data");
					String arrays = data.toString();

					Gson gson = new Gson();
					mScheduleResponse.scheduleBeans = gson.fromJson(arrays,
							new TypeToken<ArrayList<ScheduleBean>>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mScheduleResponse;
	}

	/**
	 * 解析病例信息
	 *
	 * @return
	 */
	public CaseDetailResponse parseCaseDetil(String arg0) {
		// Returns null only for null input; case_list is set only when data is a non-null array,
		// each element being mapped by Gson to a Case.
		CaseDetailResponse mCaseDetailResponse = null;

		if (arg0 != null) {
			mCaseDetailResponse = new CaseDetailResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				mCaseDetailResponse.code = getJsonStringByKey(jsonObject,
						"code");
				mCaseDetailResponse.message = getJsonStringByKey(jsonObject,
						"message");
				if (!jsonObject.isNull("data")) {
					JSONArray data = jsonObject.getJSONArray("data");
					String arrays = data.toString();

					Gson gson = new Gson();
					mCaseDetailResponse.case_list = gson.fromJson(arrays,
							new TypeToken<ArrayList<Case>>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mCaseDetailResponse;
	}

	/**
	 * 解析排班时间信息
	 * @param arg0
	 * @return
	 */
	public ScheduleExpertResponse parseScheduleTimeResponse(String arg0) {
		// Returns the same ScheduleExpertResponse type as parseScheduleResponse but fills
		// scheduleTimeBeans and does not read repeat_flag, so scheduleBeans is left untouched.
		ScheduleExpertResponse mScheduleResponse = null;

		if (arg0 != null) {
			mScheduleResponse = new ScheduleExpertResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				mScheduleResponse.code = getJsonStringByKey(jsonObject, "code");
				mScheduleResponse.message = getJsonStringByKey(jsonObject,
						"message");
				if (!jsonObject.isNull("data")) {
					JSONArray data = jsonObject.getJSONArray("data");
					String arrays = data.toString();

					Gson gson = new Gson();
					mScheduleResponse.scheduleTimeBeans = gson.fromJson(arrays,
							new TypeToken<ArrayList<ScheduleTimeBean>>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mScheduleResponse;

	}

	/**
	 * 获取消息列表
	 * @return
	 */
	public static ArrayList<ChatListBean> parsechatList(String arg0) {

		// Unlike the instance parsers this returns a bare list and reports every failure as null,
		// including an unreadable body.
		ArrayList<ChatListBean> beans = null;

		// The exact body "noresult", ignoring surrounding whitespace, counts as no result; it is
		// checked before parsing because it is not a JSON object.
		if (arg0 == null || arg0.trim().equals("noresult"))
			return null;

		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(arg0);
			// A code of "-1" returns null before data is read; a missing code throws here, the
			// catch leaves data null, and the method again returns null.
			if (jsons.getString("code").equals("-1"))
				return beans;

			JSONArray arraystr = jsons.getJSONArray("data");
			data = arraystr.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Both checks matter: jsons is already set when the exception came from reading code or
		// data, so only a non-null data string proves the array was read. For
		// {"code":"0","data":[]} data is "[]" and Gson returns an empty list.
		if (jsons != null && data != null) {
			Gson gson = new Gson();
			beans = gson.fromJson(data, new TypeToken<ArrayList<ChatListBean>>() {
			}.getType());
		}
		return beans;

	}

	/**
	 * 通过json对象key，得到value
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	public String getJsonStringByKey(JSONObject jsonObject, String key) {
		// Defaults to "" so callers can compare the result with equals without a null check;
		// jsonObject itself must not be null.
		String value = "";

		// isNull is true both for an absent key and for a JSON null, so {"code":null} and {} both
		// give "".
		if (jsonObject.isNull(key)) {
			return value;
		}
		try {
			// noNull also blanks values that arrive as the literal strings "null" or "(null)", so
			// {"message":"(null)"} yields "".
			value = noNull(jsonObject.getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;

	}

	/**
	 * Maps null, "null" and "(null)" to "" and returns any other string unchanged; the comparison
	 * is exact and case-sensitive, so "NULL" or " null" pass through as they are.
	 */
	public String noNull(String str) {
		return (str == null || str.equals("null") || str.equals("(null)")) ? ""
				: str;
	}

	/**
	 * 获取省市地区信息json
	 * @param arg0
	 * @return
	 */
	public ArrayList<AreaBean> parseAreaResponse(String arg0) {
		// Unlike the response parsers, this returns null unless code is exactly "0" and data is a
		// non-null array, so null stands for both a failed request and a malformed body.
		ArrayList<AreaBean> mAreaBeans = null;
		if (arg0 != null) {
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				String code = getJsonStringByKey(jsonObject, "code");
				// code comes from getJsonStringByKey and is never null, so equals cannot throw
				// even when the key is missing.
				if (code.equals("0") && !jsonObject.isNull("data")) {
					JSONArray dataArray = jsonObject.getJSONArray("data");
			
					// The list exists before the loop; if element i throws, the elements before it
					// are kept and that partial list is returned.
					mAreaBeans = new ArrayList<AreaBean>();
					JSONObject object;
					Gson gson = new Gson();
					// Each element must be a JSON object; area_id and area_name go through
					// getJsonStringByKey, so missing values become "".
					for (int i = 0; i < dataArray.length(); i++) {
						object = dataArray.getJSONObject(i);
						AreaBean areaBean = new AreaBean();
						areaBean.area_id = getJsonStringByKey(object, "area_id");
						areaBean.area_name = getJsonStringByKey(object,
								"area_name");
						
						// Nested district entries are mapped by Gson into AreaBean objects whose
						// fields come straight from Gson, without the noNull cleanup. For example
						// {"code":"0","data":[{"area_id":"1","area_name":"A","district":[{"area_id":"11"}]}]}
						// gives one AreaBean with one entry in cityAreaBeans. When district is
						// absent, cityAreaBeans is left unset.
						if (!object.isNull("district")) {
							String array = object.getJSONArray("district")
									.toString();
							areaBean.cityAreaBeans = gson.fromJson(
									array,
									new TypeToken<ArrayList<AreaBean>>() {
									}.getType());
						}
						mAreaBeans.add(areaBean);
						

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		return mAreaBeans;
	}

	/**
	 * 解析登录返回数据
	 * @param arg0
	 * @return
	 */

	public LoginResponse parseLoginResponse(String arg0) {
		// Returns null only for null input.
		LoginResponse mLoginResponse = null;
		if (arg0 != null) {
			mLoginResponse = new LoginResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
			
				mLoginResponse.code = getJsonStringByKey(jsonObject, "code");
				mLoginResponse.message = getJsonStringByKey(jsonObject,
						"message");
					
				// loginModel is created only when data is present, so for an error body without
				// data it stays unset and must be checked before user_id or session_key are read.
				if (!jsonObject.isNull("data")) {
					JSONObject userObject = jsonObject.getJSONObject("data");
					mLoginResponse.loginModel = new LoginModel();
					mLoginResponse.loginModel.user_id = getJsonStringByKey(
							userObject, "user_id");
					mLoginResponse.loginModel.session_key = getJsonStringByKey(
							userObject, "session_key");
						
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mLoginResponse;
	}

	/**
	 * 解析用户信息
	 * @param arg0
	 * @return
	 */

	public LoginResponse parseUserInfoResponse(String arg0) {
		// Same shape as parseLoginResponse, with doc_status also read from data.
		LoginResponse mLoginResponse = null;
		if (arg0 != null) {
			mLoginResponse = new LoginResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);

				mLoginResponse.code = getJsonStringByKey(jsonObject, "code");
				mLoginResponse.message = getJsonStringByKey(jsonObject,
						"message");
				
				if (!jsonObject.isNull("data")) {
					JSONObject userObject = jsonObject.getJSONObject("data");
					mLoginResponse.loginModel = new LoginModel();
					mLoginResponse.loginModel.user_id = getJsonStringByKey(
							userObject, "user_id");
					mLoginResponse.loginModel.session_key = getJsonStringByKey(
							userObject, "session_key");
					// doc_status goes through getJsonStringByKey, so a missing value becomes ""
					// rather than null.
					mLoginResponse.loginModel.doc_status = getJsonStringByKey(
							userObject, "doc_status");

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mLoginResponse;
	}

	/**
	 * 解析后台获取到用户医生信息
	 *
	 * @param arg0
	 * @return MyInfoBean
	 */
	public static MyInfoBean parseDocInfo(String arg0) {

		// Returns null in the same cases as parsechatList: null input, a "noresult" body, or code
		// "-1".
		MyInfoBean uib = null;

		if (arg0 == null || arg0.trim().equals("noresult"))
			return null;

		JSONObject jsons = null;
		JSONObject data = null;
		try {
			jsons = new JSONObject(arg0);
			if (jsons.getString("code").equals("-1"))
				return uib;

			// getJSONObject requires data to be an object; otherwise the catch leaves data null
			// and the method returns null.
			data = jsons.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsons != null && data != null) {
			uib = new MyInfoBean();
			try {
				// Fields are read in order with getString, which throws on the first missing key;
				// earlier fields are kept, later ones stay unset, and the partly filled bean is
				// still returned. These values skip noNull, and avatar is filled from the doc_pic
				// key.
				uib.doc_id = data.getString("doc_id");
				uib.hos_id = data.getString("hos_id");
				uib.true_name = data.getString("true_name");
				uib.avatar = data.getString("doc_pic");
				uib.job_title = data.getString("job_title");
				uib.hos_name = data.getString("hos_name");
				uib.dept_phone = data.getString("dept_phone");
				uib.department = data.getString("department");
				uib.certificate_pic = data.getString("certificate_pic");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return uib;

	}

	/**
	 * 获取科室列表
	 * @param arg0
	 * @return
	 */

	public ArrayList<String> parseDepartmentResponse(String arg0) {
		// Returns null unless code is "0" and data is present; otherwise it gives the department
		// names in server order.
		ArrayList<String> departs = null;
		if (arg0 != null) {
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				String code = getJsonStringByKey(jsonObject, "code");
				if (code.equals("0") && !jsonObject.isNull("data")) {
					JSONArray dataArray = jsonObject.getJSONArray("data");

					departs = new ArrayList<String>();
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject departObject = dataArray.getJSONObject(i);

						// optString gives "" for an element without a department key, so that
						// element still takes a slot in the list; an element that is not an object
						// makes getJSONObject throw and ends the loop with the names gathered so
						// far.
						String departName = departObject
								.optString("department");
						departs.add(departName);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return departs;
	}
	
	/**
	 * 获取职称信息
	 * @param arg0
	 * @return
	 */
	public ArrayList<String> parseTitleJobResponse(String arg0) {
		// data is expected to be an array of plain strings, which Gson maps directly into
		// ArrayList<String>; the result is null unless code is "0" and data is present.
		ArrayList<String> datas = null;
		if (arg0 != null) {
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				String code = getJsonStringByKey(jsonObject, "code");
				if (code.equals("0") && !jsonObject.isNull("data")) {
					JSONArray data = jsonObject.getJSONArray("data");
					String arrays = data.toString();

					datas = new ArrayList<String>();
					Gson gson = new Gson();
					datas = gson.fromJson(arrays,
							new TypeToken<ArrayList<String>>() {
							}.getType());

				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return datas;
	}

	/**
	 * 获取医院信息
	 * @param arg0
	 * @return
	 */
	public HospitalResponse parseHospitalResponse(String arg0) {
		// Keeps code and message next to the hospital list, whereas parseHospitalAllResponse
		// returns the list alone.
		HospitalResponse mHospitalResponse = null;

		if (arg0 != null) {
			mHospitalResponse = new HospitalResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				mHospitalResponse.code = getJsonStringByKey(jsonObject, "code");
				mHospitalResponse.message = getJsonStringByKey(jsonObject,
						"message");
				if (!jsonObject.isNull("data")) {
					JSONArray data = jsonObject.getJSONArray("data");
					String arrays = data.toString();

					Gson gson = new Gson();
					mHospitalResponse.hospitalBeans = gson.fromJson(arrays,
							new TypeToken<ArrayList<HospitalBean>>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mHospitalResponse;
	}

	/**
	 * 获取全部医院列表
	 * @param arg0
	 * @return
	 */
	public ArrayList<HospitalBean> parseHospitalAllResponse(String arg0) {
		// For non-null input the result starts as an empty list, so an absent data or a body that
		// fails to parse gives an empty list rather than null; only null input gives null.
		ArrayList<HospitalBean> mHospitalResponse = null;
		
		if (arg0 != null) {
			mHospitalResponse = new ArrayList<HospitalBean>();
			HospitalResponse mHospitalResponse2 = new HospitalResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				mHospitalResponse2.code = getJsonStringByKey(jsonObject, "code");
				mHospitalResponse2.message = getJsonStringByKey(jsonObject,
						"message");
				if (!jsonObject.isNull("data")) {
					JSONArray data = jsonObject.getJSONArray("data");
					String arrays = data.toString();

					Gson gson = new Gson();
					// When data is present, the Gson result replaces the empty list.
					mHospitalResponse = gson.fromJson(arrays,
							new TypeToken<ArrayList<HospitalBean>>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mHospitalResponse;
	}

	/**
	 * 获取开户银行信息
	 * @param arg0
	 * @return
	 */
	public BankResponse parseBankResponse(String arg0) {
		// Same shape as parseHospitalResponse: code and message, plus bankBeans when data is a
		// non-null array.
		BankResponse mBankResponse = null;

		if (arg0 != null) {
			mBankResponse = new BankResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				mBankResponse.code = getJsonStringByKey(jsonObject, "code");
				mBankResponse.message = getJsonStringByKey(jsonObject, "message");
				if (!jsonObject.isNull("data")) {
					JSONArray data = jsonObject.getJSONArray("data");
					String arrays = data.toString();

					Gson gson = new Gson();
					mBankResponse.bankBeans = gson.fromJson(arrays,
							new TypeToken<ArrayList<BankBean>>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mBankResponse;
	}
	/**
	 * 获取个人医生信息
	 * @param arg0
	 * @return
	 */
	public PersonalExpertResponse parsePersonalExpertResponse(String arg0) {
		// Fills personalExpertBeans from the data array; if data is not an array, getJSONArray
		// throws and only code and message are set.
		PersonalExpertResponse mPersonalExpertResponse = null;

		if (arg0 != null) {
			mPersonalExpertResponse = new PersonalExpertResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				mPersonalExpertResponse.code = getJsonStringByKey(jsonObject, "code");
				mPersonalExpertResponse.message = getJsonStringByKey(jsonObject, "message");
				if (!jsonObject.isNull("data")) {
					JSONArray data = jsonObject.getJSONArray("data");
					String arrays = data.toString();

					Gson gson = new Gson();
					mPersonalExpertResponse.personalExpertBeans = gson.fromJson(arrays,
							new TypeToken<ArrayList<PersonalExpertBean>>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mPersonalExpertResponse;
	}
	/**
	 * 获取个人服务详细信息
	 * @param arg0
	 * @return
	 */
	public PersonalOrderInfoResponse parsePersonalOrderInfoResponse(String arg0) {
		PersonalOrderInfoResponse mPersonalOrderInfoResponse = null;
		if (arg0 != null) {
			mPersonalOrderInfoResponse = new PersonalOrderInfoResponse();
			// The order bean is created before parsing, so for non-null input
			// personalOrderInfoBean is never null, even when data is absent and its fields keep
			// their defaults.
			mPersonalOrderInfoResponse.personalOrderInfoBean = new PersonalOrderInfoBean();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				mPersonalOrderInfoResponse.code = getJsonStringByKey(jsonObject,
						"code");
				mPersonalOrderInfoResponse.message = getJsonStringByKey(jsonObject,
						"message");
				if (!jsonObject.isNull("data")) {
					// Unlike most parsers here, data is an object that is read field by field.
					JSONObject data = jsonObject.getJSONObject("data");
					// Time fields use optInt, which yields 0 for a missing or non-numeric value,
					// so a 0 cannot be told apart from an absent time.
					mPersonalOrderInfoResponse.personalOrderInfoBean.add_time=data.optInt("add_time");
					mPersonalOrderInfoResponse.personalOrderInfoBean.pay_time=data.optInt("pay_time");
					mPersonalOrderInfoResponse.personalOrderInfoBean.approve_time=data.optInt("approve_time");
					// Text fields use optString, which gives "" for a missing key but does not
					// apply noNull, so a literal "null" text is kept as it is.
					mPersonalOrderInfoResponse.personalOrderInfoBean.nickname=data.optString("nickname");
					mPersonalOrderInfoResponse.personalOrderInfoBean.order_price=data.optString("order_price");
					mPersonalOrderInfoResponse.personalOrderInfoBean.order_sn=data.optString("order_sn");
					mPersonalOrderInfoResponse.personalOrderInfoBean.order_state_name=data.optString("order_state_name");
					mPersonalOrderInfoResponse.personalOrderInfoBean.service_begin=data.optInt("service_begin");
					mPersonalOrderInfoResponse.personalOrderInfoBean.service_end=data.optInt("service_end");
					mPersonalOrderInfoResponse.personalOrderInfoBean.user_id=data.optString("user_id");
					mPersonalOrderInfoResponse.personalOrderInfoBean.user_name=data.optString("user_name");
					mPersonalOrderInfoResponse.personalOrderInfoBean.true_name=data.optString("true_name");
					// reportBeans is set only when report is a non-null array, and it is stored on
					// the response, not on personalOrderInfoBean.
					if (!data.isNull("report")) {
						JSONArray array = data.getJSONArray("report");
						String arrays = array.toString();

						Gson gson = new Gson();
						mPersonalOrderInfoResponse.reportBeans = gson.fromJson(arrays,
								new TypeToken<ArrayList<ReportBean>>() {
								}.getType());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mPersonalOrderInfoResponse;
	}

	/**
	 * 获取消息通知接口
	 * @param arg0
	 * @return
	 */
	public NoticeResponse parseNoticeResponse(String arg0) {
		// Returns code and message, plus noticeBeans mapped by Gson when data is a non-null array.
		NoticeResponse mNoticeResponse = null;

		if (arg0 != null) {
			mNoticeResponse = new NoticeResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				mNoticeResponse.code = getJsonStringByKey(jsonObject, "code");
				mNoticeResponse.message = getJsonStringByKey(jsonObject, "message");
				if (!jsonObject.isNull("data")) {
					JSONArray data = jsonObject.getJSONArray("data");
					String arrays = data.toString();

					Gson gson = new Gson();
					mNoticeResponse.noticeBeans = gson.fromJson(arrays,
							new TypeToken<ArrayList<NoticeBean>>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mNoticeResponse;
	}

	/**
	 * 获取其他消息接口
	 * @param arg0
	 * @return
	 */
	public MessagePushResponse parseMessagePushResponse(String arg0) {
		MessagePushResponse mMessagePushResponse = null;

		if (arg0 != null) {
			mMessagePushResponse = new MessagePushResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				// Like the fee parsers, this calls getString directly, so a missing code or
				// message throws and leaves both null.
				mMessagePushResponse.code = jsonObject.getString("code");
				mMessagePushResponse.message = jsonObject.getString("message");
				if (!jsonObject.isNull("data")) {
					JSONObject data=jsonObject.getJSONObject("data");
					// sync_data is read through getString and its text is handed to Gson, which
					// builds a single MessagePushBean rather than a list.
					if (!data.isNull("sync_data")) {
						String arrays = data.getString("sync_data").toString();
						
						Gson gson = new Gson();
						mMessagePushResponse.messagePushBean = gson.fromJson(arrays,
								new TypeToken<MessagePushBean>() {
								}.getType());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return mMessagePushResponse;
	}
	/**
	 * 获取评价接口
	 * @param arg0
	 * @return
	 */
	public EvaluationResponse parseEvaluationResponse(String arg0) {
		// evaluationBeans is filled only when data is a non-null array; a JSONException leaves
		// code and message as they were already read.
		EvaluationResponse mEvaluationResponse = null;
		
		if (arg0 != null) {
			mEvaluationResponse = new EvaluationResponse();
			try {
				JSONObject jsonObject = new JSONObject(arg0);
				mEvaluationResponse.code = getJsonStringByKey(jsonObject, "code");
				mEvaluationResponse.message = getJsonStringByKey(jsonObject, "message");
				if (!jsonObject.isNull("data")) {
					JSONArray data = jsonObject.getJSONArray("data");
					String arrays = data.toString();
				
					Gson gson = new Gson();
					mEvaluationResponse.evaluationBeans = gson.fromJson(arrays,
							new TypeToken<ArrayList<EvaluationBean>>() {
							}.getType());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return mEvaluationResponse;
	}
}
