/*
 * Shows each PlacesSearch item as a row with its name and a fixed place icon. getView inflates the
 * row and sets the title font only when no recycled view is given, and keeps the ButterKnife
 * holder in the view tag so later binds change only the text and icon. Item ids are list
 * positions.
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
import com.syvavo.android.utils.PlacesSearch;
import com.syvavo.android.utils.Typefaces;

public class LocationSearchAdapter extends BaseListAdapter<PlacesSearch> {
    private Context context;

    public LocationSearchAdapter(Context context, AbsListView listView) {
        super(context, listView);
        this.context = context;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View itemView = convertView;
        Holder holder;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.view_search_entry, viewGroup, false);
            holder = new Holder(itemView);
            holder.title.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
            itemView.setTag(holder);
        } else {
            // A recycled view already carries its Holder and title font, so only the name and icon
            // are set below.
            holder = (Holder) itemView.getTag();
        }
        holder.title.setText(getItem(i).getName());
        holder.icontype.setImageResource(R.drawable.place_search);
        return itemView;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Views that ButterKnife.inject locates from the annotated ids when a row is first inflated.
     */
    static class Holder {
        @InjectView(R.id.result_title)
        TextView title;
        @InjectView(R.id.icontype)
        ImageView icontype;

        Holder(View v) {
            ButterKnife.inject(this, v);
        }
    }
}
