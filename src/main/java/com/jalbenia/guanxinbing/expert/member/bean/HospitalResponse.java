/*
 * Adds a list of HospitalBean records to BaseResponse; the list is null until assigned.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

import java.util.ArrayList;

public class HospitalResponse extends BaseResponse {
    public ArrayList<HospitalBean> hospitalBeans;
}
