/*
 * Models a voucher (title, code, description) that Gson fills from server JSON and that travels
 * between screens as a Parcelable. GetVoucherList asks the server for the vouchers usable on one
 * invoice. It sends the auth key as a header and hands either the parsed list or an error to the
 * caller's ModelListener. Every reply, including failures, ends in exactly one listener call.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.rainingclouds.hatchttp.HatcHttpRequest;
import com.rainingclouds.hatchttp.HatcHttpRequestListener;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Urls;

import java.util.List;

/**
 * A voucher that can be applied to an invoice.
 */
public final class Voucher implements Parcelable {
    @SerializedName("title") private String mTitle;
    @SerializedName("code") private String mCode;
    @SerializedName("description") private String mDescription;

    public String getTitle() {
        return mTitle;
    }

    public String getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them (title, code,
     * description). Swapping either side would silently put the code into the title.
     */
    protected Voucher(Parcel in) {
        mTitle = in.readString();
        mCode = in.readString();
        mDescription = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mCode);
        dest.writeString(mDescription);
    }

    public static final Creator<Voucher> CREATOR = new Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel in) {
            return new Voucher(in);
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };

    /**
     * Fetches the vouchers usable on the invoice, from the "vouchers" array of the reply.
     */
    public static void GetVoucherList(String authKey, String invoiceId, final ModelListener<List<Voucher>> listener) {
        // The invoice id is placed into the Urls.VOUCHER_LIST pattern with String.format. The
        // Auth-Key header carries the user's session key.
        HatcHttpRequest
                .GET(String.format(Urls.VOUCHER_LIST, invoiceId))
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", authKey)
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onException(Throwable e) {
                        // Network-level failures reach the listener unchanged.
                        listener.onError(e);
                    }

                    @Override
                    public void onComplete(int code, String content) {
                        try {
                            // Any reply body that is not a JSON object makes the parser throw. The
                            // catch below turns that into the generic error.
                            JsonObject jsonResponse = new JsonParser().parse(content).getAsJsonObject();
                            // Both conditions must hold: HTTP 200 and "success" true. A 200 whose
                            // "success" is false goes to the error branch with the server's
                            // message. A reply with no "success" key throws and ends in the catch.
                            if (code == 200 && jsonResponse.get("success").getAsBoolean()) {
                                // The TypeToken keeps the generic type List<Voucher>, which Gson
                                // needs to build Voucher objects rather than maps.
                                List<Voucher> vouchers = new Gson().fromJson(jsonResponse.get("vouchers"),
                                        new TypeToken<List<Voucher>>() {}.getType());
                                listener.onSuccess(vouchers);
                            } else {
                                // Uses the server's "message" text as the error. If that key is
                                // absent, the exception falls to the catch and the caller gets the
                                // generic text instead.
                                listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                            }
                        } catch (Exception e) {
                            // Parse errors, missing keys and exceptions thrown inside
                            // listener.onSuccess all end here as one fixed message.
                            listener.onError(new Throwable("Error getting vouchers"));
                        }
                    }
                });
    }
}
