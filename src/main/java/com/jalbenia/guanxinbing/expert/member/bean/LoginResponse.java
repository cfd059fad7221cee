/*
 * Adds a single LoginModel to BaseResponse; the field is null until assigned.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

public class LoginResponse extends BaseResponse {
    public LoginModel loginModel;
}
