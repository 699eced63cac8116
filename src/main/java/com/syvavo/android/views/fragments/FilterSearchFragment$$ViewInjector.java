/*
 * Binds the filter fragment's fields and click handlers to views in an inflated layout. inject
 * looks up each required view by id through the Finder and casts it into the matching field of the
 * target. For clickable ids it also attaches a DebouncingOnClickListener that forwards the tap to
 * a target method. Several toggles are split across two ids: the field holds the icon (for example
 * food_btn_filter), while the click goes to a separate id ending in _c. reset later nulls the
 * injected fields, so inject must run before any field is used and reset only once the views are
 * no longer needed.
 */
package com.syvavo.android.views.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvavo.android.R;

/**
 * Generic over the fragment type, so the same injector serves FilterSearchFragment and any
 * subclass. Fields are written directly, which requires them to be non-private in the target.
 */
public class FilterSearchFragment$$ViewInjector<T extends com.syvavo.android.views.fragments.FilterSearchFragment> implements ButterKnife.Injector<T> {
    /**
     * source is whatever the Finder searches, here the root view passed to ButterKnife.inject. One
     * local view is reused for every lookup, so each cast and listener must use it before the next
     * lookup overwrites it.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an exception that quotes the description string when the id
        // is absent. A layout missing any of these ids stops injection at that point rather than
        // leaving a field null.
        view = finder.findRequiredView(source, R.id.search_filter, "field 'mSearchFilterTitle'");
        target.mSearchFilterTitle = finder.castView(view, R.id.search_filter, "field 'mSearchFilterTitle'");
        view = finder.findRequiredView(source, R.id.discount_text, "field 'mDiscountText'");
        target.mDiscountText = finder.castView(view, R.id.discount_text, "field 'mDiscountText'");
        view = finder.findRequiredView(source, R.id.food_btn_filter, "field 'mFoodBtnFilter'");
        target.mFoodBtnFilter = finder.castView(view, R.id.food_btn_filter, "field 'mFoodBtnFilter'");
        view = finder.findRequiredView(source, R.id.food_filter, "field 'mFoodFilter'");
        target.mFoodFilter = finder.castView(view, R.id.food_filter, "field 'mFoodFilter'");
        view = finder.findRequiredView(source, R.id.beverages_btn_filter, "field 'mBeveragesBtnFilter'");
        target.mBeveragesBtnFilter = finder.castView(view, R.id.beverages_btn_filter, "field 'mBeveragesBtnFilter'");
        view = finder.findRequiredView(source, R.id.beverages_filter, "field 'mBeveragesFilter'");
        target.mBeveragesFilter = finder.castView(view, R.id.beverages_filter, "field 'mBeveragesFilter'");
        view = finder.findRequiredView(source, R.id.costForTwo, "field 'mCostForTwo'");
        target.mCostForTwo = finder.castView(view, R.id.costForTwo, "field 'mCostForTwo'");
        view = finder.findRequiredView(source, R.id.rangeBtnfilter1, "field 'mRangeBtnFilter1'");
        target.mRangeBtnFilter1 = finder.castView(view, R.id.rangeBtnfilter1, "field 'mRangeBtnFilter1'");
        // The description strings repeat the target's field names exactly as spelled there, for
        // example mRangeTextFiler1, and they only appear in error messages.
        view = finder.findRequiredView(source, R.id.rangeTextFilter1, "field 'mRangeTextFiler1'");
        target.mRangeTextFiler1 = finder.castView(view, R.id.rangeTextFilter1, "field 'mRangeTextFiler1'");
        view = finder.findRequiredView(source, R.id.rangeBtnfilter2, "field 'mRangeBtnFilter2'");
        target.mRangeBtnFilter2 = finder.castView(view, R.id.rangeBtnfilter2, "field 'mRangeBtnFilter2'");
        view = finder.findRequiredView(source, R.id.rangeTextFilter2, "field 'mRangeTextFiler2'");
        target.mRangeTextFiler2 = finder.castView(view, R.id.rangeTextFilter2, "field 'mRangeTextFiler2'");
        view = finder.findRequiredView(source, R.id.rangeBtnfilter3, "field 'mRangeBtnFilter3'");
        target.mRangeBtnFilter3 = finder.castView(view, R.id.rangeBtnfilter3, "field 'mRangeBtnFilter3'");
        view = finder.findRequiredView(source, R.id.rangeTextFilter3, "field 'mRangeTextFiler3'");
        target.mRangeTextFiler3 = finder.castView(view, R.id.rangeTextFilter3, "field 'mRangeTextFiler3'");
        view = finder.findRequiredView(source, R.id.rangeBtnfilter4, "field 'mRangeBtnFilter4'");
        target.mRangeBtnFilter4 = finder.castView(view, R.id.rangeBtnfilter4, "field 'mRangeBtnFilter4'");
        view = finder.findRequiredView(source, R.id.rangeTextFilter4, "field 'mRangeTextFiler4'");
        target.mRangeTextFiler4 = finder.castView(view, R.id.rangeTextFilter4, "field 'mRangeTextFiler4'");
        view = finder.findRequiredView(source, R.id.popular_cuisine_title, "field 'mPopularCuisineTitle'");
        target.mPopularCuisineTitle = finder.castView(view, R.id.popular_cuisine_title, "field 'mPopularCuisineTitle'");
        // This id carries both a field and a click binding, so the description names both. The
        // cast happens first, and the listener is then attached to the same view object.
        view = finder.findRequiredView(source, R.id.popular_cuisine_spinner, "field 'mPopularCuisineTextView' and method 'showPopularCuisines'");
        target.mPopularCuisineTextView = finder.castView(view, R.id.popular_cuisine_spinner, "field 'mPopularCuisineTextView'");
        // Taps that arrive while a previous tap's re-enable is still pending are dropped, so one
        // quick double tap does not open two cuisine dialogs.
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.showPopularCuisines();
            }
          });
        view = finder.findRequiredView(source, R.id.feature_text, "field 'mFeatureText'");
        target.mFeatureText = finder.castView(view, R.id.feature_text, "field 'mFeatureText'");
        view = finder.findRequiredView(source, R.id.pureVeg_btn_filter, "field 'mPureVegBtnFilter'");
        target.mPureVegBtnFilter = finder.castView(view, R.id.pureVeg_btn_filter, "field 'mPureVegBtnFilter'");
        view = finder.findRequiredView(source, R.id.pureVeg_text_filter, "field 'mPureVegTextFilter'");
        target.mPureVegTextFilter = finder.castView(view, R.id.pureVeg_text_filter, "field 'mPureVegTextFilter'");
        view = finder.findRequiredView(source, R.id.alcohol_btn_filter, "field 'mAlcoholBtnFilter'");
        target.mAlcoholBtnFilter = finder.castView(view, R.id.alcohol_btn_filter, "field 'mAlcoholBtnFilter'");
        view = finder.findRequiredView(source, R.id.alcohol_text_filter, "field 'mAlcoholTextFilter'");
        target.mAlcoholTextFilter = finder.castView(view, R.id.alcohol_text_filter, "field 'mAlcoholTextFilter'");
        // Unlike the other feature toggles, the cards click is bound to the icon view itself
        // rather than to a separate _c id. The same view both receives the tap and has its
        // background changed by checkCardsFilter.
        view = finder.findRequiredView(source, R.id.cards_btn_filter, "field 'mCardsBtnFilter' and method 'checkCardsFilter'");
        target.mCardsBtnFilter = finder.castView(view, R.id.cards_btn_filter, "field 'mCardsBtnFilter'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.checkCardsFilter();
            }
          });
        view = finder.findRequiredView(source, R.id.cards_text_filter, "field 'mCardsTextFilter'");
        target.mCardsTextFilter = finder.castView(view, R.id.cards_text_filter, "field 'mCardsTextFilter'");
        view = finder.findRequiredView(source, R.id.foodBev_btn_filter, "field 'mFoodBevBtnFilter'");
        target.mFoodBevBtnFilter = finder.castView(view, R.id.foodBev_btn_filter, "field 'mFoodBevBtnFilter'");
        view = finder.findRequiredView(source, R.id.foodBev_filter, "field 'mFoodBevFilter'");
        target.mFoodBevFilter = finder.castView(view, R.id.foodBev_filter, "field 'mFoodBevFilter'");
        view = finder.findRequiredView(source, R.id.apply_filter, "field 'mApplyFilter'");
        target.mApplyFilter = finder.castView(view, R.id.apply_filter, "field 'mApplyFilter'");
        // The back, apply and reset ids have no field; only their clicks are bound, so reset has
        // nothing to clear for them.
        view = finder.findRequiredView(source, R.id.back, "method 'back'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.back();
            }
          });
        // apply_filters, the click target, is a different id from apply_filter, the Button field
        // whose font is set in onCreateView. Both ids must exist in the layout.
        view = finder.findRequiredView(source, R.id.apply_filters, "method 'applyFilter'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.applyFilter();
            }
          });
        view = finder.findRequiredView(source, R.id.reset_filters, "method 'reseteFilters'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.reseteFilters();
            }
          });
        // The three discount toggles call methods that flip one code in the target's discount list
        // and then repaint the matching icon field bound above.
        view = finder.findRequiredView(source, R.id.food_btn_filter_c, "method 'changeFoodBtn'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.changeFoodBtn();
            }
          });
        view = finder.findRequiredView(source, R.id.beverages_btn_filter_c, "method 'changeBeveragesBtn'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.changeBeveragesBtn();
            }
          });
        view = finder.findRequiredView(source, R.id.foodBev_btn_filter_c, "method 'changeFoodBevBtn'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.changeFoodBevBtn();
            }
          });
        // The four cost rows behave as a radio group in the target. Each handler reads the stored
        // cost, then either clears it or selects its own range and repaints all four icons.
        view = finder.findRequiredView(source, R.id.rangeBtnfilter1_c, "method 'checkBtnPressEvent1'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.checkBtnPressEvent1();
            }
          });
        view = finder.findRequiredView(source, R.id.rangeBtnfilter2_c, "method 'checkBtnPressEvent2'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.checkBtnPressEvent2();
            }
          });
        view = finder.findRequiredView(source, R.id.rangeBtnfilter3_c, "method 'checkBtnPressEvent3'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.checkBtnPressEvent3();
            }
          });
        view = finder.findRequiredView(source, R.id.rangeBtnfilter4_c, "method 'checkBtnPressEvent4'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.checkBtnPressEvent4();
            }
          });
        // Pure veg and alcohol follow the _c pattern: the tap lands on the container, and the
        // handler repaints the separately bound icon.
        view = finder.findRequiredView(source, R.id.pureVeg_btn_filter_c, "method 'checkPurevegFilter'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.checkPurevegFilter();
            }
          });
        view = finder.findRequiredView(source, R.id.alcohol_btn_filter_c, "method 'checkAlcoholFilter'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.checkAlcoholFilter();
            }
          });
      }
  /**
   * Nulls each field set in inject so the target stops holding the views; listeners attached in
   * inject are not removed here. Any field added to inject needs a matching line here.
   */
  @Override public void reset(T target) {
    target.mSearchFilterTitle = null;
    target.mDiscountText = null;
    target.mFoodBtnFilter = null;
    target.mFoodFilter = null;
    target.mBeveragesBtnFilter = null;
    target.mBeveragesFilter = null;
    target.mCostForTwo = null;
    target.mRangeBtnFilter1 = null;
    target.mRangeTextFiler1 = null;
    target.mRangeBtnFilter2 = null;
    target.mRangeTextFiler2 = null;
    target.mRangeBtnFilter3 = null;
    target.mRangeTextFiler3 = null;
    target.mRangeBtnFilter4 = null;
    target.mRangeTextFiler4 = null;
    target.mPopularCuisineTitle = null;
    target.mPopularCuisineTextView = null;
    target.mFeatureText = null;
    target.mPureVegBtnFilter = null;
    target.mPureVegTextFilter = null;
    target.mAlcoholBtnFilter = null;
    target.mAlcoholTextFilter = null;
    target.mCardsBtnFilter = null;
    target.mCardsTextFilter = null;
    target.mFoodBevBtnFilter = null;
    target.mFoodBevFilter = null;
    target.mApplyFilter = null;
  }
}
