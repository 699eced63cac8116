/*
 * Coupon model that Gson parses and that can be passed as a Parcelable, plus static calls to the
 * coupon REST endpoints through HatcHttpRequest. Each call sends JSON headers and the Auth-Key,
 * then parses the body in onComplete. A non-200 status or a false "success" field is reported to
 * the ModelListener with the server's "message". Otherwise the payload is converted with Gson and
 * passed to onSuccess. Transport failures arrive through onException and are passed on unchanged.
 * Results reach callers only through the listener.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.rainingclouds.hatchttp.HatcHttpRequest;
import com.rainingclouds.hatchttp.HatcHttpRequestListener;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class Coupon implements Parcelable {

    @SerializedName("id")
    private String mId;
    @SerializedName("coupon_code")
    private String mCoupon;
    @SerializedName("user")
    private User mUser;
    @SerializedName("state")
    private int mState;
    @SerializedName("deal_type")
    private long mDealType;
    @SerializedName("deal_subtype")
    private long mDealSubType;
    @SerializedName("expires_on")
    private String mExpiresOn;
    /**
     * Deal and User are nested Gson objects and are parcelled with writeValue and readValue.
     */
    @SerializedName("deal")
    private Deal mDeal;
    @SerializedName("additional_info")
    private String mAdditionalInfo;
    /**
     * The invoice is not parcelled, so a Coupon rebuilt from a parcel has a null invoice.
     */
    @SerializedName("invoice")
    private Invoice mInvoice;

    /**
     * Never returns null. When no invoice is set, it returns a new empty Invoice on each call, so
     * changes to that object are not kept.
     */
    public Invoice getInvoice() {
        return mInvoice != null ? mInvoice : new Invoice();
    }

    public void setmInvoice(Invoice mInvoice) {
        this.mInvoice = mInvoice;
    }

    public Deal getDeal() {
        return mDeal;
    }

    public long getDealType() {
        return mDealType;
    }

    /**
     * Returns this so calls can be chained; only the local copy changes.
     */
    public Coupon setState(int state) {
        mState = state;
        return this;
    }

    /**
     * Narrows the stored long to int, so values outside the int range wrap.
     */
    public int getDealSubType() {
        return (int) mDealSubType;
    }

    public int getState() {
        return mState;
    }

    /**
     * Parses the raw string again on every call and converts it to the device's default time zone.
     * A null or malformed value throws.
     */
    public DateTime getExpiresOn() {
        return DateTime.parse(mExpiresOn).toDateTime(DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }

    public User getUser() {
        return mUser;
    }

    public String getId() {
        return mId;
    }

    public String getCoupon() {
        return mCoupon;
    }

    public String getAdditionalInfo() {
        return mAdditionalInfo;
    }

    /**
     * Reads in writeToParcel's order. Nine fields are parcelled; the invoice is not.
     */
    protected Coupon(Parcel in) {
        mId = in.readString();
        mCoupon = in.readString();
        mUser = (User) in.readValue(User.class.getClassLoader());
        mState = in.readInt();
        mDealType = in.readLong();
        mDealSubType = in.readLong();
        mExpiresOn = in.readString();
        mDeal = (Deal) in.readValue(Deal.class.getClassLoader());
        mAdditionalInfo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mCoupon);
        dest.writeValue(mUser);
        dest.writeInt(mState);
        dest.writeLong(mDealType);
        dest.writeLong(mDealSubType);
        dest.writeString(mExpiresOn);
        dest.writeValue(mDeal);
        dest.writeString(mAdditionalInfo);
    }

    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    /**
     * Cancels a coupon. Unlike the other calls, the status is checked before any parsing, so a
     * non-200 body goes to onError as raw text. On a 200 response, the "message" string goes to
     * onError when "success" is false and to onSuccess when it is true.
     */
    public static void CancelCoupon(String Auth_Key, String couponId, final ModelListener<String> listener) {

        // The URL template receives the coupon id through String.format.
        HatcHttpRequest.PUT(String.format(Urls.CANCEL_COUPON_URL, couponId))
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", Auth_Key)
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onComplete(int statusCode, String response) {
                        if (statusCode != 200) {
                            listener.onError(new Throwable(response));
                            return;
                        }
                        // A body that is not a JSON object throws out of onComplete here instead
                        // of reaching the listener.
                        JsonObject json = new JsonParser().parse(response).getAsJsonObject();
                        if(!json.get("success").getAsBoolean()) {
                            listener.onError(new Throwable(json.get("message").getAsString()));
                            return;
                        }
                        listener.onSuccess(json.get("message").getAsString());
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        listener.onError(throwable);
                    }
                });
    }

    /**
     * Fetches one page of the user's coupons. The result maps "active_coupons" and
     * "consumed_coupons" to pairs of a count and a list. The active count is the size of the
     * parsed list. The consumed count comes from "consumed_coupons_count", not from the list size.
     */
    public static void Get(String Auth_Key, int page, final ModelListener<Map<String, Pair<Integer, ArrayList<Coupon>>>> listener) {
        HatcHttpRequest.GET(Urls.GET_COUPONS_URL)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", Auth_Key)
                .addParam("page", page + "")
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onComplete(int statusCode, String response) {
                        // The body is parsed before the status is checked, so error responses must
                        // also be JSON objects carrying "message".
                        JsonObject jsonRoot = new JsonParser().parse(response).getAsJsonObject();
                        if(statusCode != 200 || !jsonRoot.get("success").getAsBoolean()) {
                            listener.onError(new Throwable(jsonRoot.get("message").getAsString()));
                            return;
                        }
                        Map<String, Pair<Integer, ArrayList<Coupon>>> map = new HashMap<>();
                        Gson gson = new Gson();
                        // The try covers only building the map. Gson errors, a missing key (get
                        // returns null) or a wrong JSON type all go to onError.
                        try {


                            // Example: active_coupons null, consumed_coupons holding two items,
                            // consumed_coupons_count 7. This gives active (0, empty list) and
                            // consumed (7, a list of two coupons).
                            if (jsonRoot.get("active_coupons").isJsonNull()) {
                                map.put("active_coupons", new Pair<Integer, ArrayList<Coupon>>(0, new ArrayList<Coupon>()));
                            } else {
                                ArrayList<Coupon> coupons = new ArrayList<>();
                                JsonArray jsonArray = jsonRoot.get("active_coupons").getAsJsonArray();
                                for (JsonElement object : jsonArray) {
                                    coupons.add(gson.fromJson(object, Coupon.class));
                                }
                                map.put("active_coupons", new Pair<>(coupons.size(), coupons));
                            }

                            if (jsonRoot.get("consumed_coupons").isJsonNull()) {
                                // Even when the list is null, the count is still read, so
                                // "consumed_coupons_count" must be present or onError fires.
                                map.put("consumed_coupons", new Pair<Integer, ArrayList<Coupon>>(jsonRoot.get("consumed_coupons_count").getAsInt(), new ArrayList<Coupon>()));
                            } else {
                                ArrayList<Coupon> coupons = new ArrayList<>();
                                JsonArray jsonArray = jsonRoot.get("consumed_coupons").getAsJsonArray();
                                for (JsonElement object : jsonArray) {
                                    coupons.add(gson.fromJson(object, Coupon.class));
                                }
                                map.put("consumed_coupons", new Pair<>(jsonRoot.get("consumed_coupons_count").getAsInt(), coupons));
                            }
                            listener.onSuccess(map);
                        } catch (Exception e) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        listener.onError(throwable);
                    }
                });
    }

    /**
     * Fetches active coupons without paging. A JSON null list is delivered as a null result rather
     * than an empty list, so callers must check for null.
     */
    public static void GetActiveCoupons(String Auth_Key, final ModelListener<ArrayList<Coupon>> listener) {
        HatcHttpRequest.GET(Urls.GET_ACTIVE_COUPONS_URL)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", Auth_Key)
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onComplete(int statusCode, String response) {
                        JsonObject jsonRoot = new JsonParser().parse(response).getAsJsonObject();
                        if(statusCode != 200 || !jsonRoot.get("success").getAsBoolean()) {
                            listener.onError(new Throwable(jsonRoot.get("message").getAsString()));
                            return;
                        }
                        Gson gson = new Gson();
                        try {
                            if (jsonRoot.get("active_coupons").isJsonNull()) {
                                listener.onSuccess(null);
                            } else {
                                ArrayList<Coupon> coupons = new ArrayList<>();
                                JsonArray jsonArray = jsonRoot.get("active_coupons").getAsJsonArray();
                                for (JsonElement object : jsonArray) {
                                    coupons.add(gson.fromJson(object, Coupon.class));
                                }
                                listener.onSuccess(coupons);
                            }
                        } catch (Exception e) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        listener.onError(throwable);
                    }
                });
    }

    /**
     * Fetches one page of consumed coupons as a pair of a count and a list. A null list yields (0,
     * null). Otherwise the count is taken from "consumed_coupons_count" rather than from the list
     * size.
     */
    public static void GetConsumedCoupons(String Auth_Key, int page, final ModelListener<Pair<Integer, ArrayList<Coupon>>> listener) {
        HatcHttpRequest.GET(Urls.GET_CONSUMED_COUPONS_URL)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", Auth_Key)
                .addParam("page", page + "")
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onComplete(int statusCode, String response) {
                        JsonObject jsonRoot = new JsonParser().parse(response).getAsJsonObject();
                        if(statusCode != 200 || !jsonRoot.get("success").getAsBoolean()) {
                            listener.onError(new Throwable(jsonRoot.get("message").getAsString()));
                            return;
                        }
                        Gson gson = new Gson();
                        try {
                            if (jsonRoot.get("consumed_coupons").isJsonNull()) {
                                listener.onSuccess(new Pair<Integer, ArrayList<Coupon>>(0, null));
                            } else {
                                ArrayList<Coupon> coupons = new ArrayList<>();
                                JsonArray jsonArray = jsonRoot.get("consumed_coupons").getAsJsonArray();
                                for (JsonElement object : jsonArray) {
                                    coupons.add(gson.fromJson(object, Coupon.class));
                                }
                                listener.onSuccess(new Pair<>(jsonRoot.get("consumed_coupons_count").getAsInt(), coupons));
                            }
                        } catch (Exception e) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        listener.onError(throwable);
                    }
                });
    }

    /**
     * Marks a coupon as used. It sends a body of "payable" and "amount" as JSON numbers and adds
     * the query flag app_payment_enable=true. On success, the "invoice" object is converted to an
     * Invoice and passed to the listener.
     */
    public static void AvailCoupon(String Auth_Key, String couponId, double payable, double amount, final ModelListener<Invoice> listener) {
        JsonObject postObj = new JsonObject();
        postObj.addProperty("payable", payable);
        postObj.addProperty("amount", amount);

        HatcHttpRequest.PUT(String.format(Urls.AVAIL_COUPON_URL, couponId))
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", Auth_Key)
                .addParam("app_payment_enable", "true")
                .setContent(postObj.toString())
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onComplete(int statusCode, String response) {
                        JsonObject jsonRoot = new JsonParser().parse(response).getAsJsonObject();
                        if(statusCode != 200 || !jsonRoot.get("success").getAsBoolean()) {
                            listener.onError(new Throwable(jsonRoot.get("message").getAsString()));
                            return;
                        }
                        Gson gson = new Gson();
                        // Outside any try, so a Gson failure escapes onComplete. If there is no
                        // "invoice" key, Gson receives null and returns a null Invoice.
                        listener.onSuccess(gson.fromJson(jsonRoot.get("invoice"), Invoice.class));
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        listener.onError(throwable);
                    }
                });
    }

    /**
     * Fetches a single coupon by id and converts the "coupon" object with Gson. A missing key
     * gives a null Coupon.
     */
    public static void GetCouponById(String Auth_Key, String couponId, final ModelListener<Coupon> listener) {
        HatcHttpRequest.GET(String.format(Urls.COUPON_BY_ID, couponId))
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", Auth_Key)
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onComplete(int statusCode, String response) {
                        JsonObject jsonRoot = new JsonParser().parse(response).getAsJsonObject();
                        if(statusCode != 200 || !jsonRoot.get("success").getAsBoolean()) {
                            listener.onError(new Throwable(jsonRoot.get("message").getAsString()));
                            return;
                        }
                        Gson gson = new Gson();
                        listener.onSuccess(gson.fromJson(jsonRoot.get("coupon"), Coupon.class));
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        listener.onError(throwable);
                    }
                });
    }

    /**
     * Sends feedback for a coupon as a JSON body holding the integer "feedback" and the string
     * "additional_data".
     */
    public static void Feedback(String Auth_Key, String couponId, int feedback, String additionalData, final ModelListener<Void> listener) {
        JsonObject postObj = new JsonObject();
        postObj.addProperty("feedback", feedback);
        postObj.addProperty("additional_data", additionalData);

        HatcHttpRequest.PUT(String.format(Urls.COUPON_FEEDBACK, couponId))
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", Auth_Key)
                .setContent(postObj.toString())
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onComplete(int statusCode, String response) {
                        JsonObject jsonRoot = new JsonParser().parse(response).getAsJsonObject();
                        if (statusCode != 200 || !jsonRoot.get("success").getAsBoolean()) {
                            listener.onError(new Throwable(jsonRoot.get("message").getAsString()));
                            return;
                        }
                        // The result type is Void, so success is signalled with null.
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        listener.onError(throwable);
                    }
                });
    }
}
