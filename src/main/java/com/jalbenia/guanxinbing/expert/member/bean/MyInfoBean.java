/*
 * Serializable profile snapshot holding identity, hospital, contact, bank, certificate and image
 * strings, together with fee amounts and a modify state. Because no serialVersionUID is declared,
 * one is derived from the class structure, so adding or removing fields breaks compatibility with
 * data serialized earlier.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class MyInfoBean implements Serializable {
    public String true_name;
    public String hos_id;
    public String department;
    public String job_title;
    public String mobile_no;
    public String academic;
    public String good_at;
    /**
     * Every fee amount, including the weekly, monthly and yearly private fees, is kept as a string
     * and has to be parsed before any calculation.
     */
    public String consult_fee;
    public String private_fee_week;
    public String private_fee_mon;
    public String private_fee_year;
    public String transfer_fee;
    public String avatar;
    public String dept_phone;
    public String gender;
    public String background;
    public String bank_name;
    public String bank_account;
    public String bank_type;
    public String certificate;
    public String card_pic;
    public String doc_id;
    public String hos_name;
    public String doc_type;
    public String certificate_pic;
    public String birthday;

    public String doc_pic;

    /**
     * modify_state is stored alongside the profile data, and this class gives it no meaning.
     */
    public String modify_state;
}
