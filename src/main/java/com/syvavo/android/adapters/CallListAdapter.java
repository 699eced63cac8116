/*
 * Shows each option string in the platform's simple list row, set in the PROXIMA_NOVA typeface.
 */
package com.syvavo.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvavo.android.utils.Typefaces;

import java.util.List;

/**
 * One line per call option, in list order.
 */
public class CallListAdapter extends ArrayAdapter<String> {

    public CallListAdapter(Context context, List<String> options) {
        super(context, android.R.layout.simple_list_item_1, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The super call reuses convertView and sets the text; the cast holds because
        // simple_list_item_1's root is a TextView, and the typeface is set again on each reused
        // row.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        return view;
    }
}
