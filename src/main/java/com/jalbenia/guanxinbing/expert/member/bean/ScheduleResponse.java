/*
 * Adds a repeat_flag string and a list of ScheduleBean rows to BaseResponse; both stay null until
 * assigned.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

import java.util.ArrayList;

public class ScheduleResponse extends BaseResponse {
    public String repeat_flag;
    public ArrayList<ScheduleBean> scheduleBeans;
}
