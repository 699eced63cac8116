package com.syvavo.android.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvavo.android.AppTest;
import com.syvavo.android.views.activities.DashBoardScreen;
import com.syvavo.android.views.activities.DetectLocationActivity;

import org.junit.Test;

public class HomeTest extends AppTest {

    /** Starts what {@code from} asked a result of, lets it finish, and hands its result back. */
    private Activity answer(Activity from) {
        Intent asked = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity to = next(from);
        waitFor("the answer", to::isFinishing);
        shadowOf(from).receiveResult(asked, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        idle();
        return to;
    }

    @Test
    public void dashboardFindsLocationAndLoadsDeals() {
        loggedInUser();
        DashBoardScreen home = start(DashBoardScreen.class, new Intent());
        System.out.println("A " + texts(home));
        Activity detect = answer(home);
        assertEquals(DetectLocationActivity.class, detect.getClass());
        System.out.println("B " + texts(home));
        waitFor("deals", () -> texts(home).size() > 5);
        System.out.println("C " + texts(home));
    }
}
