/*
 * Serializable holder of one string flag, kMessage, whose value is "1" on an object built with the
 * constructor.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class MessagePushBean implements Serializable {

    public String kMessage = "1";
}
