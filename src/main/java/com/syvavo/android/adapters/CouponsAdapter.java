/*
 * Shows current and used coupons in one list, each group under a header row, and hands taps back
 * to the host through four listener interfaces. getCount and getView share one position layout.
 * With c current and u used coupons, position 0 is the current header, 1 to c are current coupons,
 * c+1 is the used header, and the rest are used coupons; with c at 0, the used header moves to
 * position 0. Coupon rows keep a Holder as the view tag and have every field rewritten on each
 * bind, while header rows are inflated fresh with no tag. setItems appends, so a reload needs
 * clearAll first or rows repeat.
 */
package com.syvavo.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syvavo.android.R;
import com.syvavo.android.adapters.base.BaseListAdapter;
import com.syvavo.android.models.Coupon;
import com.syvavo.android.models.Invoice;
import com.syvavo.android.utils.CallbackHandler;
import com.syvavo.android.utils.DateTimeUtil;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Minutes;

/**
 * Adapter class for list of coupons.
 *
 * @see Coupon
 */
public final class CouponsAdapter extends BaseListAdapter<Coupon> {

    /**
     * Live backing lists for the two groups. getView indexes into them after subtracting header
     * rows, and getCurrent and getUsed hand out these same objects.
     */
    private ArrayList<Coupon> currentCoupons;
    private ArrayList<Coupon> usedCoupons;

    /**
     * Pay-now and delete taps call their listener without a null check, so those two must be set
     * before rows can be tapped. The deal-details and long-click listeners are checked first and
     * may stay null.
     */
    private OnDealDetailsClickListener onDealDetailsClickListener;
    private OnPayNowClickListener onPayNowClickListener;
    private OnDeleteClickListener onDeleteClickListener;
    private OnCouponCodeLongClickListener onCouponCodeLongClickListener;

    private CallbackHandler callbackHandler;

    /**
     * Number printed in the used header. It comes only from setUsedCount and is not tied to
     * usedCoupons.size().
     */
    private int usedCount;

    /**
     * Both lists start empty, so getCount returns 0 until setItems adds coupons.
     */
    public CouponsAdapter(Context context, CallbackHandler callbackHandler, AbsListView listView) {
        super(context, listView);
        this.callbackHandler=callbackHandler;
        currentCoupons = new ArrayList<>();
        usedCoupons = new ArrayList<>();
    }

    public void setOnDealDetailsClickListener(OnDealDetailsClickListener listener) {
        this.onDealDetailsClickListener = listener;
    }

    public void setOnPayNowClickListener(OnPayNowClickListener listener) {
        this.onPayNowClickListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.onDeleteClickListener = listener;
    }

    public void setOnCouponCodeLongClickListener(OnCouponCodeLongClickListener listener) {
        this.onCouponCodeLongClickListener = listener;
    }

    /**
     * Adds to the existing lists rather than replacing them, then asks the list view to redraw.
     * Calling it twice with the same data shows every coupon twice.
     */
    public void setItems(ArrayList<Coupon> current, ArrayList<Coupon> used) {
        this.currentCoupons.addAll(current);
        this.usedCoupons.addAll(used);
        this.notifyDataSetChanged();
    }

    /**
     * Empties both groups and redraws, which leaves getCount at 0. usedCount is left as it was.
     */
    public void clearAll() {
        currentCoupons.clear();
        usedCoupons.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The empty case returns 0 so that no lone header is shown. Otherwise each non-empty group
        // adds one header row: 2 current and 3 used give 2 + 3 + 1 + 1 = 7 rows, while 0 current
        // and 3 used give 4.
        if (currentCoupons.size() + usedCoupons.size() == 0) {
            return 0;
        }
        return currentCoupons.size() + usedCoupons.size() +
                (currentCoupons.size() > 0 ? 1 : 0) +
                (usedCoupons.size() > 0 ? 1 : 0);
    }

    /**
     * Returns the adapter's own list, so changes made through it alter what getView reads at the
     * next redraw.
     */
    public ArrayList<Coupon> getCurrent() {
        return currentCoupons;
    }

    public ArrayList<Coupon> getUsed() {
        return usedCoupons;
    }

    /**
     * The id is simply the row position, header rows included.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Assigned only in the two coupon branches. The header branches leave it unset and return
        // a header view.
        final Coupon clickedCoupon;

        // Matches the current header only when there are current coupons. A header is inflated
        // fresh each time and gets no tag, so a header view handed back later as convertView fails
        // the tag check in the coupon branches and is replaced.
        if (position == 0 && currentCoupons.size() > 0) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.section_header,
                    parent, false);
            ((TextView) convertView.findViewById(R.id.coupon_state)).setText("CURRENT");
            ((TextView) convertView.findViewById(R.id.coupon_state)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        } else if (position < currentCoupons.size() + 1 && currentCoupons.size() > 0) {
            // Current rows sit at positions 1 to c, so position - 1 is the list index: with 2
            // current coupons, position 2 reads index 1.
            clickedCoupon = currentCoupons.get(position - 1);
            // Copy read by the listeners below, together with position.
            final Coupon finalClickedCoupon = clickedCoupon;
            Holder holder;
            // A null convertView, or one without a tag (a header), gets a new coupon layout.
            // Otherwise the stored Holder is reused, and every field below is rewritten for this
            // coupon.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_item,
                        parent, false);
                holder = new Holder(convertView);

                // Typefaces depend only on the view, not on the coupon, so they are applied once,
                // when the row is created.
                holder.code.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.name.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
                holder.avail.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.amount.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.amounttext.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.savedtext.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.coupondealtype.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.cancelCoupon.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.restaurant_address.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
                holder.dateTime.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.payNow.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.expireTime.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.postCouponApplicationMessage.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // States 3, 7 and 8 take the invoice layout: each picks its own badge image, shows the
            // invoice amount, and hides the state, usage and expiry views. This branch reads
            // getInvoice() and the deal's restaurant address with no null checks, so coupons in
            // these states need both.
            if (clickedCoupon.getState() == 3 || clickedCoupon.getState() == 7 || clickedCoupon.getState() == 8) {
                if (clickedCoupon.getState() == 8) {
                    holder.usedTag.setImageResource(R.drawable.r_e_d_e_e_m_e_d_badge_copy);
                } else if (clickedCoupon.getState() == 7) {
                    holder.usedTag.setImageResource(R.drawable.unused_badge);
                } else {
                    holder.usedTag.setImageResource(R.drawable.usedtag);
                }
                holder.usedTag.setVisibility(View.VISIBLE);
                // Both state groups set the description background to white, so whatever a reused
                // row had is overwritten.
                holder.avail.setBackgroundResource(R.color.white);

                holder.invoiceContainer.setVisibility(View.VISIBLE);
                holder.amount.setVisibility(View.VISIBLE);

                holder.amount.setText(String.format(mContext.getString(R.string.amount_display_text_float),
                        clickedCoupon.getInvoice().getAmount()));

                // These views belong to the expiry layout. They are hidden so that a row recycled
                // from an expiry-layout coupon does not keep showing them.
                holder.couponstate.setVisibility(View.GONE);
                holder.usage.setVisibility(View.GONE);
                holder.expireContainer.setVisibility(View.GONE);
                holder.expireCouponMessage.setVisibility(View.GONE);
                // An empty formatted creation time hides the date view instead of showing the
                // label alone.
                String dateAndTime = DateTimeUtil.getFormattedDateAndTime(clickedCoupon.getInvoice().getCreatedAt());

                if (dateAndTime.equalsIgnoreCase("")) {
                    holder.dateTime.setVisibility(View.GONE);
                } else {
                    holder.dateTime.setVisibility(View.VISIBLE);
                    holder.dateTime.setText("Date & Time \n" + dateAndTime);
                }

                holder.restaurant_address.setVisibility(View.VISIBLE);
                // The address reads as the locality, then " , ", then the city.
                holder.restaurant_address.setText(clickedCoupon.getDeal().getRestaurant().getAddress().getLocality() + " , "
                        + clickedCoupon.getDeal().getRestaurant().getAddress().getCity());


                // The voucher message is shown only when it is non-null and non-empty. Otherwise
                // it is hidden, so a recycled row does not keep an old message.
                if (clickedCoupon.getInvoice().getVoucherMessage() != null && !clickedCoupon.getInvoice().getVoucherMessage().equals("")) {

                    holder.postCouponApplicationMessage.setVisibility(View.VISIBLE);
                    holder.postCouponApplicationMessage.setText(clickedCoupon.getInvoice().getVoucherMessage());
                } else {

                    holder.postCouponApplicationMessage.setVisibility(View.GONE);
                }

            } else {

                // Every other state shows the expiry layout. INVISIBLE keeps the badge's space in
                // the row, unlike GONE.
                holder.usedTag.setVisibility(View.INVISIBLE);
                holder.avail.setBackgroundResource(R.color.white);
                holder.invoiceContainer.setVisibility(View.GONE);
                holder.couponstate.setVisibility(View.VISIBLE);
                holder.restaurant_address.setVisibility(View.VISIBLE);
                holder.restaurant_address.setText(clickedCoupon.getDeal().getRestaurant().getAddress().getLocality() + " , "
                        + clickedCoupon.getDeal().getRestaurant().getAddress().getCity());
                // The expiry layout has no date line, so it is hidden to clear one left by a
                // reused invoice-layout row.
                holder.dateTime.setVisibility(View.GONE);

                // Whole hours and the minutes left over. For an expiry 26 h 30 min away,
                // hoursBetween gives 26, so hours is 26. minutesBetween gives 1590, so minutes is
                // 30.
                int hours = Hours.hoursBetween(DateTime.now(), clickedCoupon.getExpiresOn()).getHours();

                int minutes = Minutes.minutesBetween(DateTime.now(), clickedCoupon.getExpiresOn()).getMinutes();
                minutes = minutes % 60;
                // Both expiry views start hidden, so a recycled row shows neither until a branch
                // below picks one; with hours and minutes both 0 neither is shown.
                holder.expireContainer.setVisibility(View.GONE);
                holder.expireCouponMessage.setVisibility(View.GONE);
                // Java's % keeps the sign, so a past expiry gives negative values. An expiry 30
                // minutes ago gives hours 0 and minutes -30; one 2 hours 10 minutes ago gives
                // hours -2 and minutes -10. Both show the expired message.
                if (hours < 0 || (hours == 0 && minutes < 0)) {
                    holder.expireContainer.setVisibility(View.GONE);
                    holder.expireCouponMessage.setVisibility(View.VISIBLE);
                    holder.expireCouponMessage.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                } else if (hours > 0) {
                    holder.expireContainer.setVisibility(View.VISIBLE);

                    holder.expireTime.setText("Coupon expires in \n " + String.format(mContext.getString(R.string.coupon_exiry_new), hours, minutes > 0 ? minutes : 0));
                } else if (minutes > 0) {
                    holder.expireContainer.setVisibility(View.VISIBLE);

                    holder.expireTime.setText("Coupon expires in \n "
                            + String.format(mContext.getString(R.string.coupon_expiry_min), minutes));
                }
                // The voucher message belongs to the invoice layout and is hidden here for the
                // same recycling reason.
                holder.postCouponApplicationMessage.setVisibility(View.GONE);
            }
            // Subtypes 1, 2 and 3 choose the dine-in, delivery and take-away strings, each filled
            // with the deal's discount text. Any other value leaves the text as it was.
            switch (clickedCoupon.getDealSubType()) {
                case 1:
                    holder.coupondealtype.setText(String.format(mContext.getString(R.string.on_dine_in_for), clickedCoupon.getDeal().getDiscountTypeString()));
                    break;
                case 2:
                    holder.coupondealtype.setText(String.format(mContext.getString(R.string.on_delivery_for), clickedCoupon.getDeal().getDiscountTypeString()));
                    break;
                case 3:
                    holder.coupondealtype.setText(String.format(mContext.getString(R.string.on_take_away_for), clickedCoupon.getDeal().getDiscountTypeString()));
                    break;
            }
            // Listeners are set again on each bind, so a reused row calls back with its current
            // coupon. The position passed to delete is the row position in the combined list,
            // headers included, not an index into currentCoupons.
            holder.cancelCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteClickListener.onDeleteCouponClicked(finalClickedCoupon, position);
                }
            });
            holder.payNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unverified mobile number stops the tap at a dialog whose positive button
                    // opens OTP confirmation with the extras given. The method returns before any
                    // of the invoice routing below.
                    if(!Preferences.IsMobileVerified(mContext)) {
                        DialogUtil.getDialogBuilder(mContext, mContext.getResources().getString(R.string.verify_otp),
                                mContext.getResources().getString(R.string.ok), mContext.getResources().getString(R.string.cancel))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                        mContext.startActivity(Intents.OtpConfirmation()
                                                .putExtra("should_finish", false)
                                                .putExtra("return_back", true)
                                                .putExtra("send_otp", false));
                                    }
                                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
                        return;
                    }
                    // Without an invoice, or with an amount of 0, the host's listener handles
                    // payment. A paid invoice opens the invoice screen, and an unpaid one opens it
                    // with payment options.
                    Invoice invoice = finalClickedCoupon.getInvoice();
                    if (invoice == null || invoice.getAmount() == 0) {
                        onPayNowClickListener.onPayNowClicked(finalClickedCoupon);
                    } else if (invoice.isPaid()) {
                        mContext.startActivity(Intents.Invoice(invoice.getId()));
                    } else {
                        mContext.startActivity(Intents.InvoiceWithPaymentOptions(invoice.getId()));
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tap follows the same invoice routes as pay now, except that no invoice
                    // or a zero amount opens coupon details instead of calling the listener.
                    if (position < currentCoupons.size() + 1 && position > 0) {
                        Invoice invoice = finalClickedCoupon.getInvoice();
                        if (invoice == null || invoice.getAmount() == 0) {
                            Intent intent = Intents.CouponDetails(clickedCoupon);
                            mContext.startActivity(intent);
                        } else if (invoice.isPaid()) {
                            mContext.startActivity(Intents.Invoice(invoice.getId()));
                        } else {
                            mContext.startActivity(Intents.InvoiceWithPaymentOptions(invoice.getId()));
                        }
                    }
                }
            });

            // The coupon code is hidden while a deal with a nonzero prepayment has an invoice that
            // is not yet paid. In every other case, including a missing deal or invoice, it is
            // shown.
            if (finalClickedCoupon.getDeal() != null && finalClickedCoupon.getDeal().getPrePaymentAmount() != 0.0 && finalClickedCoupon.getInvoice() != null && !finalClickedCoupon.getInvoice().isPaid()) {
                holder.couponCodeContainer.setVisibility(View.GONE);
            } else {
                holder.couponCodeContainer.setVisibility(View.VISIBLE);
            }

            // The flag is cleared again for other states because a recycled row may still carry
            // the strike-through from a state-8 coupon.
            if (finalClickedCoupon.getState() == 8) {

                holder.code.setPaintFlags(holder.code.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            } else {
                holder.code.setPaintFlags(holder.code.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // These three reads assume that getDeal() and its restaurant are present.
            holder.code.setText(finalClickedCoupon.getCoupon());
            holder.name.setText(finalClickedCoupon.getDeal().getRestaurant().getName());
            holder.avail.setText(finalClickedCoupon.getDeal().getDescription());

            // Deal details appear only for a paid invoice whose deal has non-empty notes. The
            // click handler checks the notes again, along with the listener.
            if (finalClickedCoupon.getInvoice() != null && finalClickedCoupon.getInvoice().isPaid() && finalClickedCoupon.getDeal() != null &&
                    finalClickedCoupon.getDeal().getNotes() != null && !finalClickedCoupon.getDeal().getNotes().isEmpty()) {
                holder.dealDetails.setVisibility(View.VISIBLE);
            } else {
                holder.dealDetails.setVisibility(View.GONE);
            }

            holder.dealDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDealDetailsClickListener != null && finalClickedCoupon.getDeal() != null &&
                            finalClickedCoupon.getDeal().getNotes() != null && !finalClickedCoupon.getDeal().getNotes().isEmpty()) {
                        onDealDetailsClickListener.onClick(finalClickedCoupon.getDeal().getNotes());
                    }
                }
            });

            // Returning true consumes the long press even when no listener is set, so no plain
            // click follows it.
            holder.code.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onCouponCodeLongClickListener != null) {
                        onCouponCodeLongClickListener.onClick(finalClickedCoupon.getCoupon());
                    }

                    return true;
                }
            });


        } else if (position == currentCoupons.size() + 1 && currentCoupons.size() > 0 || (currentCoupons.size() == 0 && position == 0)) {

            // Reached at position c + 1 when there are current coupons, or at 0 when there are
            // none. The count shown is usedCount, not the size of usedCoupons.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.section_header,
                    parent, false);
            ((TextView) convertView.findViewById(R.id.coupon_state)).setText(usedCount + " USED" );
            ((TextView) convertView.findViewById(R.id.coupon_state)).setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        } else {
            // The index into usedCoupons subtracts the current rows, the current header if any,
            // and the used header. With 2 current and 3 used, position 4 gives 4 - 3 - 1 = 0; with
            // no current coupons, position 1 gives 1 - 0 - 1 = 0. The rest of this branch binds
            // the row as the current branch does.
            clickedCoupon = usedCoupons.get(position - (currentCoupons.size() +
                    (currentCoupons.size() > 0 ? 1 : 0)) - (usedCoupons.size() > 0 ? 1 : 0));
            final Coupon finalClickedCoupon = clickedCoupon;
            Holder holder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_item,
                        parent, false);
                holder = new Holder(convertView);

                holder.code.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.name.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
                holder.avail.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.amount.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.amounttext.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.savedtext.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.coupondealtype.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.cancelCoupon.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.restaurant_address.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
                holder.dateTime.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.payNow.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.expireTime.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                holder.postCouponApplicationMessage.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Same state split as the current branch: 3, 7 and 8 get the invoice layout and a
            // badge, and all others get the expiry layout.
            if (clickedCoupon.getState() == 3 || clickedCoupon.getState() == 7 || clickedCoupon.getState() == 8) {
                if (clickedCoupon.getState() == 8) {
                    holder.usedTag.setImageResource(R.drawable.r_e_d_e_e_m_e_d_badge_copy);
                } else if (clickedCoupon.getState() == 7) {
                    holder.usedTag.setImageResource(R.drawable.unused_badge);
                } else {
                    holder.usedTag.setImageResource(R.drawable.usedtag);
                }
                holder.usedTag.setVisibility(View.VISIBLE);
                holder.avail.setBackgroundResource(R.color.white);

                holder.invoiceContainer.setVisibility(View.VISIBLE);
                holder.amount.setVisibility(View.VISIBLE);

                holder.amount.setText(String.format(mContext.getString(R.string.amount_display_text_float),
                        clickedCoupon.getInvoice().getAmount()));

                holder.couponstate.setVisibility(View.GONE);
                holder.usage.setVisibility(View.GONE);
                holder.expireContainer.setVisibility(View.GONE);
                holder.expireCouponMessage.setVisibility(View.GONE);
                String dateAndTime = DateTimeUtil.getFormattedDateAndTime(clickedCoupon.getInvoice().getCreatedAt());

                if (dateAndTime.equalsIgnoreCase("")) {
                    holder.dateTime.setVisibility(View.GONE);
                } else {
                    holder.dateTime.setVisibility(View.VISIBLE);
                    holder.dateTime.setText("Date & Time \n" + dateAndTime);
                }
                holder.restaurant_address.setVisibility(View.VISIBLE);
                holder.restaurant_address.setText(clickedCoupon.getDeal().getRestaurant().getAddress().getLocality() + " , "
                        + clickedCoupon.getDeal().getRestaurant().getAddress().getCity());


                if (clickedCoupon.getInvoice().getVoucherMessage() != null && !clickedCoupon.getInvoice().getVoucherMessage().equals("")) {

                    holder.postCouponApplicationMessage.setVisibility(View.VISIBLE);
                    holder.postCouponApplicationMessage.setText(clickedCoupon.getInvoice().getVoucherMessage());
                } else {

                    holder.postCouponApplicationMessage.setVisibility(View.GONE);
                }

            } else {
                holder.usedTag.setVisibility(View.INVISIBLE);
                holder.avail.setBackgroundResource(R.color.white);
                holder.invoiceContainer.setVisibility(View.GONE);
                holder.couponstate.setVisibility(View.VISIBLE);
                holder.restaurant_address.setVisibility(View.VISIBLE);
                holder.restaurant_address.setText(clickedCoupon.getDeal().getRestaurant().getAddress().getLocality() + " , "
                        + clickedCoupon.getDeal().getRestaurant().getAddress().getCity());
                holder.dateTime.setVisibility(View.GONE);

                // Same expiry arithmetic as the current branch: an expiry 90 minutes ahead gives
                // hours 1 and minutes 30.
                int hours = Hours.hoursBetween(DateTime.now(), clickedCoupon.getExpiresOn()).getHours();

                int minutes = Minutes.minutesBetween(DateTime.now(), clickedCoupon.getExpiresOn()).getMinutes();
                minutes = minutes % 60;
                holder.expireContainer.setVisibility(View.GONE);
                holder.expireCouponMessage.setVisibility(View.GONE);
                if (hours < 0 || (hours == 0 && minutes < 0)) {
                    holder.expireContainer.setVisibility(View.GONE);
                    holder.expireCouponMessage.setVisibility(View.VISIBLE);
                    holder.expireCouponMessage.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
                } else if (hours > 0) {
                    holder.expireContainer.setVisibility(View.VISIBLE);

                    holder.expireTime.setText("Coupon expires in \n "+ String.format(mContext.getString(R.string.coupon_exiry_new), hours, minutes > 0 ? minutes : 0));
                } else if (minutes > 0) {
                    holder.expireContainer.setVisibility(View.VISIBLE);

                    holder.expireTime.setText("Coupon expires in \n " + String.format(mContext.getString(R.string.coupon_expiry_min), minutes));
                }
                holder.postCouponApplicationMessage.setVisibility(View.GONE);

            }
            switch (clickedCoupon.getDealSubType()) {
                case 1:
                    holder.coupondealtype.setText(String.format(mContext.getString(R.string.on_dine_in_for), clickedCoupon.getDeal().getDiscountTypeString()));
                    break;
                case 2:
                    holder.coupondealtype.setText(String.format(mContext.getString(R.string.on_delivery_for), clickedCoupon.getDeal().getDiscountTypeString()));
                    break;
                case 3:
                    holder.coupondealtype.setText(String.format(mContext.getString(R.string.on_take_away_for), clickedCoupon.getDeal().getDiscountTypeString()));
                    break;
            }
            holder.cancelCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As in the current branch, position is the row position in the combined list,
                    // so the first used coupon after 2 current ones arrives as 4.
                    onDeleteClickListener.onDeleteCouponClicked(finalClickedCoupon, position);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position < currentCoupons.size() + 1 && position > 0) {
                        Invoice invoice = finalClickedCoupon.getInvoice();
                        if (invoice == null || invoice.getAmount() == 0) {
                            Intent intent = Intents.CouponDetails(clickedCoupon);
                            mContext.startActivity(intent);
                        } else if (invoice.isPaid()) {
                            mContext.startActivity(Intents.Invoice(invoice.getId()));
                        } else {
                            mContext.startActivity(Intents.InvoiceWithPaymentOptions(invoice.getId()));
                        }
                    }
                }
            });
            // Pay-now routing matches the current branch. An unverified number is handled first;
            // then no invoice or an amount of 0 goes to the listener, a paid invoice to the
            // invoice screen, and an unpaid one to payment options.
            holder.payNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Preferences.IsMobileVerified(mContext)) {
                        DialogUtil.getDialogBuilder(mContext, mContext.getResources().getString(R.string.verify_otp),
                                mContext.getResources().getString(R.string.ok), mContext.getResources().getString(R.string.cancel))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                        mContext.startActivity(Intents.OtpConfirmation()
                                                .putExtra("should_finish", false)
                                                .putExtra("return_back", true)
                                                .putExtra("send_otp", false));
                                    }
                                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
                        return;
                    }
                    Invoice invoice = finalClickedCoupon.getInvoice();
                    if (invoice == null || invoice.getAmount() == 0) {
                        onPayNowClickListener.onPayNowClicked(finalClickedCoupon);
                    } else if (invoice.isPaid()) {
                        mContext.startActivity(Intents.Invoice(invoice.getId()));
                    } else {
                        mContext.startActivity(Intents.InvoiceWithPaymentOptions(invoice.getId()));
                    }
                }
            });

            if (finalClickedCoupon.getDeal() != null && finalClickedCoupon.getDeal().getPrePaymentAmount() != 0.0 && finalClickedCoupon.getInvoice() != null && !finalClickedCoupon.getInvoice().isPaid()) {
                holder.couponCodeContainer.setVisibility(View.GONE);
            } else {
                holder.couponCodeContainer.setVisibility(View.VISIBLE);
            }

            // Strike-through is set or cleared on every bind, for the same recycling reason as in
            // the current branch.
            if (finalClickedCoupon.getState() == 8) {

                holder.code.setPaintFlags(holder.code.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            } else {
                holder.code.setPaintFlags(holder.code.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            holder.code.setText(finalClickedCoupon.getCoupon());
            holder.name.setText(finalClickedCoupon.getDeal().getRestaurant().getName());
            holder.avail.setText(finalClickedCoupon.getDeal().getDescription());

            if (finalClickedCoupon.getInvoice() != null && finalClickedCoupon.getInvoice().isPaid() && finalClickedCoupon.getDeal() != null &&
                    finalClickedCoupon.getDeal().getNotes() != null && !finalClickedCoupon.getDeal().getNotes().isEmpty()) {
                holder.dealDetails.setVisibility(View.VISIBLE);
            } else {
                holder.dealDetails.setVisibility(View.GONE);
            }

            holder.dealDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDealDetailsClickListener != null && finalClickedCoupon.getDeal() != null &&
                            finalClickedCoupon.getDeal().getNotes() != null && !finalClickedCoupon.getDeal().getNotes().isEmpty()) {
                        onDealDetailsClickListener.onClick(finalClickedCoupon.getDeal().getNotes());
                    }
                }
            });

            holder.code.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onCouponCodeLongClickListener != null) {
                        onCouponCodeLongClickListener.onClick(finalClickedCoupon.getCoupon());
                    }

                    return true;
                }
            });
        }

        // Header rows and coupon rows both leave through here. convertView is by now the inflated
        // or reused view for this position.
        return convertView;
    }

    public int getUsedCount() {
        return usedCount;
    }

    /**
     * A null count becomes 0, since unboxing null into the int field would throw.
     */
    public void setUsedCount(Integer usedCount) {
        if (usedCount == null) {
            this.usedCount = 0;
        } else {
            this.usedCount = usedCount;
        }
    }

    /**
     * Holds one coupon row's views. Each field is bound by the id in its annotation, so every id
     * must exist in view_coupon_item.
     */
    static class Holder {
        @InjectView(R.id.code) TextView code;
        @InjectView(R.id.name) TextView name;
        @InjectView(R.id.avail) TextView avail;
        @InjectView(R.id.coupon_state) LinearLayout couponstate;
        @InjectView(R.id.total_payable_amount) TextView amount;
        @InjectView(R.id.total_payable) TextView amounttext;
        @InjectView(R.id.payable) TextView savedtext;
        @InjectView(R.id.usedTag) ImageView usedTag;
        @InjectView(R.id.invoice_container) LinearLayout invoiceContainer;
        @InjectView(R.id.cancel_coupon) TextView cancelCoupon;
        @InjectView(R.id.pay_now) TextView payNow;
        @InjectView(R.id.coupon_dealtype) TextView coupondealtype;
        @InjectView(R.id.usage) TextView usage;
        @InjectView(R.id.restaurant_address) TextView restaurant_address;
        @InjectView(R.id.date_and_time) TextView dateTime;
        @InjectView(R.id.expire_container) LinearLayout expireContainer;
        @InjectView(R.id.expire_time) TextView expireTime;
        @InjectView(R.id.expire_coupon_message) TextView expireCouponMessage;
        @InjectView(R.id.post_copoun_application_message) TextView postCouponApplicationMessage;
        @InjectView(R.id.coupon_code_container) LinearLayout couponCodeContainer;
        @InjectView(R.id.deal_details) TextView dealDetails;

        /**
         * Binding happens in the constructor, so the fields are usable as soon as the holder
         * exists. An id missing from the row throws here.
         */
        Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Interface class to handle Deal Details click events.
     */
    public interface OnDealDetailsClickListener {
        /**
         * Called when coupon deal details is clicked.
         *
         * @param dealNotes coupon deal detail notes.
         */
        void onClick(String dealNotes);
    }

    /**
     * Interface class to handle Pay Now click events.
     */
    public interface OnPayNowClickListener {
        /**
         * Called when pay now is clicked.
         *
         * @param coupon
         */
        void onPayNowClicked(Coupon coupon);
    }

    /**
     * Interface class to handle Delete click events.
     */
    public interface OnDeleteClickListener {
        /**
         * Called when delete is clicked.
         *
         * @param coupon
         * @param position
         */
        void onDeleteCouponClicked(Coupon coupon, int position);
    }

    /**
     * Interface class to handle coupon code long clicks.
     */
    public interface OnCouponCodeLongClickListener {
        /**
         * Called when user perform long press on coupon code.
         *
         * @param code
         */
        void onClick(String code);
    }
}
