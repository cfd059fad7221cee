/*
 * Serializable per-date view for the expert schedule: a Calendar, date strings, the weekday,
 * morning, afternoon and night states for consult, referral and call kinds, and a list of
 * ScheduleTimeBean slots. Each state begins as "-1" and the list begins empty. The copy
 * constructor duplicates the strings and list container while sharing the Calendar and slot
 * objects with the source.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleDateExpertBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Calendar is mutable, and the copy constructor hands the same instance to both objects, so
     * altering it through one alters it for the other.
     */
    public Calendar calendar;
    public String date;
    public String dateNoYear;
    public String dayOfWeek;

    public String morningConsultState = "-1";
    public String afternoonConsultState = "-1";
    public String nightConsultState = "-1";

    public String morningReferralState = "-1";
    public String afternoonReferralState = "-1";
    public String nightReferralState = "-1";

    /**
     * The list is created up front, so it is never null on a constructed object and the copy
     * constructor can addAll to it directly.
     */
    public ArrayList<ScheduleTimeBean> scheduleTimeBeans = new ArrayList<>();

    public String morningCallState = "-1";
    public String afternoonCallState = "-1";
    public String nightCallState = "-1";

    public ScheduleDateExpertBean() {

    }

    /**
     * A null source, or a source whose scheduleTimeBeans is null, causes a NullPointerException
     * here.
     */
    public ScheduleDateExpertBean(ScheduleDateExpertBean scheduleDateBean) {
        this.calendar = scheduleDateBean.calendar;
        this.date = scheduleDateBean.date;
        this.dateNoYear = scheduleDateBean.dateNoYear;
        this.dayOfWeek = scheduleDateBean.dayOfWeek;

        this.morningConsultState = scheduleDateBean.morningConsultState;
        this.afternoonConsultState = scheduleDateBean.afternoonConsultState;
        this.nightConsultState = scheduleDateBean.nightConsultState;

        this.morningReferralState = scheduleDateBean.morningReferralState;
        this.afternoonReferralState = scheduleDateBean.afternoonReferralState;
        this.nightReferralState = scheduleDateBean.nightReferralState;

        // The list is new but its elements are the source's own ScheduleTimeBean objects, so
        // editing a slot, for example its sch_flag, shows up in both copies, whereas adding or
        // removing slots affects only one list.
        this.scheduleTimeBeans.addAll(scheduleDateBean.scheduleTimeBeans);

        this.morningCallState = scheduleDateBean.morningCallState;
        this.afternoonCallState = scheduleDateBean.afternoonCallState;
        this.nightCallState = scheduleDateBean.nightCallState;
    }
}
