/*
 * An immutable key and value pair that can be parcelled; the parcel holds the key and then the
 * value.
 */
package com.lansaro.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class SimplParam implements Parcelable {
    public static final Parcelable.Creator<SimplParam> CREATOR = new SimplParamCreator();

    private final String mKey;
    private final String mValue;

    private SimplParam(String key, String value) {
        mKey = key;
        mValue = value;
    }

    /**
     * Reads in the order writeToParcel writes, so changing one side alone would swap the key and
     * the value.
     */
    SimplParam(Parcel source) {
        this(source.readString(), source.readString());
    }

    public static SimplParam create(String key, String value) {
        return new SimplParam(key, value);
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mValue);
    }
}
