/*
 * Lists the vouchers for one invoice and hands the one the user picks back to the hosting activity
 * as the result. onCreateView reads the invoice id, sets up the adapter and swipe-refresh view,
 * turns on the spinner and calls getVouchers, whose callback fills the adapter or shows the
 * empty-state text. Applying a voucher from a row, or a RESULT_OK from a VOUCHER_DETAILS request,
 * sets RESULT_OK with the voucher under "voucher" and finishes the activity; back cancels instead.
 */
package com.syvavo.android.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.syvavo.android.R;
import com.syvavo.android.adapters.VoucherAdapter;
import com.syvavo.android.models.Voucher;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;

import java.util.List;

public class VoucherListFragment extends BaseFragment{
	
	private static final String TAG = "##VoucherListFragment";
	/**
	 * This is the request code that onActivityResult matches before passing a voucher-details
	 * result on to the hosting activity.
	 */
	private static final int VOUCHER_DETAILS = 1;

	@InjectView(R.id.voucher_list)
	ListView mVoucherList;
	
	@InjectView(R.id.title)
	TextView mTitle;
	
	@InjectView(R.id.no_vouchers)
	TextView mNoVouchers;
	
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeRefreshLayout;
	
	private VoucherAdapter mAdapter;
	private AnimationAdapter mAnimationAdapter;
	private View mFooterLoadingView;
	
	private int mPageno = 0;
	/**
	 * Guards getVouchers against overlapping requests; it is set before a request starts and
	 * cleared in both callbacks.
	 */
	private boolean isFetching;
	private String mInvoiceId;
	private Handler mHandler;
	
	
	@OnClick(R.id.back)
	void backPressed()
	{
		getActivity().setResult(Activity.RESULT_CANCELED,
				new Intent());
		getActivity().finish();
	}
	
	public static VoucherListFragment GetInstance(String invoiceId) {
		
		Bundle b = new Bundle();
		b.putString("invoice_id", invoiceId);
		VoucherListFragment f = new VoucherListFragment();
		f.setArguments(b);
		return f;
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_voucher_list, container, false);
		ButterKnife.inject(this,v);
		
		// Read under the same "invoice_id" key that GetInstance wrote, and sent with each voucher
		// request.
		mInvoiceId = getArguments().getString("invoice_id");
		mTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
		mNoVouchers.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
		mHandler = new Handler();
		setupList();
		setupSwipeToRefresh();
		// Posted, so the spinner is switched on in a later message, after onCreateView has
		// returned its view.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		});
		getVouchers();
		return v;
	}
	
	private void setupSwipeToRefresh() {
		
		mSwipeRefreshLayout.setColorSchemeResources(R.color.light_blue,R.color.light_blue,R.color.light_blue,R.color.light_blue);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
			}
		});
		
	}

	private void setupList() {
		
		mAdapter = new VoucherAdapter(getActivity(), mVoucherList);
		mVoucherList.setAdapter(mAdapter);
		mAdapter.setApplyVoucherClickListener(new VoucherAdapter.ApplyVoucherClickListener() {
			
			@Override
			public void applyVoucherClicked(Voucher voucher) {
				getActivity().setResult(Activity.RESULT_OK,
						new Intent().putExtra("voucher", voucher));
				getActivity().finish();
			}
		});
	}
	
	private void getVouchers(){
		
		Log.d(TAG, "Fetching :: " + isFetching);
		// A call made while a request is in flight returns without sending another, so repeated
		// calls produce one request.
		if(isFetching)
			return;
		isFetching = true;
		
		Voucher.GetVoucherList(Preferences.GetAuthKey(getActivity()), 
				mInvoiceId, new ModelListener<List<Voucher>>() {
			
			@Override
			public void onSuccess(final List<Voucher> items) {
				
						mSwipeRefreshLayout.setRefreshing(false);
						isFetching = false;
						// The spinner and flag are reset first; if the fragment has no activity
						// any more, the result is then dropped.
						if (getActivity() == null) return;
						// A null or empty list shows a toast and the empty-state text; a non-empty
						// list hides that text and passes the items to the adapter.
						if(items == null || items.size() == 0)
						{
							Toast.makeText(getActivity(),"No vouchers present.", Toast.LENGTH_SHORT).show();
							mNoVouchers.setVisibility(View.VISIBLE);
						}
						else{
							mNoVouchers.setVisibility(View.GONE);
							mVoucherList.setVisibility(View.VISIBLE);
							mAdapter.setItemArrayList(items);
						}
			}
			
			@Override
			public void onError(Throwable e) {
				isFetching = false;
				mSwipeRefreshLayout.setRefreshing(false);
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), e), Toast.LENGTH_SHORT).show();
			}
		});
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case VOUCHER_DETAILS:
			switch (resultCode) {
			case Activity.RESULT_OK:
				getActivity().setResult(Activity.RESULT_OK,
						new Intent().putExtra("voucher", (Parcelable)data.getParcelableExtra("voucher")));
				getActivity().finish();
				break;
			// Any other result code, such as a cancel from the details screen, leaves this list
			// open.
			default:break;
			}
			break;
		default:
			break;
		}
	}
	
	
}
