/*
 * A Gson-mapped follow-up record of three strings that can be passed in Intents, because the class
 * is Parcelable.
 */
package com.jalbenia.guanxinbing.expert.hudong.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 随访: one follow-up of a patient (report/interview-list); flag "1" once interpreted.
 */
public class Interview implements Parcelable {

    /**
     * Mapped from report_id, the same JSON key that Report uses for its id.
     */
    @SerializedName("report_id")
    public String id;

    @SerializedName("interview_time")
    public String time;

    @SerializedName("interpret_flag")
    public String flag;

    public Interview() {
    }

    private Interview(Parcel in) {
        // The read order must match writeToParcel: id, then time, then flag.
        id = in.readString();
        time = in.readString();
        flag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(time);
        dest.writeString(flag);
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild Interview objects from a Parcel.
     */
    public static final Creator<Interview> CREATOR = new Creator<Interview>() {
        @Override
        public Interview createFromParcel(Parcel in) {
            return new Interview(in);
        }

        @Override
        public Interview[] newArray(int size) {
            return new Interview[size];
        }
    };
}
