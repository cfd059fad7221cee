/*
 * Serializable record of one report interpretation. Every field is a string, including the id and
 * the time.
 */
package com.jalbenia.guanxinbing.expert.bean;

import java.io.Serializable;

public class InterpretModel implements Serializable {

    public String interpret_doc_id;

    public String doc_name;// 专家名字

    public String interpret_time;// 解读时间

    public String interpret_content;// 解读内容

    public String hos_name;// 解读专家医院名字
}
