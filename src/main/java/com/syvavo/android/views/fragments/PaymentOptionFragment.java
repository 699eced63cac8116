/*
 * Builds one payment option page per instance, choosing a layout by a page-type integer and
 * showing only the radio buttons whose type strings appear in a supplied array. Every shown button
 * on a page shares one click listener, which records the tapped button's id in a static field,
 * maps it to a payment mode code and passes that code to the page's listener, with -1 meaning no
 * selection. onCreateView reads the arguments that GetInstance stores, and broadCastPaymentMethod
 * calls the listener that GetInstance sets, so a page created any other way has neither.
 * clearRadioSelection resets both the shared id and the current page's group.
 */
package com.syvavo.android.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syvavo.android.R;
import com.syvavo.android.utils.Typefaces;

import java.util.Arrays;

/**
 * Fragment class for the various payment option pages.
 */
public class PaymentOptionFragment extends BaseFragment {

    public static final String TAG = "##PaymentOptionFragment##";
    /**
     * Bundle key for a flag read into isSimpleValid, which defaults to false when the key is
     * absent.
     */
    private static final String IS_SIMPLE_VALID = "is_simple_valid";
    /**
     * Each page holds the listener passed to its own GetInstance call and reports to it.
     */
    private PaymentModeListener mModeSelectionListener;
    public static final String PAYMENT_TYPES = "payment_types";
    private RadioOnClickListener clickListener;
    /**
     * Page type read from the arguments; it picks both the layout inflated in onCreateView and the
     * group that clearRadioSelection clears.
     */
    private int mPaymentMethod;
    private boolean isSimpleValid;
    /**
     * Only the group matching this page's type is ever assigned and the rest stay null, which is
     * why clearRadioSelection checks for null.
     */
    private RadioGroup mWalletRadioGroup, mNetBankingRadioGroup, mCashRadioGroup, mCardRadioGroup;
    private String[] mPaymentTypes;
    /**
     * Static, so one value is shared by every page instance: a tap on one page overwrites the id
     * recorded by another, and -1 means no button.
     */
    private static int mSelectedPaymentButtonId = -1;

    public interface PaymentModeListener {
        public void modeSelected(int payMode);
    }

    /**
     * The listener is held in a field of the page rather than in the arguments Bundle, because a
     * listener cannot be stored there.
     */
    public static PaymentOptionFragment GetInstance(int paymentMethod, String[] paymentTypes, boolean isSimpleValid, PaymentModeListener modeListener) {
        Bundle args = new Bundle();
        // The literal key "payment_method" must match the one read back in onCreateView.
        args.putInt("payment_method", paymentMethod);
        args.putStringArray(PAYMENT_TYPES, paymentTypes);
        args.putBoolean(IS_SIMPLE_VALID, isSimpleValid);
        PaymentOptionFragment fragment = new PaymentOptionFragment();
        fragment.setArguments(args);
        fragment.mModeSelectionListener = modeListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With the key missing, mPaymentMethod keeps its default of 0, so the cash page is built.
        if (getArguments().containsKey("payment_method")) {
            mPaymentMethod = getArguments().getInt("payment_method");
        }

        if (getArguments().containsKey(PAYMENT_TYPES)) {
            mPaymentTypes = getArguments().getStringArray(PAYMENT_TYPES);
        }

        isSimpleValid = getArguments().getBoolean(IS_SIMPLE_VALID, false);

        clickListener = new RadioOnClickListener();

        // Stays null when the page type matches no case, and is then returned as is.
        View rootView = null;

        // Page types: 0 = cash, 1 = card, 4 = netbanking, 5 = wallet
        switch (mPaymentMethod) {

            case 4: {
                rootView = inflater.inflate(R.layout.view_netbanking_page, container, false);
                mNetBankingRadioGroup = (RadioGroup) rootView.findViewById(R.id.netbanking_radio_group);
                ((RadioButton) rootView.findViewById(R.id.netbanking_button)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
                // Only buttons whose type string appears in the array are made visible and wired
                // to the click listener; unmatched strings are ignored, and a repeated string only
                // repeats the same calls.
                if (mPaymentTypes != null) {
                    Log.d(TAG, Arrays.toString(mPaymentTypes));
                    for (int i = 0; i < mPaymentTypes.length; i++) {
                        switch (mPaymentTypes[i]) {
                            case "NETBANKING": {
                                rootView.findViewById(R.id.netbanking_button).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.netbanking_button).setOnClickListener(clickListener);
                                break;
                            }
                        }
                    }
                }
                break;
            }

            case 0: {
                rootView = inflater.inflate(R.layout.view_cash_page, container, false);
                mCashRadioGroup = (RadioGroup) rootView.findViewById(R.id.cash_radio_group);
                ((RadioButton) rootView.findViewById(R.id.cash_button)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
                if (mPaymentTypes != null) {
                    Log.d(TAG, Arrays.toString(mPaymentTypes));
                    for (int i = 0; i < mPaymentTypes.length; i++) {
                        switch (mPaymentTypes[i]) {
                            case "CASH": {
                                rootView.findViewById(R.id.cash_button).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.cash_button).setOnClickListener(clickListener);
                                break;
                            }
                        }
                    }
                }
                break;
            }

            // The card page has two buttons that are shown independently: ["DEBIT"] shows debit
            // only, while ["DEBIT","CREDIT"] shows both.
            case 1: {
                rootView = inflater.inflate(R.layout.view_card_page, container, false);
                mCardRadioGroup = (RadioGroup) rootView.findViewById(R.id.card_radio_group);
                ((RadioButton) rootView.findViewById(R.id.debit_button)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
                ((RadioButton) rootView.findViewById(R.id.credit_button)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
                if (mPaymentTypes != null) {
                    Log.d(TAG, Arrays.toString(mPaymentTypes));
                    for (int i = 0; i < mPaymentTypes.length; i++) {
                        switch (mPaymentTypes[i]) {
                            case "DEBIT": {
                                rootView.findViewById(R.id.debit_button).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.debit_button).setOnClickListener(clickListener);
                                break;
                            }
                            case "CREDIT": {
                                rootView.findViewById(R.id.credit_button).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.credit_button).setOnClickListener(clickListener);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            // The wallet page shows up to two buttons, one for each recognised wallet string in
            // the array.
            case 5: {
                rootView = inflater.inflate(R.layout.view_wallet_page, container, false);
                mWalletRadioGroup = (RadioGroup) rootView.findViewById(R.id.wallet_radio_group);
                if (mPaymentTypes != null) {
                    for (int i = 0; i < mPaymentTypes.length; i++) {
                        Log.d(TAG, Arrays.toString(mPaymentTypes));
                        switch (mPaymentTypes[i]) {
                            case "PAYTM": {
                                rootView.findViewById(R.id.paytm_wallet_button).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.paytm_wallet_button).setOnClickListener(clickListener);
                                break;
                            }
                            case "MOBIKWIK": {
                                rootView.findViewById(R.id.mobikwik_wallet_button).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.mobikwik_wallet_button).setOnClickListener(clickListener);
                                break;
                            }
                        }
                    }
                }
                break;
            }
        }
        return rootView;
    }

    // Maps the selected radio button to its payment mode code
    public int getPaymentMethod() {
        // The returned codes differ from page types: the card page yields 2 or 3 and the wallet
        // page 6 or 7, while cash and netbanking keep 0 and 4; for example credit_button gives 3.
        // An id of -1, or any id not listed, returns -1.
        int paymentMethod = -1;
        switch (mSelectedPaymentButtonId) {
            case R.id.debit_button:
                paymentMethod = 2;
                break;
            case R.id.credit_button:
                paymentMethod = 3;
                break;
            case R.id.cash_button:
                paymentMethod = 0;
                break;
            case R.id.netbanking_button:
                paymentMethod = 4;
                break;
            case R.id.mobikwik_wallet_button:
                paymentMethod = 6;
                break;
            case R.id.paytm_wallet_button:
                paymentMethod = 7;
                break;
            case R.id.simpl_button:
                paymentMethod = 9;
                break;
        }
        return paymentMethod;
    }

    /**
     * Resetting the static id also clears the choice recorded by any other page, but only this
     * page's group has its check cleared.
     */
    public void clearRadioSelection() {
        mSelectedPaymentButtonId = -1;
        switch (mPaymentMethod) {
            case 0:
                // The null check covers a call made before onCreateView has inflated this page.
                if (mCashRadioGroup != null)
                    mCashRadioGroup.clearCheck();
                break;
            case 1:
                if (mCardRadioGroup != null)
                    mCardRadioGroup.clearCheck();
                break;
            case 4:
                if (mNetBankingRadioGroup != null)
                    mNetBankingRadioGroup.clearCheck();
                break;
            case 5:
                if (mWalletRadioGroup != null)
                    mWalletRadioGroup.clearCheck();
                break;
        }
        // The listener hears -1 even if nothing was selected before.
        broadCastPaymentMethod(-1);
    }

    /**
     * One instance is created per page in onCreateView and shared by every button made visible on
     * that page.
     */
    private class RadioOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A tap on a button that reports itself selected acts as a deselect: its parent group
            // is cleared if it is a RadioGroup, the id is reset and -1 is sent; any other tap
            // records the button and sends its mapped code.
            if (((RadioButton) v).isSelected()) {
                if (v.getParent() instanceof RadioGroup)
                    ((RadioGroup)v.getParent()).clearCheck();
                mSelectedPaymentButtonId = -1;
                broadCastPaymentMethod(-1);
            } else {
                // The id must be stored before getPaymentMethod runs, because that method reads
                // the field; for a debit tap it returns 2, and the listener receives 2.
                mSelectedPaymentButtonId = v.getId();
                broadCastPaymentMethod(getPaymentMethod());
            }
        }
    }

    /**
     * Logs the code, then forwards it to the listener set by GetInstance without a null check, so
     * a page made without a listener fails here.
     */
    public void broadCastPaymentMethod(int paymentMethod) {
        Log.d(TAG, "sending payment method " + paymentMethod);
        mModeSelectionListener.modeSelected(paymentMethod);
    }
}
