/*
 * Adds a single ServiceSetBean to BaseResponse; the field is null until assigned.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

public class ServiceSetResponse extends BaseResponse {
    public ServiceSetBean serviceSetBean;
}
