/*
 * Serializable fee entry holding confirm time, service type, doctor, user and order ids, names, a
 * fee amount and a status, all as strings.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class ServiceFeeBean implements Serializable {
    public String confirm_time;
    public String server_type;
    public String doc_id;
    public String user_id;
    public String order_id;
    public String true_name;
    public String nickname;
    /**
     * server_fee is a string and must be parsed before it can be summed or compared.
     */
    public String server_fee;
    public String user_name;

    /**
     * 1结算中 2已结算
     */
    public String status;
}
