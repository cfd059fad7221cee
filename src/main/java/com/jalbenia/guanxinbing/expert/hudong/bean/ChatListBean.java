/*
 * One chat message held as plain strings, as passed to the 14-argument constructor. It also
 * carries two local display states that the constructor never sets: mark, which starts at "0", and
 * isPlay, which starts false.
 */
package com.jalbenia.guanxinbing.expert.hudong.bean;

public class ChatListBean {

    public String chat_id;             //  聊天ID
    public String chat_type;           //  聊天类型
    public String add_time;      //  发消息日期
    public String uid_from;         //  发消息人id
    public String uid_to;              //  收消息人id
    public String msg_type;            //  消息类型
    public String msg_text;             //  文本
    public String msg_img;            //  图片
    public String msg_voice;       //  语音
    public String msg_appt_call;    //  预约时间
    public String read_flag;           //  标识
    public String voice_played_flag ;                  //语音是否播放
    public String uid_to_avatar ;                         //接收方头像
    public String uid_from_avatar;                      // 发送方头像
    public String mark = "0";                            // 消息标记，默认为0
    /**
     * Not set by the constructor, so every new instance starts false.
     */
    public boolean isPlay;                                      // 语音是否正在播放

    /**
     * Every parameter is a String taken by position, so swapping two of them, such as uid_from and
     * uid_to, still compiles and silently stores the message with sender and receiver reversed.
     */
    public ChatListBean(String chat_id, String chat_type, String add_time, String uid_from, String uid_to,
                        String msg_type, String msg_text, String msg_img, String msg_voice, String msg_appt_call, String read_flag, String voice_played_flag, String uid_to_avatar, String uid_from_avatar) {
        this.chat_id = chat_id;
        this.chat_type = chat_type;
        this.add_time = add_time;
        this.uid_from = uid_from;
        this.uid_to = uid_to;
        this.msg_type = msg_type;
        this.msg_text = msg_text;
        this.msg_img = msg_img;
        this.msg_voice = msg_voice;
        this.msg_appt_call = msg_appt_call;
        this.read_flag = read_flag;
        this.voice_played_flag = voice_played_flag;
        this.uid_to_avatar = uid_to_avatar;
        this.uid_from_avatar = uid_from_avatar;
    }

    /**
     * Only voice_played_flag and mark have accessors; every other field is read and written
     * directly.
     */
    public String getVoice_played_flag() {
        return voice_played_flag;
    }

    public void setVoice_played_flag(String voice_played_flag) {
        this.voice_played_flag = voice_played_flag;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

}
