/*
 * Shared constants: a request timeout of 30 * 1000 = 30000 milliseconds (30 seconds), plus fixed
 * string keys.
 */
package com.jalbenia.guanxinbing.expert.bean;

public interface BaseConfig {

    /**
     * 请求超时时间
     */
    public static final int TIMEOUT = 30 * 1000;
    public static final String REDACTION = "REDACTION";

    /**
     * 读取缓存的消息标志位
     */
    public static final String MYINFO_READ_FLAG = "myinfo_read_flag";
    /**
     * The stored value is spelled differently from the constant name, and anything matching on
     * this key must use the value as written.
     */
    public static final String WORKBENCH_READ_FLAG = "workbeanch_read_flag";

    public static final String AREA_ALL_KEY = "area_all";
    public static final String TITLEJOB_ALL_KEY = "titlejob_all";
    public static final String BANK_ALL_KEY = "bank_all";
    public static final String DEPARTS_ALL_KEY = "depart_all";
    public static final String MESSAGE_SWITCH_KEY = "MESSAGE_SWITCH_KEY";

}
