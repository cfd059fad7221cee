/*
 * Serializable request item made of four strings: schedule date, day stage, time and type.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class ScheduleRequestBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String sch_date;
    public String sch_day_stage;
    public String sch_time;
    public String sch_type;

}
