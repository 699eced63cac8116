/*
 * Holds an editor's ratings for food, service, ambiance and overall as floats, plus a text review.
 * Gson fills them from JSON, and a Parcel carries them between Android components. The constructor
 * reads the values in the order writeToParcel writes them, so both must change together.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class EditorRating implements Parcelable{
    @SerializedName("food")
    private float mFood;
    @SerializedName("service")
    private float mService;
    @SerializedName("ambiance")
    private float mAmbiance;
    @SerializedName("overall")
    private float mOverall;
    @SerializedName("review")
    private String mReview;

    public float getFood() {
        return mFood;
    }

    public float getService() {
        return mService;
    }

    public float getAmbiance() {
        return mAmbiance;
    }

    public float getOverall() {
        return mOverall;
    }

    public String getReview() {
        return mReview;
    }

    /**
     * The four floats come first and the review last, matching writeToParcel. A rating missing
     * from the JSON stays 0.0, and that value survives the parcel round trip unchanged.
     */
    protected EditorRating(Parcel in) {
        mFood = in.readFloat();
        mService = in.readFloat();
        mAmbiance = in.readFloat();
        mOverall = in.readFloat();
        mReview = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mFood);
        dest.writeFloat(mService);
        dest.writeFloat(mAmbiance);
        dest.writeFloat(mOverall);
        dest.writeString(mReview);
    }

    public static final Creator<EditorRating> CREATOR = new Creator<EditorRating>() {
        @Override
        public EditorRating createFromParcel(final Parcel source) {
            return new EditorRating(source);
        }

        @Override
        public EditorRating[] newArray(final int size) {
            return new EditorRating[size];
        }
    };
}
