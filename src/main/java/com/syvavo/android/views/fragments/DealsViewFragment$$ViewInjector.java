/*
 * Binds DealsViewFragment's five annotated fields to views found through the given finder and
 * routes header clicks to its expand method, while reset nulls the same fields. Each lookup is
 * required, so a missing id stops injection with an error naming the field in the quoted text, and
 * castView then checks the view against the field's declared type.
 */
package com.syvavo.android.views.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class DealsViewFragment$$ViewInjector<T extends DealsViewFragment>
    implements ButterKnife.Injector<T>
{

    @Override
    public void inject(butterknife.ButterKnife.Finder finder, final T target, Object obj)
    {
        target.mDealType = (TextView)finder.castView((View)finder.findRequiredView(obj, R.id.deal_type, "field 'mDealType'"), R.id.deal_type, "field 'mDealType'");
        target.mArrowUpDown = (ImageView)finder.castView((View)finder.findRequiredView(obj, R.id.arrow, "field 'mArrowUpDown'"), R.id.arrow, "field 'mArrowUpDown'");
        target.mDivider = (View)finder.findRequiredView(obj, R.id.line, "field 'mDivider'");
        // Kept in a local because the header view both fills mHeader and gets the click listener.
        View view = (View)finder.findRequiredView(obj, R.id.header, "field 'mHeader' and method 'expand'");
        target.mHeader = (RelativeLayout)finder.castView(view, R.id.header, "field 'mHeader'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view)
            {
                target.expand();
            }

        });
        target.mDealsContainer = (LinearLayout)finder.castView((View)finder.findRequiredView(obj, R.id.deals, "field 'mDealsContainer'"), R.id.deals, "field 'mDealsContainer'");
    }

    /**
     * Clears each field that inject set, so the fragment holds no views from a released layout.
     */
    @Override
    public void reset(T t)
    {
        t.mDealType = null;
        t.mArrowUpDown = null;
        t.mDivider = null;
        t.mHeader = null;
        t.mDealsContainer = null;
    }
}
