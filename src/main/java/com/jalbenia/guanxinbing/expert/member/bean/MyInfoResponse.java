/*
 * Adds a single MyInfoBean to BaseResponse; the field is null until assigned.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

public class MyInfoResponse extends BaseResponse {
    public MyInfoBean myInfoBean;
}
