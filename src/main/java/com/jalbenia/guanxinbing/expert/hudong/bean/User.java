/*
 * Gson model of a chat partner's profile, used as ChatObject.pair_user_info. String fields stay
 * null when missing from the JSON.
 */
package com.jalbenia.guanxinbing.expert.hudong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

    @SerializedName("user_type")
    public String user_type;//用户类型

    @SerializedName("user_name")
    public String user_name;//帐号

    @SerializedName("true_name")
    public String true_name;//姓名

    @SerializedName("avatar")
    public String avatar;//头像

    @SerializedName("nick_name")
    public String nick_name;//昵称

    @SerializedName("gender")
    public String gender; //性别

    @SerializedName("birthday")
    public String birthday;

    /**
     * Primitive int, so a missing key gives 0 and a non-numeric value makes Gson throw.
     */
    @SerializedName("area_id")
    public int area_id;
}
