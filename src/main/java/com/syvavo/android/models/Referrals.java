/*
 * Holds the user's referral code, the list of referrals and the learn-more lines, all mapped by
 * Gson from top-level members of the referrals response. GetReferrals sends the auth token,
 * accepts only a 200 with "success" true, and otherwise passes the server's message to the
 * listener.
 */
package com.syvavo.android.models;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.rainingclouds.hatchttp.HatcHttpRequest;
import com.rainingclouds.hatchttp.HatcHttpRequestListener;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Urls;

import java.util.ArrayList;

public class Referrals {

    @SerializedName("referal_code")private String referralCode;
    /**
     * Null when the response has no "referrals" member; Gson does not supply an empty list.
     */
    @SerializedName("referrals") ArrayList<ReferralModel> referralModelList;
    @SerializedName("learn_more") String[] learnMore;

    public String[] getLearnMore() {
        return learnMore;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public ArrayList<ReferralModel> getReferralModelList() {
        return referralModelList;
    }

    public void setReferralCode(final String referralCode) {
        this.referralCode = referralCode;
    }

    public void setReferralModelList(final ArrayList<ReferralModel> referralModelList) {
        this.referralModelList = referralModelList;
    }

    /**
     * Leaves learnMore out of the text.
     */
    @Override
    public String toString() {
        return "Referrals{" +
                "referralCode='" + referralCode + '\'' +
                ", referralModelList=" + referralModelList +
                '}';
    }

    public static void GetReferrals(String token, final ModelListener<Referrals> listener){

        HatcHttpRequest
                .GET(Urls.REFERRALS)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", token)
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onException(Throwable e) {
                        listener.onError(e);
                    }
                    @Override
                    public void onComplete(int code, String content) {
                        try {
                            JsonObject jsonResponse = new JsonParser().parse(content).getAsJsonObject();
                            if (code == 200 && jsonResponse.get("success").getAsBoolean()) {
                                // The whole response object is mapped, so the mapping simply
                                // ignores "success" and "message".
                                Referrals referrals = new Gson().fromJson(jsonResponse, Referrals.class);
                                listener.onSuccess(referrals);
                            } else {
                                listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                            }
                        }catch (Exception e){
                            // Every exception from parsing, from mapping or from the caller's
                            // onSuccess ends here with this fixed message, and the original
                            // exception is not passed on.
                            listener.onError(new Throwable("Error getting restaurants"));
                        }
                    }
                });
    }
}
