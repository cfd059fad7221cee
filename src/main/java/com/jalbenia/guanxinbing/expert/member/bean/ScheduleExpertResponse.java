/*
 * Adds a repeat_flag string and lists of ScheduleBean rows and ScheduleTimeBean slots to
 * BaseResponse; all three stay null until assigned.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

import java.util.ArrayList;

public class ScheduleExpertResponse extends BaseResponse {
    public String repeat_flag;
    public ArrayList<ScheduleBean> scheduleBeans;
    public ArrayList<ScheduleTimeBean> scheduleTimeBeans;
}
