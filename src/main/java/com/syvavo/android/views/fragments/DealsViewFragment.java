/*
 * Shows one collapsible group of a restaurant's deals and runs the purchase flow when a deal is
 * taken. GetInstance packs the group's data into arguments. onCreateView binds the views.
 * onActivityCreated reads the arguments, adds one row per deal into a hidden container, and may
 * open the group at once. Opening a group broadcasts a "collapse" intent carrying its type, which
 * other resumed instances use to close themselves. Tapping a row's pay button walks buyDeal,
 * acceptTandC, handleDeal and then generateInvoice; each step either stops at a dialog or passes
 * the deal and head count on, and network replies are posted back through mHandler.
 */
package com.syvavo.android.views.fragments;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syvavo.android.R;
import com.syvavo.android.models.Coupon;
import com.syvavo.android.models.Cuisine;
import com.syvavo.android.models.Deal;
import com.syvavo.android.models.Invoice;
import com.syvavo.android.receivers.PayNowReceiver;
import com.syvavo.android.utils.BuyDealResponse;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;
import com.syvavo.android.views.views.ApiLoaderDialog;
import com.syvavo.android.views.views.LoginDialog;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Expects to be created through GetInstance, since onActivityCreated reads its arguments bundle
 * and the scroll view is set nowhere else.
 */
public class DealsViewFragment extends Fragment {

    public static final String TAG = "##DealsViewFragment";
    /**
     * Whether the deal container is open; starts false, is flipped by expand and is cleared by
     * mCollapseListener.
     */
    private boolean isExpanded;
    @InjectView(R.id.arrow) ImageView mArrowUpDown;
    @InjectView(R.id.deal_type) TextView mDealType;
    @InjectView(R.id.deals) LinearLayout mDealsContainer;
    @InjectView(R.id.header) RelativeLayout mHeader;
    @InjectView(R.id.line) View mDivider;
    /**
     * Deals taken from the arguments; stays null when the arguments hold no array or an empty one.
     */
    private Deal[] mDeals;
    private static final String DEALS = "deals";
    private static final String TITLE = "title";
    private static final String SHOULD_FINISH = "should_finish";
    private static final String RESTAURANT_ID = "restaurant_id";
    private static final String DEAL_TYPE = "dealtype";
    private static final String TYPE = "type";
    /**
     * This group's deal type; it is compared with mRequestedDealType to decide auto-opening and is
     * sent in the collapse broadcast. It stays -1 until onActivityCreated reads it.
     */
    private int mType = -1;
    private String mResturantId;
    /**
     * Deal type the caller wants opened; -1 means none was asked for, and then the type 1 group
     * opens.
     */
    private int mRequestedDealType;
    private String mTitle;
    private Handler mHandler;
    /**
     * Held only in this field and not in the arguments, so it is null on any instance not made by
     * GetInstance, and expand then skips the scroll.
     */
    private ScrollView mScrollView;

    /**
     * Everything except the scroll view goes into the arguments; deals are stored as a Parcelable
     * array and come back as Parcelable[].
     */
    public static DealsViewFragment GetInstance(int type, String title, Deal[] deals, int dealType, String restaurantId, ScrollView scrollView){
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putParcelableArray(DEALS, deals);
        bundle.putInt(TYPE, type);
        bundle.putInt(DEAL_TYPE,dealType);
        bundle.putString(RESTAURANT_ID, restaurantId);
        DealsViewFragment dealsViewFragment = new DealsViewFragment();
        dealsViewFragment.mScrollView = scrollView;
        dealsViewFragment.setArguments(bundle);
        return dealsViewFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lifecycle callbacks run on the main thread, so this Handler later carries network
        // replies back to it.
        mHandler = new Handler();
        mTitle = getArguments().getString(TITLE);
        // The elements are cast one by one into a fresh Deal array rather than casting the
        // returned Parcelable[] itself.
        Parcelable deals[] = getArguments().getParcelableArray(DEALS);
        if(deals != null&& deals.length != 0){
            mDeals = new Deal[deals.length];
            for (int i = 0; i< deals.length; i++) {
                mDeals[i] = ((Deal) deals[i]);
            }
        }
        mType = getArguments().getInt(TYPE);
        mRequestedDealType = getArguments().getInt(DEAL_TYPE);
        mResturantId = getArguments().getString(RESTAURANT_ID);

        mDealType.setText(mTitle);
        mDealType.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        // Rows are added while the container is hidden; they only show once expand runs.
        mDealsContainer.setVisibility(View.GONE);
        if(mDeals != null){
            for(int i =0;i<mDeals.length;i++){
                addDeal(mDeals[i]);
            }
        }
        // When the caller asked for type t, only the group whose mType is t opens; with -1, the
        // type 1 group opens. performClick goes through the header's listener, so expand runs and
        // broadcasts, while this instance's own receiver is not yet registered, because onResume
        // comes later.
        if((mRequestedDealType == -1 && mType == 1)||(mRequestedDealType == mType))
            mHeader.performClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deals_view, container, false);
        // The annotated fields stay null until this binding, so nothing may touch them before
        // onCreateView.
        ButterKnife.inject(this, view);
        return view;
    }

    @OnClick(R.id.header)
    void expand(){
        if(isExpanded){
            mDealsContainer.setVisibility(View.GONE);
            mArrowUpDown.setImageDrawable(getResources().getDrawable(R.drawable.expand));
            mDealType.setTextColor(Color.parseColor("#3a3c3d"));
            isExpanded = false;
            mDivider.setVisibility(View.VISIBLE);
            return;
        }else{
            mDealsContainer.setVisibility(View.VISIBLE);
            mArrowUpDown.setImageDrawable(getResources().getDrawable(R.drawable.collapse));
            mDealType.setTextColor(getResources().getColor(R.color.light_blue));
            isExpanded = true;
            mDivider.setVisibility(View.GONE);
        }
        // Posted rather than run at once, so the scroll happens after the newly shown rows are
        // laid out and fullScroll reaches the new bottom.
        if(mScrollView != null)
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        // Received by every instance registered in onResume; see mCollapseListener for how each
        // one reacts.
        getActivity().sendBroadcast(new Intent("collapse").putExtra("deal_type",mType));
    }

    /**
     * Builds one deal row, wires its price, pay and terms controls, and appends it to
     * mDealsContainer; a null deal adds nothing.
     */
    private void addDeal(final Deal deal){
        if(deal == null)
            return;
        View deal_view = getActivity().getLayoutInflater().inflate(R.layout.view_restaurant_deal_item,null);
        LinearLayout background = (LinearLayout) deal_view.findViewById(R.id.container);
        final TextView discountOn = (TextView) deal_view.findViewById(R.id.discount_on);
        TextView tandc = (TextView) deal_view.findViewById(R.id.tandc);
        TextView couponsLeft = (TextView) deal_view.findViewById(R.id.coupons_left);
        TextView endsIn = (TextView) deal_view.findViewById(R.id.ends_in);
        final TextView availNow = (TextView) deal_view.findViewById(R.id.avail_now);
        TextView forCoupons = (TextView) deal_view.findViewById(R.id.for_coupons);
        final EditText noOfCoupons = (EditText) deal_view.findViewById(R.id.no_of_coupons);
        discountOn.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        couponsLeft.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        endsIn.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        availNow.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        forCoupons.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        noOfCoupons.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        tandc.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));

        // 1: food, 2: beverages, 3: food and beverages
        switch (deal.getDiscountType()){
            // Any other discount type leaves the row's layout background unchanged.
            case 1:
                background.setBackgroundColor(getResources().getColor(R.color.food));
                break;
            case 2:
                background.setBackgroundColor(getResources().getColor(R.color.beverages));
                break;
            case 3:
                background.setBackgroundColor(getResources().getColor(R.color.fandb));
                break;
        }

        noOfCoupons.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field shows a zero total instead of parsing an empty string.
                if(s.toString().isEmpty()){
                    availNow.setText("Pay Rs. 0.0");
                }else{
                    // The total is the per-coupon prepayment times the typed count: 250 per coupon
                    // with 3 typed shows "Pay Rs. 750" in the amount's own number format. parseInt
                    // throws NumberFormatException on text that is not an integer.
                    int no = Integer.parseInt(s.toString());
                    availNow.setText("Pay Rs. " + deal.getPrePaymentAmount() * no);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Notes that are null or only whitespace hide the terms link.
        if(deal.getNotes() == null || deal.getNotes().trim().isEmpty()){
            tandc.setVisibility(View.GONE);
        }
        // Only prepaid deals get a price label and the count field; a free deal keeps the layout's
        // button text.
        if(deal.getPrePaymentAmount() != 0.0){
            availNow.setText("Pay Rs. " + deal.getPrePaymentAmount());
            forCoupons.setVisibility(View.VISIBLE);
            noOfCoupons.setVisibility(View.VISIBLE);
        }
        discountOn.setText(deal.getTitle());
        // Shows pool minus purchased, with the plural "s" picked from the pool size: pool 10 and
        // purchased 3 give 7, then the coupon string, "s" and the left string.
        couponsLeft.setText((deal.getPool() - deal.getPurchased()) + " " + getActivity().getString(R.string.coupon) + (deal.getPool() > 1? "s" : "") + " " + getActivity().getString(R.string.left));
        DateTime dateTime = deal.getEndTime();
        Log.d(TAG, dateTime.toString());
        // getHours and getMinutes return only those fields of the period, so whole days sit in
        // other fields: 1 day 2 h 5 min left gives hours 2 and minutes 5. Hours 2 with minutes 5
        // formats as (2, ":", 5, hours string), hours 3 with minutes 0 as (3, "", "", hours
        // string), and 7 minutes alone as ("", "", 7, minutes string). When neither is positive,
        // endsIn keeps its layout text.
        Period period = new Period(DateTime.now(), dateTime);
        int hours = period.getHours();
        int minutes = period.getMinutes();
        if(hours > 0){
            endsIn.setText(String.format(getString(R.string.deal_expires_in), hours, (minutes > 0) ? ":" : "", (minutes > 0) ? minutes : "", getString(R.string.hours)));
        }else if(minutes > 0){
            endsIn.setText(String.format(getString(R.string.deal_expires_in), "", "", minutes, getString(R.string.minutes)));
        }
        availNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A free deal goes on with 0 people. A prepaid one needs a count other than 0, so
                // an empty field or 0 shows the toast and stops here.
                int no = 0;
                if(deal.getPrePaymentAmount()!=0.0 && !noOfCoupons.getText().toString().isEmpty())
                    no = Integer.parseInt(noOfCoupons.getText().toString());
                if(deal.getPrePaymentAmount() != 0.0 && no == 0){
                    Toast.makeText(getActivity(), "You have to pay for atleast 1 person", Toast.LENGTH_SHORT).show();
                }else{
                    buyDeal(deal, no);
                }
            }
        });
        tandc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deal.getNotes() == null || deal.getNotes().isEmpty())
                    return;
                View popup = getActivity().getLayoutInflater().inflate(R.layout.view_popup,null);
                popup.setPadding(0, 0, 0, 0);
                TextView message = (TextView) popup.findViewById(R.id.message);
                message.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
                // Each line of the notes becomes a bullet: "No takeaway\nWeekdays only" becomes "-
                // No takeaway.\n- Weekdays only.\n".
                String notes = "";
                for (String s : deal.getNotes().split("\n"))
                    notes += "- " + s + ".\n";
                message.setText(notes);
                // Runs after setText because Linkify works on the text already set, turning web
                // addresses into tappable links.
                Linkify.addLinks(message,Linkify.WEB_URLS);
                DialogUtil.getDialogBuilder(getActivity(), popup, getString(R.string.ok), "")
                        .title("Terms and conditions")
                        .titleColor(getResources().getColor(R.color.light_blue))
                        .cancelable(true)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                materialDialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        // Rows fill the container's width and take their own height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDealsContainer.addView(deal_view, params);
    }

    /**
     * Checks the preconditions in order and stops at the first that fails, showing what the user
     * must do: log in, add a mobile number, or verify it by OTP. Only then does a promoted deal
     * ask for confirmation with its remaining time. Every path that continues ends in acceptTandC
     * with the same people count.
     */
    private void buyDeal(final Deal deal, final int people){
        if(deal == null){
            Log.e(TAG, "Deal is null");
        }else if(!Preferences.IsLoggedIn(getActivity())){
            LoginDialog.ShowLoginDialog(getActivity(), mResturantId, mRequestedDealType);
        }else if(Preferences.GetMobileNumber(getActivity()) == null || Preferences.GetMobileNumber(getActivity()).equals("")){
            DialogUtil.getDialogBuilder(getActivity(), getString(R.string.add_number_message), getString(R.string.ok), getResources().getString(R.string.cancel)).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    materialDialog.dismiss();
                    startActivity(Intents.AddMobileNumber());
                }
            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    materialDialog.dismiss();
                }
            }).show();
        }else if(!Preferences.IsMobileVerified(getContext())) {
            DialogUtil.getDialogBuilder(getActivity(), getString(R.string.verify_otp), getString(R.string.ok), getResources().getString(R.string.cancel)).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    materialDialog.dismiss();
                    startActivity(Intents.OtpConfirmation().putExtra("mobile_no", Preferences.GetMobileNumber(getActivity())));
                }
            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    materialDialog.dismiss();
                }
            }).show();
        }else if(deal.isPromoted()){
            DateTime dateTime = deal.getEndTime();
            // Taken between the two date-times, so an end after midnight still counts: an end at
            // 03:59 seen at 21:59 the day before gives 6 h. When the end is not later than now,
            // neither field is positive and the message stays empty.
            Period period = new Period(DateTime.now(), dateTime);
            int hours = period.getHours();
            int minutes = period.getMinutes();
            String message ="";
            if(hours > 0){
                message= String.format(getActivity().getString(R.string.confirm_promotion_avail), hours, (minutes > 0) ? ":" : "", (minutes > 0) ? minutes : "", getActivity().getString(R.string.hours));
            }else if(minutes > 0){
                message= String.format(getActivity().getString(R.string.confirm_promotion_avail), "", "", minutes, getActivity().getString(R.string.minutes));
            }
            // The message is empty when the deal has already ended. Choosing avail later drops the
            // purchase without any call.
            new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).setMessage(message).setPositiveButton("Avail Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    acceptTandC(deal, people);
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.avail_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }else{
            acceptTandC(deal, people);
        }
    }

    /**
     * Skips the terms dialog when the notes are null or blank. Otherwise the purchase continues
     * only on accept, and cancel or dismissing the dialog ends it.
     */
    private void acceptTandC(final Deal deal, final int people) {
        if(deal.getNotes() == null || deal.getNotes().trim().isEmpty()){
            handleDeal(deal, people);
        }else{
            View popup = getActivity().getLayoutInflater().inflate(R.layout.view_popup,null);
            TextView message = (TextView) popup.findViewById(R.id.message);
            message.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
            popup.setPadding(0, 0, 0, 0);
            String notes = "";
            for(String s : deal.getNotes().split("\n"))
                notes+="- "+s+".\n";
            message.setText(notes);
            Linkify.addLinks(message,Linkify.WEB_URLS);
            DialogUtil.getDialogBuilder(getActivity(), popup, getString(R.string.accept), getString(R.string.cancel))
                    .title("Terms and conditions")
                    .titleColor(getResources().getColor(R.color.light_blue)).cancelable(true).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            }).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    materialDialog.dismiss();
                    handleDeal(deal, people);
                }
            }).show();
        }

    }

    /**
     * Shows a loader and calls Deal.BuyDeal with the stored auth key. Either reply is posted to
     * mHandler, so dialogs and activity changes run on the thread that created it, and both
     * replies dismiss the loader first.
     */
    private void handleDeal(final Deal deal, final int people){
        final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(), getActivity().getString(R.string.availing_coupon_text));
        Deal.BuyDeal(deal.getId(), people, Preferences.GetAuthKey(getActivity()), new ModelListener<BuyDealResponse>() {
            @Override
            public void onSuccess(final BuyDealResponse response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        // An active response replaces the normal flow: its message is shown, and
                        // choosing the active-coupon button sets the stored count to 1, opens the
                        // coupons list and closes the activity. Nothing is scheduled or logged on
                        // this path.
                        if(response.isActive()){
                            View popup = getActivity().getLayoutInflater().inflate(R.layout.view_popup, null);
                            TextView message = (TextView) popup.findViewById(R.id.message);
                            message.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                            message.setText(response.getMessage());
                            DialogUtil.getDialogBuilder(getActivity(), popup, getString(R.string.active_coupon), getString(R.string.cancel)).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                    Preferences.SaveActiveCoupons(getActivity(), 1);
                                    startActivity(Intents.CouponsList());
                                    getActivity().finish();
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    materialDialog.dismiss();
                                }
                            }).show();
                            return;
                        }

                        // A new coupon raises the stored active count by one, schedules the
                        // reminder and logs the purchase before the screen is left.
                        Preferences.SaveActiveCoupons(getActivity(), Preferences.GetActiveCoupons(getActivity()) + 1);
                        buildNotification(response.getCoupon());
                        sendAnalytics(response);
                        // Free coupons go straight to their details; prepaid ones need an invoice
                        // priced for the same people count.
                        if(response.getCoupon().getDeal().getPrePaymentAmount() == 0.0){
                            startActivity(Intents.CouponDetails(response.getCoupon()));
                            getActivity().finish();
                        }else{
                            generateInvoice(response, people);
                        }

                    }
                });
            }

            @Override
            public void onError(final Throwable error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), error), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    /**
     * Requests an invoice for the new coupon, passing prepayment times people as both amounts: 250
     * for 2 people sends 500 and 500. A paid invoice opens its own view and an unpaid one opens
     * the payment options; either way the activity finishes.
     */
    private void generateInvoice(BuyDealResponse response, final int people) {
        final Dialog dialog = ApiLoaderDialog.ShowDialog(getActivity(), getString(R.string.generating_invoice));
        Coupon.AvailCoupon(Preferences.GetAuthKey(getActivity()), response.getCoupon().getId(), response.getCoupon().getDeal().getPrePaymentAmount() * people,response.getCoupon().getDeal().getPrePaymentAmount() * people, new ModelListener<Invoice>() {
            @Override
            public void onSuccess(final Invoice response) {
                dialog.dismiss();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isPaid()) {
                            startActivity(Intents.Invoice(response.getId()));
                            getActivity().finish();
                            return;
                        }
                        startActivity(Intents.InvoiceWithPaymentOptions(response.getId()));
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onError(final Throwable error) {
                Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), error), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts from the user's properties and then adds the coupon, deal and restaurant fields, so a
     * user key with the same name is overwritten by the deal value. Cuisine names are joined with
     * no separator, so "Thai" and "Pizza" give "ThaiPizza", and no cuisines give an empty string.
     */
    private void sendAnalytics(BuyDealResponse response) {
        Map<String,Object> map = new HashMap<>();
        map.putAll(CleverTapUtils.GetUser(getActivity()));
        map.put("coupon_id", response.getCoupon().getId());
        map.put("deal_id",response.getCoupon().getDeal().getId());
        map.put("discount",response.getCoupon().getDeal().getDiscount());
        map.put("discount_type",response.getCoupon().getDeal().getDiscountTypeString());
        map.put("deal_type",response.getCoupon().getDeal().getDealTypeString());
        map.put("recurring_type",response.getCoupon().getDeal().getRecurringTypeString());
        map.put("restaurant_id",response.getCoupon().getDeal().getRestaurant().getId());
        map.put("restaurant_name",response.getCoupon().getDeal().getRestaurant().getName());
        String cuisines = "";
        if(response.getCoupon().getDeal().getRestaurant().getCuisines()!=null){
            Cuisine[] cuisinesArray = response.getCoupon().getDeal().getRestaurant().getCuisines();
            for(Cuisine c : cuisinesArray){
                cuisines += c.getCuisine();
            }
        }
        map.put("cuisines", cuisines);
        CleverTapUtils.PushEvent(getActivity(),"deal_bought",map);
    }

    /**
     * Schedules PayNowReceiver with the coupon in the "copoun" extra. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent for every call and swaps in the new extras, and
     * set with a matching PendingIntent replaces the earlier alarm, so only the latest coupon's
     * reminder stays pending. RTC_WAKEUP uses wall-clock time and wakes the device.
     */
    private void buildNotification(Coupon coupon) {
        Intent intent = new Intent(getActivity(), PayNowReceiver.class);
        intent.putExtra("copoun",coupon);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        // fires the receiver 15 minutes from now
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60 * 15),pendingIntent);
    }

    /**
     * Closes this group when another group opens. Broadcasts with no extras, a missing deal_type
     * (read as -1) or this group's own type are ignored. It makes the same view changes as the
     * closing branch of expand but broadcasts nothing further.
     */
    private BroadcastReceiver mCollapseListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getExtras()!=null){
                int type = intent.getIntExtra("deal_type",-1);
                if(type == -1)
                    return;
                if(type!=mType){
                    mDealsContainer.setVisibility(View.GONE);
                    mArrowUpDown.setImageDrawable(getResources().getDrawable(R.drawable.expand));
                    mDealType.setTextColor(Color.parseColor("#3a3c3d"));
                    isExpanded = false;
                    mDivider.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Listens only while resumed; a paused group misses collapse broadcasts and keeps whatever
        // state it had.
        getActivity().registerReceiver(mCollapseListener, new IntentFilter("collapse"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(mCollapseListener);
    }
}
