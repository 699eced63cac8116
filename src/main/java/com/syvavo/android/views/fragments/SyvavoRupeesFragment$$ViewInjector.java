/*
 * Binds the Syvavo Rupees screen's views to a SyvavoRupeesFragment and wires two clicks to its
 * methods. Six views are stored in fields. The learn-more text is both a field and the trigger for
 * showConditions, while the back view only triggers back and is not kept. reset clears the six
 * fields but leaves the click listeners attached to the views.
 */
package com.syvavo.android.views.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

public class SyvavoRupeesFragment$$ViewInjector<T extends SyvavoRupeesFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.syvavo_rupees, "field 'mSyvavoRupees'");
    target.mSyvavoRupees = finder.castView(view, R.id.syvavo_rupees, "field 'mSyvavoRupees'");
    view = finder.findRequiredView(source, R.id.available_credit, "field 'mAvailableCredit'");
    target.mAvailableCredit = finder.castView(view, R.id.available_credit, "field 'mAvailableCredit'");
    view = finder.findRequiredView(source, R.id.available_credit_value, "field 'mAvailableCreditValue'");
    target.mAvailableCreditValue = finder.castView(view, R.id.available_credit_value, "field 'mAvailableCreditValue'");
    view = finder.findRequiredView(source, R.id.transaction_list, "field 'mTransactionList'");
    target.mTransactionList = finder.castView(view, R.id.transaction_list, "field 'mTransactionList'");
    view = finder.findRequiredView(source, R.id.no_transaction, "field 'mNoTransaction'");
    target.mNoTransaction = finder.castView(view, R.id.no_transaction, "field 'mNoTransaction'");
    // This one lookup serves both the mLearnMore field and the showConditions listener, which is
    // why the description names both.
    view = finder.findRequiredView(source, R.id.learn_more, "field 'mLearnMore' and method 'showConditions'");
    target.mLearnMore = finder.castView(view, R.id.learn_more, "field 'mLearnMore'");
    // Both listeners are ButterKnife's debouncing kind, which ignores rapid repeated clicks, so a
    // quick double tap calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showConditions();
      }
    });
    // The description names only the method, so a missing back view is reported as a missing
    // binding for back.
    view = finder.findRequiredView(source, R.id.back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override public void reset(T target) {
    target.mSyvavoRupees = null;
    target.mAvailableCredit = null;
    target.mAvailableCreditValue = null;
    target.mTransactionList = null;
    target.mNoTransaction = null;
    target.mLearnMore = null;
  }
}
