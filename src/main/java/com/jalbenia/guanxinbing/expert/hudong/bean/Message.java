/*
 * Gson model of one chat message, nested in ChatObject as last_chat_info. Every field is a String
 * bound to an explicit JSON key, and any key missing from the payload leaves its field null. It is
 * Serializable so it can travel inside a serialized ChatObject.
 */
package com.jalbenia.guanxinbing.expert.hudong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Message implements Serializable {

    @SerializedName("chat_id")
    public String chat_id;             //  聊天ID

    /**
     * Gson reads exactly the key "chat_ype" here; a payload that names this value differently
     * leaves the field null.
     */
    @SerializedName("chat_ype")
    public String chat_ype;           //  聊天类型

    @SerializedName("add_time")
    public String add_time;      //  发消息日期

    @SerializedName("uid_from")
    public String uid_from;         //  发消息人id

    @SerializedName("uid_to")
    public String uid_to;              //  收消息人id

    @SerializedName("msg_type")
    public String msg_type;            //  消息类型

    @SerializedName("msg_text")
    public String msg_text;             //  文本

    @SerializedName("msg_img")
    public String msg_img;            //  图片

    @SerializedName("msg_voice")
    public String msg_voice;           //  语音

    @SerializedName("msg_appt_call")
    public String msg_appt_call;    //  预约时间

    /**
     * Read state is kept as text, so comparisons must use string equality rather than numbers.
     */
    @SerializedName("read_flag")
    public String read_flag;           //  标识
}
