/*
 * Shows the refer-and-earn screen: a referral list whose header holds the user's referral code, an
 * invite button and a learn-more dialog. onActivityCreated builds the header and adapter, then
 * starts an asynchronous short share link, then fetches the referral list. Three fields are
 * written by asynchronous callbacks and read later by the header's click handlers: mReferralCode,
 * mLearnMoreContent and mBranchUrl. setupList must run before getReferralList, because the fetch
 * callback writes into mReferralListAdapter and mReferralCode.
 */
package com.syvavo.android.views.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rainingclouds.hatchttp.exception.NoConnectionError;
import com.syvavo.android.R;
import com.syvavo.android.adapters.ReferralListAdapter;
import com.syvavo.android.adapters.TandCAdapter;
import com.syvavo.android.models.Referrals;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.views.views.ApiLoaderDialog;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.net.SocketTimeoutException;
import java.util.Arrays;

public class ReferEarnFragment extends BaseFragment {

    private static final String TAG = "##ReferEannFragment";
    /**
     * Filled by the view injector during onCreateView and set back to null by its reset.
     */
    @InjectView(R.id.referral_list)
    ListView mReferralList;
    @InjectView(R.id.no_referral)
    TextView mNoReferral;
    private ReferralListAdapter mReferralListAdapter;
    /**
     * Header view for the code; it first shows the stored preference value, then the server's code
     * once a referral response arrives.
     */
    private TextView mReferralCode;
    /**
     * Learn-more lines from the last non-null referral response; until one arrives this is null
     * and the dialog shows an empty list.
     */
    private String[] mLearnMoreContent;
    /**
     * Link put into the invite message; it is read when the button is clicked, so it holds
     * whichever value the link callback has set by then.
     */
    private String mBranchUrl;


    public static ReferEarnFragment NewInstance() {
        return new ReferEarnFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching to the container, and the fragment manager adds
        // it; injection must happen here so mReferralList exists before onActivityCreated uses it.
        View rootView = inflater.inflate(R.layout.fragment_refer_earn, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupList creates the adapter and mReferralCode, and both are used by the
        // callbacks of the two later calls.
        setupList();
        generateShareLink();
        getReferralList();
    }

    private void getReferralList()
    {
        // The loader is dismissed in both callbacks, so every outcome closes it.
        final Dialog loaderDialog = ApiLoaderDialog.ShowDialog(getActivity(), "Getting list..");
        Referrals.GetReferrals(Preferences.GetAuthKey(getActivity()), new ModelListener<Referrals>() {
            @Override
            public void onSuccess(final Referrals referrals) {
                loaderDialog.dismiss();
                // Rows are set only for a non-empty list; a null response, a null list or a size
                // of 0 shows the no-referral text instead.
                if (referrals != null && referrals.getReferralModelList() != null && referrals.getReferralModelList().size() != 0) {
                    mReferralListAdapter.setItemArrayList(referrals.getReferralModelList());
                } else {
                    mNoReferral.setVisibility(View.VISIBLE);
                }
                // The code and learn-more content are updated for any non-null response, even one
                // with an empty list. For example, zero referrals still refreshes the header code.
                if (referrals != null && mReferralCode != null) {
                    mReferralCode.setText(referrals.getReferralCode());
                    mLearnMoreContent = referrals.getLearnMore();
                }
            }

            @Override
            public void onError(Throwable error) {
                loaderDialog.dismiss();
                // Only a timeout or a no-connection error gets a dialog. Its single Retry button
                // calls this method again, which opens a fresh loader. Any other error just closes
                // the loader and shows nothing.
                if (error instanceof SocketTimeoutException || error instanceof NoConnectionError) {
                    // The dialog is not cancelable and has an empty second label, so Retry is the
                    // way to close it.
                    DialogUtil.getDialogBuilder(getActivity(), "No internet connection found", getString(R.string.retry), "").cancelable(false).onPositive(
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    getReferralList();
                                }
                            }
                    ).show();
                }
            }
        });
    }

    /**
     * The header is added before setAdapter; on older platform versions ListView rejects
     * addHeaderView after an adapter is set.
     */
    private void setupList() {
        setupHeaderView();
        mReferralListAdapter = new ReferralListAdapter(getActivity(), mReferralList);
        mReferralList.setAdapter(mReferralListAdapter);
    }

    private void generateShareLink(){
        // The store link is assigned first, so an invite sent before the short link arrives, or
        // after link creation fails, still carries a URL.
        mBranchUrl= "https://play.google.com/store/apps/details?id=com.syvavo.android";

        // The description embeds the referral code from preferences. Note that the "referrer_code"
        // metadata key carries the mobile number, not the code.
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setTitle("Avail offers on Syvavo")
                .setContentDescription("Use My Referral code :  " + Preferences.GetReferralCode(getActivity()) + " to get Syvavo money for your next meal")
                .addContentMetadata("referrer_id", Preferences.GetUserId(getActivity()))
                .addContentMetadata("referrer_code", Preferences.GetMobileNumber(getActivity()))
                .addContentMetadata("referrer", Preferences.GetEmailAddress(getActivity()));

        LinkProperties linkProperties = new LinkProperties()
                .setFeature("sharing");

        // generateShortUrl reports back through the listener; only a successful result replaces
        // mBranchUrl, and an error is logged while the store link is kept.
        branchUniversalObject.generateShortUrl(getActivity(), linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    mBranchUrl = url;
                } else {
                    Log.d(TAG, "Branch link generation error :: " + error.getMessage());
                }
            }
        });

        // Ensures mBranchUrl is non-null when this method returns, whatever the link callback has
        // done by then.
        if(mBranchUrl ==null)
        {
            mBranchUrl="https://play.google.com/store/apps/details?id=com.syvavo.android";
        }
    }

    private void setupHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_referral_header, null);

        headerView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        headerView.findViewById(R.id.invite_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is pushed before the share chooser opens.
                CleverTapUtils.PushEvent(getActivity(), "referral_clicked", null);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The message takes the referral code from preferences, not the server value shown
                // in the header, plus the current mBranchUrl.
                sendIntent.putExtra(Intent.EXTRA_TEXT,getActivity().getString(R.string.referral_share_message,Preferences.GetReferralCode(getActivity()),mBranchUrl ));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Via"));
            }
        });

        headerView.findViewById(R.id.learn_more).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CleverTapUtils.PushEvent(getActivity(), "learn_more_refer_clicked", null);
                // A new view and adapter are built on every click, so the dialog always reflects
                // the latest mLearnMoreContent.
                View learnmoreView = LayoutInflater.from(getActivity()).inflate(R.layout.view_learn_more_syvavo_rupees, null);
                ListView tandcList = (ListView) learnmoreView.findViewById(R.id.list);
                TandCAdapter tandCAdapter = new TandCAdapter(getActivity(), tandcList);
                // The content comes from the latest referral response stored in getReferralList;
                // the list stays empty until one carries it.
                tandCAdapter.setItemArrayList(Arrays.asList(mLearnMoreContent != null ? mLearnMoreContent : new String[0]));
                tandcList.setAdapter(tandCAdapter);
                ((TextView) learnmoreView.findViewById(R.id.title)).setText("Refer and Earn");
                // The terms link is hidden by default in this layout and is shown only here;
                // tapping it opens an external page through ACTION_VIEW.
                learnmoreView.findViewById(R.id.tandc).setVisibility(View.VISIBLE);
                learnmoreView.findViewById(R.id.tandc).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://blog.example/referrals-program/");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                // The positive label is upper-cased, and the empty second label means only the
                // positive button is used.
                DialogUtil.getDialogBuilder(getActivity(), learnmoreView, getString(R.string.ok_got_it).toUpperCase(), "").onPositive(
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        }
                ).show();

            }
        });

        // The preference value shows until getReferralList overwrites it with the server's code.
        mReferralCode = (TextView) headerView.findViewById(R.id.referral_code_value);
        mReferralCode.setText(Preferences.GetReferralCode(getActivity()));

        ((TextView) headerView.findViewById(R.id.learn_more)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        ((TextView) headerView.findViewById(R.id.refer_your_friends)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        ((TextView) headerView.findViewById(R.id.earn_cashback)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
        ((TextView) headerView.findViewById(R.id.referral_code)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        ((TextView) headerView.findViewById(R.id.referral_code_value)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        ((TextView) headerView.findViewById(R.id.invite_friends)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        ((TextView) headerView.findViewById(R.id.referral_code_history)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

        // The header becomes the list's first position, so item positions reported by the ListView
        // are offset by one from the adapter's rows.
        mReferralList.addHeaderView(headerView);
    }
}
