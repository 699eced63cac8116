/*
 * Builds one payment-option tab for each non-empty payment-mode array, in the fixed order WALLET,
 * CARDS, NETBANKING, CASH. Each tab is a PaymentOptionFragment created with a numeric code, that
 * array, the enable flag and the listener. The keys fill tabKeys from slot 0 in that order and
 * also serve as page titles, while fragmentsByKey maps each key to its fragment. getCount is the
 * map's size, so positions line up with the filled slots. Pages are always reported as
 * POSITION_NONE, and destroyItem removes the fragment in its own transaction before the base class
 * handles it.
 */
package com.syvavo.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import com.syvavo.android.views.fragments.PaymentOptionFragment;

import java.util.HashMap;

public class PaymentTabsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Four slots, one per possible mode, and unfilled slots stay null. For example, with only
     * CARDS and CASH present, slot 0 is CARDS, slot 1 is CASH and getCount is 2.
     */
    private String[] tabKeys = new String[4];
    private HashMap<String, Fragment> fragmentsByKey;
    private boolean enabled;

    public PaymentTabsPagerAdapter(FragmentManager fragmentManager, HashMap<String, String[]> paymentModes, boolean enablePayment, PaymentOptionFragment.PaymentModeListener paymentModeListener) {
        super(fragmentManager);
        this.enabled = enablePayment;
        fragmentsByKey = new HashMap<String, Fragment>();
        // Without a modes map the adapter keeps an empty map, so getCount is 0 and no page is
        // requested.
        if (null == paymentModes) {
            Log.d("##PaymentAdapter", "Payment modes are null");
            return;
        }
        String[] array;
        // n is the next free slot in tabKeys. It goes up only for a mode whose array is non-null
        // and non-empty.
        int n = 0;
        array = paymentModes.get("WALLET");
        if (array != null && array.length > 0) {
            final String tabName = "WALLET";
            final Fragment fragment = PaymentOptionFragment.GetInstance(5, array, enablePayment, paymentModeListener);
            this.fragmentsByKey.put(tabName, fragment);
            this.tabKeys[n++] = tabName;
        }
        array = paymentModes.get("CARDS");
        if (array != null && array.length > 0) {
            final String tabName = "CARDS";
            final Fragment fragment = PaymentOptionFragment.GetInstance(1, array, enablePayment, paymentModeListener);
            this.fragmentsByKey.put(tabName, fragment);
            this.tabKeys[n++] = tabName;
        }
        array = paymentModes.get("NETBANKING");
        if (array != null && array.length > 0) {
            final String tabName = "NETBANKING";
            final Fragment fragment = PaymentOptionFragment.GetInstance(4, array, enablePayment, paymentModeListener);
            this.fragmentsByKey.put(tabName, fragment);
            this.tabKeys[n++] = tabName;
        }
        array = paymentModes.get("CASH");
        if (array != null && array.length > 0) {
            final String tabName = "CASH";
            final Fragment fragment = PaymentOptionFragment.GetInstance(0, array, enablePayment, paymentModeListener);
            this.fragmentsByKey.put(tabName, fragment);
            this.tabKeys[n++] = tabName;
        }
    }

    public Fragment getFragmentAt(final int position) {
        // Valid for positions below getCount(). Slots past the filled ones hold null.
        return this.fragmentsByKey.get(this.tabKeys[position]);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabKeys[position];
    }

    @Override
    public Fragment getItem(final int position) {
        return this.fragmentsByKey.get(this.tabKeys[position]);
    }

    @Override
    public int getCount() {
        return this.fragmentsByKey.size();
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // The fragment's own manager removes it in a separate commit before the base class runs
        // its own teardown.
        final FragmentTransaction transaction = ((Fragment) object).getFragmentManager().beginTransaction();
        transaction.remove((Fragment) object);
        transaction.commit();
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(final Object object) {
        // POSITION_NONE makes every data-set change recreate all pages.
        return POSITION_NONE;
    }
}
