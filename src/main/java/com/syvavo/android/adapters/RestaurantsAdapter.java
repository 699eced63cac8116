/*
 * Shows restaurants as deal rows with name, locality, cuisines, rating, discount and a photo.
 * getView passes the item to bindRestaurantView, which inflates view_deal_item and sets typefaces
 * only when no row is recycled, and which keeps the Holder in the row's tag. Every bind then
 * refills each field and resets visibility, listeners and the image, because a recycled row still
 * carries the previous restaurant's state. Photos load through Glide with rounded corners. The
 * row's click behaviour depends on whether Preferences reports a logged-in user.
 */
package com.syvavo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.syvavo.android.R;
import com.syvavo.android.adapters.base.BaseListAdapter;
import com.syvavo.android.models.Restaurant;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.views.views.LoginDialog;
import com.syvavo.android.utils.RoundedCornersTransformation;

public final class RestaurantsAdapter extends BaseListAdapter<Restaurant> {

    private Context context;

    private RoundedCornersTransformation cornersTransformation;

    public RestaurantsAdapter(Context context, AbsListView listView) {
        super(context, listView);
        this.context = context;
        cornersTransformation = new RoundedCornersTransformation(this.context, 3, 0);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The item is read here and passed on, so the binder works from the restaurant rather than
        // from a position.
        final Restaurant restaurant = getItem(position);
        return bindRestaurantView(convertView, restaurant, parent);
    }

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

        @InjectView(R.id.off)
        TextView off;

        @InjectView(R.id.discount_type)
        TextView discountType;

        @InjectView(R.id.discount_container)
        LinearLayout discountContainer;

        Holder(View root) {
            ButterKnife.inject(this, root);
        }
    }

    /**
     * view is null when nothing can be recycled. Otherwise it must carry the Holder that was set
     * in its tag at inflation.
     */
    private View bindRestaurantView(View view, final Restaurant restaurant,
                                    final ViewGroup parent) {
        Holder holder;
        if (view == null) {
            // The row is inflated against parent but not attached to it, so the list adds the row
            // itself.
            view = LayoutInflater.from(context).inflate(R.layout.view_deal_item, parent, false);
            holder = new Holder(view);

            holder.cuisines.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_LIGHT));
            holder.rating.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            holder.name.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
            holder.locality.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_LIGHT));
            holder.discountValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            holder.off.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
            holder.discountType.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        holder.name.setText(restaurant.getName());
        holder.locality.setText(restaurant.getAddress().getLocality());

        StringBuilder sb = new StringBuilder();

        // Joins the cuisine names with ", " and leaves out the separator after the last one, so
        // ["Thai", "Indian"] gives "Thai, Indian".
        for (int i = 0; i < restaurant.getCuisines().length; i++) {
            sb.append(restaurant.getCuisines()[i].getCuisine());
            if (i != restaurant.getCuisines().length - 1) {
                sb.append(", ");
            }
        }

        // A length of 0 or 1 shows "-" instead, so both no cuisines and a single one-character
        // name fall back to the dash.
        if (sb.length() > 1) {
            holder.cuisines.setText(sb.toString().trim());
        } else {
            holder.cuisines.setText("-");
        }

        // Both branches set the visibility of every discount view, so a recycled row that showed a
        // deal hides it and the reverse. In the no-deal branch discountValue goes INVISIBLE and
        // keeps its space, while the others go GONE.
        if (restaurant.getCurrentDeal() != null) {
            holder.discountContainer.setVisibility(View.VISIBLE);
            holder.discountValue.setVisibility(View.VISIBLE);
            holder.discountType.setVisibility(View.VISIBLE);
            // Keeps the lowercased text before the first "off", so "20% Off on food" gives "20%".
            // A description with no "off" is shown whole, lowercased.
            holder.discountValue.setText(restaurant.getCurrentDeal().getDescription().toLowerCase().split("off")[0].trim());
            holder.discountType.setText(restaurant.getCurrentDeal().getDiscountTypeString());
            // In both branches the image opens the restaurant's details, with -1 as the second
            // argument.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(Intents.RestaurantDetails(restaurant.getId(), -1));
                }
            });
        } else {
            holder.discountContainer.setVisibility(View.GONE);
            holder.discountValue.setVisibility(View.INVISIBLE);
            holder.discountType.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(Intents.RestaurantDetails(restaurant.getId(), -1));
                }
            });
        }

        holder.rating.setText(restaurant.getUserRating().getAggregate());

        // With no photos, Glide.clear cancels any load still bound to the recycled ImageView
        // before the pattern is set, so a late load cannot overwrite the pattern.
        if (restaurant.getPhotosLinks().length > 0) {
            Glide
                    .with(context)
                    .load(restaurant.getPhotosLinks()[0].getUrl())
                    .centerCrop()
                    .bitmapTransform(
                            new RoundedCornersTransformation(
                                    context,
                                    3,
                                    0
                            ))
                    .into(holder.image);
        } else {
            Glide.clear(holder.image);
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_pattern));
        }

        // When the user is logged out, tapping the row shows the login dialog. A logged-in user's
        // row drops the listener a recycled row may still carry, and is unclickable as inflated.
        if (!Preferences.IsLoggedIn(context)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginDialog.ShowLoginDialog(context);
                }
            });
        } else {
            view.setOnClickListener(null);
            view.setClickable(false);
        }

        return view;
    }
}
