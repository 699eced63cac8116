/*
 * Supplies the three pages of a tour pager. The constructor reads a header and a content string
 * for each page from resources, and getItem builds a TourFragment from the page index and that
 * page's pair.
 */
package com.syvavo.android.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.syvavo.android.R;
import com.syvavo.android.views.fragments.TourFragment;

public class TourPageAdapter extends FragmentStatePagerAdapter {


    /**
     * Both arrays are sized to match getCount; the pager's index i picks the matching header and
     * content.
     */
    private String[] headers = new String[3];
    private String[] contents = new String[3];

    public TourPageAdapter(FragmentManager fm, Context context) {
        super(fm);

        //fill headers and contents
        headers[0] = context.getResources().getString(R.string.tour_page1_header);
        headers[1] = context.getResources().getString(R.string.tour_page2_header);
        headers[2] = context.getResources().getString(R.string.tour_page3_header);

        contents[0] = context.getResources().getString(R.string.tour_page1_content);
        contents[1] = context.getResources().getString(R.string.tour_page2_content);
        contents[2] = context.getResources().getString(R.string.tour_page3_content);
    }

    @Override
    public Fragment getItem(int i) {
        return TourFragment.getInstance(i, headers[i], contents[i]);
    }

    @Override
    public int getCount() {
        // Must stay equal to the array lengths, since getItem indexes both arrays with every
        // position below this count.
        return 3;
    }
}
