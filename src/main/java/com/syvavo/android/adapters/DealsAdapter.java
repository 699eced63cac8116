/*
 * Feeds a list whose items are each a list of deals, and picks one of three row shapes from the
 * inner list's size: an empty list is a text header, a one-element list is a single deal card, and
 * a longer list is a ViewFlipper holding one card per deal with previous and next buttons. getView
 * dispatches on getItemViewType, and the flipper path builds its cards through the same
 * getDealView used for single items but passes no convertView, so each of those cards is inflated
 * fresh. A card takes its text, rating, image and click handlers from the Deal and its restaurant.
 * Tapping the image opens restaurant details and, when a user name is stored, pushes a CleverTap
 * event. Each row's holder is kept in its view tag, so recycled rows skip the id lookups.
 */
package com.syvavo.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.clevertap.android.sdk.CleverTapAPI;
import com.syvavo.android.R;
import com.syvavo.android.adapters.base.BaseListAdapter;
import com.syvavo.android.models.Cuisine;
import com.syvavo.android.models.Deal;
import com.syvavo.android.utils.ImageUtils;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.RoundedCornersTransformation;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.views.views.LoginDialog;

import java.util.HashMap;
import java.util.List;

public final class DealsAdapter extends BaseListAdapter<List<Deal>> {
    /**
     * View type ids. They must stay within 0 to getViewTypeCount() - 1 because the list keeps a
     * separate recycle pool for each type.
     */
    static final int ITEM_TYPE_INACTIVE_HEADER = 0;
    static final int ITEM_TYPE_SINGLE = 1;
    static final int ITEM_TYPE_ROW = 2;
    private Context context;
    /**
     * Full-width, 200dp-tall params applied to every card placed inside a flipper row.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Scratch buffer reused across getDealView calls to join cuisine names. It is emptied after
     * each card so one deal's text does not carry into the next.
     */
    private StringBuilder cuisinesBuilder;
    private RoundedCornersTransformation transformation;
    /**
     * Passed through unchanged to the restaurant details intent when a card image is tapped.
     */
    private int dealType;

    public DealsAdapter(Context context, AbsListView listView, int dealType) {
        super(context, listView);
        this.context = context;
        transformation = new RoundedCornersTransformation(this.context);
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ImageUtils.DpToPx(this.context, 200));
        itemLayoutParams.setMargins(0, 0, 0, 0);
        cuisinesBuilder = new StringBuilder();
        this.dealType = dealType;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        List<Deal> deals = getItem(position);
        if (deals != null) {
            // Header
            if (deals.isEmpty()) {
                return ITEM_TYPE_INACTIVE_HEADER;
            }
            if (deals.size() == 1) {
                return ITEM_TYPE_SINGLE;
            }
            return ITEM_TYPE_ROW;
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View itemView = null;
        switch (getItemViewType(position)) {
            case ITEM_TYPE_INACTIVE_HEADER:
                Log.d("###DealsAdapter###", "Adding header element");
                itemView = getInactiveHeaderView(convertView, viewGroup);
                break;
            case ITEM_TYPE_SINGLE:
                Log.d("###DealsAdapter###", "Adding single element");
                // The recycled view handed in here can only be a single-card view, because the
                // list hands back views of the same type.
                List<Deal> deals = getItem(position);
                itemView = getDealView(convertView, deals.get(0), viewGroup);
                break;
            case ITEM_TYPE_ROW:
                Log.d("###DealsAdapter###", "Adding element row");
                itemView = getDealRowView(convertView, position, viewGroup);
                break;
        }
        return itemView;
    }

    /**
     * Builds a flipper row. The container is emptied and refilled with one fresh card per deal,
     * and each card is tagged with its index so the button handlers can tell which card is
     * showing. Both buttons start in the first-card state, with previous hidden and next shown.
     */
    private View getDealRowView(View convertView, final int position, ViewGroup viewGroup) {
        View itemView = convertView;
        final Holder2 holder;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.view_deal_item_2, viewGroup, false);
            holder = new Holder2(itemView);
            itemView.setTag(holder);
            // Starts on the first deal, so there is nothing to go back to
            holder.previous.setVisibility(View.GONE);
        } else {
            // A recycled view whose tag is not a Holder2 is replaced by a new inflation rather
            // than cast.
            if (itemView.getTag().getClass() == Holder2.class) {
                holder = (Holder2) itemView.getTag();
            } else {
                itemView = LayoutInflater.from(context).inflate(R.layout.view_deal_item_2, viewGroup, false);
                holder = new Holder2(itemView);
                itemView.setTag(holder);
            }
            // A recycled flipper is reset to the first-card button state. The removeAllViews call
            // below also puts the ViewFlipper back on its first child.
            holder.previous.setVisibility(View.GONE);
            holder.next.setVisibility(View.VISIBLE);
        }
        holder.container.removeAllViews();
        List<Deal> deals = getItem(position);
        int count = 0;
        for (Deal deal : deals) {
            View view = getDealView(null, deal, holder.container);
            view.setLayoutParams(itemLayoutParams);
            // The tag is the card's index in the deal list, and both click handlers read it back
            // as an int.
            view.setTag(count);
            Log.d("###DealsAdapter###", "Adding view");
            holder.container.addView(view);
            count++;
        }
        // The listeners are set again on every bind so they capture this call's holder and
        // position.
        holder.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.container.getCurrentView() != null) {
                    int currentViewPos = (int) holder.container.getCurrentView().getTag();
                    int size = getItem(position).size();
                    holder.container.setInAnimation(context, R.anim.in_right);
                    holder.container.setOutAnimation(context, R.anim.out_left);
                    holder.container.showNext();
                    // The tag is read before showNext, so this check uses the card being left.
                    // With 4 deals, leaving index 2 lands on the last card (index 3) and hides
                    // next.
                    if (currentViewPos == size - 2) {
                        holder.next.setVisibility(View.GONE);
                    }
                    holder.previous.setVisibility(View.VISIBLE);
                }
            }
        });
        holder.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.container.getCurrentView() != null) {
                    holder.container.setInAnimation(context, R.anim.in_left);
                    holder.container.setOutAnimation(context, R.anim.out_right);
                    // Here the tag is read after showPrevious, so it is the card now shown.
                    // Reaching index 0 hides previous.
                    holder.container.showPrevious();
                    int currentViewPos = (int) holder.container.getCurrentView().getTag();
                    holder.next.setVisibility(View.VISIBLE);
                    if (currentViewPos == 0) {
                        holder.previous.setVisibility(View.GONE);
                    }
                }
            }
        });
        return itemView;
    }

    /**
     * Fills one deal card. A null convertView, or one with no Holder tag, is inflated and given
     * its fonts once. Single items call this with the recycled view, and flipper rows call it with
     * null.
     */
    private View getDealView(View convertView, final Deal deal, ViewGroup viewGroup) {
        View itemView = convertView;
        Holder holder = null;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.deal_item, viewGroup, false);
            holder = new Holder(itemView);
            applyTypefaces(holder);
            itemView.setTag(holder);
        } else {
            holder = (Holder) itemView.getTag();
            if (holder == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.deal_item, viewGroup, false);
                holder = new Holder(itemView);
                applyTypefaces(holder);
                itemView.setTag(holder);
            }
        }
        String restaurantName = deal.getRestaurant().getName();
        // Names longer than 20 characters are cut to 18 plus an ellipsis. For example, a
        // 25-character name shows as its first 18 characters followed by three dots, 21 characters
        // in all.
        if (restaurantName.length() > 20) {
            restaurantName = restaurantName.substring(0, 18).concat("...");
        }
        holder.onlinePayment.setVisibility(View.VISIBLE);
        // The onlinePayment view shows the deal's view count here, with a fixed text when the
        // count is zero.
        if (deal.getNoOfViews() == 0) {
            holder.onlinePayment.setText("Deal not viewed");
        } else {
            holder.onlinePayment.setText("Deal views : " + deal.getNoOfViews());
        }
        holder.name.setText(restaurantName);
        holder.locality.setText(deal.getRestaurant().getAddress().getLocality());
        // Joins the cuisine names into the shared builder with a comma and space between them, so
        // three cuisines A, B and C give A, B, C.
        for (int i = 0; i < deal.getRestaurant().getCuisines().length; i++) {
            cuisinesBuilder.append(deal.getRestaurant().getCuisines()[i].getCuisine());
            if (i != deal.getRestaurant().getCuisines().length - 1) {
                cuisinesBuilder.append(", ");
            }
        }
        // More than one character counts as having cuisines. Text past 36 characters is cut to 35
        // plus an ellipsis, and a dash is shown when there are no cuisines.
        if (cuisinesBuilder.length() > 1) {
            String cuisines;
            if (cuisinesBuilder.length() > 36) {
                cuisines = cuisinesBuilder.substring(0, 35).concat("...");
            } else {
                cuisines = cuisinesBuilder.toString();
            }
            holder.cuisines.setText(cuisines);
        } else {
            holder.cuisines.setText("-");
        }
        // Clearing the builder here keeps the next call's text from starting with this deal's
        // cuisines.
        cuisinesBuilder.setLength(0);
        // Keeps the lowercased description up to its first "off" and appends " off". For example,
        // "20% OFF on food" becomes "20% off".
        holder.discountValue.setText(deal.getDescription().toLowerCase().split("off")[0].trim() + " off");
        holder.discountType.setText(deal.getDiscountTypeString());
        // The rating container is shown only when the aggregate parses to a number above zero. A
        // parse failure or any other exception hides it.
        try {
            if (Float.parseFloat(deal.getRestaurant().getUserRating().getAggregate()) > 0) {
                holder.ratingContainer.setVisibility(View.VISIBLE);
                holder.rating.setText(deal.getRestaurant().getUserRating().getAggregate());
            } else {
                holder.ratingContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.ratingContainer.setVisibility(View.GONE);
        }
        // The first photo link is loaded through Glide, center-cropped with rounded corners. With
        // no photos, any pending Glide load on the view is cleared before the placeholder pattern
        // is set, so a late load meant for a recycled view does not replace it.
        if (deal.getRestaurant().getPhotosLinks().length > 0) {
            Glide.with(context).load(ImageUtils.UrlForOptimizedImage(context, deal.getRestaurant().getPhotosLinks()[0].getUrl(), 200)).centerCrop().bitmapTransform(new RoundedCornersTransformation(context, 3, 0)).into(holder.image);
        } else {
            Glide.clear(holder.image);
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_pattern));
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The details screen opens first. The tracking below runs only when a user name is
                // stored, and any exception it raises is caught, so it cannot interrupt the click.
                context.startActivity(Intents.RestaurantDetails(deal.getRestaurant().getId(), dealType));

                try {
                    if (null != Preferences.GetUserName(context)) {
                        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
                        prodViewedAction.put("user_name", Preferences.GetUserName(context));
                        prodViewedAction.put("user_id", Preferences.GetUserId(context));
                        prodViewedAction.put("user_contact", Preferences.GetMobileNumber(context));
                        prodViewedAction.put("restaurant_id", deal.getRestaurant().getId());
                        prodViewedAction.put("restaurant_name", deal.getRestaurant().getName());
                        prodViewedAction.put("deal_id", deal.getId());
                        prodViewedAction.put("deal_discount", deal.getDiscount());
                        prodViewedAction.put("discount_type", deal.getDiscountTypeString());
                        prodViewedAction.put("deal_type", deal.getDealTypeString());
                        prodViewedAction.put("recurring_type", deal.getRecurringTypeString());
                        // Cuisine names for the event are joined with no separator, unlike the
                        // card text.
                        String cuisineString = "";
                        if (deal.getRestaurant().getCuisines() != null) {
                            Cuisine[] cuisineList = deal.getRestaurant().getCuisines();
                            int length = cuisineList.length;
                            for (int i = 0; i < length; i++) {
                                cuisineString += cuisineList[i].getCuisine();
                            }
                        }
                        prodViewedAction.put("cuisines", cuisineString);
                        CleverTapAPI.getInstance(context).event.push("deal_clicked", prodViewedAction);
                    }
                } catch (Exception e) {

                }

            }
        });

        // The rating container's top margin is 58dp when in-app payment is unavailable and 24dp
        // when it is available, while the right and bottom margins stay 8dp. The cast relies on
        // the container's parent being a RelativeLayout.
        if (!deal.getRestaurant().isAppPaymentAvailable()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ratingContainer.getLayoutParams();
            params.setMargins(0, ImageUtils.DpToPx(context, 58), ImageUtils.DpToPx(context, 8), ImageUtils.DpToPx(context, 8));
            holder.ratingContainer.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ratingContainer.getLayoutParams();
            params.setMargins(0, ImageUtils.DpToPx(context, 24), ImageUtils.DpToPx(context, 8), ImageUtils.DpToPx(context, 8));
            holder.ratingContainer.setLayoutParams(params);
        }


        // Taps on the card body open the login dialog only while the user is not logged in.
        if (!Preferences.IsLoggedIn(context)) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginDialog.ShowLoginDialog(context);
                }
            });
        }
        return itemView;
    }

    /**
     * Header rows show the inactive-deals string, and the font is applied once at inflation. A
     * recycled view is cast to InactiveHeaderHolder because only header rows share this view type.
     */
    private View getInactiveHeaderView(View v, ViewGroup viewGroup) {
        View convertView = v;
        InactiveHeaderHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_inactive_deals_header, viewGroup, false);
            holder = new InactiveHeaderHolder(convertView);
            holder.header.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
            convertView.setTag(holder);
        } else {
            holder = (InactiveHeaderHolder) convertView.getTag();
        }
        holder.header.setText(context.getString(R.string.inactive_deals));
        return convertView;
    }

    /**
     * Sets fonts on a new holder's text views. It is called only where a card is inflated, since
     * recycled cards keep their fonts.
     */
    void applyTypefaces(Holder holder) {
        holder.cuisines.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_LIGHT));
        holder.rating.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        holder.name.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        holder.locality.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        holder.discountValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        holder.discountType.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        holder.onlinePayment.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
    }

    /**
     * Card view references that ButterKnife.inject fills from the ids in the annotations.
     */
    static class Holder {
        @InjectView(R.id.name)
        TextView name;
        @InjectView(R.id.locality)
        TextView locality;
        @InjectView(R.id.cuisines)
        TextView cuisines;
        @InjectView(R.id.image)
        ImageView image;
        @InjectView(R.id.rating)
        TextView rating;
        @InjectView(R.id.discount_value)
        TextView discountValue;
        @InjectView(R.id.discount_type)
        TextView discountType;
        @InjectView(R.id.rating_container)
        LinearLayout ratingContainer;
        @InjectView(R.id.online_payment)
        TextView onlinePayment;

        Holder(View v) {
            ButterKnife.inject(this, v);
        }
    }

    /**
     * Flipper row references. previous is the left button and next is the right one.
     */
    static class Holder2 {
        @InjectView(R.id.left_button)
        ImageButton previous;
        @InjectView(R.id.right_button)
        ImageButton next;
        @InjectView(R.id.container)
        ViewFlipper container;

        Holder2(View v) {
            ButterKnife.inject(this, v);
        }
    }


    static class InactiveHeaderHolder {
        @InjectView(R.id.text)
        TextView header;

        InactiveHeaderHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }
}
