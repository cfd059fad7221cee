/*
 * Serializable account snapshot returned with a login: result code and message, user id and type,
 * session key, last login time, and profile strings such as names, gender, avatar, area and
 * birthday.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class LoginModel implements Serializable {
    /**
     * Deserializing a stream works only if the class's serialVersionUID matches the one written
     * there, so changing -1L makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -1L;

    /**
     * code and message sit on the model itself, apart from whatever BaseResponse carries.
     */
    public String code;

    public String message;

    public String user_id;

    public String user_type;

    public String session_key;

    public String last_login_time;

    public String user_name;

    public String nick_name;

    public String true_name;

    public String address;

    public String area_id;

    public String gender;

    public String avatar;

    public String card_pic;

    public String doc_status;

    public String add_time;

    public String birthday;

    public String user_type_name;
}
