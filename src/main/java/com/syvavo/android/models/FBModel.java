package com.syvavo.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * The Graph "me" fields asked for at Facebook login: email, first_name, id, age_range, gender,
 * birthday.
 */
public final class FBModel {
    @SerializedName("email") private String mEmail;
    @SerializedName("first_name") private String mName;
    @SerializedName("id") private String mId;
    @SerializedName("age_range") private AgeRange mAgeRange;
    @SerializedName("gender") private String mGender;
    @SerializedName("birthday") private String mBirthday;

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    public String getId() {
        return mId;
    }

    /**
     * The lower bound of the age range, 0 when absent.
     */
    public int getAge() {
        return mAgeRange == null ? 0 : mAgeRange.mMin;
    }

    public String getGender() {
        return mGender;
    }

    public String getBirthday() {
        return mBirthday;
    }

    private static final class AgeRange {
        @SerializedName("min") int mMin;
    }
}
