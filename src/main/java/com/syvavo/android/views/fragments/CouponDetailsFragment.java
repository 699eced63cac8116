/*
 * Shows one coupon's details and drives what a user can do with it: redeem it against a bill
 * amount, cancel it, call support or the restaurant, or open the restaurant on a map. onCreateView
 * binds the views, sets fonts and fills them from the Coupon passed in by GetInstance, and every
 * later handler relies on mCoupon being set there. Redeeming checks mobile verification, takes an
 * amount in a dialog and sends it through Coupon.AvailCoupon before moving to an invoice screen.
 * Cancelling calls Coupon.CancelCoupon, then opens a feedback survey whose choice goes to
 * Coupon.Feedback, ending with a thank-you dialog that finishes the activity.
 */
package com.syvavo.android.views.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.syvavo.android.R;
import com.syvavo.android.adapters.CallListAdapter;
import com.syvavo.android.models.Coupon;
import com.syvavo.android.models.Invoice;
import com.syvavo.android.models.Restaurant;
import com.syvavo.android.utils.DecimalDigitsFilter;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;
import com.syvavo.android.views.views.ApiLoaderDialog;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Minutes;

public class CouponDetailsFragment extends BaseFragment {

    /**
     * Extra key sent as false to the OTP confirmation screen, alongside the return_back and
     * send_otp extras.
     */
    private static final String SHOULD_FINISH = "should_finish";

    @InjectView(R.id.total_payable)
    TextView mTotalPayable;

    @InjectView(R.id.total_payable_amount)
    EditText mPayableEditText;

    @InjectView(R.id.restaurant_address)
    TextView mAddress;

    @InjectView(R.id.pin)
    EditText mPinEditText;

    @InjectView(R.id.payable_pin)
    TextView mPayablePin;

    @InjectView(R.id.code)
    TextView mCouponCode;

    @InjectView(R.id.title)
    TextView mTitle;

    @InjectView(R.id.usage)
    TextView mUsage;

    @InjectView(R.id.name)
    TextView mRestaurantName;

    @InjectView(R.id.coupon_note)
    TextView mCouponNote;

    @InjectView(R.id.avail)
    TextView mAvail;

    @InjectView(R.id.couponDealtype)
    TextView mCouponDealType;

    @InjectView(R.id.done_coupon)
    Button mDoneButton;

    @InjectView(R.id.place_order)
    Button mPlaceOrderButton;

    @InjectView(R.id.coupon_expiry_value)
    TextView mCouponExpiryValue;

    @InjectView(R.id.expire_coupon_message)
    TextView mExpireCouponMessage;

    @InjectView(R.id.coupon_code_container)
    LinearLayout mCouponCodeContainer;

    public static final String TAG = "##CouponDetailsFragment##";

    /**
     * Holds the amount-entry dialog from pay(). Its OK, Cancel and keyboard-done handlers read
     * this field when clicked, not when created. The assignment at the end of pay() runs on the
     * main thread before any click can be delivered.
     */
    private MaterialDialog dialog;

    /**
     * Set in initializeFields from the "coupon" argument; every handler below reads it without a
     * null check.
     */
    private Coupon mCoupon;

    /**
     * These three flags track which of the feedback survey's expandable sections is open: cash
     * amount, card amount or free-text reason. The toggle handlers keep at most one of them true
     * by closing the other two whenever they open one.
     */
    private boolean mShowCash;
    private boolean mShowCard;
    private boolean mShowReason;

    /**
     * Feedback codes passed to Coupon.Feedback as its int argument; each survey submission sends
     * exactly one of them.
     */
    private static final int PAID_CASH = 0;
    private static final int CHANGED_MIND = 1;
    private static final int BETTER_DEAL = 2;
    private static final int DENIED_SERVICE = 3;
    private static final int REASON_ABSENT = 4;
    private static final int SWIPE_CARD = 5;

    /**
     * Permission request code for CALL_PHONE. It is separate from the request code 1 passed to
     * startActivityForResult, which comes back through onActivityResult instead.
     */
    private static final int CALL_PHONE = 1;

    /**
     * Redeem entry point. An unverified mobile number gets a prompt whose OK opens OTP
     * confirmation, so nothing is redeemed on that path. Otherwise it builds a non-cancelable
     * amount dialog, and its OK button and keyboard done action apply the same check. Below 1 or
     * above 50000 sets an error and keeps the dialog open, and a non-number sets the below-1
     * error. Anything else dismisses the dialog and goes to validateAmountAndAvail. Example: "0.5"
     * fails, "1" and "50000" pass, "50000.5" fails.
     */
    @OnClick(R.id.done_coupon)
    void pay() {
        if (!Preferences.IsMobileVerified(getActivity())) {
            DialogUtil.getDialogBuilder(
                    getActivity(),
                    getString(R.string.verify_otp),
                    getString(R.string.ok),
                    getResources().getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            // The OTP screen is started without waiting for a result, so after
                            // verifying the user must tap done again to reach the amount dialog.
                            startActivity(Intents.OtpConfirmation()
                                    .putExtra(SHOULD_FINISH, false)
                                    .putExtra("return_back", true)
                                    .putExtra("send_otp", false));
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            // The layout is inflated with no parent because MaterialDialog hosts it as its custom
            // view below.
            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.view_edit_payable_amount, null);
            ((TextView) dialogView.findViewById(R.id.dialog_title)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            ((EditText) dialogView.findViewById(R.id.total_payable_amount)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            ((EditText) dialogView.findViewById(R.id.total_payable_amount)).setFilters(new InputFilter[]{new DecimalDigitsFilter()});
            ((EditText) dialogView.findViewById(R.id.total_payable_amount)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView editTextView, int i, KeyEvent keyEvent) {
                    // keyEvent is null when the action comes from the soft keyboard rather than a
                    // hardware key, hence the guard before logging.
                    if (keyEvent != null) {
                        Log.d(TAG, keyEvent.toString() + "  " + keyEvent.getAction());
                    }
                    // Only the done action is handled; other actions return false and fall through
                    // to the default handling.
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        String amount = ((EditText) dialogView.findViewById(R.id.total_payable_amount)).getText().toString();
                        try {
                            // An empty or non-numeric field makes parseFloat throw
                            // NumberFormatException, which the catch turns into the below-1
                            // message.
                            if (Float.parseFloat(amount) < 1) {
                                ((EditText) dialogView.findViewById(R.id.total_payable_amount)).setError("Amount should be greater than 1");
                            } else if (Float.parseFloat(amount) > 50000) {
                                ((EditText) dialogView.findViewById(R.id.total_payable_amount)).setError("Amount should be less than 50000");
                            } else {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                validateAmountAndAvail(amount);
                            }
                        } catch (Exception e) {
                            ((EditText) dialogView.findViewById(R.id.total_payable_amount)).setError("Amount should be greater than 1");
                        }
                        // Returning true consumes done even when validation failed, so the
                        // keyboard stays up with the error showing.
                        return true;
                    }
                    return false;
                }
            });
            ((TextView) dialogView.findViewById(R.id.ok)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            ((TextView) dialogView.findViewById(R.id.cancel)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

            ((TextView) dialogView.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the amount through the dialog's custom view, which is the same
                    // dialogView inflated above, so it sees the same EditText as the editor
                    // listener.
                    View view1 = dialog.getCustomView();
                    String amount = ((EditText) view1.findViewById(R.id.total_payable_amount)).getText().toString();
                    try {
                        if (Float.parseFloat(amount) < 1) {
                            ((EditText) view1.findViewById(R.id.total_payable_amount)).setError("Amount should be greater than 1");
                        } else if (Float.parseFloat(amount) > 50000) {
                            ((EditText) view1.findViewById(R.id.total_payable_amount)).setError("Amount should be less than 50000");
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            validateAmountAndAvail(amount);
                        }
                    } catch (Exception e) {
                        ((EditText) view1.findViewById(R.id.total_payable_amount)).setError("Amount should be greater than 1");
                    }
                }
            });
            ((TextView) dialogView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // With cancelable(false), back and outside taps do not close the dialog; only the
            // Cancel view or a valid amount dismisses it.
            dialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.LIGHT)
                    .customView(dialogView, false)
                    .cancelable(false)
                    .show();
        }
    }

    @OnClick(R.id.map)
    void openAdddressOnMap() {
        // Assumes the coupon has a deal, restaurant and address; their latitude, longitude and
        // name go to Intents.ShowOnMap.
        Restaurant restaurant = mCoupon.getDeal().getRestaurant();
        Intent intent = Intents.ShowOnMap(
                restaurant.getAddress().getLatitude(),
                restaurant.getAddress().getLongitude(),
                restaurant.getName());
        // The intent is started only when some activity resolves it, which avoids
        // ActivityNotFoundException on a device with nothing that can handle it.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Asks for CALL_PHONE through checkAndRequestPermission and shows the call chooser when it is
     * granted. On denial, a dialog leading to settings appears only when
     * shouldShowRequestPermissionRationale is false, as after the user has chosen not to be asked
     * again. Otherwise the denial passes silently. checkForCallPermission repeats this flow for
     * the place-order button.
     */
    @OnClick(R.id.call_restaurant)
    void callRestaurantClick() {
        checkAndRequestPermission(Manifest.permission.CALL_PHONE, CALL_PHONE, new PermissionRequestListener() {
            @Override
            public void permissionGranted(int requestCode) {
                callRestaurant();
            }

            @Override
            public void permissionDenied(int requestCode) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                    DialogUtil.getDialogBuilder(
                            getActivity(), getResources().getString(R.string.call_permission_message),
                            getResources().getString(R.string.ok),
                            "")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    openSettings();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Cancels immediately with no confirmation step; the work is in deleteCoupon.
     */
    @OnClick(R.id.delete)
    void deleteClick() {
        deleteCoupon();
    }

    /**
     * Builds the non-cancelable survey shown after a cancellation. Three choices submit at once:
     * changed mind, better deal and denied service. Paid cash, swiped card and reason not listed
     * instead toggle an inline section, and that section's OK view or keyboard done submits the
     * entered text. Every submission dismisses this dialog before calling captureResponse.
     */
    private void showFeedbackDialog(final Coupon coupon) {
        // The flags are fields that outlive one dialog, so they are reset here to match the
        // sections hidden just below.
        mShowReason = false;
        mShowCash = false;
        final MaterialDialog feedbackDialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.view_feedback, false)
                .cancelable(false)
                .show();
        // All views are looked up through the shown dialog's custom view, so show() must come
        // first.
        final View view = feedbackDialog.getCustomView();
        final TextView feedback = (TextView) view.findViewById(R.id.feedback);
        final TextView paidCash = (TextView) view.findViewById(R.id.paid_cash);
        final LinearLayout amountLayout = (LinearLayout) view.findViewById(R.id.amount_container);
        final TextView changedMind = (TextView) view.findViewById(R.id.changed_mind);
        final TextView betterDeal = (TextView) view.findViewById(R.id.better_deal);
        final TextView deniedService = (TextView) view.findViewById(R.id.restaurant_denied_service);
        final TextView reasonNotListed = (TextView) view.findViewById(R.id.reason_not_listed);
        final LinearLayout reasonLayout = (LinearLayout) view.findViewById(R.id.reason_container);
        final TextView amountCancel = (TextView) view.findViewById(R.id.amount_cancel);
        final TextView amountOk = (TextView) view.findViewById(R.id.amount_ok);
        final TextView reasonCancel = (TextView) view.findViewById(R.id.reason_cancel);
        final TextView reasonOk = (TextView) view.findViewById(R.id.reason_ok);
        final EditText amount = (EditText) view.findViewById(R.id.amount);
        final EditText reason = (EditText) view.findViewById(R.id.reason);
        final EditText swipe = (EditText) view.findViewById(R.id.swipe_amount);
        final TextView swipeCards = (TextView) view.findViewById(R.id.swipe_cards);
        final LinearLayout swipeLayout = (LinearLayout) view.findViewById(R.id.swipe_container);
        final TextView swipeCancel = (TextView) view.findViewById(R.id.swipe_cancel);
        final TextView swipeOk = (TextView) view.findViewById(R.id.swipe_ok);

        // Every section starts collapsed; only the toggle handlers below open them.
        amountLayout.setVisibility(View.GONE);
        reasonLayout.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.GONE);

        feedback.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        paidCash.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        swipeCards.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        changedMind.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        betterDeal.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        deniedService.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        reasonNotListed.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        amountCancel.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        amountOk.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        reasonCancel.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        reasonOk.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        swipeCancel.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        swipeOk.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        paidCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the cash section closes the reason and card sections and clears their
                // flags. Tapping it again just collapses it.
                if (!mShowCash) {
                    amountLayout.setVisibility(View.VISIBLE);
                    mShowCash = true;
                    reasonLayout.setVisibility(View.GONE);
                    mShowReason = false;
                    swipeLayout.setVisibility(View.GONE);
                    mShowCard = false;
                } else {
                    amountLayout.setVisibility(View.GONE);
                    mShowCash = false;
                }
            }
        });
        // The card toggle mirrors the cash toggle, opening swipeLayout and closing the other two
        // sections.
        swipeCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mShowCard) {
                    amountLayout.setVisibility(View.GONE);
                    mShowCash = false;
                    reasonLayout.setVisibility(View.GONE);
                    mShowReason = false;
                    swipeLayout.setVisibility(View.VISIBLE);
                    mShowCard = true;
                } else {
                    swipeLayout.setVisibility(View.GONE);
                    mShowCard = false;
                }
            }
        });
        // These three reasons need no input, so they submit at once with a null text.
        changedMind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackDialog.dismiss();
                captureResponse(coupon, CHANGED_MIND, null);
            }
        });
        betterDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackDialog.dismiss();
                captureResponse(coupon, BETTER_DEAL, null);
            }
        });
        deniedService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackDialog.dismiss();
                captureResponse(coupon, DENIED_SERVICE, null);
            }
        });
        // The reason toggle follows the same pattern, opening reasonLayout and closing the other
        // two sections.
        reasonNotListed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mShowReason) {
                    amountLayout.setVisibility(View.GONE);
                    mShowCash = false;
                    reasonLayout.setVisibility(View.VISIBLE);
                    mShowReason = true;
                    swipeLayout.setVisibility(View.GONE);
                    mShowCard = false;
                } else {
                    reasonLayout.setVisibility(View.GONE);
                    mShowReason = false;
                }
            }
        });
        // A parse failure leaves amountFloat at 0, so the else branch sets the same error again,
        // and only values of 1 or more submit. Example: "abc" and "0.9" are rejected, while "1.5"
        // submits the original string "1.5", not the parsed float. There is no upper limit here,
        // unlike pay().
        amountOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amountString = amount.getText().toString();
                float amountFloat = 0.0f;
                try {
                    amountFloat = Float.parseFloat(amountString);
                } catch (Exception e) {
                    amount.setError("Amount should be greater than 1");
                }
                if (amountFloat >= 1) {
                    feedbackDialog.dismiss();
                    captureResponse(coupon, PAID_CASH, amountString);
                } else {
                    amount.setError("Amount should be greater than 1");
                }
            }
        });
        // Same rule as amountOk, applied to the card amount and sending SWIPE_CARD.
        swipeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amountString = swipe.getText().toString();
                float amountFloat = 0.0f;
                try {
                    amountFloat = Float.parseFloat(amountString);
                } catch (Exception e) {
                    swipe.setError("Amount should be greater than 1");
                }
                if (amountFloat >= 1) {
                    feedbackDialog.dismiss();
                    captureResponse(coupon, SWIPE_CARD, amountString);
                } else {
                    swipe.setError("Amount should be greater than 1");
                }
            }
        });
        // The reason is sent exactly as typed; nothing checks it, so an empty string is submitted
        // too.
        reasonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reasonString = reason.getText().toString();
                feedbackDialog.dismiss();
                captureResponse(coupon, REASON_ABSENT, reasonString);
            }
        });
        // Each cancel view collapses only its own section and clears its flag; the survey itself
        // stays open.
        amountCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShowCash = false;
                amountLayout.setVisibility(View.GONE);
            }
        });
        reasonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShowReason = false;
                reasonLayout.setVisibility(View.GONE);
            }
        });
        swipeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShowCard = false;
                swipeLayout.setVisibility(View.GONE);
            }
        });
        // Keyboard done on each input does the same as the matching OK view, so both paths submit
        // identically; other actions return false and are not consumed.
        amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView editTextView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    String amountString = amount.getText().toString();
                    float amountFloat = 0.0f;
                    try {
                        amountFloat = Float.parseFloat(amountString);
                    } catch (Exception e) {
                        amount.setError("Amount should be greater than 1");
                    }
                    if (amountFloat >= 1) {
                        feedbackDialog.dismiss();
                        captureResponse(coupon, PAID_CASH, amountString);
                    } else {
                        amount.setError("Amount should be greater than 1");
                    }
                    return true;
                }
                return false;
            }
        });
        swipe.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView editTextView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    String amountString = swipe.getText().toString();
                    float amountFloat = 0.0f;
                    try {
                        amountFloat = Float.parseFloat(amountString);
                    } catch (Exception e) {
                        swipe.setError("Amount should be greater than 1");
                    }
                    if (amountFloat >= 1) {
                        feedbackDialog.dismiss();
                        captureResponse(coupon, SWIPE_CARD, amountString);

                    } else {
                        swipe.setError("Amount should be greater than 1");
                    }
                    return true;
                }
                return false;
            }
        });
        // Done on the reason field submits it unchecked, just like reasonOk.
        reason.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView editTextView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    String reasonString = reason.getText().toString();
                    feedbackDialog.dismiss();
                    captureResponse(coupon, REASON_ABSENT, reasonString);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Submits the chosen feedback code and optional text using the stored auth key. Success and
     * error are handled the same way: the loader is dismissed and the thank-you dialog is shown,
     * so the user sees the same result either way.
     */
    private void captureResponse(Coupon coupon, int feedback, String feedbackText) {
        final Dialog loader = ApiLoaderDialog.ShowDialog(getActivity(), "Submitting feedback...");
        Coupon.Feedback(Preferences.GetAuthKey(getActivity()), coupon.getId(), feedback, feedbackText, new ModelListener<Void>() {
            @Override
            public void onSuccess(Void model) {
                loader.dismiss();
                feedbackRecorded();
            }

            @Override
            public void onError(Throwable t) {
                loader.dismiss();
                feedbackRecorded();
            }
        });
    }

    /**
     * The thank-you dialog's dismiss listener finishes the activity, so closing this dialog by any
     * means ends the coupon screen.
     */
    private void feedbackRecorded() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_feedback_submitted, null);
        TextView feedback = (TextView) view.findViewById(R.id.feedback_recorded);
        TextView thanks = (TextView) view.findViewById(R.id.feedback_thanks);
        feedback.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        thanks.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        new MaterialDialog.Builder(getActivity())
                .customView(view, false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG, "Dialog is dismissed");
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     * Factory method that stores the coupon as a Parcelable under "coupon", the key
     * initializeFields reads back. Fragment arguments are kept when the fragment is re-created,
     * which a constructor argument would not be.
     */
    public static CouponDetailsFragment GetInstance(Coupon coupon) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("coupon", coupon);
        CouponDetailsFragment fragment = new CouponDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.inject must run before setupFonts and initializeFields, because both of them
        // dereference injected fields.
        View view = inflater.inflate(R.layout.fragment_coupon_details, container, false);
        ButterKnife.inject(this, view);
        setupFonts();
        initializeFields();
        // The place-order button is wired here rather than with @OnClick. It reuses the
        // phone-permission flow, so it opens the same call chooser as the call button.
        mPlaceOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkForCallPermission();
            }
        });
        return view;
    }

    /**
     * Same flow as callRestaurantClick, except the rationale check goes through ActivityCompat on
     * the activity and a denial is logged first.
     */
    private void checkForCallPermission() {
        checkAndRequestPermission(Manifest.permission.CALL_PHONE, CALL_PHONE, new PermissionRequestListener() {
            @Override
            public void permissionGranted(int requestCode) {
                callRestaurant();
            }

            @Override
            public void permissionDenied(int requestCode) {
                Log.d(TAG, "Permission denied.");
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                    DialogUtil.getDialogBuilder(
                            getActivity(), getString(R.string.call_permission_message),
                            getString(R.string.ok),
                            "")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    openSettings();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Fills the views from mCoupon. The note and the place-order button depend on the deal's
     * getSubType(), while the deal-type line switches on the coupon's own getDealSubType(). Values
     * those checks do not match leave the views as the layout set them.
     */
    private void initializeFields() {
        if (getArguments().containsKey("coupon")) {
            mCoupon = getArguments().getParcelable("coupon");
            Log.d(TAG, "Got copoun :: " + mCoupon.toString());
        }
        // The address line is built as "locality , city" from the restaurant's address.
        mAddress.setText(mCoupon.getDeal().getRestaurant().getAddress().getLocality() + " , " + mCoupon.getDeal().getRestaurant().getAddress().getCity());
        // Hide the coupon code while a prepaid deal's invoice is still unpaid
        if (mCoupon.getDeal() != null && mCoupon.getDeal().getPrePaymentAmount() != 0.0 && mCoupon.getInvoice() != null && !mCoupon.getInvoice().isPaid()) {
            mCouponCodeContainer.setVisibility(View.GONE);
        } else {
            mCouponCodeContainer.setVisibility(View.VISIBLE);
        }
        mCouponCode.setText(mCoupon.getCoupon());
        mAvail.setText(mCoupon.getDeal().getDescription());
        mRestaurantName.setText(mCoupon.getDeal().getRestaurant().getName());
        // Subtypes 1 and 3 get the dine-in note. Subtype 2 gets the place-order note and shows the
        // place-order button, which otherwise keeps its layout visibility.
        mDoneButton.setVisibility(View.VISIBLE);
        if (mCoupon.getDeal().getSubType() == 1 || mCoupon.getDeal().getSubType() == 3) {
            mCouponNote.setText(this.getResources().getString(R.string.dinein_coupon_note));
        }
        if (mCoupon.getDeal().getSubType() == 2) {
            mCouponNote.setText(this.getResources().getString(R.string.place_order_dialog));
            mPlaceOrderButton.setVisibility(View.VISIBLE);
        }
        // Cases 1, 2 and 3 pick the dine-in, delivery and take-away wording, each formatted with
        // the deal's discount text.
        switch (mCoupon.getDealSubType()) {
            case 1:
                mCouponDealType.setText(String.format(getActivity().getString(R.string.on_dine_in_for),
                        mCoupon.getDeal().getDiscountTypeString()));
                break;
            case 2:
                mCouponDealType.setText(String.format(getActivity().getString(R.string.on_delivery_for),
                        mCoupon.getDeal().getDiscountTypeString()));
                break;
            case 3:
                mCouponDealType.setText(String.format(getActivity().getString(R.string.on_take_away_for),
                        mCoupon.getDeal().getDiscountTypeString()));
                break;
        }
        DateTime dateTime = mCoupon.getExpiresOn();
        // Both counts are truncated toward zero; the minutes are reduced with %, which keeps the
        // sign of the dividend. Example: an expiry 26 h 20 min ahead gives hoursBetween 26 and
        // minutesBetween 1580, so hours 26 and minutes 20. An expiry 30 min ago gives hours 0 and
        // minutes -30.
        int hours = Hours.hoursBetween(DateTime.now(), dateTime).getHours();
        int minutes = Minutes.minutesBetween(DateTime.now(), dateTime).getMinutes() % 60;
        // The coupon counts as expired when the hour count is negative, or when it is zero and the
        // minutes are negative. Otherwise a positive hour count uses the hours-and-minutes format,
        // and zero hours with positive minutes uses the minutes-only format. Example: an expiry 45
        // minutes ahead gives hours 0 and minutes 45, so the minutes-only form. Zero hours and
        // zero minutes matches no branch and leaves the expiry text as the layout set it.
        if (hours < 0 || (hours == 0 && minutes < 0)) {
            mExpireCouponMessage.setVisibility(View.VISIBLE);
            mCouponExpiryValue.setVisibility(View.GONE);
        } else {
            if (hours > 0) {
                mCouponExpiryValue.setText("Coupon expires in \n " +
                        String.format(getActivity().getString(R.string.coupon_exiry_new), hours, (minutes > 0 ? minutes : 0)));
            } else if (minutes > 0) {
                mCouponExpiryValue.setText("Coupon expires in \n " +
                        String.format(getActivity().getString(R.string.coupon_expiry_min), minutes));
            }
        }

    }

    /**
     * Only applies typefaces; it must run after injection because every view here is an injected
     * field.
     */
    private void setupFonts() {
        mCouponNote.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mUsage.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
        mTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mTotalPayable.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mPayablePin.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mCouponCode.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mPayableEditText.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mAvail.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
        mPinEditText.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mCouponDealType.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mDoneButton.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mRestaurantName.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mCouponExpiryValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
        mAddress.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mExpireCouponMessage.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
    }

    /**
     * Parses the string and checks the same 1 to 50000 range before any request. A string that
     * fails to parse stays at 0, so nothing is sent and no message is shown. The same value goes
     * into both amount arguments of AvailCoupon.
     */
    private void validateAmountAndAvail(final String amountString) {
        float amountFloat = 0.0f;
        try {
            amountFloat = Float.parseFloat(amountString);
        } catch (Exception e) {
        }
        if (!(amountFloat < 1) && !(amountFloat > 50000)) {
            final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(), getString(R.string.authenticating_text));
            Coupon.AvailCoupon(Preferences.GetAuthKey(getActivity()), mCoupon.getId(), amountFloat, amountFloat, new ModelListener<Invoice>() {
                // The screen change is posted through mHandler instead of running inline. A paid
                // invoice opens the invoice screen and an unpaid one opens the payment-options
                // screen. Either way this activity finishes, and the loader is dismissed after the
                // new screen starts.
                @Override
                public void onSuccess(final Invoice invoice) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (invoice.isPaid()) {
                                startActivity(Intents.Invoice(invoice.getId()));
                                getActivity().finish();
                            } else {
                                startActivity(Intents.InvoiceWithPaymentOptions(invoice.getId()));
                                getActivity().finish();
                            }
                            progress.dismiss();
                        }
                    });
                }

                // Shows a long toast with Utility's message for the throwable and closes the
                // loader without going through mHandler. The amount dialog is already dismissed,
                // so retrying means tapping done again.
                @Override
                public void onError(Throwable t) {
                    Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), t), Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Cancels the coupon on the server, then on success opens the feedback survey for the same
     * coupon. Errors are posted through mHandler as a toast and leave this screen as it was.
     */
    private void deleteCoupon() {
        final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(), getActivity().getString(R.string.coupon_cancel_text));
        Coupon.CancelCoupon(Preferences.GetAuthKey(getActivity()), mCoupon.getId(), new ModelListener<String>() {
            @Override
            public void onSuccess(String model) {
                Log.d(TAG, "Coupon cancelled successfully");
                progress.dismiss();
                showFeedbackDialog(mCoupon);
            }

            @Override
            public void onError(final Throwable t) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), t), Toast.LENGTH_LONG).show();
                        progress.dismiss();
                    }
                });
            }
        });
    }

    /**
     * When this activity is the root of its task, the dashboard is started first, so finishing
     * returns the user to the dashboard rather than leaving the app's screens entirely.
     */
    @OnClick(R.id.back)
    void back() {
        if (getActivity().isTaskRoot()) {
            startActivity(Intents.Dashboard());
        }
        getActivity().finish();
    }

    /**
     * Request code 1 is the one callRestaurant uses for both dial intents. Returning from either,
     * whatever the result code, switches the note to the delivery message and shows the done
     * button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            mCouponNote.setText(this.getResources().getString(R.string.delivery_dialog));
            mDoneButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers two call targets in a list. The order they are added here fixes the indexes the click
     * handler switches on: 0 for support and 1 for the restaurant.
     */
    private void callRestaurant() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        List<String> phoneList = new ArrayList<>();
        phoneList.add(getResources().getString(R.string.call_customer_support));
        phoneList.add(getResources().getString(R.string.call_restaurant));

        CallListAdapter callListAdapter = new CallListAdapter(getActivity(), phoneList);

        builder.setAdapter(callListAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Both entries open a tel: URI with ACTION_VIEW and wait for a result with
                        // request code 1, which onActivityResult handles.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", "+910000000000", null));
                        startActivityForResult(intent, 1);
                        break;
                    case 1:
                        // Only the first of the restaurant's phone numbers is used; an empty array
                        // would throw ArrayIndexOutOfBoundsException here.
                        Intent restaurantIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", mCoupon.getDeal().getRestaurant().getPhoneNumber()[0], null));
                        startActivityForResult(restaurantIntent, 1);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The negative button only dismisses the list; picking an entry closes it through
        // AlertDialog's own list handling.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Adds nothing of its own and passes the result straight to the superclass implementation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
