/*
 * Central table of endpoint strings. Nearly every constant appends a path to SERVER_URL; one page
 * URL builds on H5_SERVER_URL; two are plain identifiers unrelated to either base. Many endpoints
 * come in two forms: a bare path, and a query template whose numbered {n} placeholders give the
 * argument order. Both bases end in a slash, so appended paths start without one. Every
 * concatenation here is a compile-time constant, so classes using these values hold inlined copies
 * and must be recompiled when a base changes.
 */
package com.jalbenia.guanxinbing.expert.bean;

/**
 * Fields of an interface are implicitly public, static and final, so the explicit modifiers below
 * change nothing. Any class can read them as HttpUrlString.X or inherit them by implementing the
 * interface. If a template is filled with java.text.MessageFormat, pass ids as strings, because an
 * Integer such as 12345 is formatted with grouping, as "12,345" in an English locale.
 */
public interface HttpUrlString {

    /**
     * 出现h5页面的URL
     */
    public static final String H5_SERVER_URL = "http://app.service.example:52106/html5/";

    // 基本url地址
    public static final String SERVER_URL = "http://app.service.example:52106/public/index.php/api/";

    /**
     * Not a URL and not built from either base: a fixed identifier string, distinct from
     * CHATACTION_TO_DOCTOR so the two directions can be told apart.
     */
    public static final String CHATACTION_TO_PATIENT = "com.jalbenia.guanxinbing.expert.patient.chat.action";

    /**
     * Differs from CHATACTION_TO_PATIENT only in the segment before chat.action, so code matching
     * on one value will not match the other.
     */
    public static final String CHATACTION_TO_DOCTOR = "com.jalbenia.guanxinbing.expert.doctor.chat.action";

    /**
     * 用户登录接口
     */
    public static final String USER_LOGIN = SERVER_URL + "user/login";

    /**
     * 图片上传接口
     */
    public static final String COMMON_PIC_UPLOAD = SERVER_URL + "common/upload-one-pic";

    /**
     * 重置密码
     */
    public static final String PASSWORD_RESET = SERVER_URL + "user/passwd-reset";

    /**
     * 注册接口
     */
    public static final String REGISTER = SERVER_URL + "user/register";

    /**
     * 我的资料
     */
    public static final String PERSONINFO = SERVER_URL + "user/info";

    /**
     * 发送验证码
     */
    public static final String ACQUIRE_SMS_VERIFY = SERVER_URL + "user/acquire-sms-verif";

    /**
     * 修改资料
     */
    public static final String ADDPERSONINFO = SERVER_URL + "user/update-doc-info";

    /**
     * 获取及检查push开关状态
     */
    public static final String GET_NOTICESTATE = SERVER_URL + "user/app-sync";


    /**
     * 消息列表
     */
    public static final String NOTICE_LIST = SERVER_URL + "user/message-list";


    /**
     * 修改push状态
     */
    public static final String UPDATE_NOTICESTATE = SERVER_URL + "user/upload-app-sync";


    /**
     * 获取消息列表
     */
    public static final String NOTICELIST = SERVER_URL + "notice/list";

    /**
     * 修改密码
     */
    public static final String MODIFY_PASSWD = SERVER_URL + "user/change-passwd";

    /**
     * 更新App
     */

    public static final String UPDATE_APP = SERVER_URL + "user/examine-ver?"
            + "device={0}&ver_app={1}&device_type=2";

    /**
     * 病人列表
     */
    public static final String PATIENT_LIST = SERVER_URL + "patient/patient-list?"
            + "user_id={0}";

    /**
     * 病例列表
     */
    public static final String CASE_LIST = SERVER_URL + "case/case-list?"
            + "user_id={0}&patient_id={1}&start={2}&row={3}";

    /**
     * 病例详情
     */
    public static final String CASE_DETAIL = SERVER_URL + "case/case-info?"
            + "case_id={0}";

    /**
     * 病例的详情--bingli
     */
    public static final String BING_LI_DETAIL = SERVER_URL + "case/case-info?"
            + "case_id={0}";

    /**
     * 病人详情
     */
    public static final String PATIENT_INFO = SERVER_URL + "patient/patient-info?"
            + "patient_id={0}&doc_id={1}&user_id={2}";

    /**
     * 病人详情
     */
    public static final String PATIENT_INFO2 = SERVER_URL + "patient/patient-info";

    /**
     * 报告列表
     */
    public static final String REPORT_LIST = SERVER_URL + "report/check-list?"
            + "user_id={0}&patient_id={1}&start={2}&row={3}&doc_id={4}";

    /**
     * 地区列表
     */
    public static final String AREA_ALL_LIST = SERVER_URL + "common/area-all-list";

    /**
     * 医院列表
     */
    public static final String HOSPITAL_LIST = SERVER_URL + "hospital/list";

    /**
     * 聊天列表
     */
    public static final String CHAT = SERVER_URL + "chat/chat-pair-list?"
            + "user_id={0}&chat_type={1}";

    /**
     * Same path as CHAT without its query template, so user_id and chat_type must be supplied
     * outside the string. CHAT itself expects user_id as {0} and chat_type as {1}.
     */
    public static final String CHAT_NEW = SERVER_URL + "chat/chat-pair-list";

    /**
     * 新问题列表
     */
    public static final String FRESH_QUESTION_LIST = SERVER_URL
            + "chat/fresh-question-list";

    /**
     * 获取未接收的问题列表
     */
    public static final String NO_RECEIVE_QUESTION = SERVER_URL
            + "chat/doc-question-list";
    /**
     * 接收问题
     */
    public static final String ACCEPT_QUESITION = SERVER_URL
            + "chat/accept-question";

    /**
     * 发送信息
     */
    public static final String SEND_MESSAGE = SERVER_URL + "chat/send-msg";

    /**
     * 问题详情
     */
    public static final String QUESTION_INFO = SERVER_URL + "chat/question-info";

    /**
     * 上传图片
     */
    public static final String SEND_IMG_MESSAGE = SERVER_URL
            + "chat/upload-one-pic";

    /**
     * 上传语音信息
     */
    public static final String SEND_VOICE_MESSAGE = SERVER_URL
            + "chat/upload-one-voice";

    /**
     * 消息列表
     */
    public static final String CHATLIST = SERVER_URL + "chat/msg-list";

    /**
     * Resolves to exactly the same string as CHECKDOCINFO. Editing one constant leaves the other
     * on the old path, so both change together when the endpoint moves.
     */
    public static final String MYINFO = SERVER_URL + "doctor/detail";

    /**
     * 修改信息
     */
    public static final String UPDATE_DOCINFO = SERVER_URL + "user/submit-doc-info";

    /**
     * 科室列表
     */
    public static final String DEPARTMENT_LIST = SERVER_URL + "common/department-list";

    /**
     * 职称列表
     */
    public static final String TITLEJOB_LIST = SERVER_URL + "common/job-title-list";

    /**
     * 银行列表
     */
    public static final String BANK_LIST = SERVER_URL + "common/bank-list";

    /**
     * 一对一设置排班
     */
    public static final String SET_ASK_SCHEDULE = SERVER_URL
            + "private/set-schedule";

    /**
     * 设置排班
     */
    public static final String SET_SCHEDULE = SERVER_URL + "doctor/set-schedule";

    /**
     * 修改声音播放状态
     */
    public static final String VOICESTATIC = SERVER_URL + "chat/mark-voice-played";

    /**
     * 获取简历
     */
    public static final String CHECKDOCINFO = SERVER_URL + "doctor/detail";

    /**
     * 修改简历
     */
    public static final String AUDIT_INFO = SERVER_URL + "doctor/modify-doc-info";

    /**
     * 提交投稿
     */
    public static final String SUBMIT_APPEAR_ARTICLE = SERVER_URL
            + "article/add-article";

    /**
     * 申请修改信息
     */
    public static final String UPDATE_INFO = SERVER_URL + "doctor/apply-update-info";

    /**
     * 意见反馈
     */
    public static final String FEEDBACK = SERVER_URL + "common/add-feedback";

    /**
     * 排班时间列表
     */
    public static final String SCHEDULE_LIST = SERVER_URL + "doctor/schedule-list";

    /**
     * 医生排班列表
     */
    public static final String DOCTOR_SCHEDULE_LIST = SERVER_URL + "doctor/schedule-list";

    /**
     * 一对一排班列表
     */
    public static final String PRIVATE_SCHEDULE_LIST = SERVER_URL
            + "private/schedule-list";

    /**
     * Template with order_id as {0} and user_id as {1}. For example, order 88 and user 5 yield
     * ?order_id=88&user_id=5 appended to private/judge-private-server.
     */
    public static final String SERVER_FLAG = SERVER_URL
            + "private/judge-private-server?order_id={0}&user_id={1}";


    /**
     * 新患者列表
     */
    public static final String NEW_PATIENT = SERVER_URL + "private/new-patient-list?doc_id={0}&start={1}&row={2}";


    /**
     * 随访列表
     */
    public static final String INTERVIEW_LIST = SERVER_URL + "report/interview-list" + "?user_id={0}&patient_id={1}&start={2}&row={3}&doc_id={4}";

    /**
     * 随访详情
     */
    public static final String INTERVIEW_DETAIL = H5_SERVER_URL + "zhyl/index.php/report/interviewInfoExpert" + "?report_id={0}&doc_id={1}";

    //会诊相关
    /**
     * 会诊报告列表
     */
    public static final String HUIZHEN_FUCHA_LIST = SERVER_URL + "report/check-list" + "?user_id={0}&patient_id={1}&start={2}&row={3}&doc_id={4}";

    /**
     * Bare form of HUIZHEN_FUCHA_LIST. That template is character-for-character the same as
     * REPORT_LIST: user_id {0}, patient_id {1}, start {2}, row {3}, doc_id {4}. For user 5,
     * patient 7, a first page of 20 rows and doctor 3, the query is
     * ?user_id=5&patient_id=7&start=0&row=20&doc_id=3. Likewise HUIZHEN_SUIFANG_LIST equals
     * INTERVIEW_LIST.
     */
    public static final String HUIZHEN_FUCHA_LIST1 = SERVER_URL + "report/check-list";
    /**
     * 随访记录列表
     */
    public static final String HUIZHEN_SUIFANG_LIST = SERVER_URL + "report/interview-list" + "?user_id={0}&patient_id={1}&start={2}&row={3}&doc_id={4}";
    /**
     * 会诊信息列表
     */
    public static final String HUIZHEN_LIST2 = SERVER_URL + "consult/consult-list";

    /**
     * Uses consult_doc_id rather than doc_id as {0}, then start {1}, row {2} and workbench_flag
     * {3}. ZHUANZHEN_LIST has the same shape but names its first parameter doc_id, so the two
     * templates are not interchangeable. HUIZHEN_LIST2 is the bare path, as are ZHUANZHEN_LIST1
     * and ZHUANZHEN_LIST2, which are identical strings.
     */
    public static final String HUIZHEN_LIST = SERVER_URL + "consult/consult-list"
            + "?consult_doc_id={0}&start={1}&row={2}&workbench_flag={3}";
    /**
     * 会诊详情
     */
    public static final String HUIZHEN_DETAIL = SERVER_URL
            + "consult/consult-info?consult_doc_id={0}&order_id={1}";

    /**
     * 开始会诊
     */
    public static final String HUIZHEN_KAISHI = SERVER_URL + "consult/start-consult";

    /**
     * 批准会诊
     */
    public static final String HUIZHEN_SHENHE = SERVER_URL + "consult/consult-examine";
    /**
     * Bare path under consult/. Among the consult/ endpoints only HUIZHEN_LIST and HUIZHEN_DETAIL
     * are templates, the latter with consult_doc_id {0} and order_id {1}.
     */
    public static final String SUBMIT_HUIZHEN_YIJIAN = SERVER_URL + "consult/add-conclusion";

    /**
     * 医院支援
     */
    public static final String HUIZHEN_ZAOYING = SERVER_URL + "consult/hospital-zy";

    /**
     * 医院支援获取消息数
     */
    public static final String HUIZHEN_ZAOYING_MESSAGE = SERVER_URL + "chat/zy-msg-count";

    //转诊相关
    /**
     * 转诊报告列表
     */
    public static final String ZHUANZHEN_LIST1 = SERVER_URL + "transfer/transfer-list";
    /**
     * 转诊报告列表
     */
    public static final String ZHUANZHEN_LIST2 = SERVER_URL + "transfer/transfer-list";
    /**
     * 转诊信息列表
     */
    public static final String ZHUANZHEN_LIST = SERVER_URL + "transfer/transfer-list"
            + "?doc_id={0}&start={1}&row={2}&workbench_flag={3}";
    /**
     * 转诊详情
     */
    public static final String ZHUANZHEN_DETAIL = SERVER_URL
            + "transfer/transfer-info?doc_id={0}&order_id={1}";
    /**
     * 批准转诊
     */
    public static final String ZHUANZHEN_SHENHE = SERVER_URL + "transfer/transfer-examine";

    /**
     * 提交转诊录入
     */
    public static final String SUBMIT_ZHUANZHEN_YIJIAN = SERVER_URL
            + "transfer/add-conclusion";

    /**
     * 服用费设置
     */
    public static final String SERVICE_SET = SERVER_URL + "private/doc-setting-info";

    /**
     * 服务费用概述
     */
    public static final String SERVICE_FEE = SERVER_URL + "doctor/server-fee-overview";

    /**
     * 一对多问诊处理
     */
    public static final String TOGGLE_WEEK_ROUND = SERVER_URL + "doctor/toggle-week-round";

    /**
     * 专家发起的一对多问诊处理
     */
    public static final String TOGGLE_EXPERT_WEEK_ROUND = SERVER_URL + "doctor/toggle-expert-week-round";
    /**
     * 修改化验病历
     */
    public static final String UPDATE_HUAZNBINGLI = SERVER_URL + "case/edit-case";


    /**
     * Bare endpoint under user/, unlike UPDATE_APP in the same group, whose template fills only
     * device {0} and ver_app {1} and keeps device_type fixed in the string.
     */
    public static final String APP_EXCEPTION_INFO = SERVER_URL + "user/submit-error-msg";

    /**
     * 个人订单列表
     */
    public static final String PERSONAL_EXPERT = SERVER_URL + "private/private-order-list";

    /**
     * 个人订单详情
     */
    public static final String PERSONAL_EXPERT_ORDER = SERVER_URL + "private/private-order-info";

    /**
     * 一对一设置
     */
    public static final String ONEFORNON_SET = SERVER_URL + "private/private-setting";

    /**
     * 一对一审核
     */
    public static final String EXAMINE_PATIENT = SERVER_URL + "private/private-examine";

    //解读
    /**
     * 专家解读list
     */
    public static final String JIEDU_LIST1 = SERVER_URL + "report/interpret-list";

    /**
     * 专家解读
     */
    public static final String JIEDU_LIST = SERVER_URL + "report/interpret-list" + "?doc_id={0}";

    /**
     * 复查报告详情
     */
    public static final String FUCHA_BAOGAO_DETAIL2 = SERVER_URL + "report/check-info";
    /**
     * Template filled as report_id {0}, user_id {1}, doc_id {2}, with FUCHA_BAOGAO_DETAIL2 as its
     * bare path. INTERVIEW_DETAIL also starts with report_id {0}, then doc_id {1}, but builds on
     * the H5 base, so it yields a page address rather than an API path. JIEDU_LIST takes only
     * doc_id {0}, and JIEDU_LIST1 is its bare form.
     */
    public static final String FUCHA_BAOGAO_DETAIL = SERVER_URL + "report/check-info" + "?report_id={0}&user_id={1}&doc_id={2}";

    /**
     * 提交解读结果
     */
    public static final String SUBMIT_JIEDU_YIJIAN = SERVER_URL + "report/report-interpret";


    /**
     * Paged template: doc_id {0}, start {1}, row {2}, the same order NEW_PATIENT uses.
     * PATIENT_INFO instead puts patient_id first, then doc_id {1} and user_id {2}. CASE_DETAIL and
     * BING_LI_DETAIL are identical case_id templates.
     */
    public static final String LIUYAN_LIST = SERVER_URL + "doctor/comment-list" + "?doc_id={0}&start={1}&row={2}";

    /**
     * 评价列表
     */
    public static final String EVALUATION_LIST = SERVER_URL + "doctor/evaluate-list";

}
