/*
 * Serializable notice entry with message, recipient, read flag, type and related-item strings,
 * plus a content string.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class NoticeBean implements Serializable {
    public String msg_id;
    public String to_uid;
    public String read_flag;
    public String msg_type;
    public String relate_id;
    public String relate_type;
    /**
     * add_time is the only int field and can be used numerically without parsing.
     */
    public int add_time;
    public String msg_content;
}
