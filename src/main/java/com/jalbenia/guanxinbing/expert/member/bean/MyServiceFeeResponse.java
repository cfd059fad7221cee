/*
 * Adds a list of ServiceFeeBean entries to BaseResponse; the list is null until assigned.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

import java.util.ArrayList;

public class MyServiceFeeResponse extends BaseResponse {
    public ArrayList<ServiceFeeBean> serviceFeeBeans;
}
