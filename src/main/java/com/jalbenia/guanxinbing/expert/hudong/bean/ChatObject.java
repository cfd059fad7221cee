/*
 * Gson model of one conversation entry, with @SerializedName mapping JSON keys onto differently
 * named fields. It is Serializable, and so are its nested UserInfo, User and Message types, so the
 * whole object can be serialized together.
 */
package com.jalbenia.guanxinbing.expert.hudong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatObject implements Serializable {

    @SerializedName("pair_user_id")
    public String userId;// 用户 ID

    public boolean isFirst;

    @SerializedName("unread_num")
    public String unread_num; // 未读消息数

    @SerializedName("server_flag")
    public String serverFlag; // 会话状态

    @SerializedName("pair_doc_info")
    public UserInfo info;

    /**
     * Has no annotation either, so it is null unless the JSON has a "sortLetters" key or it is
     * assigned in code.
     */
    public String sortLetters;

    @SerializedName("pair_user_info")
    public User pair_user_info; // 用户信息

    @SerializedName("last_chat_info")
    public Message last_chat_info; // 最后一条消息
}
