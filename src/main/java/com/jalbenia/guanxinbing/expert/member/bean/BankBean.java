/*
 * Serializable pair of a name string and a value string, collected in a list by BankResponse.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class BankBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String value;
}
