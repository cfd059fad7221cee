/*
 * A Gson-mapped case record whose five string fields can also be passed in Intents, because the
 * class is Parcelable.
 */
package com.jalbenia.guanxinbing.expert.hudong.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 病历: one case of a patient (case/case-list, case/case-info); pics are separated by "|".
 */
public class Case implements Parcelable {

    /**
     * Gson fills these public fields from the JSON keys given in SerializedName, not from the Java
     * field names.
     */
    @SerializedName("case_name")
    public String name;

    @SerializedName("hos_name")
    public String hosName;

    @SerializedName("diagnose_time")
    public String diagnoseTime;

    @SerializedName("case_content")
    public String content;

    @SerializedName("case_pics")
    public String pics;

    /**
     * No-argument constructor, used by Gson and by callers.
     */
    public Case() {
    }

    /**
     * Fields are read back in the same order that writeToParcel writes them; changing one order
     * without the other would put values into the wrong fields.
     */
    private Case(Parcel in) {
        name = in.readString();
        hosName = in.readString();
        diagnoseTime = in.readString();
        content = in.readString();
        pics = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(hosName);
        dest.writeString(diagnoseTime);
        dest.writeString(content);
        dest.writeString(pics);
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild Case objects and arrays from a
     * Parcel.
     */
    public static final Creator<Case> CREATOR = new Creator<Case>() {
        @Override
        public Case createFromParcel(Parcel in) {
            return new Case(in);
        }

        @Override
        public Case[] newArray(int size) {
            return new Case[size];
        }
    };
}
