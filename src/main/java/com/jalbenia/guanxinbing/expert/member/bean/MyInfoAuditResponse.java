/*
 * Adds a single MyInfoAuditBean to BaseResponse; the field is null until assigned.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

public class MyInfoAuditResponse extends BaseResponse {
    public MyInfoAuditBean myInfoAuditBean;
}
