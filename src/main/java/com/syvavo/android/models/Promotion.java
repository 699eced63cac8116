/*
 * A promotional banner that Gson builds from the server's data and that travels between Android
 * components as a Parcelable. getPromotions requests banners for a latitude, longitude and city,
 * maps each entry of "banners", and keeps only those whose sub_type equals the requested deal type
 * before calling onSuccess. Parcel writing and reading must keep the same field order.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.rainingclouds.hatchttp.HatcHttpRequest;
import com.rainingclouds.hatchttp.HatcHttpRequestListener;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Urls;

import java.util.ArrayList;
import java.util.List;

public class Promotion implements Parcelable {

    @SerializedName("id")String mId;
    @SerializedName("banner_image")String mBannerUrl;
    @SerializedName("deal_code")String mDealCode;
    @SerializedName("sub_type")int mDealType;
    @SerializedName("tabs")private int[] mTabs;
    @SerializedName("name")private String mName;

    public static String TAG = "##Promotion##";

    public String getId() {
        return mId;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public String getDealCode() {
        return mDealCode;
    }

    public int getDealType() {
        return mDealType;
    }

    public int[] getTabs() {
        return mTabs;
    }

    public String getName() {
        return mName;
    }

    /**
     * Reads in writeToParcel's order: three strings, the int, the int array, then the name.
     * createIntArray returns null when a null array was written.
     */
    protected Promotion(Parcel in) {
        mId = in.readString();
        mBannerUrl = in.readString();
        mDealCode = in.readString();
        mDealType = in.readInt();
        mTabs = in.createIntArray();
        mName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mBannerUrl);
        dest.writeString(mDealCode);
        dest.writeInt(mDealType);
        dest.writeIntArray(mTabs);
        dest.writeString(mName);
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return parsePromotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return newPromotionArray(size);
        }

        public Promotion parsePromotion(Parcel in){
            return new Promotion(in);
        }

        public Promotion[] newPromotionArray(int size) {
            return new Promotion[size];
        }
    };

    public static void getPromotions(final int dealType, double lat, double lng,
                                     String city, String authKey, final ModelListener<List<Promotion>> listener){

        // Coordinates go in as query strings through their double text form, so 12.97 becomes
        // "12.97" and 77 becomes "77.0".
        HatcHttpRequest request = HatcHttpRequest.GET(Urls.GET_PROMOTIONS_URL)
                .addParam("lat", lat + "")
                .addParam("lng", lng + "")
                .addParam("city", city);

        // authKey must be non-null, since isEmpty is called on it; an empty string sends the
        // request without an Auth-Key header.
        if(!authKey.isEmpty()){
            request.addHeader("Auth-Key", authKey);
        }

        request.execute(new HatcHttpRequestListener() {
            @Override
            public void onException(Throwable e) {
                listener.onError(e);
            }
            @Override
            public void onComplete(int code, String content) {
                JsonObject jsonResponse = new JsonParser().parse(content).getAsJsonObject();
                if (code == 200 && jsonResponse.get("success").getAsBoolean()) {
                    List<Promotion> promotions = new ArrayList<>();
                    Gson gson = new Gson();
                    // Each banner is mapped in full before filtering, so a missing sub_type counts
                    // as 0.
                    for (JsonElement jPromotion : jsonResponse.get("banners").getAsJsonArray()) {
                        Promotion promotion = gson.fromJson(jPromotion, Promotion.class);
                        // Filtering happens on the client. For dealType 2 and banners with
                        // sub_type 1, 2, 2, the listener receives the last two; when none match it
                        // receives an empty list.
                        if (promotion.getDealType() == dealType) {
                            promotions.add(promotion);
                        }
                    }
                    listener.onSuccess(promotions);
                } else {
                    listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                }
            }
        });
    }
}
