/*
 * Serializable order summary giving order identifiers, the user's identity, price, state and
 * refund strings, avatar and add time, with the service period and fee unit stored as ints.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class PersonalExpertBean implements Serializable {
    public String order_id;
    public String order_sn;
    public String user_id;
    public String user_name;
    public String nickname;
    public String true_name;
    public String order_price;
    /**
     * service_begin, service_end and private_fee_unit are ints, while add_time and order_price
     * remain strings.
     */
    public int service_begin;
    public int service_end;
    public int private_fee_unit;
    public String order_state;
    public String order_state_name;
    public String refund_state;
    public String avatar;
    public String add_time;
}
