/*
 * Gson model of a new order with its buyer's details. Unlike the other beans it is not
 * Serializable. Its id, price, pay time and user id are primitives, so missing keys leave them 0,
 * and non-numeric JSON text in those keys makes Gson throw.
 */
package com.jalbenia.guanxinbing.expert.hudong.bean;

import com.google.gson.annotations.SerializedName;

public class NewOrder {
    
    @SerializedName("order_id")
    public int orderId;
    
    @SerializedName("order_price")
    public double orderPrice;
    
    @SerializedName("private_fee_unit")
    public String private_fee_unit;
    
    /**
     * Stored as a long, so Gson reads it as an integer-valued number; its unit isn't defined here.
     */
    @SerializedName("pay_time")
    public long payTime;
    
    @SerializedName("nickname")
    public String nickName;
    
    @SerializedName("user_id")
    public int userId;
    
    @SerializedName("avatar")
    public String avatar;

    @SerializedName("username")
    public String userName;

    @SerializedName("true_name")
    public String trueName;
}
