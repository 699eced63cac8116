/*
 * A user's rating and text review of a restaurant, read and written through one URL template that
 * takes the restaurant id. GetReview fetches the stored review, and PostReview serializes a review
 * with Gson and sends it by PUT. Both deliver the server's "review" object, mapped back into a new
 * SyvavoReview, through a ModelListener. Parse, mapping and listener failures after a response go
 * to onError through each callback's onException.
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

public class SyvavoReview {
    @SerializedName("rating")float mRating;
    @SerializedName("review")String mReview;
    @SerializedName("user_id")String userId;
    @SerializedName("restaurant_id")String restaurantId;

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(final String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(final float rating) {
        mRating = rating;
    }

    public String getReview() {
        return mReview;
    }

    public void setReview(final String review) {
        mReview = review;
    }

    @Override
    public String toString() {
        return "SyvavoReview{" +
                "mReview='" + mReview + '\'' +
                ", mRating=" + mRating +
                ", userId='" + userId + '\'' +
                ", restaurantId='" + restaurantId + '\'' +
                '}';
    }

    /**
     * restaurantId fills the review URL's format string and the token goes in the Auth-Key header;
     * nothing else in the request identifies the review.
     */
    public static void GetReview(String token, String restaurantId, final ModelListener<SyvavoReview> listener){

        HatcHttpRequest
                .GET(String.format(Urls.GET_REVIEW, restaurantId))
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
                                Gson gson = new Gson();
                                // When "review" is absent or JSON null, Gson yields null, and
                                // onSuccess receives null rather than an error.
                                listener.onSuccess(gson.fromJson(jsonResponse.get("review"), SyvavoReview.class));
                            }else {
                                listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                            }
                        } catch (Exception ex) {
                            // onException forwards to listener.onError, so a bad body is reported
                            // the same way as a network failure.
                            onException(ex);
                        }
                    }
                });
    }

    /**
     * review must be non-null, since its restaurant id is read for the URL; that id is also in the
     * body. Gson writes the annotated keys, e.g.
     * {"rating":4.0,"review":"Good","user_id":"u1","restaurant_id":"r1"}, and drops null fields
     * under its default settings.
     */
    public static void PostReview(String token, SyvavoReview review, final ModelListener<SyvavoReview> listener){

        Gson gson = new Gson();
        String reviewJson = gson.toJson(review);
        HatcHttpRequest
                .PUT(String.format(Urls.GET_REVIEW, review.getRestaurantId()))
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Auth-Key", token)
                .setContent(reviewJson)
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
                                // The listener gets the server's copy of the review as a new
                                // object, not the one that was passed in.
                                listener.onSuccess(gson.fromJson(jsonResponse.get("review"), SyvavoReview.class));
                            }else {
                                listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                            }
                        } catch (Exception ex) {
                            onException(ex);
                        }
                    }
                });
    }
}
