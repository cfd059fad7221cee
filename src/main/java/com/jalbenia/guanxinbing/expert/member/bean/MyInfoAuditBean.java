/*
 * Serializable profile snapshot awaiting audit, with identity, hospital, department, contact,
 * bank, certificate and image fields, an audit state, and the fields and time of the audit. With
 * no serialVersionUID declared, Java derives one from the class structure, so any field change
 * alters it.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class MyInfoAuditBean implements Serializable {
    public String user_name;
    public String true_name;
    public String hos_id;
    public String department;
    public String job_title;
    public String mobile_no;
    public String academic;
    public String good_at;
    public String address;
    public String area_id;
    public String avatar;
    public String dept_phone;
    public String gender;
    public String background;
    public String bank_name;
    public String bank_account;
    public String bank_type;
    public String certificate;
    public String add_time;
    public String card_pic;
    public String doc_id;
    public String seq_id;
    public String hos_name;
    public String doc_type;
    public String certificate_pic;
    public String audit_state;
    public String birthday;

    /**
     * modify_fields and audit_time describe the audit itself rather than the profile.
     */
    public String modify_fields;
    public String audit_time;
}
