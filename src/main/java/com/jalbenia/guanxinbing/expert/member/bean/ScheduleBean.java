/*
 * Serializable schedule row of id, doc id, type, date, day stage, task, flag and order id strings,
 * listed by ScheduleResponse and ScheduleExpertResponse.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class ScheduleBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String sch_id;
    public String doc_id;
    public String sch_type;
    public String sch_date;
    public String sch_day_stage;
    public String sch_task;
    public String sch_flag;
    public String order_id;
}
