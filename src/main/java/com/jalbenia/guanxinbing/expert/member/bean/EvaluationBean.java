/*
 * Serializable record of one comment, holding user identity strings, two star ratings stored as
 * strings, the comment text and a creation time.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class EvaluationBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String comment_id;
    public String avatar;
    public String nickname;
    public String true_name;
    public String user_name;
    public String user_id;
    public String medical_stars;
    public String server_stars;
    public String comment_content;
    /**
     * Unlike every other field here, add_time is an int, so its value needs no parsing before
     * arithmetic.
     */
    public int add_time;
}
