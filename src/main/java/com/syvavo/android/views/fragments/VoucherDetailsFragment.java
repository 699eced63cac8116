/*
 * Shows one voucher passed in as an argument and reports the user's choice back to the hosting
 * activity. GetInstance stores the voucher under "voucher" in the arguments. onCreateView binds
 * the views, sets the fonts, then copies the voucher's description, title and code into the views.
 * Done returns RESULT_OK with the voucher as an extra, back returns RESULT_CANCELED, and both then
 * finish the activity.
 */
package com.syvavo.android.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.syvavo.android.R;
import com.syvavo.android.models.Voucher;
import com.syvavo.android.utils.Typefaces;

public class VoucherDetailsFragment extends Fragment{
	
	@InjectView(R.id.description)
	TextView mDescription;
	
	@InjectView(R.id.description_value)
	TextView mDescriptionValue;
	
	@InjectView(R.id.title)
	TextView mVoucherTitle;
	
	@InjectView(R.id.title_value)
	TextView mVoucherTitleValue;
	
	@InjectView(R.id.code)
	TextView mVoucherCode;
	
	@InjectView(R.id.code_value)
	TextView mVoucherCodeValue;
	
	@InjectView(R.id.toolbar_title)
	TextView mToolbarTitle;
	
	@OnClick(R.id.done)
	void applyVoucher()
	{
		// VoucherListFragment.onActivityResult reads the voucher back under this same "voucher"
		// key, so the two keys must match.
		getActivity().setResult(Activity.RESULT_OK,
				new Intent().putExtra("voucher", mVoucher));
		getActivity().finish();
	}
	
	@OnClick(R.id.back)
	void backPressed()
	{
		// An empty Intent is still passed, so the caller gets a non-null data Intent along with
		// RESULT_CANCELED.
		getActivity().setResult(Activity.RESULT_CANCELED,
				new Intent());
		getActivity().finish();
	}
	
	
	private Voucher mVoucher;

	/**
	 * The voucher is stored as a Parcelable in the arguments, so it survives the fragment being
	 * recreated; setData reads it back by the same key.
	 */
	public static VoucherDetailsFragment GetInstance(Voucher voucher)
	{
		Bundle b = new Bundle();
		b.putParcelable("voucher", voucher);
		VoucherDetailsFragment f = new VoucherDetailsFragment();
		f.setArguments(b);
		return f;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_voucher_details, container, false);
		ButterKnife.inject(this, v);
		// Fonts and data both need the bound views, so they follow inject.
		setFonts();
		setData();
		return v;
	}


	private void setData() {
		// mVoucher is set only here. applyVoucher therefore depends on onCreateView having run, and
		// a null voucher argument fails on the next line.
		mVoucher = getArguments().getParcelable("voucher");
		mDescriptionValue.setText(mVoucher.getDescription());
		mVoucherTitleValue.setText(mVoucher.getTitle());
		mVoucherCodeValue.setText(mVoucher.getCode());
		
	}

	private void setFonts() {
		mToolbarTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
		mDescription.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
		mDescriptionValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
		mVoucherTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
		mVoucherTitleValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
		mVoucherCode.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
		mVoucherCodeValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
		
	}

}
