/*
 * Adds one PersonalOrderInfoBean and a list of ReportBean entries to BaseResponse, and both stay
 * null until assigned.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

import java.util.ArrayList;

public class PersonalOrderInfoResponse extends BaseResponse {
    public PersonalOrderInfoBean personalOrderInfoBean;

    public ArrayList<ReportBean> reportBeans;
}
