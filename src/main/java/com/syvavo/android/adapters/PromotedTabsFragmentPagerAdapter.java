/*
 * Pages through one deals-list fragment per tab of a Promotion; all of them are built up front in
 * the constructor and kept in an array. Each page title comes from the tab's type code, which is a
 * 1-based index into three fixed names. Because getItemPosition returns POSITION_NONE and
 * destroyItem also removes the fragment, the pager drops and rebuilds its pages on each
 * notifyDataSetChanged.
 */
package com.syvavo.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.syvavo.android.models.Promotion;
import com.syvavo.android.views.fragments.PromotedDealsListFragment;

public class PromotedTabsFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private String tabTitles[] = new String[] { "Dine In", "Delivery", "Take Away" };
    private Promotion promotion;
    private Fragment[] fragments;

    public PromotedTabsFragmentPagerAdapter(FragmentManager fm, Promotion promotion) {
        super(fm);

        this.promotion = promotion;
        fragments = new Fragment[promotion.getTabs().length];

        for(int i = 0; i < promotion.getTabs().length; i++) {
            fragments[i] = PromotedDealsListFragment.GetInstance(promotion, i);
        }
    }

    public Fragment getFragmentAt(int i) {
        return fragments[i];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab codes start at 1, so code 2 gives index 1, which is "Delivery". A code outside 1 to
        // 3 throws here.
        int tabTypeIndex = promotion.getTabs()[position] - 1;
        return tabTitles[tabTypeIndex];
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 to 2 are served, so a promotion with more than three tabs makes getItem
        // throw.
        switch (position) {
            case 0:
                return fragments[0];
            case 1:
                return fragments[1];
            case 2:
                return fragments[2];
            default:
                throw new IllegalStateException("No fragment to view");
        }
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The fragment is removed in a separate transaction before the state pager's own
        // destroyItem runs.
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
