package com.syvavo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.syvavo.android.AppTest;
import com.syvavo.android.R;
import com.syvavo.android.views.activities.PaymentInvoiceActivity;

import org.json.JSONObject;
import org.junit.Test;

public class PaymentTest extends AppTest {

    @Test
    public void explore() throws Exception {
        JSONObject user = loggedInUser();
        String key = user.getString("auth_key");
        String coupon = call("POST", "deal/101/buy", key, "{}").getJSONObject("coupon").getString("id");
        String invoice = call("PUT", "coupon/" + coupon + "/avail", key, "{\"amount\": 1000}").getJSONObject("invoice").getString("id");
        PaymentInvoiceActivity a = start(PaymentInvoiceActivity.class, new Intent().putExtra("invoice_id", invoice));
        waitFor("invoice", () -> shows(a, "Olive"));
        System.out.println(texts(a));
    }
}
