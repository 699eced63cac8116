/*
 * Shows the invoice fragment for an invoice id taken from the launching intent, with a dark status
 * bar.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syvavo.android.R;
import com.syvavo.android.views.fragments.InvoiceFragment;

public class InvoiceActivity extends BaseActivity {
    private static final String TAG = "##InvoiceActivity##";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        changeStatusBarColor(R.color.statusbar_blue_dark);

        // With no extras at all, the id is a single space. With extras but no "invoice_id" key,
        // getStringExtra returns null. The fragment must handle both cases.
        String invoiceId = getIntent().getExtras() != null ? getIntent().getStringExtra("invoice_id") : " ";

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.container, InvoiceFragment.GetInstance(invoiceId), "##InvoiceFragment##");
        fragmentTransaction.commit();
    }
}
