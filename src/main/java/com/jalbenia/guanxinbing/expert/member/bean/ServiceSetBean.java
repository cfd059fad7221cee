package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * filed_doc_flag starts at 10, outside the documented 0, 1 and 2, so an unset bean can be told
 * apart.
 */
public class ServiceSetBean implements Serializable {
    private static final long serialVersionUID = 988099414985152574L;
    public String consult_fee;//会诊费用
    public String private_fee_unit;//私有医生费用单位类型  1周  2月  3年
    public String private_fee_day;//私有医生费用 具体到天单位
    public String regular_private_fee_day;//常规私有医生费用 具体到天单位 周 月 年
    public String transfer_fee;
    public String regular_fee_show_flag;//常规私有医生费用是否显示
    public String pay_type;//对私转账：1可用 0 不可用
    //记录是 会诊 还是 转诊 //1代表会诊; 2代表:转诊; 0代表从数据库更新
    public int filed_doc_flag = 10;

    public String yizhen_flag;//会诊：1可用  0 不可用
    public ArrayList<YiZhenListBean> yiZhenList;
}
