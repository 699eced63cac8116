/*
 * Shows payment details from the launching intent's invoice id, transaction id, payment method,
 * paid amount and cashback. The fragment is added only on first creation, and an analytics event
 * is logged on every creation.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.views.fragments.PaymentDetailsFragment;

public class PaymentDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        changeStatusBarColor(R.color.statusbar_blue_dark);


        // Data from the incoming intent
        float transactionAmount = 0;
        String transactionId = "";
        String invoiceId = "";
        float cashBack = 0;

        int paymentMethod = 0;

        // With no extras, every value keeps its default: empty ids and zero amounts. If extras
        // exist but an id key is missing, getStringExtra returns null and that id becomes null.
        if (getIntent().getExtras() != null) {
            invoiceId = getIntent().getStringExtra("invoice_id");
            transactionId = getIntent().getStringExtra("transaction_id");
            paymentMethod = getIntent().getIntExtra("payment_method", 0);
            transactionAmount = getIntent().getFloatExtra("paid_amount", 0);
            cashBack = getIntent().getFloatExtra("cashback",0);
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Amounts are floats. The payment method defaults to 0 when absent. A recreated screen
        // keeps the fragment the manager restores.
        if (savedInstanceState == null) {
            // The tag reads "##PaymentInvoiceFragment##" although a details fragment is placed.
            // Lookups by tag must use this string. The analytics event below is logged on
            // recreation too.
            transaction.replace(R.id.container, PaymentDetailsFragment.GetInstance(invoiceId, transactionId, transactionAmount, paymentMethod, cashBack), "##PaymentInvoiceFragment##");
            transaction.commit();
        }

        // Push analytics.
        CleverTapUtils.PushEvent(this, "payment_details_loaded", null);
    }
}
