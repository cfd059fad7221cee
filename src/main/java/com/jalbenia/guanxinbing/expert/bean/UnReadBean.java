/*
 * Three unread flags; isReadAll is true only when all three are false.
 */
package com.jalbenia.guanxinbing.expert.bean;

import java.io.Serializable;

public class UnReadBean implements Serializable{
    public boolean hasNewHuizhen;
    public boolean hasNewZhuanzhen;
    public boolean hasNewJiedu;

    public boolean isReadAll(){
        return !hasNewHuizhen&&!hasNewZhuanzhen&&!hasNewJiedu;
    }
}
