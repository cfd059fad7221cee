/*
 * Serializable order detail with identifiers, state, price, refund and user strings, and int times
 * for add, pay, approval and service start and end.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class PersonalOrderInfoBean implements Serializable {

    public String order_id;
    public String order_sn;
    public String order_state;
    public String order_price;
    /**
     * Unlike in PersonalExpertBean, add_time is an int here rather than a string.
     */
    public int add_time;
    public int pay_time;
    public int approve_time;
    public String refund_state;
    public String nickname;
    public String true_name;
    public String avatar;
    public String user_id;
    public String user_name;
    public String order_state_name;
    public int service_begin;
    public int service_end;
}
