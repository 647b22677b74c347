/*
 * Carries one information entry, made of text, an int type and a start day kept as a String, and
 * can be passed between Android components as a Parcelable.
 */
package com.garrebex.vlj_common.connection.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Information implements Parcelable {
    public String info;
    public int info_type;
    public String info_start_day;

    /**
     * Leaves every field at its default, null or 0, for callers that fill them through the
     * setters.
     */
    public Information(){

    }

    /**
     * Reads the fields in the order writeToParcel writes them (info, info_type, info_start_day);
     * changing one order without the other mixes up the fields.
     */
    public Information(Parcel in) {
        info = in.readString();
        info_type = in.readInt();
        info_start_day = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(info);
        dest.writeInt(info_type);
        dest.writeString(info_start_day);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; it delegates
     * to the Parcel constructor.
     */
    public static final Creator<Information> CREATOR = new Creator<Information>() {
        @Override
        public Information createFromParcel(Parcel in) {
            return new Information(in);
        }

        @Override
        public Information[] newArray(int size) {
            return new Information[size];
        }
    };

    public String getInfo() {
        return info;
    }

    public String getInfo_start_day() {
        return info_start_day;
    }

    public int getInfo_type() {
        return info_type;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInfo_start_day(String info_start_day) {
        this.info_start_day = info_start_day;
    }

    public void setInfo_type(int info_type) {
        this.info_type = info_type;
    }
}
