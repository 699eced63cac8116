/*
 * A menu page image, holding its page number and its full and thumbnail URLs; Gson fills it from
 * JSON, and it can be passed between Android components as a Parcelable.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class MenuCard implements Parcelable{
    @SerializedName("page_no")private int mPageNo;
    @SerializedName("url")private String mUrl;
    @SerializedName("thumb_url")private String mThumbUrl;

    public int getPageNo() {
        return mPageNo;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    /**
     * Must read in the same order that writeToParcel writes: the int, then the URL, then the
     * thumbnail URL. Swapping them would silently assign the wrong strings.
     */
    protected MenuCard(Parcel in) {
        mPageNo = in.readInt();
        mUrl = in.readString();
        mThumbUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPageNo);
        dest.writeString(mUrl);
        dest.writeString(mThumbUrl);
    }

    /**
     * Rebuilds cards through the Parcel constructor; newArray returns an array of nulls for the
     * framework to fill.
     */
    public static final Creator<MenuCard> CREATOR = new Creator<MenuCard>() {
        @Override
        public MenuCard createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public MenuCard[] newArray(int size) {
            return newMenuCardArray(size);
        }

        public MenuCard parseParcel(Parcel in){
            return new MenuCard(in);
        }

        public MenuCard[] newMenuCardArray(int size) {
            return new MenuCard[size];
        }
    };


}
