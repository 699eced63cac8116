/*
 * Fills a list with numbered string rows. getView inflates a row only when there is no view to
 * reuse, attaches a Holder whose views are bound by ButterKnife and given fonts, and stores it as
 * the view's tag so recycled rows reuse it. Each call then writes the 1-based number and the
 * item's string.
 */
package com.syvavo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.syvavo.android.R;
import com.syvavo.android.adapters.base.BaseListAdapter;
import com.syvavo.android.utils.Typefaces;

public class TandCAdapter extends BaseListAdapter<String> {

    private Context context;

    public TandCAdapter(Context context, AbsListView listView) {
        super(context, listView);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Fonts are set only on first inflation; recycled rows keep them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_tanc_item, parent, false);
            holder = new Holder(convertView);
            holder.text.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
            holder.number.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_BOLD));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Evaluated left to right as (position + 1) + "", so position 0 shows "1" and position 9
        // shows "10".
        holder.number.setText(position + 1 + "");
        holder.text.setText(getItem(position));
        return convertView;
    }

    static class Holder {
        Holder(View view) {
            ButterKnife.inject(this, view);
        }

        @InjectView(R.id.number)
        TextView number;

        @InjectView(R.id.text)
        TextView text;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }
}
