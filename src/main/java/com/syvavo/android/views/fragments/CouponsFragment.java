/*
 * Shows the user's active coupons and consumed coupons in one list and handles the actions offered
 * on each row. Every resume or pull-to-refresh first loads the active coupons and then the first
 * page of consumed coupons; later pages load as the list is scrolled to its end. mPageNo and the
 * mIsFetching flag are shared by these steps to pick the next page and to keep one page request in
 * flight. The adapter's callbacks lead to a terms popup, copying a code, paying through an
 * invoice, or cancelling a coupon, which opens a feedback dialog whose answer is sent before the
 * row is removed. Several network callbacks hand their view updates to mHandler or to a view's
 * post queue.
 */
package com.syvavo.android.views.fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.rainingclouds.hatchttp.exception.TimeoutError;
import com.syvavo.android.R;
import com.syvavo.android.adapters.CouponsAdapter;
import com.syvavo.android.models.Coupon;
import com.syvavo.android.models.Invoice;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.DecimalDigitsFilter;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.ImageUtils;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;
import com.syvavo.android.views.views.ApiLoaderDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CouponsFragment extends BaseFragment {
    public static final String TAG = "##CouponsFragment##";

    /**
     * Reason codes passed as the type argument of Coupon.Feedback by captureResponse; the cash,
     * card and free-text reasons also send the text the user typed, the other three send null.
     */
    private static final int PAID_CASH = 0;
    private static final int CHANGED_MIND = 1;
    private static final int BETTER_DEAL = 2;
    private static final int DENIED_SERVICE = 3;
    private static final int REASON_ABSENT = 4;
    private static final int SWIPE_CARD = 5;

    /**
     * Filled by ButterKnife.inject in onCreateView from these ids; the fields are package-private
     * so the injector class in the same package can assign them.
     */
    @InjectView(R.id.list)
    ListView mList;
    @InjectView(R.id.coupon_title)
    TextView mCouponTitle;
    @InjectView(R.id.no_coupons_text)
    TextView mNoCouponsText;
    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeToRefresh;

    /**
     * Created in setList; it holds both coupon lists, and its getCurrent and getUsed lists are
     * read when a row is removed.
     */
    private CouponsAdapter mAdapter;

    /**
     * Guard that lets one consumed-coupon page request run at a time: getAndSet(true) claims it,
     * and every finishing path sets it back to false.
     */
    private AtomicBoolean mIsFetching = new AtomicBoolean(false);
    /**
     * Page of consumed coupons to request next: 0 is the first page, and -1 means there is nothing
     * more to load until a refresh or resume resets it.
     */
    private int mPageNo;

    /**
     * Active coupons from the last fetch, handed to the adapter together with usedCouponList; it
     * is emptied after each page is shown.
     */
    private ArrayList<Coupon> currentCouponList = new ArrayList<>();
    private ArrayList<Coupon> usedCouponList = new ArrayList<>();
    /**
     * Footer holding a centered spinner, built once in setFooterView and then attached or detached
     * by addFooterView and removeFooterView.
     */
    private View mFooterLoadingView;
    /**
     * The pay-now amount dialog; its OK, Cancel and Done handlers dismiss through this field, and
     * each new amount dialog overwrites it.
     */
    private MaterialDialog dialog;

    /**
     * Which section of the feedback dialog is expanded: card amount, cash amount or free-text
     * reason; the click handlers keep at most one of them true.
     */
    private boolean mShowCard;
    private boolean mShowCash;
    private boolean mShowReason;

    /**
     * Takes no arguments, so the fragment needs no bundle to start.
     */
    public static CouponsFragment GetInstance() {
        return new CouponsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupons, container, false);
        // Must run before any of the bound fields are used below, since they are null until
        // injected.
        ButterKnife.inject(this, view);
        mCouponTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        // Fresh lists each time the view is created, so a rebuilt view does not start with entries
        // from an earlier one.
        usedCouponList = new ArrayList<>();
        currentCouponList = new ArrayList<>();
        // The footer is attached before setList sets the adapter; on older Android versions
        // ListView accepts footer views only before an adapter is set.
        setFooterView();
        setList();
        setUpSwipeToRefresh();
        return view;
    }

    /**
     * Builds the adapter, wires its four row callbacks, wraps it in a swing-in animation adapter
     * for the list, and installs the scroll listener that loads further pages.
     */
    private void setList() {

        mAdapter = new CouponsAdapter(getActivity(), mHandler, mList);
        // Opens the terms popup with the text the adapter passes for the row.
        mAdapter.setOnDealDetailsClickListener(new CouponsAdapter.OnDealDetailsClickListener() {
            @Override
            public void onClick(String terms) {
                showTandC(terms);
            }
        });
        // A long press on a coupon code copies it to the clipboard as plain text and confirms with
        // a toast.
        mAdapter.setOnCouponCodeLongClickListener(new CouponsAdapter.OnCouponCodeLongClickListener() {
            @Override
            public void onClick(String code) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("code", code);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Code copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });
        // A deal with a prepayment amount either reopens its existing invoice or avails the coupon
        // for that amount; a deal without one asks the user how much to pay.
        mAdapter.setOnPayNowClickListener(new CouponsAdapter.OnPayNowClickListener() {
            @Override
            public void onPayNowClicked(final Coupon coupon) {
                if (coupon.getDeal().getPrePaymentAmount() != 0) {
                    // An invoice id already on the coupon means an invoice exists, so it goes
                    // straight to that invoice's payment options instead of availing again.
                    if (coupon.getInvoice().getId() != null) {
                        startActivity(Intents.InvoiceWithPaymentOptions(coupon.getInvoice().getId()));
                    } else {
                        // The amount is turned into text so it goes through the same 1 to 50000
                        // check as a typed amount; outside that range validateAmountAndAvail
                        // returns without showing anything.
                        validateAmountAndAvail("" + coupon.getDeal().getPrePaymentAmount(), coupon);
                    }
                } else {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    // Inflated with a null parent because the dialog builder at the end of this
                    // branch takes it as its custom view.
                    final View dialogView = inflater.inflate(R.layout.view_edit_payable_amount, null);
                    ((TextView) dialogView.findViewById(R.id.dialog_title)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                    ((EditText) dialogView.findViewById(R.id.total_payable_amount)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                    ((EditText) dialogView.findViewById(R.id.total_payable_amount)).setFilters(new InputFilter[]{new DecimalDigitsFilter()});
                    ((EditText) dialogView.findViewById(R.id.total_payable_amount)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        // Pressing Done on the keyboard runs the same check as the OK button.
                        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                            boolean handled = false;
                            if (id == EditorInfo.IME_ACTION_DONE) {
                                String amount = ((EditText) dialogView.findViewById(R.id.total_payable_amount)).getText().toString();
                                float a = 0;
                                try {
                                    // Trace: "0.5" is below 1 and "60000" is above 50000, so each
                                    // sets an error and keeps the dialog open; "250" dismisses it
                                    // and avails; an empty or unparseable entry throws and lands
                                    // in the catch, which shows the lower-bound error.
                                    a = Float.parseFloat(amount);
                                    if (a < 1) {
                                        ((EditText) dialogView.findViewById(R.id.total_payable_amount)).setError("Amount should be greater than 1");
                                    } else if (a > 50000) {
                                        ((EditText) dialogView.findViewById(R.id.total_payable_amount)).setError("Amount should be less than 50000");
                                    } else {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        validateAmountAndAvail(amount, coupon);
                                    }
                                } catch (Exception e) {
                                    ((EditText) dialogView.findViewById(R.id.total_payable_amount)).setError("Amount should be greater than 1");
                                }
                                // The Done action is reported as handled whether or not the amount
                                // passed, so the keyboard does not act on it further; other editor
                                // actions return false.
                                handled = true;
                            }
                            return handled;
                        }
                    });
                    ((TextView) dialogView.findViewById(R.id.ok)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                    ((TextView) dialogView.findViewById(R.id.cancel)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

                    ((TextView) dialogView.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the field through the dialog field, which is already assigned
                            // at the end of this branch by the time the user can tap OK.
                            View dv = dialog.getCustomView();
                            String amount = ((EditText) dv.findViewById(R.id.total_payable_amount)).getText().toString();
                            float a = 0;
                            try {
                                a = Float.parseFloat(amount);
                                if (a < 1) {
                                    ((EditText) dv.findViewById(R.id.total_payable_amount)).setError("Amount should be greater than 1");
                                } else if (a > 50000) {
                                    ((EditText) dialogView.findViewById(R.id.total_payable_amount)).setError("Amount should be less than 50000");
                                } else {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    validateAmountAndAvail(amount, coupon);
                                }
                            } catch (Exception e) {
                                ((EditText) dv.findViewById(R.id.total_payable_amount)).setError("Amount should be greater than 1");
                            }
                        }
                    });

                    ((TextView) dialogView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                    // cancelable(false) means the dialog closes only through OK, Done or Cancel,
                    // each of which dismisses it through this field.
                    dialog = new MaterialDialog.Builder(getActivity())
                            .theme(Theme.LIGHT)
                            .customView(dialogView, false)
                            .cancelable(false)
                            .show();
                }
            }
        });
        // Cancelling a coupon shows a loader, asks the server to cancel, then records an analytics
        // event and asks the user why.
        mAdapter.setOnDeleteClickListener(new CouponsAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteCouponClicked(final Coupon coupon, final int position) {
                final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(), getActivity().getString(R.string.coupon_cancel_text));
                Coupon.CancelCoupon(Preferences.GetAuthKey(getActivity()), coupon.getId(), new ModelListener<String>() {
                    @Override
                    public void onSuccess(String object) {
                        progress.dismiss();
                        // The event carries the user properties from CleverTapUtils plus the
                        // cancelled coupon's id.
                        Map<String, Object> props = new HashMap<>();
                        props.putAll(CleverTapUtils.GetUser(getActivity()));
                        props.put("coupon_id", coupon.getId());
                        CleverTapUtils.PushEvent(getActivity(), "coupon_deleted", props);
                        // The row is not removed here; removal waits until the feedback from this
                        // dialog has been submitted.
                        showFeedbackDialog(coupon, position);
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        // On failure the toast and the loader dismissal are posted to mHandler;
                        // the row stays in the list.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), throwable), Toast.LENGTH_LONG).show();
                                progress.dismiss();
                            }
                        });
                    }
                });
            }
        });
        // The animation adapter wraps mAdapter and is what the ListView sees, while counts and
        // data are read from mAdapter directly.
        AnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mList);
        mList.setAdapter(animationAdapter);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row counted by mAdapter is the last visible row, e.g. first
                // 4 plus 6 visible equals an adapter count of 10; repeat calls while a page is
                // loading are absorbed by the mIsFetching guard in getConsumedCoupons.
                if (visibleItemCount > 0) {
                    if (firstVisibleItem + visibleItemCount == mAdapter.getCount()) {
                        getConsumedCoupons();
                    }
                }
            }
        });
    }

    /**
     * Shows the deal terms as a bulleted list in a popup with a single OK button.
     */
    private void showTandC(String terms) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.view_popup, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.message);
        textView.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        dialogView.setPadding(0, 0, 0, 0);
        // Each line becomes a bullet ending in a period, e.g. "Valid once\nNo takeaway" turns into
        // "- Valid once.\n- No takeaway.\n".
        String[] points = terms.split("\n");
        String formatedTerms = "";
        for (String s : points) {
            formatedTerms = formatedTerms + "- " + s + ".\n";
        }
        textView.setText(formatedTerms);
        // Web addresses in the terms become tappable links.
        Linkify.addLinks(textView, Linkify.WEB_URLS);

        DialogUtil.getDialogBuilder(getActivity(), dialogView, getString(R.string.ok), "")
                .title("Deal details")
                .titleColor(getResources().getColor(R.color.light_blue))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Asks why a cancelled coupon was cancelled. Three reasons submit at once, while cash paid,
     * card swiped and reason not listed each expand a section for an amount or text before
     * submitting. Every submission closes the dialog and calls captureResponse with the same
     * coupon and position.
     */
    private void showFeedbackDialog(final Coupon coupon, final int position) {
        // Expansion flags start cleared for the new dialog; the sections themselves are hidden
        // below.
        mShowReason = false;
        mShowCash = false;

        // Not cancelable, so the dialog closes only when a reason is submitted.
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.view_feedback, false)
                .cancelable(false)
                .show();

        View dialogView = dialog.getCustomView();
        TextView feedback = (TextView) dialogView.findViewById(R.id.feedback);
        TextView paidCash = (TextView) dialogView.findViewById(R.id.paid_cash);
        final LinearLayout cashContainer = (LinearLayout) dialogView.findViewById(R.id.amount_container);
        TextView changedMind = (TextView) dialogView.findViewById(R.id.changed_mind);
        TextView betterDeal = (TextView) dialogView.findViewById(R.id.better_deal);
        TextView deniedService = (TextView) dialogView.findViewById(R.id.restaurant_denied_service);
        TextView reasonNotListed = (TextView) dialogView.findViewById(R.id.reason_not_listed);

        final LinearLayout reasonContainer = (LinearLayout) dialogView.findViewById(R.id.reason_container);

        TextView amountCancel = (TextView) dialogView.findViewById(R.id.amount_cancel);
        TextView amountOk = (TextView) dialogView.findViewById(R.id.amount_ok);

        TextView reasonCancel = (TextView) dialogView.findViewById(R.id.reason_cancel);
        TextView reasonOk = (TextView) dialogView.findViewById(R.id.reason_ok);

        final EditText amount = (EditText) dialogView.findViewById(R.id.amount);
        final EditText reason = (EditText) dialogView.findViewById(R.id.reason);
        final EditText swipe = (EditText) dialogView.findViewById(R.id.swipe_amount);
        TextView swipeCard = (TextView) dialogView.findViewById(R.id.swipe_cards);
        final LinearLayout swipeContainer = (LinearLayout) dialogView.findViewById(R.id.swipe_container);
        final TextView swipeCancel = (TextView) dialogView.findViewById(R.id.swipe_cancel);
        final TextView swipeOk = (TextView) dialogView.findViewById(R.id.swipe_ok);

        // All three input sections start hidden until their option is tapped.
        cashContainer.setVisibility(View.GONE);
        reasonContainer.setVisibility(View.GONE);
        swipeContainer.setVisibility(View.GONE);

        feedback.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        paidCash.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        swipeCard.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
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

        // Opening the cash section closes the reason and card sections so that only one input is
        // visible; a second tap on the option closes it again.
        paidCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mShowCash) {
                    cashContainer.setVisibility(View.VISIBLE);
                    mShowCash = true;
                    reasonContainer.setVisibility(View.GONE);
                    mShowReason = false;
                    swipeContainer.setVisibility(View.GONE);
                    mShowCard = false;
                } else {
                    cashContainer.setVisibility(View.GONE);
                    mShowCash = false;
                }
            }
        });

        // Same toggle for the card-swipe amount, closing the cash and reason sections when it
        // opens.
        swipeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mShowCard) {
                    cashContainer.setVisibility(View.GONE);
                    mShowCash = false;
                    reasonContainer.setVisibility(View.GONE);
                    mShowReason = false;
                    swipeContainer.setVisibility(View.VISIBLE);
                    mShowCard = true;
                } else {
                    swipeContainer.setVisibility(View.GONE);
                    mShowCard = false;
                }
            }
        });

        // These three reasons need no input, so they submit immediately with null text.
        changedMind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                captureResponse(coupon, position, CHANGED_MIND, null);
            }
        });

        betterDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                captureResponse(coupon, position, BETTER_DEAL, null);
            }
        });

        deniedService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                captureResponse(coupon, position, DENIED_SERVICE, null);
            }
        });

        // Same toggle for the free-text reason section.
        reasonNotListed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mShowReason) {
                    cashContainer.setVisibility(View.GONE);
                    mShowCash = false;
                    reasonContainer.setVisibility(View.VISIBLE);
                    mShowReason = true;
                    swipeContainer.setVisibility(View.GONE);
                    mShowCard = false;
                } else {
                    reasonContainer.setVisibility(View.GONE);
                    mShowReason = false;
                }
            }
        });

        // Trace: "abc" fails to parse and leaves a at 0, "0.99" parses below 1, and both end with
        // the error set; "1" or more dismisses the dialog and submits PAID_CASH with the text
        // exactly as typed. Unlike the pay-now dialog there is no upper limit here.
        amountOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = amount.getText().toString();
                float a = 0;
                try {
                    a = Float.parseFloat(text);
                } catch (Exception e) {
                    amount.setError("Amount should be greater than 1");
                }
                if (a >= 1) {
                    dialog.dismiss();
                    captureResponse(coupon, position, PAID_CASH, text);
                } else {
                    amount.setError("Amount should be greater than 1");
                }
            }
        });

        // Same check as the cash amount, submitting SWIPE_CARD with the typed amount.
        swipeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = swipe.getText().toString();
                float a = 0;
                try {
                    a = Float.parseFloat(text);
                } catch (Exception e) {
                    swipe.setError("Amount should be greater than 1");
                }
                if (a >= 1) {
                    dialog.dismiss();
                    captureResponse(coupon, position, SWIPE_CARD, text);
                } else {
                    swipe.setError("Amount should be greater than 1");
                }
            }
        });

        // Any text is accepted, including an empty one; it is sent as typed.
        reasonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = reason.getText().toString();
                dialog.dismiss();
                captureResponse(coupon, position, REASON_ABSENT, text);
            }
        });

        // The three cancel buttons only collapse their own section and clear its flag; the dialog
        // stays open.
        amountCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowCash = false;
                cashContainer.setVisibility(View.GONE);
            }
        });

        reasonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowReason = false;
                reasonContainer.setVisibility(View.GONE);
            }
        });

        swipeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowCard = false;
                swipeContainer.setVisibility(View.GONE);
            }
        });

        // The Done key on each input repeats the matching OK button's check and submission, and
        // reports the action as handled either way.
        amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                if (id == EditorInfo.IME_ACTION_DONE) {
                    String text = amount.getText().toString();
                    float a = 0;
                    try {
                        a = Float.parseFloat(text);
                    } catch (Exception e) {
                        amount.setError("Amount should be greater than 1");
                    }
                    if (a >= 1) {
                        dialog.dismiss();
                        captureResponse(coupon, position, PAID_CASH, text);
                    } else {
                        amount.setError("Amount should be greater than 1");
                    }
                    handled = true;
                }
                return handled;
            }
        });

        swipe.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                if (id == EditorInfo.IME_ACTION_DONE) {
                    String text = swipe.getText().toString();
                    float a = 0;
                    try {
                        a = Float.parseFloat(text);
                    } catch (Exception e) {
                        swipe.setError("Amount should be greater than 1");
                    }
                    if (a >= 1) {
                        dialog.dismiss();
                        captureResponse(coupon, position, SWIPE_CARD, text);
                    } else {
                        swipe.setError("Amount should be greater than 1");
                    }
                    handled = true;
                }
                return handled;
            }
        });

        reason.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                if (id == EditorInfo.IME_ACTION_DONE) {
                    String text = reason.getText().toString();
                    dialog.dismiss();
                    captureResponse(coupon, position, REASON_ABSENT, text);
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Sends the chosen reason code and text with a loader showing. The row is removed on success
     * and on error alike, because the coupon was already cancelled before this dialog opened.
     */
    private void captureResponse(Coupon coupon, final int position, int type, String text) {
        final Dialog loader = ApiLoaderDialog.ShowDialog(getActivity(), "Submitting feedback...");
        Coupon.Feedback(Preferences.GetAuthKey(getActivity()), coupon.getId(), type, text, new ModelListener<Void>() {
            @Override
            public void onSuccess(Void object) {
                loader.dismiss();
                removeCouponFromList(position);
            }

            @Override
            public void onError(Throwable throwable) {
                loader.dismiss();
                removeCouponFromList(position);
            }
        });
    }

    /**
     * Shows a feedback-received dialog, lowers the stored active-coupon count by one, and removes
     * the row from the adapter's active list.
     */
    private void removeCouponFromList(final int position) {
        View dv = getActivity().getLayoutInflater().inflate(R.layout.view_feedback_submitted, null);
        final TextView dialogTitle = (TextView) dv.findViewById(R.id.feedback_recorded);
        final TextView dialogMessage = (TextView) dv.findViewById(R.id.feedback_thanks);
        dialogTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        dialogMessage.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        new MaterialDialog.Builder(getActivity()).customView(dv, false).show();
        // Keeps the saved count in step with the list, starting from the value getActiveCoupons
        // stored.
        Preferences.SaveActiveCoupons(getActivity(), Preferences.GetActiveCoupons(getActivity()) - 1);
        // position - 1 is the index that gets removed, and this check keeps it below the list
        // size; e.g. with 3 active coupons, position 3 removes index 2, while position 4 removes
        // nothing.
        if (position < mAdapter.getCurrent().size() + 1) {
            // The removal and the refresh are queued on the list's own message queue rather than
            // run inline.
            mList.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.getCurrent().remove(position - 1);
                    mAdapter.notifyDataSetChanged();
                    // When both lists are empty after the removal, the empty-state text appears
                    // 500 ms later.
                    if (mAdapter.getCurrent().size() == 0 && mAdapter.getUsed().size() == 0) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mNoCouponsText.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }
                }
            });
        }
    }

    /**
     * A pull resets paging to the first page and reloads the active coupons, which in turn reloads
     * page 0 of the consumed ones.
     */
    private void setUpSwipeToRefresh() {
        mSwipeToRefresh.setColorSchemeResources(R.color.light_blue, R.color.light_blue, R.color.light_blue, R.color.light_blue);
        mSwipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "Refreshing data.");
                mNoCouponsText.setVisibility(View.GONE);
                mPageNo = 0;
                getActiveCoupons();
            }
        });
    }

    /**
     * Parses the amount and, for values from 1 to 50000 inclusive, avails the coupon with that
     * amount; otherwise it returns quietly, including when parsing fails and a stays 0.
     */
    private void validateAmountAndAvail(final String text, final Coupon coupon) {
        float a = 0;
        try {
            a = Float.parseFloat(text);
        } catch (Exception e) {
        }
        if (a < 1) {
            return;
        } else if (a > 50000) {
            return;
        } else {
            final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(), getString(R.string.authenticating_text));
            // The parsed amount is passed in both amount positions.
            Coupon.AvailCoupon(Preferences.GetAuthKey(getActivity()), coupon.getId(), a, a, new ModelListener<Invoice>() {
                @Override
                public void onSuccess(final Invoice invoice) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A paid invoice opens the invoice view and closes this activity; an
                            // unpaid one opens its payment options and leaves this screen open
                            // underneath.
                            if (invoice.isPaid()) {
                                startActivity(Intents.Invoice(invoice.getId()));
                                getActivity().finish();
                            } else {
                                startActivity(Intents.InvoiceWithPaymentOptions(invoice.getId()));
                            }
                            progress.dismiss();
                        }
                    });
                }

                @Override
                public void onError(Throwable error) {
                    // The toast and the dismissal run directly in the callback, not through
                    // mHandler.
                    Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), error), Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Builds the loading footer: a spinner tinted with the dark gold color, centered in a
     * horizontal layout with 15 dp of bottom padding.
     */
    private void setFooterView() {
        mFooterLoadingView = new LinearLayout(getActivity());
        ((LinearLayout) mFooterLoadingView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        ProgressBar progressBar = new ProgressBar(getActivity());
        ((LinearLayout) mFooterLoadingView).addView(progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getActivity().getResources().getColor(R.color.dark_gold), PorterDuff.Mode.SRC_IN);
        int px = ImageUtils.DpToPx(getActivity(), 15);
        mFooterLoadingView.setPadding(0, 0, 0, px);
        // Attached now while hidden; addFooterView only acts when no footer is attached, so this
        // footer becomes visible only after removeFooterView has taken it off once.
        mList.addFooterView(mFooterLoadingView);
        mFooterLoadingView.setVisibility(View.GONE);
    }

    /**
     * When this activity is the task root, the dashboard is opened before finishing; otherwise
     * finishing returns to the activity beneath it.
     */
    @OnClick(R.id.back)
    void back() {
        if (getActivity().isTaskRoot()) {
            startActivity(Intents.Dashboard());
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }

    /**
     * The list is reloaded on every resume, so returning from an invoice or payment screen shows
     * fresh coupons.
     */
    @Override
    public void onResume() {
        super.onResume();
        mNoCouponsText.setVisibility(View.GONE);
        getActiveCoupons();
    }

    /**
     * Loads the active coupons, stores their count, then starts the consumed-coupon load from page
     * 0.
     */
    private void getActiveCoupons() {
        // The spinner is turned on through the layout's post queue rather than immediately.
        mSwipeToRefresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToRefresh.setRefreshing(true);
            }
        });
        Coupon.GetActiveCoupons(Preferences.GetAuthKey(getActivity()), new ModelListener<ArrayList<Coupon>>() {
            @Override
            public void onSuccess(ArrayList<Coupon> coupons) {
                // A null result is treated as no active coupons, so the size calls below still
                // work.
                if (coupons == null) {
                    currentCouponList = new ArrayList<>();
                } else {
                    currentCouponList = coupons;
                }
                Preferences.SaveActiveCoupons(getActivity(), currentCouponList.size());
                mPageNo = 0;
                // The guard is released and the page reset before getConsumedCoupons runs, so the
                // first page loads even if an earlier page request still held the guard.
                mIsFetching.set(false);
                getConsumedCoupons();
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure only a timeout shows a hint; other errors just stop the spinner, and
                // the consumed coupons are not requested.
                if (throwable instanceof TimeoutError) {
                    Toast.makeText(getActivity(), "Seems like network connection is slow, swipe to try again.", Toast.LENGTH_SHORT).show();
                }
                mSwipeToRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Loads one page of consumed coupons and shows it together with currentCouponList. It is
     * called after the active coupons load and again from the scroll listener; mPageNo picks the
     * page and mIsFetching keeps the calls from overlapping.
     */
    private void getConsumedCoupons() {
        // A call made while a page is already loading does nothing at all.
        if (!mIsFetching.getAndSet(true)) {
            // -1 means the last page was already shown, so the guard is released and nothing is
            // requested.
            if (mPageNo == -1) {
                mIsFetching.set(false);
                return;
            } else {
                mNoCouponsText.setVisibility(View.GONE);
                Coupon.GetConsumedCoupons(Preferences.GetAuthKey(getActivity()), mPageNo, new ModelListener<Pair<Integer, ArrayList<Coupon>>>() {
                    @Override
                    public void onSuccess(Pair<Integer, ArrayList<Coupon>> pair) {
                        mSwipeToRefresh.setRefreshing(false);
                        usedCouponList.clear();
                        // With no pair or no list, the cleared usedCouponList stays empty;
                        // otherwise it is replaced by the returned list, and pair.first goes to
                        // the adapter's setUsedCount.
                        if (pair != null && pair.second != null) {
                            usedCouponList = pair.second;
                            mAdapter.setUsedCount(pair.first);
                        }
                        // Only an empty first page counts as having no coupons at all: paging
                        // stops, the footer goes and the empty-state text shows.
                        if (currentCouponList.size() == 0 && usedCouponList.size() == 0 && mPageNo == 0) {
                            mPageNo = -1;
                            mIsFetching.set(false);
                            removeFooterView();
                            mNoCouponsText.setVisibility(View.VISIBLE);
                        } else {
                            // On page 0 the adapter is emptied first so a reload replaces the rows
                            // rather than appending to them.
                            if (mPageNo == 0) {
                                mAdapter.clearAll();
                            }
                            // The rows are set 300 ms after the response and the footer 200 ms
                            // after that, both through mHandler.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "current coupon size :: " + currentCouponList.size());
                                    mAdapter.setItems(currentCouponList, usedCouponList);
                                    // Trace: 10 consumed coupons on page 0 move mPageNo to 1 so
                                    // scrolling asks for page 1, while 7 mean the end and set it
                                    // to -1.
                                    if (usedCouponList.size() < 10) {
                                        //Nothing to fetch more.
                                        mPageNo = -1;
                                    } else {
                                        //set next page offset
                                        mPageNo = mPageNo + 1;
                                    }
                                    // Released only now that the page is moved on, so a scroll in the
                                    // meantime cannot fetch the same page again.
                                    mIsFetching.set(false);
                                    if (mPageNo != -1) {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                addFooterView();
                                            }
                                        }, 200);
                                    } else {
                                        removeFooterView();
                                    }
                                    // Emptied after each page so the next page passes no active
                                    // coupons to setItems; getActiveCoupons refills it.
                                    currentCouponList.clear();
                                }
                            }, 300);
                        }
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        // A timeout shows a hint to pull to refresh, and releases the spinner and
                        // the guard so that a pull or a scroll can ask for the page again.
                        if (throwable instanceof TimeoutError) {
                            Toast.makeText(getActivity(), "Seems like network connection is slow, swipe to try again.", Toast.LENGTH_SHORT).show();
                            mSwipeToRefresh.setRefreshing(false);
                            mIsFetching.set(false);
                        } else {
                            // Any other error stops paging by setting mPageNo to -1, so scrolling
                            // requests nothing more until a refresh or resume resets it to 0.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeToRefresh.setRefreshing(false);
                                    mIsFetching.set(false);
                                    mPageNo = -1;
                                    removeFooterView();
                                    Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), throwable), Toast.LENGTH_SHORT).show();
                                    mNoCouponsText.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads active and consumed coupons in one request, keyed "active_coupons" and
     * "consumed_coupons", with the same page guard, empty check and page rule as
     * getConsumedCoupons; the spinner is turned on only for page 0.
     */
    private void getCoupons() {
        if (!mIsFetching.getAndSet(true)) {
            if (mPageNo == -1) {
                mIsFetching.set(false);
                return;
            } else {
                mNoCouponsText.setVisibility(View.GONE);
                if (mPageNo == 0) {
                    mSwipeToRefresh.post(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeToRefresh.setRefreshing(true);
                        }
                    });
                }
                Coupon.Get(Preferences.GetAuthKey(getActivity()), mPageNo, new ModelListener<Map<String, Pair<Integer, ArrayList<Coupon>>>>() {
                    @Override
                    public void onSuccess(final Map<String, Pair<Integer, ArrayList<Coupon>>> result) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A spinning refresh indicator marks this as a reload, so existing
                                // rows are cleared before the new ones are set.
                                if (mSwipeToRefresh.isRefreshing()) {
                                    mAdapter.clearAll();
                                    Log.d(TAG, "Item count : " + mAdapter.getCount());
                                }
                                mSwipeToRefresh.setRefreshing(false);
                                // A missing key leaves the matching list empty, because each list
                                // is cleared before its key is read.
                                Pair<Integer, ArrayList<Coupon>> p = result.get("consumed_coupons");

                                usedCouponList.clear();

                                if (p != null) {
                                    mAdapter.setUsedCount(p.first);
                                    usedCouponList = p.second;
                                }

                                p = result.get("active_coupons");

                                currentCouponList.clear();

                                if (p != null) {
                                    currentCouponList = p.second;
                                }

                                // As in getConsumedCoupons, only an empty first page shows the
                                // empty-state text and stops paging.
                                if (currentCouponList.size() == 0 && usedCouponList.size() == 0 && mPageNo == 0) {
                                    mPageNo = -1;
                                    mIsFetching.set(false);
                                    removeFooterView();
                                    mNoCouponsText.setVisibility(View.VISIBLE);
                                } else {
                                    if (mPageNo == 0) {
                                        mAdapter.clearAll();
                                    }


                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.setItems(currentCouponList, usedCouponList);
                                            // A full page of 10 consumed coupons advances mPageNo;
                                            // fewer set it to -1 and remove the footer.
                                            if (usedCouponList.size() < 10) {
                                                //Nothing to fetch more.
                                                mPageNo = -1;
                                            } else {
                                                //set next page offset
                                                mPageNo = mPageNo + 1;
                                            }
                                            if (mPageNo != -1) {
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        addFooterView();
                                                    }
                                                }, 200);
                                            } else {
                                                removeFooterView();
                                            }
                                        }
                                    }, 300);

                                    // Here the guard is released as soon as the delayed update is
                                    // posted, while mPageNo changes only inside that update.
                                    mIsFetching.set(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        // A timeout only shows the hint; any other error is handled on mHandler by
                        // stopping the spinner, releasing the guard and removing the footer.
                        if (throwable instanceof TimeoutError) {
                            Toast.makeText(getActivity(), "Seems like network connection is slow, swipe to try again.", Toast.LENGTH_SHORT).show();
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeToRefresh.setRefreshing(false);
                                    mIsFetching.set(false);
                                    removeFooterView();
                                    Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), throwable), Toast.LENGTH_SHORT).show();
                                    mNoCouponsText.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds the loading footer and shows it, but only when the list has no footer, so repeated
     * calls never attach it twice.
     */
    public void addFooterView() {
        int count = mList.getFooterViewsCount();
        if (count == 0) {
            mList.addFooterView(mFooterLoadingView);
            mFooterLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detaches the footer only when exactly one footer is attached, so a second call does nothing.
     */
    public void removeFooterView() {
        int count = mList.getFooterViewsCount();
        if (count == 1) {
            mList.removeFooterView(mFooterLoadingView);
        }
    }
}
