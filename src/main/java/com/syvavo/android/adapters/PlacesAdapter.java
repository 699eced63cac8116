/*
 * Lists places as search rows, each showing a name and an icon chosen by the place's type. getView
 * either reuses a recycled row through the Holder kept in its tag, or inflates a new row and sets
 * its typeface once. It then rebinds the click listener, icon and text for the current position.
 * Tapping the name passes the place's name to the listener set through setOnPlaceSelectedListener,
 * if one has been set.
 */
package com.syvavo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.syvavo.android.R;
import com.syvavo.android.adapters.base.BaseListAdapter;
import com.syvavo.android.models.Place;
import com.syvavo.android.utils.Typefaces;

public final class PlacesAdapter extends BaseListAdapter<Place> {

    /**
     * Null until setOnPlaceSelectedListener is called, and clicks are ignored while it stays null.
     */
    private OnPlaceSelectedListener placeSelectedListener;

    public interface OnPlaceSelectedListener {

        void onPlaceSelected(String place);

    }

    public PlacesAdapter(Context context, AbsListView listView) {
        super(context, listView);
    }

    public void setOnPlaceSelectedListener(OnPlaceSelectedListener placeSelectedListener) {
        this.placeSelectedListener = placeSelectedListener;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_search_entry,
                    parent, false);
            holder = new Holder(convertView);
            // The typeface is set only at inflation. A recycled row keeps it, so it is not
            // reapplied on rebind.
            holder.placeName.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A new listener is set on every bind because a recycled row's old listener captured a
        // different position. getItem runs at click time, so the click uses the data as it is
        // then.
        holder.placeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (placeSelectedListener != null) {
                    Place place = getItem(position);
                    placeSelectedListener.onPlaceSelected(place.getName());
                }
            }
        });

        // Only popular and searched places set an icon. Any other type keeps whatever image the
        // reused row last had.
        switch (getItem(position).getType()) {
            case Place.POPULAR:
                holder.icon.setImageResource(R.drawable.tag_star);
                break;
            case Place.SEARCH:
                holder.icon.setImageResource(R.drawable.pin);
                break;
        }

        holder.placeName.setText(getItem(position).getName());

        return convertView;
    }

    static class Holder {

        @InjectView(R.id.result_title)
        TextView placeName;

        @InjectView(R.id.icon)
        ImageView icon;

        Holder(View root) {
            ButterKnife.inject(this, root);
        }
    }

}
