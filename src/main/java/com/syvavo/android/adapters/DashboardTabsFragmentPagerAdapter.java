package com.syvavo.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.syvavo.android.views.fragments.DealsListFragment;

/**
 * Dashboard tabs fragment pager adapter.
 */
public class DashboardTabsFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Titles, fragments and page positions share one order. getCount uses this array's length, so
     * fragments must keep the same length.
     */
    private String[] tabTitles = new String[]{"Dine In", "Delivery", "Take Away"};
    private Fragment[] fragments = new Fragment[3];

    /**
     * Constructor
     *
     * @param fm {@link FragmentManager} object.
     */
    public DashboardTabsFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        // Arguments 1, 2 and 3 follow the tab titles. The same codes pick dine-in, delivery and
        // take-away wording in CouponsAdapter.
        fragments[0] = DealsListFragment.GetInstance(1);
        fragments[1] = DealsListFragment.GetInstance(2);
        fragments[2] = DealsListFragment.GetInstance(3);
    }

    /**
     * Valid positions are 0 to 2. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public Fragment getFragmentAt(int position) {
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /**
     * Returns the instances created in the constructor, so every call for a page yields the same
     * fragment.
     */
    @Override
    public Fragment getItem(int position) {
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
        return tabTitles.length;
    }

    /**
     * The fragment is removed in its own transaction, committed at once, before the base class runs
     * its own destroy step, so a page the pager adds back is not removed again afterwards.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        FragmentManager fm = f.getFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.remove(f);
        trans.commitNow();
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager every page has changed, so notifyDataSetChanged rebuilds
        // all pages.
        return POSITION_NONE;
    }
}
