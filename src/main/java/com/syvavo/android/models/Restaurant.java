/*
 * Models one restaurant as the backend sends it and moves it between Android components. Gson
 * fills the fields from the JSON keys given in each SerializedName and leaves absent keys at null,
 * false or zero. The static request methods fetch, search or favourite restaurants over HTTP and
 * pass results or errors to a ModelListener. Each one parses the body as a JSON object and counts
 * it as a success only when the status is 200 and "success" is true. Any parse or shape failure
 * goes to the same onError as a transport failure. writeToParcel and the Parcel constructor must
 * keep one field order.
 */
package com.syvavo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Restaurant implements Parcelable {
    private static final String TAG = "##Restaurant##";

    @SerializedName("id")
    private String mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("address")
    private Address mAddress;
    @SerializedName("pure_veg")
    private boolean mIsPureVeg;
    @SerializedName("has_bar")
    private boolean mHasBar;
    @SerializedName("serves_veg")
    private boolean mServesVeg;
    @SerializedName("serves_non_veg")
    private boolean mServesNonVeg;
    @SerializedName("sports_bar")
    private boolean mIsSportsBar;
    @SerializedName("accepts_credit_cards")
    private boolean mAcceptsCreditCard;
    @SerializedName("cost_for_two")
    private String mCostForTwo;
    /**
     * Deal lists for each service mode. Gson sets each from its JSON array, or leaves it null when
     * the key is absent.
     */
    @SerializedName("delivery")
    private Deal[] mDelivery;
    @SerializedName("dine_in")
    private Deal[] mDineIn;
    @SerializedName("take_away")
    private Deal[] mTakeAway;
    @SerializedName("has_delivery")
    private boolean mIsHomeDelivery;
    @SerializedName("has_take_away")
    private boolean mHasTakeAway;
    @SerializedName("has_dine_in")
    private boolean mHasDineIn;
    @SerializedName("app_payment_enable")
    private boolean mAppPaymentAvailable;
    @SerializedName("checkins")
    private int mCheckIns;
    @SerializedName("bookmarks")
    private int mBookmarks;
    @SerializedName("offers")
    private long mOffers;
    @SerializedName("current_deal")
    private Deal mCurrentDeal;
    @SerializedName("is_bookmarked")
    private boolean mIsBookmarked;
    @SerializedName("user_rating")
    private UserRating mUserRating;
    @SerializedName("editor_rating")
    private EditorRating mEditorRating;
    @SerializedName("phone")
    private String[] mPhoneNumbers;
    /**
     * Gson builds this from a JSON object whose values are booleans; it stays null when
     * "need_to_know" is absent.
     */
    @SerializedName("need_to_know")
    Map<String, Boolean> mNeedToKnow;
    @SerializedName("opening_hours")
    private String[] mOpeningHours;
    @SerializedName("cuisines")
    private Cuisine[] mCuisines;
    @SerializedName("review_count")
    private int mReviewCount;
    @SerializedName("menu_card")
    private MenuCard[] mMenuCardLinks;
    @SerializedName("photos")
    private Photo[] mPhotosLinks;

    public void setName(String mName) {
        this.mName = mName;
    }

    public Map<String, Boolean> getNeedToKnow() {
        return mNeedToKnow;
    }

    public void setNeedToKnow(Map<String, Boolean> mNeedToKnow) {
        this.mNeedToKnow = mNeedToKnow;
    }

    public Deal[] getDineIn() {
        return mDineIn;
    }

    public void setDineIn(Deal[] mDineIn) {
        this.mDineIn = mDineIn;
    }

    public Deal[] getDelivery() {
        return mDelivery;
    }

    public void setDelivery(Deal[] mDelivery) {
        this.mDelivery = mDelivery;
    }

    public Deal[] getTakeAway() {
        return mTakeAway;
    }

    public void setTakeAway(Deal[] mTakeAway) {
        this.mTakeAway = mTakeAway;
    }

    public boolean isHasBar() {
        return mHasBar;
    }

    public Deal getCurrentDeal() {
        return mCurrentDeal;
    }

    public boolean isBookmarked() {
        return mIsBookmarked;
    }

    /**
     * Flips only the in-memory flag and sends no request.
     */
    public void toggleIsBookmarked() {
        mIsBookmarked = !mIsBookmarked;
    }

    public String[] getOpeningHours() {
        return mOpeningHours;
    }

    public boolean isServesVeg() {
        return mServesVeg;
    }

    public boolean isServesNonVeg() {
        return mServesNonVeg;
    }

    public boolean isSportsBar() {
        return mIsSportsBar;
    }

    public boolean isAcceptsCreditCard() {
        return mAcceptsCreditCard;
    }

    public String[] getPhoneNumbers() {
        return mPhoneNumbers;
    }

    public boolean isHasTakeAway() {
        return mHasTakeAway;
    }

    public boolean isHasDineIn() {
        return mHasDineIn;
    }


    public UserRating getUserRating() {
        return mUserRating;
    }

    public EditorRating getEditorRating() {
        return mEditorRating;
    }

    public long getOffers() {
        return mOffers;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Address getAddress() {
        return mAddress;
    }

    public boolean isPureVeg() {
        return mIsPureVeg;
    }

    public Cuisine[] getCuisines() {
        return mCuisines;
    }

    public String getCostForTwo() {
        return mCostForTwo;
    }

    /**
     * Returns the same array as getPhoneNumbers, not a copy.
     */
    public String[] getPhoneNumber() {
        return mPhoneNumbers;
    }

    public boolean isHomeDelivery() {
        return mIsHomeDelivery;
    }

    public int getCheckIns() {
        return mCheckIns;
    }

    public int getBookmarks() {
        return mBookmarks;
    }

    public int getReviewCount() {
        return mReviewCount;
    }

    public MenuCard[] getMenuCardLinks() {
        return mMenuCardLinks;
    }

    public boolean isAppPaymentAvailable() {
        return mAppPaymentAvailable;
    }

    /**
     * Builds a new list holding each menu card's url in array order, so two cards give a
     * two-element list. A null array gives an empty list rather than null.
     */
    public ArrayList<String> getMenuCardLinkList() {
        ArrayList<String> links = new ArrayList<>();
        if (mMenuCardLinks != null) {
            for (MenuCard menuCard : mMenuCardLinks) {
                links.add(menuCard.getUrl());
            }
        }

        return links;
    }

    public Photo[] getPhotosLinks() {
        return mPhotosLinks;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so moving one read shifts every later value.
     */
    protected Restaurant(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mAddress = (Address) in.readValue(Address.class.getClassLoader());
        // Each boolean travels as one byte; any non-zero byte reads as true.
        mIsPureVeg = in.readByte() != 0;
        mServesVeg = in.readByte() != 0;
        mServesNonVeg = in.readByte() != 0;
        mIsSportsBar = in.readByte() != 0;
        mAcceptsCreditCard = in.readByte() != 0;
        mCostForTwo = in.readString();
        mIsHomeDelivery = in.readByte() != 0;
        mHasTakeAway = in.readByte() != 0;
        mHasDineIn = in.readByte() != 0;
        mAppPaymentAvailable = in.readByte() != 0;
        mCheckIns = in.readInt();
        mBookmarks = in.readInt();
        mReviewCount = in.readInt();
        mOffers = in.readLong();
        mUserRating = (UserRating) in.readValue(UserRating.class.getClassLoader());
        mEditorRating = (EditorRating) in.readValue(EditorRating.class.getClassLoader());

        // The int read first sizes each array so readStringArray and readTypedArray can fill it in
        // place. That size must equal the written length, which writeToParcel keeps by writing
        // each length just before its array.
        mPhoneNumbers = new String[in.readInt()];
        in.readStringArray(mPhoneNumbers);

        mOpeningHours = new String[in.readInt()];
        in.readStringArray(mOpeningHours);

        mCuisines = new Cuisine[in.readInt()];
        in.readTypedArray(mCuisines, Cuisine.CREATOR);

        mMenuCardLinks = new MenuCard[in.readInt()];
        in.readTypedArray(mMenuCardLinks, MenuCard.CREATOR);

        mPhotosLinks = new Photo[in.readInt()];
        in.readTypedArray(mPhotosLinks, Photo.CREATOR);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeValue(mAddress);
        // Booleans are packed as 1 or 0 in a single byte.
        dest.writeByte((byte) (mIsPureVeg ? 1 : 0));
        dest.writeByte((byte) (mServesVeg ? 1 : 0));
        dest.writeByte((byte) (mServesNonVeg ? 1 : 0));
        dest.writeByte((byte) (mIsSportsBar ? 1 : 0));
        dest.writeByte((byte) (mAcceptsCreditCard ? 1 : 0));
        dest.writeString(mCostForTwo);
        dest.writeByte((byte) (mIsHomeDelivery ? 1 : 0));
        dest.writeByte((byte) (mHasTakeAway ? 1 : 0));
        dest.writeByte((byte) (mHasDineIn ? 1 : 0));
        dest.writeByte((byte) (mAppPaymentAvailable ? 1 : 0));
        dest.writeInt(mCheckIns);
        dest.writeInt(mBookmarks);
        dest.writeInt(mReviewCount);
        dest.writeLong(mOffers);
        dest.writeValue(mUserRating);
        dest.writeValue(mEditorRating);

        // A null array is written as length 0 plus an empty array, so it comes back empty. Each
        // length is written just before its array so the parcel constructor can size it.
        dest.writeInt(mPhoneNumbers == null ? 0 : mPhoneNumbers.length);
        dest.writeStringArray(mPhoneNumbers == null ? new String[0] : mPhoneNumbers);

        dest.writeInt(mOpeningHours == null ? 0 : mOpeningHours.length);
        dest.writeStringArray(mOpeningHours == null ? new String[0] : mOpeningHours);

        dest.writeInt(mCuisines == null ? 0 : mCuisines.length);
        dest.writeTypedArray(mCuisines == null ? new Cuisine[0] : mCuisines, 0);

        dest.writeInt(mMenuCardLinks == null ? 0 : mMenuCardLinks.length);
        dest.writeTypedArray(mMenuCardLinks == null ? new MenuCard[0] : mMenuCardLinks, 0);

        dest.writeInt(mPhotosLinks == null ? 0 : mPhotosLinks.length);
        dest.writeTypedArray(mPhotosLinks == null ? new Photo[0] : mPhotosLinks, 0);
    }

    /**
     * Lets Android rebuild Restaurant objects and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Restaurant> CREATOR = new Parcelable.Creator<Restaurant>() {
        @Override
        public Restaurant createFromParcel(Parcel in) {
            return new Restaurant(in);
        }

        @Override
        public Restaurant[] newArray(int size) {
            return new Restaurant[size];
        }
    };

    /**
     * Fetches details for id, passing dealId as the deal_id query parameter. The body must be a
     * JSON object with a boolean "success". On failure its "message" string becomes the error
     * text; a body that is not such an object, or lacks "message", reaches onError too.
     */
    public static void GetRestaurant(String id, long dealId, String authKey,
                                     final ModelListener<Restaurant> listener) {
        // String.format substitutes id into the details URL template.
        String url = String.format(Urls.GET_RESTAURANT_DETAILS_URL, id);
        HatcHttpRequest request = HatcHttpRequest.GET(url);
        // The deal id is sent as its decimal text, so 42 becomes "42".
        request.addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", authKey)
                .addParam("deal_id", dealId + "");
        request.execute(new HatcHttpRequestListener() {
            @Override
            public void onComplete(int code, String response) {
                try {
                    // A body that is not JSON, or not an object, throws here and ends in onError
                    // through the catch.
                    JsonObject jsonResponse = new JsonParser().parse(response).getAsJsonObject();
                    // A missing "success" key makes get return null, and the call on it throws,
                    // which also reaches onError. A non-200 status still parses the body first, so
                    // its "message" can be used.
                    if (code == 200 && jsonResponse.get("success").getAsBoolean()) {
                        Gson gson = new Gson();
                        JsonElement restaurantElement = jsonResponse.get("restaurant");
                        // Gson returns null for an absent "restaurant" element, so onSuccess can
                        // receive null.
                        Restaurant restaurant = gson.fromJson(restaurantElement, Restaurant.class);
                        listener.onSuccess(restaurant);
                    } else {
                        listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                    }
                } catch (Exception ex) {
                    // Sends parse and shape failures into the same onError that transport failures
                    // use.
                    onException(ex);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                listener.onError(throwable);
            }
        });
    }

    /**
     * Same request and response handling as GetRestaurant, but against the deals URL and without a
     * deal_id parameter. On success it hands over the "restaurant" object, or null when that key
     * is absent.
     */
    public static void GetRestaurantDeals(String id, String authKey,
                                          final ModelListener<Restaurant> listener) {
        String url = String.format(Urls.GET_RESTAURANT_DEALS_URL, id);
        HatcHttpRequest request = HatcHttpRequest.GET(url);
        request.addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", authKey);
        request.execute(new HatcHttpRequestListener() {
            @Override
            public void onComplete(int code, String response) {
                try {
                    JsonObject jsonResponse = new JsonParser().parse(response).getAsJsonObject();
                    if (code == 200 && jsonResponse.get("success").getAsBoolean()) {
                        Gson gson = new Gson();
                        JsonElement restaurantElement = jsonResponse.get("restaurant");
                        // Gson maps only the keys named by SerializedName and ignores any others
                        // in the element.
                        Restaurant restaurant = gson.fromJson(restaurantElement, Restaurant.class);
                        listener.onSuccess(restaurant);
                    } else {
                        listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                    }
                } catch (Exception ex) {
                    onException(ex);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                listener.onError(throwable);
            }
        });
    }

    /**
     * POSTs to the favourite endpoint for id. On success the listener receives the server's
     * "message" string (null without one), not a Restaurant; the local isBookmarked flag is not
     * touched.
     */
    public static void ToggleFavorite(String id, String authKey, final ModelListener<String> listener) {
        // Uses POST with no body added; the id placed in the URL identifies the restaurant.
        String url = String.format(Urls.MARK_RESTAURANT_FAVORITE_API_URL, id);
        HatcHttpRequest request = HatcHttpRequest.POST(url);
        request.addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", authKey);
        request.execute(new HatcHttpRequestListener() {
            @Override
            public void onComplete(int code, String response) {
                try {
                    JsonObject jsonResponse = new JsonParser().parse(response).getAsJsonObject();
                    if (code == 200 && jsonResponse.get("success").getAsBoolean()) {
                        listener.onSuccess(jsonResponse.has("message") ? jsonResponse.get("message").getAsString() : null);
                    } else {
                        // If a failure body has no "message", the get returns null and throws
                        // inside the try, so onError receives that exception instead of the
                        // server's text.
                        listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                    }
                } catch (Exception ex) {
                    onException(ex);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                listener.onError(throwable);
            }
        });
    }

    /**
     * Searches near lat and lng for one page of results and delivers them as a list. The list may
     * be empty but is never null.
     */
    public static void SearchRestaurants(String searchString, double lat, double lng, int page,
                                         final ModelListener<List<Restaurant>> listener) {
        String url = Urls.SEARCH_RESTAURANTS;

        // The encoded text is used only as a check and is never sent; the raw searchString goes
        // into the query parameter.
        String encodedSearchString = null;
        try {
            encodedSearchString = URLEncoder.encode(searchString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only a string that encoded without error leads to a request; otherwise the else branch
        // reports the failure.
        if (encodedSearchString != null) {
            HatcHttpRequest request = HatcHttpRequest.GET(url);
            // lat, lng and page are sent as their decimal string forms. The client percent-encodes
            // the query.
            request.addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .addParam("lat", lat + "")
                    .addParam("lng", lng + "")
                    .addParam("page", page + "")
                    .addParam("query", searchString);

            request.execute(new HatcHttpRequestListener() {
                @Override
                public void onComplete(int code, String response) {
                    try {
                        JsonObject jsonResponse = new JsonParser().parse(response).getAsJsonObject();
                        if (code == 200 && jsonResponse.get("success").getAsBoolean()) {
                            List<Restaurant> restaurants = new ArrayList<>();
                            // Three shapes lead to success. A missing "restaurants" key gives an
                            // empty list. A JSON null also gives an empty list, returning early.
                            // An array such as [a, b] gives two Restaurants in the same order.
                            if (jsonResponse.has("restaurants")) {
                                if (jsonResponse.get("restaurants").isJsonNull()) {
                                    listener.onSuccess(restaurants);
                                    return;
                                }
                                Gson gson = new Gson();
                                // A "restaurants" value that is neither null nor an array makes
                                // getAsJsonArray throw, which ends in onError.
                                JsonArray results = jsonResponse.get("restaurants").getAsJsonArray();
                                for (JsonElement result : results) {
                                    restaurants.add(gson.fromJson(result, Restaurant.class));
                                }
                            }
                            listener.onSuccess(restaurants);
                        } else {
                            listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                        }
                    } catch (Exception ex) {
                        onException(ex);
                    }
                }

                @Override
                public void onException(Throwable throwable) {
                    listener.onError(throwable);
                }
            });
        } else {
            // Reports the failure at once, before returning, and no request is made.
            listener.onError(new Throwable("Invalid search string"));
        }
    }
}
