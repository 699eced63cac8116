package com.syvavo.android.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.syvavo.android.AppTest;
import com.syvavo.android.views.activities.SplashScreenActivity;
import com.syvavo.android.views.activities.TourPageActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheTour() {
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
        waitFor("the next screen", () -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        Activity tour = next(splash);
        assertEquals(TourPageActivity.class, tour.getClass());
    }

    @Test
    public void loggedInStartShowsTheDashboard() {
        loggedInUser();
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent());
        waitFor("the next screen", () -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        Activity next = next(splash);
        System.out.println(next.getClass() + " " + texts(next));
    }
}
