/*
 * Serializable per-date view that stores the date with and without a year, the weekday, and a
 * state string for each of morning, afternoon and night. Each state is "-1" on a new object, and
 * the copy constructor produces an independent duplicate.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class ScheduleDateBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String date;
    public String dateNoYear;

    public String dayOfWeek;
    /**
     * An unset stage is marked by "-1", not by null.
     */
    public String morningState = "-1";
    public String afternoonState = "-1";
    public String nightState = "-1";

    public ScheduleDateBean() {

    }

    /**
     * Since Strings are immutable, copying the references gives a copy that never changes with the
     * source; passing a null source throws NullPointerException.
     */
    public ScheduleDateBean(ScheduleDateBean scheduleDateBean) {
        this.date = scheduleDateBean.date;
        this.dateNoYear = scheduleDateBean.dateNoYear;
        this.dayOfWeek = scheduleDateBean.dayOfWeek;
        this.morningState = scheduleDateBean.morningState;
        this.afternoonState = scheduleDateBean.afternoonState;
        this.nightState = scheduleDateBean.nightState;
    }
}
