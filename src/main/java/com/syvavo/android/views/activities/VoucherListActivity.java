/*
 * Shows the vouchers for an invoice. The "invoice_id" string extra goes to
 * VoucherListFragment.GetInstance, the resulting fragment replaces the container's contents, and
 * then a "voucher_list_loaded" event with no properties is pushed through CleverTapUtils.
 */
package com.syvavo.android.views.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.syvavo.android.R;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.views.fragments.VoucherListFragment;

public class VoucherListActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_voucher_list);
    // Null if the launching intent carries no invoice_id extra.
    String invoiceId = getIntent().getStringExtra("invoice_id");
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.container, VoucherListFragment.GetInstance(invoiceId),
        "##SignUpFragment##");
    ft.commit();

    CleverTapUtils.PushEvent(this, "voucher_list_loaded", null);

  }
}
