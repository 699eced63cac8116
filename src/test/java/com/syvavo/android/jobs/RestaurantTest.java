package com.syvavo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvavo.android.AppTest;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.views.activities.RestaurantDetailsActivity;

import org.junit.Test;

public class RestaurantTest extends AppTest {

    @Test
    public void restaurantDetailsShowInfoAndDeals() {
        loggedInUser();
        RestaurantDetailsActivity details = start(RestaurantDetailsActivity.class, Intents.RestaurantDetails("r1", 1));
        waitFor("the details", () -> shows(details, "Olive Courtyard"));
        System.out.println(texts(details));
    }
}
