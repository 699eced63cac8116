/*
 * Booking record that Gson parses from JSON and that can travel between components as a
 * Parcelable. The expiry is kept as the raw string and turned into a Joda DateTime only when
 * getExpiresOn is called. The parcel constructor and writeToParcel handle all eleven fields in the
 * same order, with the nested User written as a tagged value.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Booking implements Parcelable {

    @SerializedName("id")
    private String mBookingId;
    @SerializedName("user")
    private User mUser;
    @SerializedName("deal_id")
    private String mDealId;
    /**
     * Deal type and subtype are stored as long. getDealType returns the long, while getDealSubType
     * narrows to int, so values outside the int range wrap.
     */
    @SerializedName("deal_type")
    private long mDealType;
    @SerializedName("deal_subtype")
    private long mDealSubType;
    @SerializedName("restaurant_id")
    private String mRestaurantId;
    @SerializedName("state")
    private int mState;
    @SerializedName("expires_on")
    private String mExpiresOn;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("deleted_at")
    private String mDeletedAt;

    public long getDealType() {
        return mDealType;
    }

    /**
     * Changes only this object's state; nothing is sent to a server.
     */
    public void setState(int state) {
        mState = state;
    }

    public int getDealSubType() {
        return (int) mDealSubType;
    }

    public int getState() {
        return mState;
    }

    /**
     * Each call parses the string again. For example, 10:00 with offset +00:00 becomes 15:30 in a
     * +05:30 device zone. A null or malformed string makes DateTime.parse throw.
     */
    public DateTime getExpiresOn() {
        return DateTime.parse(mExpiresOn).toDateTime(DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }

    public User getUser() {
        return mUser;
    }

    public String getBookingId() {
        return mBookingId;
    }

    public String getDealId() {
        return mDealId;
    }

    public String getRestaurantId() {
        return mRestaurantId;
    }

    /**
     * User is read with readValue and its class loader, matching the writeValue call in
     * writeToParcel. The order of all reads must match the writes.
     */
    protected Booking(Parcel in) {
        mBookingId = in.readString();
        mUser = (User) in.readValue(User.class.getClassLoader());
        mDealId = in.readString();
        mDealType = in.readLong();
        mDealSubType = in.readLong();
        mRestaurantId = in.readString();
        mState = in.readInt();
        mExpiresOn = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mDeletedAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBookingId);
        // writeValue stores a type tag before the value so that readValue can rebuild it; a null
        // user is also written this way.
        dest.writeValue(mUser);
        dest.writeString(mDealId);
        dest.writeLong(mDealType);
        dest.writeLong(mDealSubType);
        dest.writeString(mRestaurantId);
        dest.writeInt(mState);
        dest.writeString(mExpiresOn);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeString(mDeletedAt);
    }

    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };
}
