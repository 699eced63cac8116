/*
 * Models a bill that is fetched from and updated on the server, with static request methods that
 * each send a JSON request over HatcHttp with an Auth-Key header and report through a
 * ModelListener. Each callback parses the body into a JsonObject and treats it as success only
 * when the status is 200 and "success" is true; otherwise it passes the server's "message" to
 * onError. GetById and UpdatePayableAmount map the "invoice" member into an Invoice,
 * GetDiscountForVoucher maps the whole response into a ValidVoucherResponse, and SendFeedback
 * returns the message text. Exceptions raised while handling a response go through the callback's
 * own onException, so callers see parse failures and network failures the same way.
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

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Gson-mapped invoice. Every field except mUserSyvavoRupees is read from the "invoice" object of a
 * response. The float getters round to two decimals; getPayable and getAmountString do not.
 */
public final class Invoice {

    @SerializedName("id")private String mId;
    @SerializedName("restaurant_id")private String mRestaurantId;
    @SerializedName("restaurant")private Restaurant mRestaurant;
    @SerializedName("coupon_id")private String mCouponId;
    @SerializedName("deal_id")private String mDealId;
    @SerializedName("coupons")private String mCoupon;
    @SerializedName("coupon_code")private String mCouponCode;
    @SerializedName("deal")private Deal mDeal;
    @SerializedName("user_id")private String mUserId;
    /**
     * Not part of the invoice object: GetById copies the response's top-level "user_syvavo_rupees"
     * into it after Gson has built the invoice.
     */
    private float mUserSyvavoRupees;
    @SerializedName("amount")private float mAmount;
    @SerializedName("payable")private float mPayable;
    @SerializedName("syvavo_rupees")private float mSyvavoRupees;
    @SerializedName("cashback")private float mCashback;
    @SerializedName("cashback_with_syvavo_rupees")private float mSyvavoCashback;
    @SerializedName("mode")private String mPaymentMode;
    /**
     * Maps each key to an array of strings, which Gson builds from a JSON object of arrays; it is
     * null when the response omits the member.
     */
    @SerializedName("payment_modes_availalbe")private HashMap<String, String[]> mPaymentModes;
    /**
     * Read as a long, so a fractional JSON number here makes Gson throw, and the request callbacks
     * turn that into onError.
     */
    @SerializedName("saved")private long mSaved;
    @SerializedName("invoice_number")private String mInvoiceNumber;
    /**
     * False when the member is absent, because Gson leaves primitive fields at their default.
     */
    @SerializedName("invoice_paid") private boolean mIsPaid;
    @SerializedName("voucher_code") private String mVoucherCode;
    @SerializedName("created_at") private String mCreatedAt;
    @SerializedName("voucher_message") private String mVoucherMessage;
    @SerializedName("invoice_paid_time") private String mInvoicePaidTime;

    private static final String TAG = "##Invoice##";


    public String getCouponCode() {
        return mCouponCode;
    }

    public float getUserSyvavoRupees() {
        // Rounds half-up to two decimals by formatting and parsing back, e.g. 10.456f becomes
        // "10.46" and then 10.46f. Locale.US keeps the dot separator that Float.valueOf requires;
        // under a comma locale it would throw.
        return Float.valueOf(String.format(Locale.US, "%.2f", mUserSyvavoRupees));
    }

    public void setUserSyvavoRupees(float userSyvavoRupees) {
        mUserSyvavoRupees = userSyvavoRupees;
    }

    public float getSyvavoCashback() {
        // Same two-decimal rounding as getUserSyvavoRupees.
        return Float.valueOf(String.format(Locale.US, "%.2f", mSyvavoCashback));
    }

    public String getPaymentMode() {
        return mPaymentMode;
    }

    public float getSyvavoRupees() {
        return Float.valueOf(String.format(Locale.US, "%.2f", mSyvavoRupees));
    }

    public void setSyvavoRupees(float syvavoRupees) {
        mSyvavoRupees = syvavoRupees;
    }

    public String getId() {
        return mId;
    }

    public String getRestaurantId() {
        return mRestaurantId;
    }

    public Restaurant getRestaurant() {
        return mRestaurant;
    }

    public String getDealId() {
        return mDealId;
    }

    public Deal getDeal() {
        return mDeal;
    }

    public String getCoupon() {
        return mCoupon;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getAmountString() {
        // Uses the raw float's Float.toString, so 250f gives "Rs 250.0", and 99.999f stays "Rs
        // 99.999" with no rounding to two places.
        return "Rs " + mAmount;
    }

    public float getAmount() {
        return Float.valueOf(String.format(Locale.US, "%.2f", mAmount));
    }

    public float getPayable() {
        return mPayable;
    }

    public void setCashback(float cashback) {
        mCashback = cashback;
    }

    public float getCashback() {
        return Float.valueOf(String.format(Locale.US, "%.2f", mCashback));
    }

    public long getSaved() {
        return mSaved;
    }

    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    public boolean isPaid() {
        return mIsPaid;
    }

    public String getVoucherMessage() { return mVoucherMessage; }

    public void setVoucherMessage(String voucherMessage) { this.mVoucherMessage = voucherMessage; }

    public String getCreatedAt() { return mCreatedAt; }

    public void setCreatedAt(String createdAt) { this.mCreatedAt = createdAt; }

    public String getVoucherCode() { return mVoucherCode; }

    public void setVoucherCode(String voucherCode) { this.mVoucherCode = voucherCode; }

    /**
     * Fetches one invoice by appending orderId directly to the invoice URL. The listener gets the
     * mapped invoice with the user's balance filled in, or an error.
     */
    public static void GetById(String orderId, String authKey,
                                  final ModelListener<Invoice> listener) {

        HatcHttpRequest
                .GET(Urls.GET_INVOICE_URL + orderId)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", authKey)
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onException(Throwable e) {
                        listener.onError(e);
                    }
                    @Override
                    public void onComplete(int code, String content) {
                        try {
                            // The body is parsed before the status is checked. A body that is not a
                            // JSON object, or an error without a "message", reaches onError through
                            // the catch below.
                            JsonObject jsonResponse = new JsonParser().parse(content).getAsJsonObject();
                            // Both checks must pass. A 200 whose body has "success" false is
                            // reported as an error with the server's message, and a missing
                            // "success" member throws here and ends in onError.
                            if (code == 200 && jsonResponse.get("success").getAsBoolean()) {
                                Invoice invoice = new Gson().fromJson(jsonResponse.get("invoice"), Invoice.class);
                                // Gson returns null when "invoice" is absent or JSON null; the
                                // balance copy is then skipped and onSuccess receives null.
                                if (invoice != null) {
                                    // A missing "user_syvavo_rupees" makes get return null and
                                    // this line throw, so the listener gets onError instead of the
                                    // invoice.
                                    invoice.setUserSyvavoRupees(jsonResponse.get("user_syvavo_rupees").getAsFloat());
                                }
                                listener.onSuccess(invoice);
                            }else {
                                listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                            }
                        } catch (Exception ex) {
                            // Routes through the anonymous listener's own onException, which
                            // forwards to listener.onError. An exception thrown by the caller's
                            // onSuccess is caught here too and is reported the same way.
                            onException(ex);
                        }
                    }
                });
    }


    /**
     * Posts the rating as {"rating":4.5} for rating 4.5f to the feedback URL, with invoiceId
     * substituted into its format string. On success the listener receives the server's "message"
     * text.
     */
    public static void SendFeedback(String invoiceId, String authKey,
                                  float rating, final ModelListener<String> listener) {
        JsonObject postContent = new JsonObject();
        postContent.addProperty("rating", rating);

        HatcHttpRequest
                .POST(String.format(Urls.SEND_INVOICE_FEEDBACK_URL, invoiceId))
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", authKey)
                .setContent(postContent.toString())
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
                                // A success body without "message" throws here and is reported
                                // through onError instead.
                                listener.onSuccess(jsonResponse.get("message").getAsString());
                            }else {
                                listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                            }
                        } catch (Exception ex) {
                            onException(ex);
                        }
                    }
                });
    }

    /**
     * Asks the server to apply a voucher: invoiceId and voucherCode are formatted into the URL in
     * that order, and the PUT carries no body. On success the whole response object, not a nested
     * member, is mapped into ValidVoucherResponse.
     */
    public static void GetDiscountForVoucher(String invoiceId, String authKey, String voucherCode,
                                               final ModelListener<ValidVoucherResponse> listener) {

        HatcHttpRequest
                .PUT(String.format(Urls.GET_DISCOUNT_FOR_VOUCHER, invoiceId, voucherCode))
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", authKey)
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
                                Gson gson = new Gson();
                                listener.onSuccess(gson.fromJson(jsonResponse, ValidVoucherResponse.class));
                            }else {
                                listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                            }
                        } catch (Exception ex) {
                            onException(ex);
                        }
                    }
                });
    }

    /**
     * Sends the new payable as {"amount": payable} and hands back the server's updated invoice as
     * a new Invoice; any instance the caller already holds is not changed.
     */
    public static void UpdatePayableAmount(String invoiceId, String authKey, float payable,
                                             final ModelListener<Invoice> listener) {
        JsonObject postData = new JsonObject();
        postData.addProperty("amount", payable);

        HatcHttpRequest
                .PUT(String.format(Urls.UPDATE_PAYABLE_AMOUNT, invoiceId))
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", authKey)
                .setContent(postData.toString())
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
                                Gson gson = new Gson();
                                // Unlike GetById, the user's balance is not copied in here, so
                                // getUserSyvavoRupees on this invoice returns 0.
                                listener.onSuccess(gson.fromJson(jsonResponse.get("invoice"), Invoice.class));
                            }else {
                                listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                            }
                        } catch (Exception ex) {
                            onException(ex);
                        }
                    }
                });
    }

    public HashMap<String, String[]> getPaymentModes() {
        return mPaymentModes;
    }

    public String getInvoicePaidTime() {
        return mInvoicePaidTime;
    }

    public void setInvoicePaidTime(final String paidTime) {
        this.mInvoicePaidTime = paidTime;
    }


    /**
     * Callback pair that delivers an invoice together with its per-mode PaymentDiscount list, or a
     * failure.
     */
    public interface GetInvoiceListener {
        void onSuccess(List<PaymentDiscount> paymentDiscounts, Invoice invoice);

        void onError(Throwable e);
    }
}
