/*
 * Shows the payment-selection fragment for an invoice id from the launching intent, and logs an
 * analytics event. Back navigation sends the user to the dashboard when this screen is the only
 * one in its task.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.views.fragments.PaymentInvoiceFragment;

public class PaymentInvoiceActivity extends BaseActivity {
    private static final String TAG = "##PaymentInvoiceActivity##";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_invoice);

        changeStatusBarColor(R.color.statusbar_blue_dark);

        // With no extras the id is a single space. With extras but no "invoice_id" key it is null.
        String invoiceId = getIntent().getExtras() != null ? getIntent().getStringExtra("invoice_id") : " ";

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, PaymentInvoiceFragment.GetInstance(invoiceId), "##PaymentInvoiceFragment##");
        transaction.commit();

        // Push analytics
        CleverTapUtils.PushEvent(this, "payment_selection_loaded", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // When this screen is the task's root, such as when it is opened directly, going back
        // would leave the app. The dashboard is started first so the user lands there.
        if (isTaskRoot()){
            startActivity(Intents.Dashboard());
        }

        finish();
    }
}
