/*
 * GetSyvavoRupeesTransactions requests one page of the balance and its transactions using the auth
 * token and page number, then maps the whole response into a SyvavoRupees for the listener.
 * getAmount rounds the stored balance to two decimals when it is read.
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
import java.util.Locale;

/**
 * The user's Syvavo Rupees: the balance, one page of transactions, and learn-more lines, all mapped
 * from the whole response object.
 */
public class SyvavoRupees {

    @SerializedName("amount")private float amount;
    @SerializedName("learn_more")private String[] learnMore;
    /**
     * Null rather than empty when the response has no "syvavo_rupees" member.
     */
    @SerializedName("syvavo_rupees") ArrayList<SyvavoRupeesModel> syvavoRupeesModels;

    public float getAmount() {
        // Rounds half-up through a formatted string, e.g. 150.456f gives "150.46" and then
        // 150.46f. Locale.US keeps the dot that Float.valueOf needs.
        return Float.valueOf(String.format(Locale.US, "%.2f", amount));
    }

    public String[] getLearnMore() {
        return learnMore;
    }

    public void setAmount(final float amount) {
        this.amount = amount;
    }

    public ArrayList<SyvavoRupeesModel> getSyvavoRupeesModels() {
        return syvavoRupeesModels;
    }

    public void setSyvavoRupeesModels(final ArrayList<SyvavoRupeesModel> syvavoRupeesModels) {
        this.syvavoRupeesModels = syvavoRupeesModels;
    }

    public static void GetSyvavoRupeesTransactions(String token, int pageNo, final ModelListener<SyvavoRupees> listener){

        HatcHttpRequest
                .GET(Urls.SYVAVO_RUPEES)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", token)
                .addParam("page", pageNo + "")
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
                                // The mapping ignores extra top-level keys such as "success".
                                SyvavoRupees syvavoRupees = new Gson().fromJson(jsonResponse, SyvavoRupees.class);
                                listener.onSuccess(syvavoRupees);
                            } else {
                                listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                            }
                        }catch (Exception e){
                            // Every exception raised while handling the response becomes this
                            // fixed message, and the original cause is dropped.
                            listener.onError(new Throwable("Error getting restaurants"));
                        }
                    }
                });
    }
}
