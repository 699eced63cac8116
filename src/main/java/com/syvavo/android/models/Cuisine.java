/*
 * Holds a cuisine's id and name, carries them between Android components through a Parcel, and
 * fetches the list of popular cuisines from the server. GetPopularCuisines sends a GET with JSON
 * headers and hands the reply to an anonymous request listener. That listener turns the "cuisines"
 * array into plain strings and reports to the caller's CuisineListener. A parse error, a false
 * "success" flag or a non-200 status all end in onError.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.rainingclouds.hatchttp.HatcHttpRequest;
import com.rainingclouds.hatchttp.HatcHttpRequestListener;
import com.syvavo.android.utils.Urls;

import java.util.ArrayList;
import java.util.List;

public final class Cuisine implements Parcelable{
    @SerializedName("id")
    private String mId;
    @SerializedName("name")
    private String mCuisine;

    public String getId() {
        return mId;
    }

    public String getCuisine() {
        return mCuisine;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, id then name; changing one side
     * without the other would swap or misread the values.
     */
    protected Cuisine(Parcel in) {
        mId = in.readString();
        mCuisine = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mCuisine);
    }

    /**
     * Parcelable needs this field under the exact name CREATOR; the platform looks it up to
     * rebuild instances from a Parcel.
     */
    public static final Creator<Cuisine> CREATOR = new Creator<Cuisine>() {
        @Override
        public Cuisine createFromParcel(final Parcel source) {
            return new Cuisine(source);
        }

        @Override
        public Cuisine[] newArray(final int size) {
            return new Cuisine[size];
        }
    };

    /**
     * The body is parsed as a JSON object before the status code is checked; a body that is not
     * one, or an error without a "message" field, reaches the listener's onError.
     */
    public static void GetPopularCuisines(final CuisineListener listener) {
        HatcHttpRequest.GET(Urls.POPULAR_CUISINE_URL)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onComplete(int responseCode, String response) {
                        try {
                            JsonObject jsonResponse = new JsonParser().parse(response).getAsJsonObject();
                            if (responseCode == 200) {
                                if (jsonResponse.get("success").getAsBoolean()) {
                                    List<String> cuisineList = new ArrayList<>();
                                    // Only primitive entries are kept, so a cuisine sent as an
                                    // object or nested array is skipped. A missing "cuisines" key
                                    // makes get return null, and the call on it throws into the
                                    // catch below.
                                    for (JsonElement element : jsonResponse.get("cuisines").getAsJsonArray()) {
                                        if (element.isJsonPrimitive())
                                            cuisineList.add(element.getAsString());
                                    }
                                    listener.onSuccess(cuisineList);
                                } else {
                                    listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                                }
                            } else {
                                listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                            }
                        } catch (Exception ex) {
                            // Parse and field errors take the same route as transport exceptions,
                            // so the caller handles both in one onError.
                            onException(ex);
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                        listener.onError(e);
                    }
                });
    }


    /**
     * onSuccess receives the primitive entries of "cuisines" as strings, not Cuisine objects, so
     * ids are not passed on.
     */
    public interface CuisineListener {
        void onSuccess(List<String> cuisineList);
        void onError(Throwable e);
    }
}
