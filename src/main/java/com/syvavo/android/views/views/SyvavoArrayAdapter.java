/*
 * ArrayAdapter of strings for a spinner that takes the superclass's row views and sets the
 * semi-bold Typefaces font on them, both for the closed spinner and for its drop-down list.
 */
package com.syvavo.android.views.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvavo.android.utils.Typefaces;

/**
 * This Adapter class applies custom font to the spinner
 */

public class SyvavoArrayAdapter extends ArrayAdapter<String> {

    /**
     * The casts below need super.getView to return a TextView, so resource must be a layout whose
     * root is a TextView.
     */
    public SyvavoArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public TextView getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        return v;
    }


    @Override
    public TextView getDropDownView(int position,
                                    View convertView, ViewGroup parent) {
        // The drop-down row is built through super.getView, the same call the closed view uses,
        // and then gets the same font.
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        return v;
    }
}
