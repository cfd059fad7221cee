/*
 * Adds a list of BankBean pairs to BaseResponse; the list stays null until something assigns it.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

import java.util.ArrayList;

public class BankResponse extends BaseResponse {
    public ArrayList<BankBean> bankBeans;
}
