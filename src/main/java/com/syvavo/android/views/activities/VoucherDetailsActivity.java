/*
 * Shows the details of one voucher. It reads the Parcelable "voucher" extra from the launch intent
 * and puts a VoucherDetailsFragment built from it into the container view. replace() swaps out any
 * fragment already there, and the new one is tagged "##SignUpFragment##".
 */
package com.syvavo.android.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.syvavo.android.R;
import com.syvavo.android.models.Voucher;
import com.syvavo.android.views.fragments.VoucherDetailsFragment;

public class VoucherDetailsActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_voucher_details);
    Intent intent = getIntent();
    // Null when the extra is absent; the value is passed to GetInstance as it is.
    Voucher voucher = intent.getParcelableExtra("voucher");
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.container, VoucherDetailsFragment.GetInstance(voucher),
        "##SignUpFragment##");
    ft.commit();
  }
}
