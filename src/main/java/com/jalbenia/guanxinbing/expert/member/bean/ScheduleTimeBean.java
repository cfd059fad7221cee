/*
 * Serializable time slot holding date, time and day-stage strings and a flag string that starts as
 * "-1". Through the copy constructor, ScheduleDateExpertBean's slot objects can be duplicated one
 * by one when needed.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class ScheduleTimeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String sch_date;
    public String sch_time;
    public String sch_day_stage;
    /**
     * 1 可预约 0 不可预约 3当前时间之前 -1 当前时间之前且已过期
     */
    public String sch_flag = "-1";

    public ScheduleTimeBean() {

    }

    /**
     * This copies all four fields, and because they are Strings the copy is fully independent of
     * the source; a null argument throws NullPointerException.
     */
    public ScheduleTimeBean(ScheduleTimeBean scheduleTimeBean) {
        this.sch_date = scheduleTimeBean.sch_date;
        this.sch_time = scheduleTimeBean.sch_time;
        this.sch_flag = scheduleTimeBean.sch_flag;
        this.sch_day_stage = scheduleTimeBean.sch_day_stage;
    }
}
