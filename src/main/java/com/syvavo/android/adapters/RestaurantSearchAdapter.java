/*
 * Lists restaurant search results on the view_search_entry layout. Each result is one line of
 * name, locality and city with a fixed icon. getView recycles rows through the Holder kept in the
 * tag and sets the title typeface only on inflation.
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
import com.syvavo.android.models.Restaurant;
import com.syvavo.android.utils.Typefaces;

public class RestaurantSearchAdapter extends BaseListAdapter<Restaurant> {


    public RestaurantSearchAdapter(Context context, AbsListView listView) {
        super(context, listView);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_search_entry, parent, false);
            holder = new Holder(convertView);
            holder.title.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Name, locality and city are joined with ", ", so "Cafe", "Park" and "Town" give "Cafe,
        // Park, Town".
        holder.title.setText(getItem(position).getName()+", "+getItem(position).getAddress().getLocality()+", "+getItem(position).getAddress().getCity());
        // The icon is set to the same drawable on every bind, so a recycled row needs no extra
        // reset.
        holder.icontype.setImageResource(R.drawable.searchchamcha);
        return convertView;
    }

    static class Holder {

        @InjectView(R.id.result_title)
        TextView title;

        @InjectView(R.id.icontype)
        ImageView icontype;

        Holder(View root) {
            ButterKnife.inject(this, root);
        }


    }
}
