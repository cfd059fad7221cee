/*
 * Plain serializable record of public mutable fields with no methods or checks, so callers read
 * and write the fields directly.
 */
package com.jalbenia.guanxinbing.expert.zhuanzhen.bean;

import com.jalbenia.guanxinbing.expert.bean.PatientModel;

import java.io.Serializable;

/**
 * Java serialization of an instance succeeds only if the nested PatientModel value is serializable
 * or null.
 */
public class ZhuanZhenListModel implements Serializable {
    /**
     * Being a primitive int, this defaults to 0 when unset, while every other field defaults to
     * null.
     */
    public int case_id;
    public String case_pic;
    public String patient_name;
    public String order_id;
    public String order_sn;
    public String patient_id;
    public String user_id;
    public String order_state;
    public String order_state_name;
    public String order_price;
    public String pay_time;
    public String add_time;
    public String approve_time;
    public String operation_flag;
    public String operation_price;
    public String service_date;
    public String service_day_stage;
    public String transfer_time;
    public String transfer_conclusion;
    public String transfer_conclusion_pic;
    public String refund_state;
    public String patient_avatar;
    public String doc_id;
    public String doc_name;
    public String hos_id;
    public String hos_name;
    public PatientModel patient_info;
    public String case_content;
}
