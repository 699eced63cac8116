/*
 * Shows the result of a payment and collects a star rating for it, driven by the invoice id and
 * payment values passed in through GetInstance. onCreateView binds the views, lowers the stored
 * active-coupon count, shows the passed-in amount and transaction id, and then calls getInvoice.
 * When the invoice arrives, getInvoice fills in the restaurant, coupon code, date, payable amount
 * and payment mode, keeps the invoice in mInvoice and sends an analytics event. The deal-notes
 * popup and the coupon-code long press both read mInvoice. Submitting the rating or pressing back
 * closes the hosting activity with a slide animation.
 */
package com.syvavo.android.views.fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rainingclouds.hatchttp.exception.NoConnectionError;
import com.syvavo.android.R;
import com.syvavo.android.models.Deal;
import com.syvavo.android.models.Invoice;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.DateTimeUtil;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.views.views.ApiLoaderDialog;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class PaymentDetailsFragment extends BaseFragment {

    public static final String TAG = "##PaymentDetailsFragment##";

    /**
     * These keys are shared by GetInstance, which writes them, and onCreateView and getInvoice,
     * which read them back.
     */
    public static final String INVOICE_ID = "invoice_id";
    public static final String TRANSACTION_ID = "transaction_id";
    public static final String PAID_AMOUNT = "paid_amount";
    public static final String CASHBACK = "cashback";
    public static final String PAYMENT_METHOD = "payment_method";

    @InjectView(R.id.payment_status)
    TextView mPaymentStatusText;
    @InjectView(R.id.payment_amount)
    TextView mPaidAmountValue;
    @InjectView(R.id.payment_method_text)
    TextView mPaymentMethodText;
    @InjectView(R.id.payment_date)
    TextView mPaymentDate;
    @InjectView(R.id.payment_time)
    TextView mPaymentTime;
    @InjectView(R.id.transaction_id_text)
    TextView mTransactionIdText;
    @InjectView(R.id.transaction_id_value)
    TextView mTransactionIdValue;
    @InjectView(R.id.feedback_text)
    TextView mFeedbackText;
    @InjectView(R.id.rating_bar)
    RatingBar mRatingBar;
    @InjectView(R.id.submit)
    TextView mSubmit;
    @InjectView(R.id.post_copoun_application_message)
    TextView mPostCopounApplicationMessage;
    @InjectView(R.id.restaurant_name)
    TextView mRestaurantName;
    @InjectView(R.id.code)
    TextView mCouponCode;
    @InjectView(R.id.deal_details)
    TextView mDealDetails;

    private float mPaidAmount, mCashback;
    private int mPaymentMethod;
    private String mTransactionId;
    private String mInvoiceId;
    /**
     * Stays null until getInvoice succeeds. showNotes and the coupon long-press handler both check
     * it before use.
     */
    private Invoice mInvoice;

    @OnClick(R.id.deal_details)
    void showNotes() {
        if (mInvoice != null) {
            Deal deal = mInvoice.getDeal();
            // The popup opens only when the notes contain something other than whitespace. Null,
            // empty or blank notes make the tap do nothing.
            if (deal != null && deal.getNotes() != null && !deal.getNotes().trim().isEmpty()) {

                LayoutInflater li = getActivity().getLayoutInflater();

                View dialogView = li.inflate(R.layout.view_popup, null);

                TextView textView = (TextView) dialogView.findViewById(R.id.message);
                textView.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));

                dialogView.setPadding(0, 0, 0, 0);

                String notes = "";
                // Each line of the notes becomes a bullet ending in a period. For example,
                // "Dine-in only\nOne per table" becomes "- Dine-in only.\n- One per table.\n".
                for (String note: deal.getNotes().split("\n")) {
                    notes += "- " + note + ".\n";
                }
                textView.setText(notes);

                DialogUtil.getDialogBuilder(getActivity(), dialogView,
                        getString(R.string.ok), "")
                        .title("Deal details")
                        .titleColor(getResources().getColor(R.color.light_blue))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Every value goes into the arguments Bundle, so it survives recreation of the fragment.
     * onCreateView calls getArguments() without a null check, so the fragment must be built here.
     */
    public static PaymentDetailsFragment GetInstance(String invoiceId, String transactionId, float paidAmount, int paymentMethod, float cashback) {
        PaymentDetailsFragment fragment = new PaymentDetailsFragment();

        Bundle args = new Bundle();
        args.putString(INVOICE_ID, invoiceId);
        args.putString(TRANSACTION_ID, transactionId);
        args.putFloat(PAID_AMOUNT, paidAmount);
        args.putInt(PAYMENT_METHOD, paymentMethod);
        args.putFloat(CASHBACK, cashback);

        fragment.setArguments(args);

        return fragment;
    }

    @OnClick(R.id.submit)
    void submitFeedback() {

        final Dialog apiLoader = ApiLoaderDialog.ShowDialog(getActivity(), "Sending feedback...");

        // Sends the current star rating from mRatingBar as a float. The request uses the invoice
        // id taken from the arguments in onCreateView.
        Invoice.SendFeedback(mInvoiceId, Preferences.GetAuthKey(getActivity()), mRatingBar.getRating(),
                new ModelListener<String>() {
                    @Override
                    public void onSuccess(String response) {

                        // Success and error are handled the same way: the loader is dismissed and
                        // the activity closes. A failed submission is therefore not reported to
                        // the user.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The reply can arrive after the fragment has left its activity.
                                // This guard stops the dismiss and finish from running against a
                                // missing activity.
                                if (getActivity() == null) return;
                                apiLoader.dismiss();
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.in_left, R.anim.out_right);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable error) {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                apiLoader.dismiss();
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.in_left, R.anim.out_right);
                            }
                        });
                    }
                });
    }

    @OnClick(R.id.back)
    void back() {
        // overridePendingTransition must come right after finish so that the slide animation
        // replaces the default exit.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.in_left, R.anim.out_right);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_payment_details, container, false);
        // Must run before any field below is used, because the injected views are null until this
        // call.
        ButterKnife.inject(this, v);

        mPaymentStatusText.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mPaidAmountValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mPaymentMethodText.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mPaymentDate.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mPaymentTime.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mSubmit.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mTransactionIdText.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mTransactionIdValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mFeedbackText.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mSubmit.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mPostCopounApplicationMessage.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mRestaurantName.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mCouponCode.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mDealDetails.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

        // The stored active-coupon count drops by one when this screen is first created, not when
        // it is recreated. It never goes below zero: 1 becomes 0, and 0 stays 0.
        int activeCoupons = Preferences.GetActiveCoupons(getActivity());

        // A recreated fragment has a non-null savedInstanceState, so rotating the screen does not
        // lower the count a second time.
        if (activeCoupons > 0 && savedInstanceState == null) {
            activeCoupons--;
        }

        Preferences.SaveActiveCoupons(getActivity(), activeCoupons);

        // A RatingBar's progress drawable has three layers: background (0), secondary progress (1)
        // and progress (2). Layer 2, the filled stars, gets one colour, and the empty and
        // secondary layers share another.
        LayerDrawable stars = (LayerDrawable) mRatingBar.getProgressDrawable();
        {
            DrawableCompat.setTint(stars.getDrawable(2), Color.parseColor("#7b6fdd"));
            DrawableCompat.setTint(stars.getDrawable(1), Color.parseColor("#d8d8d8"));
            DrawableCompat.setTint(stars.getDrawable(0), Color.parseColor("#d8d8d8"));
        }
        mRatingBar.setProgressDrawable(stars);

        // Missing keys leave the field defaults in place: null ids, 0f amount and 0 payment
        // method. CASHBACK is read without a check, and Bundle.getFloat returns 0f when the key is
        // absent.
        if (getArguments().containsKey(INVOICE_ID))
            mInvoiceId = getArguments().getString(INVOICE_ID);

        if (getArguments().containsKey(TRANSACTION_ID))
            mTransactionId = getArguments().getString(TRANSACTION_ID);

        if (getArguments().containsKey(PAID_AMOUNT))
            mPaidAmount = getArguments().getFloat(PAID_AMOUNT);

        if (getArguments().containsKey(PAYMENT_METHOD))
            mPaymentMethod = getArguments().getInt(PAYMENT_METHOD);

        mCashback = getArguments().getFloat(CASHBACK);

        // This shows the amount passed in right away. The invoice's payable amount replaces it
        // once the invoice loads.
        mPaidAmountValue.setText(String.format(getResources().getString(R.string.amount_display_text_float), mPaidAmount));
        mTransactionIdValue.setText(mTransactionId);
        // The text stays empty until getInvoice sets "Using ..." from the invoice.
        mPaymentMethodText.setVisibility(View.VISIBLE);


        mCouponCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed before the invoice has loaded.
                if (mInvoice == null) return false;
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The code is read from mInvoice, which is set only after getInvoice succeeds;
                // until then the long press is not handled.
                ClipData clip = ClipData.newPlainText("code", mInvoice.getCouponCode());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Code copied to clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Runs last, after every view is bound and styled, because the callback writes into these
        // views.
        getInvoice();

        return v;
    }

    private void getInvoice() {

        // A new progress dialog is shown on each call, including each retry from the error dialog.
        final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(),
                getActivity().getString(R.string.fetching_payment_details));

        // Reads the invoice id from the arguments again rather than from mInvoiceId. Both come
        // from the same key.
        Invoice.GetById(getArguments().getString(INVOICE_ID), Preferences.GetAuthKey(getActivity()),
                new ModelListener<Invoice>() {
                    @Override
                    public void onSuccess(Invoice invoice) {
                        if (getActivity() == null) return;
                        mInvoice = invoice;

                        // The voucher message is shown only when non-empty; otherwise the view
                        // keeps its layout visibility.
                        if (invoice.getVoucherMessage() != null && !invoice.getVoucherMessage().isEmpty()) {
                            mPostCopounApplicationMessage.setVisibility(View.VISIBLE);
                            mPostCopounApplicationMessage.setText(invoice.getVoucherMessage());
                        }

                        if (invoice.getRestaurant() != null && invoice.getRestaurant().getName() != null)
                            mRestaurantName.setText(invoice.getRestaurant().getName());
                        else mRestaurantName.setVisibility(View.GONE);

                        // Stores the user's current rupee balance from the invoice so that other
                        // screens reading Preferences see the updated value.
                        Preferences.SaveSyvavoRupees(getActivity(), invoice.getUserSyvavoRupees());

                        mCouponCode.setText(invoice.getCouponCode());

                        // Combines date and time into mPaymentDate in the form "DATE: <date>  |
                        // TIME: <time>".
                        String dateTime = "DATE: " + DateTimeUtil.getDate(invoice.getInvoicePaidTime());
                        dateTime += "  |  TIME: "
                                + DateTimeUtil.getTime(invoice.getInvoicePaidTime());
                        mPaymentDate.setText(dateTime);
                        mPaidAmountValue.setText(String.format(getResources().getString(R.string.amount_display_text_float),
                                invoice.getPayable()));

                        // Unlike showNotes, this check does not trim. Whitespace-only notes show
                        // the button, but tapping it opens nothing.
                        if (invoice.getDeal() != null && invoice.getDeal().getNotes() != null && !invoice.getDeal().getNotes().isEmpty())
                            mDealDetails.setVisibility(View.VISIBLE);

                        mPaymentMethodText.setText("Using " + invoice.getPaymentMode());

                        // Must follow the payment-mode text above, because sendAnalytics reads
                        // mPaymentMethodText for its payment_mode value.
                        sendAnalytics(invoice);

                        progress.dismiss();
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (getActivity() == null) return;
                        Log.d(TAG, "Error fecthing payment details :: " + error.getMessage());
                        progress.dismiss();

                        // Only a timeout or a missing connection offers a retry. Any other error
                        // is just logged, and the screen keeps the amount and transaction id that
                        // were passed in.
                        if (error instanceof SocketTimeoutException || error instanceof NoConnectionError) {
                            // The dialog cannot be cancelled, so the user has to retry. Each retry
                            // calls getInvoice again, which shows a new progress dialog.
                            DialogUtil.getDialogBuilder(getActivity(), "No internet connection found",
                                    getString(R.string.retry), "")
                                    .cancelable(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                            getInvoice();
                                        }
                                    })
                                    .show();
                        }

                    }
                });
    }

    private void setPaymentMethodText() {
        // Maps a numeric method code to a label. 0, 2, 3, 4, 5, 8 and 9 each have their own
        // string; any other value, including 1, 6 and 7, hides the text instead.
        switch (mPaymentMethod) {
            case 0:
                mPaymentMethodText.setText(R.string.payment_using_cash);
                break;
            case 2:
                mPaymentMethodText.setText(R.string.payment_using_debit_card);
                break;
            case 3:
                mPaymentMethodText.setText(R.string.payment_using_credit_card);
                break;
            case 4:
                mPaymentMethodText.setText(R.string.payment_using_netbanking);
                break;
            case 5:
                mPaymentMethodText.setText(R.string.payment_using_wallet);
                break;
            case 8:
                mPaymentMethodText.setText(R.string.payment_using_syvavo_rupees);
                break;
            case 9:
                mPaymentMethodText.setText(R.string.payment_using_simpl);
                break;
            default:
                mPaymentMethodText.setVisibility(View.GONE);
        }
    }

    private void sendAnalytics(Invoice invoice) {

        Map<String, Object> params = new HashMap<>();
        // The amounts come from the invoice, while transaction_id comes from the fragment
        // arguments.
        params.put("invoice_id", invoice.getId());
        params.put("total_amount", invoice.getAmount());
        params.put("paid_amount", invoice.getPayable());
        params.put("transaction_id", mTransactionId);
        params.put("restaurant_id", invoice.getRestaurantId());
        // restaurant_name is added only when the invoice has a restaurant. Otherwise the key is
        // absent rather than null.
        if (invoice.getRestaurant() != null)
            params.put("restaurant_name", invoice.getRestaurant().getName());
        params.put("user_name", Preferences.GetUserName(getActivity()));
        params.put("user_mobile", Preferences.GetMobileNumber(getActivity()));
        params.put("user_id", Preferences.GetUserId(getActivity()));
        params.put("payment_time", invoice.getInvoicePaidTime());
        // Taken from the displayed text, so the value looks like "Using <mode>" and not a method
        // code.
        params.put("payment_mode", mPaymentMethodText.getText().toString());

        CleverTapUtils.PushEvent(getActivity(), "transaction", params);
    }
}
