/*
 * Serializable daily entry made of three strings: a date, a count and a remaining count.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class YiZhenListBean implements Serializable{

    public String yizhen_date;
    public String yizhen_count;
    public String remain_count;
    /**
     * Where this field sits has no effect on serialization, but changing its value makes
     * previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -6008914542947757453L;
}
