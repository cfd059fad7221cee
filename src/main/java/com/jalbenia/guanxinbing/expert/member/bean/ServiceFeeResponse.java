/*
 * Adds three strings, settled, unsettled and history, to BaseResponse, and they remain null until
 * assigned.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

public class ServiceFeeResponse extends BaseResponse {
    public String settled;
    public String unsettled;
    public String history;
}
