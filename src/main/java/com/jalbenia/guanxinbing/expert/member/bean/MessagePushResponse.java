/*
 * Adds a single MessagePushBean to BaseResponse; the field is null until assigned.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

public class MessagePushResponse extends BaseResponse {
    public MessagePushBean messagePushBean;
}
