/*
 * A named location tagged with an int type, created only through Create because the constructor is
 * private. GetPopularLocations fetches the popular list without an auth key, wraps each string in
 * the array as a Place tagged POPULAR, and delivers the list through a ModelListener.
 */
package com.syvavo.android.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rainingclouds.hatchttp.HatcHttpRequest;
import com.rainingclouds.hatchttp.HatcHttpRequestListener;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Urls;

import java.util.ArrayList;
import java.util.List;

public final class Place {

    /**
     * Type tags for Place; Create accepts any int, so these values are a convention rather than a
     * checked range.
     */
    public static final int POPULAR = 1;
    public static final int SEARCH = 2;
    public static final int HISTORY = 3;

    private String mName;
    private int mType;

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    private Place(int type, String name) {
        mName = name;
        mType = type;
    }

    public static Place Create(int type, String name){
        return new Place(type, name);
    }

    public static void GetPopularLocations(final ModelListener<List<Place>> listener){

        HatcHttpRequest
                .GET(Urls.GET_POPULAR_LOCATIONS_URL)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .execute(new HatcHttpRequestListener() {
                    @Override
                    public void onException(Throwable e) {
                        listener.onError(e);
                    }
                    @Override
                    public void onComplete(int code, String content) {

                        JsonObject jsonResponse = new JsonParser().parse(content).getAsJsonObject();
                        if (code == 200 && jsonResponse.get("success").getAsBoolean()) {
                            // An explicit JSON null for "locations" yields an empty list rather
                            // than an error.
                            if(jsonResponse.get("locations").isJsonNull()){
                                listener.onSuccess(new ArrayList<Place>());
                            }else {
                                List<Place> places = new ArrayList<>();
                                JsonArray jsonLocations = jsonResponse.get("locations").getAsJsonArray();
                                for (JsonElement jPlace : jsonLocations) {
                                    // Each array element must be a JSON primitive; getAsString
                                    // throws on an object or array element.
                                    places.add(Place.Create(POPULAR, jPlace.getAsString()));
                                }
                                listener.onSuccess(places);
                            }
                        }else {
                            // A non-200 status or a false "success" reports the server's
                            // "message".
                            listener.onError(new Throwable(jsonResponse.get("message").getAsString()));
                        }
                    }
                });
    }

}
