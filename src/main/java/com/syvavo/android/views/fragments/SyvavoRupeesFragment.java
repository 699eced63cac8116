/*
 * Loads the user's Syvavo Rupees balance and transaction history from the server page by page,
 * shows them in a list, and shows a dialog of terms on demand. onActivityCreated shows a loading
 * dialog, logs the cached balance to CleverTap, sets the fonts and the list adapter, then requests
 * the first page. Later pages are requested by the list's scroll listener. getList and its
 * callback share mPageNo and isFetching, which keep a single request in flight and stop requests
 * once the server runs out of pages. Each successful response also refreshes the shown balance,
 * the amount saved in Preferences and the terms used by showConditions.
 */
package com.syvavo.android.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rainingclouds.hatchttp.exception.NoConnectionError;
import com.syvavo.android.R;
import com.syvavo.android.adapters.SyvavoRupeesAdapter;
import com.syvavo.android.adapters.TandCAdapter;
import com.syvavo.android.models.SyvavoRupees;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.views.views.ApiLoaderDialog;

import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the Syvavo Rupees balance and transaction history. History is loaded one page at a time as
 * the list reaches its end.
 */
public class SyvavoRupeesFragment extends BaseFragment {

    private static final String TAG = "##SyvavoRupees";

    @InjectView(R.id.syvavo_rupees)
    TextView mSyvavoRupees;
    @InjectView(R.id.available_credit)
    TextView mAvailableCredit;
    @InjectView(R.id.available_credit_value)
    TextView mAvailableCreditValue;
    @InjectView(R.id.transaction_list)
    ListView mTransactionList;
    @InjectView(R.id.no_transaction)
    TextView mNoTransaction;
    @InjectView(R.id.learn_more)
    TextView mLearnMore;

    private String[] mLearnMoreContent;

    private SyvavoRupeesAdapter mAdapter;

    /**
     * Page to request next, starting at 0; -1 means the last page has arrived and no further
     * requests are made.
     */
    private int mPageNo;

    private Dialog mLoader;

    /**
     * True while a request is outstanding, so scroll events during loading don't start duplicate
     * requests.
     */
    private boolean isFetching;

    @OnClick(R.id.back)
    void back() {
        // Finishes the hosting activity rather than popping this fragment.
        getActivity().finish();
    }

    /**
     * The terms in this dialog come from the most recent successful response; the list stays empty
     * until one arrives.
     */
    @OnClick(R.id.learn_more)
    void showConditions() {
        CleverTapUtils.PushEvent(getActivity(), "learn_more_syvavo_rupees_clicked",null);
        View view = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.view_learn_more_syvavo_rupees, null);
        ListView tandc = (ListView) view.findViewById(R.id.list);
        TandCAdapter tandCAdapter = new TandCAdapter(getActivity(), tandc);
        tandCAdapter.setItemArrayList(Arrays.asList(mLearnMoreContent != null ? mLearnMoreContent : new String[0]));
        tandc.setAdapter(tandCAdapter);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("Syvavo Rupees");

        // The positive button is labelled with the upper-cased ok_got_it string and only dismisses
        // the dialog.
        DialogUtil.getDialogBuilder(getActivity(), view, getString(R.string.ok_got_it).toUpperCase(), "")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static SyvavoRupeesFragment NewInstance() {
        return new SyvavoRupeesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_syvavo_rupees, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader is dismissed by whichever callback of the first request arrives.
        mLoader = ApiLoaderDialog.ShowDialog(getActivity(), "Fetching list...");
        Map<String, Object> map = new HashMap<>();
        // The amount logged is the one saved by an earlier successful load, read before this load
        // replaces it.
        map.put("amount",Preferences.GetSyvavoRupees(getActivity()));
        CleverTapUtils.PushEvent(getActivity(), "syvavo_rupees_amount",map);
        setupFonts();
        // setupList must run before getList, because the response handler appends to mAdapter.
        setupList();
        getList();
    }

    private void setupList() {
        mAdapter = new SyvavoRupeesAdapter(getActivity(), mTransactionList);
        mTransactionList.setAdapter(mAdapter);
        mTransactionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // The condition also holds for an empty list (0 + 0 == 0) and keeps holding while the
            // last row stays visible, so repeat triggers are filtered by the checks in getList.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the list is visible
                if (firstVisibleItem + visibleItemCount == mAdapter.getCount())
                    getList();
            }
        });
    }

    private void getList() {
        // Requests page mPageNo unless a request is already in flight or paging has ended.
        if (!isFetching && mPageNo != -1) {
            isFetching = true;
            SyvavoRupees.GetSyvavoRupeesTransactions(Preferences.GetAuthKey(getActivity()),
                    mPageNo,
                    new ModelListener<SyvavoRupees>() {
                        @Override
                        public void onSuccess(SyvavoRupees model) {
                            // Responses that arrive after the fragment has left its activity are
                            // dropped.
                            if (getActivity() == null) return;
                            mLoader.dismiss();
                            if (model != null) {
                                mLearnMoreContent = model.getLearnMore();
                                Preferences.SaveSyvavoRupees(getActivity(),model.getAmount());
                                mAvailableCreditValue.setText("Rs. "+model.getAmount());
                                // An empty or missing page ends paging. Otherwise the rows are
                                // appended and the page size decides: a page of 10 rows moves
                                // mPageNo from 0 to 1, and a later page of 4 rows sets it to -1.
                                if (model.getSyvavoRupeesModels() == null || model.getSyvavoRupeesModels().size() == 0)
                                    mPageNo = -1;
                                else {
                                    mAdapter.appendList(model.getSyvavoRupeesModels());
                                    // a short page means there are no more pages
                                    if (model.getSyvavoRupeesModels().size() < 10) {
                                        mPageNo = -1;
                                    } else {
                                        mPageNo++;
                                    }
                                }
                                // The empty message depends on all rows shown so far, not just on
                                // this page.
                                if (mAdapter.getCount() == 0) {
                                    mNoTransaction.setVisibility(View.VISIBLE);
                                } else {
                                    mNoTransaction.setVisibility(View.GONE);
                                }
                            }
                            // A null model changes nothing on screen but still ends the fetch, so
                            // a later scroll can request the same page again.
                            isFetching = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getActivity() == null) return;
                            mLoader.dismiss();
                            isFetching = false;
                            Log.e(TAG, "" + e.getMessage());
                            // A retry dialog appears for any NoConnectionError, and for a timeout
                            // only while no rows are shown; other errors are only logged. mPageNo
                            // was not advanced, so Retry requests the same page.
                            if((mAdapter.getCount() == 0 && e instanceof SocketTimeoutException) || e instanceof NoConnectionError) {
                                // cancelable(false) keeps the dialog up until Retry is tapped.
                                DialogUtil.getDialogBuilder(getActivity(), "No internet connection found", getString(R.string.retry), "")
                                        .cancelable(false)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                dialog.dismiss();
                                                getList();
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
        }
    }

    private void setupFonts() {
        // Applies the Proxima Nova weights to the header labels, the balance value and the
        // empty-list message.
        mAvailableCredit.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mSyvavoRupees.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mAvailableCreditValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
        mNoTransaction.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
    }
}
