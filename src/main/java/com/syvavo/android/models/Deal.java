/*
 * Models a restaurant deal as Gson reads it from server JSON, turns its numeric codes into display
 * labels, and carries it between Android components through a Parcel. GetDeals and
 * GetPromotedDeals both GET the deals endpoint with paging, location and filter parameters and
 * decode the "deals" array into a list of groups. BuyDeal posts a purchase and decodes the whole
 * reply into a BuyDealResponse. Each of the three calls parses the body before checking the status
 * and sends malformed JSON or a missing field to the caller's onError. The Parcel constructor and
 * writeToParcel must list the fields in the same order.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.rainingclouds.hatchttp.HatcHttpRequest;
import com.rainingclouds.hatchttp.HatcHttpRequestListener;
import com.syvavo.android.utils.BuyDealResponse;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class Deal implements Parcelable{
    /**
     * Tag for the debug line that getEndTime logs.
     */
    private static final String TAG = "##Deal";
    @SerializedName("id") private long mId;
    @SerializedName("restaurant") private Restaurant mRestaurant;
    @SerializedName("type") private int mType;
    @SerializedName("description") private String mDescription;
    /**
     * mPool and mPurchased are the two counts that getTotalCoupons adds together.
     */
    @SerializedName("pool") private int mPool;
    /**
     * mType, mSubType, mRecurring and mDiscountType hold numeric codes that the get…String methods
     * turn into labels; each is 0 when the JSON omits its key.
     */
    @SerializedName("sub_type") private int mSubType;
    @SerializedName("recurring_type") private int mRecurring;
    /**
     * Start and end times stay as the raw JSON strings and are parsed again on each call to
     * getStartTime or getEndTime.
     */
    @SerializedName("start_time") private String mStartTime;
    @SerializedName("end_time") private String mEndTime;
    @SerializedName("purchased") private int mPurchased;
    @SerializedName("day") private String mDay;
    @SerializedName("discount_type") private int mDiscountType;
    @SerializedName("pre_payment_amount") private double mPrePaymentAmount;
    @SerializedName("notes") private String mNotes;
    @SerializedName("title") private String mTitle;
    @SerializedName("is_promoted") private boolean mIsPromoted;
    @SerializedName("promoted_menu") private String mPromotedText;
    @SerializedName("promotion_terms") private String mPromotionTerms;
    @SerializedName("no_of_views") private int mNoOfViews;
    @SerializedName("is_active_now") private boolean mIsActiveNow;
    /**
     * This field has no SerializedName, so Gson matches it only to a JSON key spelled mRemaining.
     * There is no setter, so apart from Gson only the Parcel constructor gives it a value.
     */
    private int mRemaining;

    public int getNoOfViews() {
        return mNoOfViews;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getNotes() {
        return mNotes;
    }

    public double getPrePaymentAmount() {
        return mPrePaymentAmount;
    }

    public void setPrePaymentAmount(double mPrePaymentAmount) {
        this.mPrePaymentAmount = mPrePaymentAmount;
    }

    /**
     * Codes 1 to 4 map to their own labels. Any other value, including 0 when the key is absent,
     * falls back to "Food & Beverages", the same label as code 3.
     */
    public String getDiscountTypeString(){
        String discountTypeStr;
        switch (mDiscountType) {
            case 1:
                discountTypeStr = "Food";
                break;
            case 2:
                discountTypeStr = "Beverages";
                break;
            case 3:
                discountTypeStr = "Food & Beverages";
                break;
            case 4:
                discountTypeStr = "Buffet";
                break;
            default:
                discountTypeStr = "Food & Beverages";
                break;
        }
        return discountTypeStr;
    }

    public String getDay() {
        return mDay;
    }

    public boolean isActiveNow(){
        return mIsActiveNow;
    }

    public int getRemaining() {
        return mRemaining;
    }

    /**
     * Parses the text before the first '%' of the description, so "20% off" gives 20. A
     * description with no '%' is parsed whole. Text before the '%' that is not a plain integer,
     * such as " 20", throws NumberFormatException, and a null description throws as well.
     */
    public int getDiscount() {
        return Integer.parseInt(mDescription.split("%")[0]);
    }

    public int getSubType() {
        return mSubType;
    }

    public int getDiscountType() {
        return mDiscountType;
    }

    public int getRecurring() {
        return mRecurring;
    }

    public int getPurchased() {
        return mPurchased;
    }

    /**
     * Adds the two counts: 8 in mPool and 2 in mPurchased give 10.
     */
    public int getTotalCoupons() {
        return mPool + mPurchased;
    }

    public long getId() {
        return mId;
    }

    public Restaurant getRestaurant() {
        return mRestaurant;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getPool() {
        return mPool;
    }

    public void setPool(int mPool) {
        this.mPool = mPool;
    }

    /**
     * Joda parses the stored ISO 8601 text on every call and converts it to the device's current
     * default zone. A device in another zone therefore shows different wall-clock hours for the
     * same instant. A null or malformed string throws.
     */
    public DateTime getStartTime() {
        return DateTime.parse(mStartTime).toDateTime(
                DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }

    public DateTime getEndTime() {
        Log.d(TAG, mEndTime);
        return DateTime.parse(mEndTime).toDateTime(
                DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }

    /**
     * Type 1 gives "OFFER" and 2 gives "DISCOUNT"; any other code, 0 included, gives an empty
     * string rather than throwing.
     */
    public String getDealTypeString() {
        String dealType;
        switch (mType) {
            case 1:
                dealType = "OFFER";
                break;
            case 2:
                dealType = "DISCOUNT";
                break;
            default:
                dealType = "";
                break;
        }
        return dealType;
    }

    /**
     * Sub types 1, 2 and 3 map to the dine-in, delivery and take-away labels; other codes give an
     * empty string.
     */
    public String getSubTypeString(){
        String subTypeStr;
        switch (mSubType){
            case 1:
                subTypeStr = "DINE IN";
                break;
            case 2:
                subTypeStr = "DELIVERY";
                break;
            case 3:
                subTypeStr = "TAKE AWAY";
                break;
            default:
                subTypeStr = "";
                break;
        }
        return subTypeStr;
    }


    /**
     * Recurring codes 1 to 5 map to labels from one-time to weekly; any other code gives an empty
     * string.
     */
    public String getRecurringTypeString(){
        String recurringType;
        switch (mRecurring) {
            case 1:
                recurringType = "ONE TIME";
                break;
            case 2:
                recurringType = "DAY";
                break;
            case 3:
                recurringType = "WEEKDAYS";
                break;
            case 4:
                recurringType = "WEEKENDS";
                break;
            case 5:
                recurringType = "WEEKLY";
                break;
            default:
                recurringType = "";
                break;
        }
        return recurringType;
    }


    /**
     * Reads every field in exactly the order writeToParcel writes it, including mRemaining between
     * mPurchased and mDiscountType. A mismatch on either side would shift every later value.
     * Booleans come back from one byte, where any nonzero value means true.
     */
    protected Deal(Parcel in) {
        mId = in.readLong();
        // readValue pairs with writeValue and needs Restaurant's class loader to rebuild the
        // nested object; a null restaurant comes back as null.
        mRestaurant = (Restaurant) in.readValue(Restaurant.class.getClassLoader());
        mType = in.readInt();
        mDescription = in.readString();
        mPool = in.readInt();
        mSubType = in.readInt();
        mRecurring = in.readInt();
        mStartTime = in.readString();
        mEndTime = in.readString();
        mPurchased  = in.readInt();
        mRemaining = in.readInt();
        mDiscountType = in.readInt();
        mPrePaymentAmount = in.readDouble();
        mDay = in.readString();
        mNotes = in.readString();
        mTitle = in.readString();
        mIsPromoted = in.readByte() != 0;
        mPromotedText = in.readString();
        mPromotionTerms = in.readString();
        mNoOfViews = in.readInt();
        mIsActiveNow = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeValue(mRestaurant);
        dest.writeInt(mType);
        dest.writeString(mDescription);
        dest.writeInt(mPool);
        dest.writeInt(mSubType);
        dest.writeInt(mRecurring);
        dest.writeString(mStartTime);
        dest.writeString(mEndTime);
        dest.writeInt(mPurchased);
        dest.writeInt(mRemaining);
        dest.writeInt(mDiscountType);
        dest.writeDouble(mPrePaymentAmount);
        dest.writeString(mDay);
        dest.writeString(mNotes);
        dest.writeString(mTitle);
        // Booleans are written as 1 or 0 because the constructor reads them back with readByte.
        dest.writeByte((byte) (mIsPromoted ? 1 : 0));
        dest.writeString(mPromotedText);
        dest.writeString(mPromotionTerms);
        dest.writeInt(mNoOfViews);
        dest.writeByte((byte) (mIsActiveNow ? 1 : 0));
    }

    public static final Creator<Deal> CREATOR = new Creator<Deal>() {
        @Override
        public Deal createFromParcel(final Parcel source) {
            return new Deal(source);
        }

        @Override
        public Deal[] newArray(final int size) {
            return new Deal[size];
        }
    };

    public boolean isPromoted() {
        return mIsPromoted;
    }

    public void setIsPromoted(boolean mIsPromoted) {
        this.mIsPromoted = mIsPromoted;
    }

    public String getPromotedText() {
        return mPromotedText;
    }

    public void setPromotedText(String mPromotedText) {
        this.mPromotedText = mPromotedText;
    }

    public String getPromotionTerms() {
        return mPromotionTerms;
    }

    public void setPromotionTerms(String mPromotionTerms) {
        this.mPromotionTerms = mPromotionTerms;
    }

    /**
     * A lat or lng of exactly -1.0 is sent as the text "-1"; any other value is sent as Java's
     * default double text, so 12.5 goes as "12.5". auth must not be null because isEmpty is called
     * on it, and an empty auth sends no Auth-Key header.
     */
    public static void GetDeals(double lat,
                                double lng,
                                int page,
                                int dealType,
                                HashMap<String, Object> params,
                                boolean includingInactiveDeals,
                                String auth,
                                final GetDealsListener listener) {
        HatcHttpRequest request = HatcHttpRequest.GET(Urls.GET_DEALS_URL)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addParam("page", ""+page)
                .addParam("lat", lat != -1.0 ? "" + lat : "-1")
                .addParam("lng", lng != -1.0 ? "" + lng : "-1")
                .addParam("deal_type", String.valueOf(dealType))
                .addParam("inactive_deals", includingInactiveDeals ? "true" : "false");
        if (!auth.isEmpty())
            request.addHeader("Auth-Key", auth);
        // Extra params go in after the fixed ones. Each value passes through String.valueOf, so a
        // null value is sent as the text "null".
        if(params != null && params.size() > 0) {
            for(String key : params.keySet()){
                request.addParam(key, String.valueOf(params.get(key)));
            }
        }
        request.execute(new HatcHttpRequestListener() {
            @Override
            public void onComplete(int responseCode, String response) {
                try {
                    // The body is parsed before the status is checked; a non-200 response that is not
                    // a JSON object with "message" reaches onError through the catch below.
                    JsonObject jsonResponse = new JsonParser().parse(response).getAsJsonObject();
                    if (responseCode == 200) {
                        // A 200 reply whose success flag is false still goes to onError, carrying
                        // the server's message.
                        if (jsonResponse.get("success").getAsBoolean()) {
                            int dealCount;
                            String address;
                            boolean availableInCity;
                            boolean cityNotAvailable = false;
                            // A reply without "available_in_city" is treated as available.
                            if (jsonResponse.has("available_in_city")) {
                                availableInCity = jsonResponse.get("available_in_city").getAsBoolean();
                            } else {
                                availableInCity = true;
                            }
                            // "deal_count" must be present on success; without it get returns null and
                            // getAsInt throws, which reaches onError through the catch below.
                            dealCount = jsonResponse.get("deal_count").getAsInt();
                            if (jsonResponse.has("address")) {
                                address = jsonResponse.get("address").getAsString();
                            } else {
                                address = "";
                            }
                            // The flag reaches the listener as an int: 1 when "city_not_available"
                            // is present and true, 0 otherwise.
                            if(jsonResponse.has("city_not_available") && jsonResponse.get("city_not_available").getAsBoolean()){
                                cityNotAvailable = true;
                            }
                            // A JSON null "deals" yields an empty list. A missing "deals" key
                            // makes get return null, and the call on it throws into the catch.
                            if(jsonResponse.get("deals").isJsonNull()){
                                listener.onSuccess(address, cityNotAvailable ? 1 : 0, dealCount, availableInCity, new ArrayList<>());
                            }else{
                                Gson gson = new Gson();
                                List<List<Deal>> dealList = new ArrayList<>();
                                // Each entry becomes one group: an array gives a group of all its
                                // deals, an object gives a one-deal group, and any other entry
                                // gives an empty group. The outer list therefore has one group per
                                // entry, so [[a,b], c, 5] becomes [[a,b],[c],[]].
                                for(JsonElement element : jsonResponse.get("deals").getAsJsonArray()){
                                    List<Deal> individualDealList = new ArrayList<>();
                                    if(element.isJsonArray()){
                                        for(JsonElement subElement : element.getAsJsonArray())
                                            individualDealList.add(gson.fromJson(subElement, Deal.class));
                                    }else if(element.isJsonObject()) {
                                        individualDealList.add(gson.fromJson(element, Deal.class));
                                    }
                                    dealList.add(individualDealList);
                                }
                                listener.onSuccess(address, cityNotAvailable ? 1 : 0, dealCount, availableInCity, dealList);
                            }
                        } else {
                            listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                        }
                    } else {
                        listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                    }
                } catch (Exception ex) {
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
     * Calls the same endpoint as GetDeals but also sends city, with null sent as an empty string,
     * and deal_code. lat and lng are sent as plain text with no -1 case. It reads neither address
     * nor available_in_city, so its listener gets only the city flag, the count and the groups.
     * auth must not be null.
     */
    public static void GetPromotedDeals(String city,
                                        double lat, double lng, int page, int type, HashMap<String, Object> params, boolean includingInactiveDeals,
                                        String dealCode, String auth, final GetPromotedDealsListener listener) {
        HatcHttpRequest request =
                HatcHttpRequest.GET(Urls.GET_DEALS_URL)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addParam("page", ""+page)
                        .addParam("city", city == null ? "" : city)
                        .addParam("lat", "" + lat)
                        .addParam("lng", "" + lng)
                .addParam("deal_type", String.valueOf(type))
                .addParam("inactive_deals", includingInactiveDeals ? "true" : "false")
                .addParam("deal_code", dealCode);
        if(params != null && params.size() > 0){
            for(String key : params.keySet()){
                request.addParam(key, String.valueOf(params.get(key)));
            }
        }

        if(!auth.isEmpty())
            request.addHeader("Auth-Key", auth);

        request
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onComplete(int responseCode, String response) {
                        try {
                            JsonObject jsonResponse = new JsonParser().parse(response).getAsJsonObject();
                            if (responseCode == 200) {
                                if (jsonResponse.get("success").getAsBoolean()) {
                                    // deal_count is read without a presence check, so a successful
                                    // reply that lacks it ends in onError through the catch.
                                    int dealCount = jsonResponse.get("deal_count").getAsInt();
                                    boolean cityNotAvailable = false;
                                    if(jsonResponse.has("city_not_available") && jsonResponse.get("city_not_available").getAsBoolean()){
                                        cityNotAvailable = true;
                                    }
                                    if(jsonResponse.get("deals").isJsonNull()){
                                        listener.onSuccess(cityNotAvailable ? 1 : 0, dealCount, new ArrayList<>());
                                    }else{
                                        Gson gson = new Gson();
                                        List<List<Deal>> dealList = new ArrayList<>();
                                        // Grouping follows GetDeals: an array entry becomes a
                                        // group, an object a one-deal group, and anything else an
                                        // empty group.
                                        for(JsonElement element : jsonResponse.get("deals").getAsJsonArray()){
                                            List<Deal> individualDealList = new ArrayList<>();
                                            if(element.isJsonArray()){
                                                for(JsonElement subElement : element.getAsJsonArray())
                                                    individualDealList.add(gson.fromJson(subElement, Deal.class));
                                            }else if(element.isJsonObject()) {
                                                individualDealList.add(gson.fromJson(element, Deal.class));
                                            }
                                            dealList.add(individualDealList);
                                        }
                                        listener.onSuccess(cityNotAvailable ? 1 : 0, dealCount, dealList);
                                    }
                                } else {
                                    listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                                }
                            } else {
                                listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                            }
                        } catch (Exception ex) {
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
     * A people count of 0 is sent as 1, while negative counts are sent unchanged. The deal id is
     * formatted into BUY_DEAL_URL, and auth is always sent as Auth-Key, even when empty.
     */
    public static void BuyDeal(long id, int people, String auth, final ModelListener<BuyDealResponse> listener) {
        if(people == 0)
            people = 1;
        HatcHttpRequest.POST(String.format(Urls.BUY_DEAL_URL, id))
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", auth)
                .addParam("people_count", ""+people)
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onComplete(int responseCode, String response) {
                        try {
                            JsonObject jsonResponse = new JsonParser().parse(response).getAsJsonObject();
                            if (responseCode == 200) {
                                if (jsonResponse.get("success").getAsBoolean()) {
                                    Gson gson = new Gson();
                                    // The whole response object is serialised again and decoded
                                    // into BuyDealResponse, so that class is given every top-level
                                    // field, success included.
                                    listener.onSuccess(gson.fromJson(jsonResponse.toString(), BuyDealResponse.class));
                                } else {
                                    listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                                }
                            } else {
                                listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                            }
                        } catch (Exception ex) {
                            // Parse failures and missing fields go to the listener the same way as
                            // transport errors.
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
     * cityNotFound is 1 when the reply's "city_not_available" was true and 0 otherwise.
     */
    public interface GetPromotedDealsListener {
        void onSuccess(int cityNotFound, int dealCount, List<List<Deal>> deals);
        void onError(Throwable e);
    }

    /**
     * address is an empty string when the reply has none, and isAvailable defaults to true when
     * "available_in_city" is absent.
     */
    public interface GetDealsListener {
        void onSuccess(String address, int cityNotFound, int dealCount, boolean isAvailable, List<List<Deal>> deals);
        void onError(Throwable e);
    }

    @Override
    public String toString() {
        // Builds a debug string from the raw stored fields; the nested restaurant is printed
        // through its own toString, and a null one prints as "null".
        return "Deal{" +
                "mId=" + mId +
                ", mRestaurant=" + mRestaurant +
                ", mType=" + mType +
                ", mDescription='" + mDescription + '\'' +
                ", mPool=" + mPool +
                ", mSubType=" + mSubType +
                ", mRecurring=" + mRecurring +
                ", mStartTime='" + mStartTime + '\'' +
                ", mEndTime='" + mEndTime + '\'' +
                ", mPurchased=" + mPurchased +
                ", mDay='" + mDay + '\'' +
                ", mDiscountType=" + mDiscountType +
                ", mNotes='" + mNotes + '\'' +
                ", mIsPromoted=" + mIsPromoted +
                ", mPromotedText='" + mPromotedText + '\'' +
                ", mPromotionTerms='" + mPromotionTerms + '\'' +
                ", mIsActiveNow=" + mIsActiveNow +
                ", mRemaining=" + mRemaining +
                '}';
    }
}
