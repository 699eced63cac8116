/*
 * Shows one invoice, loaded by id, and lets the user rate it before closing the host activity.
 * GetInstance puts the invoice id in the arguments, and onCreateView inflates and binds the views,
 * styles them, then requests the invoice and fills the views when it arrives. mInvoice is the
 * shared state: the load callback sets it and submitFeedback reads its id to send the star rating.
 * Both network callbacks hand their view work to mHandler, and back and both submit outcomes
 * finish the activity with the same animation pair.
 */
package com.syvavo.android.views.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.syvavo.android.R;
import com.syvavo.android.models.Invoice;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;
import com.syvavo.android.views.views.ApiLoaderDialog;

public class InvoiceFragment extends BaseFragment
{
    public static final String TAG = "##InvoiceFragment##";
    /**
     * Argument key under which GetInstance stores the invoice id and onCreateView reads it back.
     */
    public static final String INVOICE = "invoice";
    @InjectView(R.id.name)
    TextView mName;
    @InjectView(R.id.discount)
    TextView mDiscount;
    @InjectView(R.id.total_payable)
    TextView mPayable;
    @InjectView(R.id.total_payable_amount)
    TextView mPayableValue;
    @InjectView(R.id.experience)
    TextView mYourExperience;
    @InjectView(R.id.rating_bar)
    RatingBar mRatingBar;
    @InjectView(R.id.submit)
    TextView mSubmit;
    @InjectView(R.id.ondine)
    TextView mOnDine;
    @InjectView(R.id.invoice_title)
    TextView mInvoiceTitle;

    /**
     * Stays null until the invoice load succeeds; it is the only link between the loaded data and
     * the feedback request.
     */
    private Invoice mInvoice;

    public InvoiceFragment()
    {

    }

    /**
     * mInvoice is assigned only when the invoice load succeeds, and its id is read here; until
     * then a tap sends nothing.
     */
    @OnClick(R.id.submit)
    void submitFeedback()
    {
        if (mInvoice == null) return;
        // The loader dialog is held in a final local so that either callback can dismiss it.
        final Dialog apiLoader = ApiLoaderDialog.ShowDialog(getActivity(), "Sending feedback...");
        // The rating is read at tap time, so the value sent is whatever the bar shows when submit
        // is pressed.
        Invoice.SendFeedback(mInvoice.getId(), Preferences.GetAuthKey(getActivity()), mRatingBar.getRating(),
                new ModelListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                apiLoader.dismiss();
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.in_left, R.anim.out_right);
                            }
                        });
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // The error path mirrors the success path: dismiss, finish, animate; the
                        // throwable is neither shown nor passed on.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                apiLoader.dismiss();
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.in_left, R.anim.out_right);
                            }
                        });
                    }
                });
    }

    @OnClick(R.id.back)
    void back()
    {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.in_left, R.anim.out_right);
    }

    /**
     * Use this instead of the constructor, because onCreateView reads the id from these arguments;
     * for example, GetInstance("42") makes the load request for invoice "42".
     */
    public static InvoiceFragment GetInstance(String invoiceId)
    {
        InvoiceFragment fragment = new InvoiceFragment();
        Bundle arguments = new Bundle();
        arguments.putString(INVOICE, invoiceId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invoice, container, false);
        // Injection must come before the typeface calls below, which dereference the bound fields.
        ButterKnife.inject(this, view);
        mName.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mPayableValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mPayable.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mDiscount.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mYourExperience.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mSubmit.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mOnDine.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mInvoiceTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(), "Getting invoice...");
        // The invoice id comes from the arguments set by GetInstance, and the request carries the
        // stored auth key.
        Invoice.GetById(getArguments().getString(INVOICE), Preferences.GetAuthKey(getActivity()), new ModelListener<Invoice>() {
            @Override
            public void onSuccess(final Invoice invoice) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned inside the posted runnable, so submit starts sending only after
                        // this runnable has run and filled the views.
                        mInvoice = invoice;
                        mName.setText(invoice.getRestaurant().getName());
                        // The payable amount is formatted through a string resource, whose format
                        // must accept the value getPayable returns.
                        mPayableValue.setText(String.format(getResources().getString(R.string.amount_display_text_float), invoice.getPayable()));
                        mDiscount.setText(invoice.getDeal().getDescription());
                        // 1 = dine in, 2 = delivery, 3 = take away
                        switch (mInvoice.getDeal().getSubType()) {
                            case 1:
                                mOnDine.setText(String.format(getResources().getString(R.string.on_dine_in_for), mInvoice.getDeal().getDiscountTypeString()));
                                break;
                            case 2:
                                mOnDine.setText(String.format(getResources().getString(R.string.on_delivery_for), mInvoice.getDeal().getDiscountTypeString()));
                                break;
                            case 3:
                                mOnDine.setText(String.format(getResources().getString(R.string.on_take_away_for), mInvoice.getDeal().getDiscountTypeString()));
                                break;
                            default:
                                break;
                        }
                        // Dismissed last, so the loader stays up until every view has its text.
                        progress.dismiss();
                    }
                });
            }

            @Override
            public void onError(final Throwable throwable) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After a failed load mInvoice stays null, so the submit button does
                        // nothing for this fragment.
                        progress.dismiss();
                        Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), throwable), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // A rating bar's progress drawable is a layer list whose layers 0, 1 and 2 are background,
        // secondary progress and progress, so only the filled stars get the distinct tint.
        LayerDrawable stars = (LayerDrawable) mRatingBar.getProgressDrawable();
        DrawableCompat.setTint(stars.getDrawable(2), Color.parseColor("#7b6fdd"));
        DrawableCompat.setTint(stars.getDrawable(1), Color.parseColor("#d8d8d8"));
        DrawableCompat.setTint(stars.getDrawable(0), Color.parseColor("#d8d8d8"));
        // The same LayerDrawable is set back on the bar after its layers are tinted.
        mRatingBar.setProgressDrawable(stars);
        return view;
    }
}
