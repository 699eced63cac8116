/*
 * Lets the user pick restaurant filters and returns them to the hosting activity. The filters are
 * discount type, cost for two, popular cuisines and three yes/no features, each shown as an icon
 * state. All choices live in mFilterMap as string or boolean values, while discount codes are
 * mirrored in mDealTypes and cuisine ticks in mSelectedCuisines during editing. onCreateView
 * starts a popular-cuisine fetch, and only when it succeeds are saved filters read back from
 * Preferences and painted onto the icons. Applying writes the map as JSON to Preferences, pushes
 * it to CleverTapUtils and finishes with RESULT_OK; back finishes with RESULT_CANCELED.
 */
package com.syvavo.android.views.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvavo.android.R;
import com.syvavo.android.models.Cuisine;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Typefaces.Type;
import com.syvavo.android.views.views.ApiLoaderDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class FilterSearchFragment extends BaseFragment {
    public static final String TAG = "##FilterSearchFragment##";
    /**
     * Action of the result intent built in applyFilter; FILTER_DATA below is the extra that
     * carries mFilterMap.
     */
    public static final String FILTERS_CHANGED = "filter_changed";
    public static final String LOAD_DATA = "load_data";
    public static final String FILTER_DATA = "filter_data";
    /**
     * These are the keys of mFilterMap, and so of the saved JSON and the result extra.
     * setComponentValue and recordMixPanelEvent switch on these exact strings.
     */
    public static final String FILTER_COST_FOR_TWO_KEY = "cost_for_two";
    public static final String FILTER_CUISINE_KEY = "cuisine";
    public static final String FILTER_DISCOUNT_TYPE_KEY = "discount_type";
    public static final String FILTER_ALCOHOL_SERVED_KEY = "alcohol_served";
    public static final String FILTER_CARDS_ACCEPTED_KEY = "cards_accepted";
    public static final String FILTER_PURE_VEG_KEY = "pure_veg";
    /**
     * Text shown on the cuisine view when nothing is chosen. applyFilter compares the label
     * against it to decide that the cuisine key should be dropped.
     */
    public static final String NO_CUISINE_VALUE = "Select";
    /**
     * Cost codes are stored as their decimal string in mFilterMap, e.g. COST_1000_2000 is saved as
     * "3". Every cost handler parses that string back before comparing.
     */
    private static final int COST_0_500 = 1;
    private static final int COST_500_1000 = 2;
    private static final int COST_1000_2000 = 3;
    private static final int COST_2000_PLUS = 4;
    /**
     * Holds the last cost code passed to modifyFilterForArray; -1 means no cost range is set and
     * the key is removed.
     */
    private int mcostForTwo = -1;

    /**
     * These discount codes are kept in mDealTypes and joined into a comma string under
     * FILTER_DISCOUNT_TYPE_KEY.
     */
    private static final int DISCOUNT_TYPE_FOOD = 1;
    private static final int DISCOUNT_TYPE_BEVERAGES = 2;
    private static final int DISCOUNT_TYPE_FOOD_AND_BEVERAGES = 3;
    /**
     * Maps every fetched popular cuisine to whether it is ticked. It is null until a fetch
     * callback runs; both callbacks then assign a new map.
     */
    private Map<String, Boolean> mSelectedCuisines;
    private CuisinesSelectionListener mCuisinesListener;
    /**
     * Key snapshot taken each time the dialog opens; the multi-choice listener turns a dialog row
     * index back into a cuisine name through it.
     */
    private String mCuisines[];

    /**
     * Working set of chosen filters. Only filters that are on have a key, so absence means off.
     * getFilters may replace it with the parsed saved map, or with null on a parse error, which
     * updateUI turns back into an empty map.
     */
    private HashMap<String, Object> mFilterMap = new HashMap<>();

    /**
     * Discount codes in tap order. This list is the source of truth for the discount key, which is
     * rebuilt from it on every toggle.
     */
    private List<Integer> mDealTypes = new ArrayList<>();


    public FilterSearchFragment() {

    }

    public static FilterSearchFragment GetInstance() {
        return new FilterSearchFragment();
    }

    /**
     * Finishes the host activity with RESULT_CANCELED and an empty intent, so nothing edited here
     * is saved or returned.
     */
    @OnClick(R.id.back)
    void back() {
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
        getActivity().finish();
    }

    @OnClick(R.id.popular_cuisine_spinner)
    void showPopularCuisines() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // The array and the selected flags below both come from iterating the same unchanged
        // HashMap, so dialog row i and selected[i] refer to the same cuisine.
        mCuisines = mSelectedCuisines.keySet().toArray(new String[mSelectedCuisines.size()]);
        boolean selected[] = new boolean[mSelectedCuisines.size()];
        int i = 0;

        for (String key : mSelectedCuisines.keySet()) {
            selected[i] = mSelectedCuisines.get(key);
            i++;
        }

        builder.setMultiChoiceItems(mCuisines, selected, mCuisinesListener);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getSelectedCuisines returns an empty string when nothing is ticked, so the label
                // falls back to NO_CUISINE_VALUE. Otherwise the label shows the comma list, e.g.
                // "Thai,Chinese".
                if (getSelectedCuisines().isEmpty()) {
                    mPopularCuisineTextView.setText(NO_CUISINE_VALUE);
                } else {
                    mPopularCuisineTextView.setText(getSelectedCuisines());
                }
                dialog.cancel();
            }
        });

        // Cancelling the dialog does not undo ticks, because the listener has already written them
        // into mSelectedCuisines.
        builder.setOnCancelListener(this);
        builder.show();
    }

    @OnClick(R.id.apply_filters)
    void applyFilter() {
        // Cuisine is copied into the map only here. A "Select" label drops the key and a non-empty
        // selection overwrites it; otherwise any restored value stays.
        if (mPopularCuisineTextView.getText().equals(NO_CUISINE_VALUE)) {
            mFilterMap.remove(FILTER_CUISINE_KEY);
        } else if (!getSelectedCuisines().isEmpty()) {
            mFilterMap.put(FILTER_CUISINE_KEY, getSelectedCuisines());
        }

        Gson gson = new Gson();
        // Values are strings or true, so the JSON read back by getFilters keeps the same forms,
        // e.g. {"cost_for_two":"2","pure_veg":true}.
        String filters = gson.toJson(mFilterMap);

        Preferences.SaveFilters(getActivity(), filters);

        CleverTapUtils.PushEvent(getActivity(), "filter", mFilterMap);

        // The map instance itself goes in as a Serializable extra, which HashMap supports.
        Intent intent = new Intent(FILTERS_CHANGED);
        intent.putExtra(FILTER_DATA, mFilterMap);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @OnClick(R.id.reset_filters)
    void reseteFilters() {
        mFilterMap.clear();
        mDealTypes.clear();
        clearFilters();
    }

    @OnClick(R.id.food_btn_filter_c)
    void changeFoodBtn() {
        if (modifyFilterForArray(FILTER_DISCOUNT_TYPE_KEY, DISCOUNT_TYPE_FOOD)) {
            mFoodBtnFilter.setBackgroundResource(R.drawable.task_yes);
        } else {
            mFoodBtnFilter.setBackgroundResource(R.drawable.task_no);
        }
    }

    @OnClick(R.id.beverages_btn_filter_c)
    void changeBeveragesBtn() {
        if (modifyFilterForArray(FILTER_DISCOUNT_TYPE_KEY, DISCOUNT_TYPE_BEVERAGES)) {
            mBeveragesBtnFilter.setBackgroundResource(R.drawable.task_yes);
        } else {
            mBeveragesBtnFilter.setBackgroundResource(R.drawable.task_no);
        }
    }

    @OnClick(R.id.foodBev_btn_filter_c)
    void changeFoodBevBtn() {
        if (modifyFilterForArray(FILTER_DISCOUNT_TYPE_KEY, DISCOUNT_TYPE_FOOD_AND_BEVERAGES)) {
            mFoodBevBtnFilter.setBackgroundResource(R.drawable.task_yes);
        } else {
            mFoodBevBtnFilter.setBackgroundResource(R.drawable.task_no);
        }
    }

    @OnClick(R.id.rangeBtnfilter1_c)
    void checkBtnPressEvent1() {
        int costForTwoSelected = -1;
        if (mFilterMap.containsKey(FILTER_COST_FOR_TWO_KEY)) {
            if (mFilterMap != null) {
                costForTwoSelected = Integer.parseInt(mFilterMap.get(FILTER_COST_FOR_TWO_KEY).toString());
            }
        }

        // Tapping the range that is already selected deselects it. Passing -1 removes the key, and
        // only this icon is cleared because the other three are already off.
        if (costForTwoSelected == COST_0_500) {
            mRangeBtnFilter1.setBackgroundResource(R.drawable.radio_no);
            modifyFilterForArray(FILTER_COST_FOR_TWO_KEY, -1);
        } else {
            // For the cost key modifyFilterForArray always returns true, so this branch always
            // repaints all four icons with only range 1 marked. Example: stored "3" becomes "1",
            // icon 3 turns off and icon 1 turns on.
            if (modifyFilterForArray(FILTER_COST_FOR_TWO_KEY, COST_0_500)) {
                mRangeBtnFilter1.setBackgroundResource(R.drawable.radio_yes);
                mRangeBtnFilter2.setBackgroundResource(R.drawable.radio_no);
                mRangeBtnFilter3.setBackgroundResource(R.drawable.radio_no);
                mRangeBtnFilter4.setBackgroundResource(R.drawable.radio_no);
            }
        }
    }

    @OnClick(R.id.rangeBtnfilter2_c)
    void checkBtnPressEvent2() {
        int costForTwoSelected = -1;
        if (mFilterMap.containsKey(FILTER_COST_FOR_TWO_KEY)) {
            if (mFilterMap != null) {
                costForTwoSelected = Integer.parseInt(mFilterMap.get(FILTER_COST_FOR_TWO_KEY).toString());
            }
        }

        if (costForTwoSelected == COST_500_1000) {
            mRangeBtnFilter2.setBackgroundResource(R.drawable.radio_no);
            modifyFilterForArray(FILTER_COST_FOR_TWO_KEY, -1);
        } else {
            if (modifyFilterForArray(FILTER_COST_FOR_TWO_KEY, COST_500_1000)) {
                mRangeBtnFilter1.setBackgroundResource(R.drawable.radio_no);
                mRangeBtnFilter2.setBackgroundResource(R.drawable.radio_yes);
                mRangeBtnFilter3.setBackgroundResource(R.drawable.radio_no);
                mRangeBtnFilter4.setBackgroundResource(R.drawable.radio_no);
            }
        }
    }

    @OnClick(R.id.rangeBtnfilter3_c)
    void checkBtnPressEvent3() {
        int costForTwoSelected = -1;
        if (mFilterMap.containsKey(FILTER_COST_FOR_TWO_KEY)) {
            if (mFilterMap != null) {
                costForTwoSelected = Integer.parseInt(mFilterMap.get(FILTER_COST_FOR_TWO_KEY).toString());
            }
        }
        if (costForTwoSelected == COST_1000_2000) {
            mRangeBtnFilter3.setBackgroundResource(R.drawable.radio_no);
            modifyFilterForArray(FILTER_COST_FOR_TWO_KEY, -1);
        } else {
            if (modifyFilterForArray(FILTER_COST_FOR_TWO_KEY, COST_1000_2000)) {
                mRangeBtnFilter1.setBackgroundResource(R.drawable.radio_no);
                mRangeBtnFilter2.setBackgroundResource(R.drawable.radio_no);
                mRangeBtnFilter3.setBackgroundResource(R.drawable.radio_yes);
                mRangeBtnFilter4.setBackgroundResource(R.drawable.radio_no);
            }
        }
    }

    @OnClick(R.id.rangeBtnfilter4_c)
    void checkBtnPressEvent4() {
        int costForTwoSelected = -1;
        if (mFilterMap.containsKey(FILTER_COST_FOR_TWO_KEY)) {
            if (mFilterMap != null) {
                costForTwoSelected = Integer.parseInt(mFilterMap.get(FILTER_COST_FOR_TWO_KEY).toString());
            }
        }

        if (costForTwoSelected == COST_2000_PLUS) {
            mRangeBtnFilter4.setBackgroundResource(R.drawable.radio_no);
            modifyFilterForArray(FILTER_COST_FOR_TWO_KEY, -1);
        } else {
            if (modifyFilterForArray(FILTER_COST_FOR_TWO_KEY, COST_2000_PLUS)) {
                mRangeBtnFilter1.setBackgroundResource(R.drawable.radio_no);
                mRangeBtnFilter2.setBackgroundResource(R.drawable.radio_no);
                mRangeBtnFilter3.setBackgroundResource(R.drawable.radio_no);
                mRangeBtnFilter4.setBackgroundResource(R.drawable.radio_yes);
            }
        }
    }

    @OnClick(R.id.pureVeg_btn_filter_c)
    void checkPurevegFilter() {
        boolean added = modifyFilterForBoolean(FILTER_PURE_VEG_KEY);

        if (added) {
            mPureVegBtnFilter.setBackgroundResource(R.drawable.task_yes);
        } else {
            mPureVegBtnFilter.setBackgroundResource(R.drawable.task_no);
        }
    }

    @OnClick(R.id.alcohol_btn_filter_c)
    void checkAlcoholFilter() {
        boolean added = modifyFilterForBoolean(FILTER_ALCOHOL_SERVED_KEY);

        if (added) {
            mAlcoholBtnFilter.setBackgroundResource(R.drawable.task_yes);
        } else {
            mAlcoholBtnFilter.setBackgroundResource(R.drawable.task_no);
        }
    }

    @OnClick(R.id.cards_btn_filter)
    void checkCardsFilter() {
        boolean added = modifyFilterForBoolean(FILTER_CARDS_ACCEPTED_KEY);

        if (added) {
            mCardsBtnFilter.setBackgroundResource(R.drawable.task_yes);
        } else {
            mCardsBtnFilter.setBackgroundResource(R.drawable.task_no);
        }
    }

    @InjectView(R.id.search_filter)
    TextView mSearchFilterTitle;

    @InjectView(R.id.discount_text)
    TextView mDiscountText;

    @InjectView(R.id.food_btn_filter)
    ImageView mFoodBtnFilter;

    @InjectView(R.id.food_filter)
    TextView mFoodFilter;

    @InjectView(R.id.beverages_btn_filter)
    ImageView mBeveragesBtnFilter;

    @InjectView(R.id.beverages_filter)
    TextView mBeveragesFilter;

    @InjectView(R.id.costForTwo)
    TextView mCostForTwo;

    @InjectView(R.id.rangeBtnfilter1)
    ImageView mRangeBtnFilter1;

    @InjectView(R.id.rangeTextFilter1)
    TextView mRangeTextFiler1;

    @InjectView(R.id.rangeBtnfilter2)
    ImageView mRangeBtnFilter2;

    @InjectView(R.id.rangeTextFilter2)
    TextView mRangeTextFiler2;

    @InjectView(R.id.rangeBtnfilter3)
    ImageView mRangeBtnFilter3;

    @InjectView(R.id.rangeTextFilter3)
    TextView mRangeTextFiler3;

    @InjectView(R.id.rangeBtnfilter4)
    ImageView mRangeBtnFilter4;

    @InjectView(R.id.rangeTextFilter4)
    TextView mRangeTextFiler4;

    @InjectView(R.id.popular_cuisine_title)
    TextView mPopularCuisineTitle;

    @InjectView(R.id.popular_cuisine_spinner)
    TextView mPopularCuisineTextView;

    @InjectView(R.id.feature_text)
    TextView mFeatureText;

    @InjectView(R.id.pureVeg_btn_filter)
    ImageView mPureVegBtnFilter;

    @InjectView(R.id.pureVeg_text_filter)
    TextView mPureVegTextFilter;

    @InjectView(R.id.alcohol_btn_filter)
    ImageView mAlcoholBtnFilter;

    @InjectView(R.id.alcohol_text_filter)
    TextView mAlcoholTextFilter;

    @InjectView(R.id.cards_btn_filter)
    ImageView mCardsBtnFilter;

    @InjectView(R.id.cards_text_filter)
    TextView mCardsTextFilter;

    @InjectView(R.id.foodBev_btn_filter)
    ImageView mFoodBevBtnFilter;

    @InjectView(R.id.foodBev_filter)
    TextView mFoodBevFilter;

    @InjectView(R.id.apply_filter)
    Button mApplyFilter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection has to happen right after inflating, because every field used below is written
        // by it.
        View view = inflater.inflate(R.layout.fragment_filter_screen, container, false);
        ButterKnife.inject(this, view);

        // Created before the fetch so the dialog can attach it once cuisines are loaded.
        mCuisinesListener = new CuisinesSelectionListener();

        mSearchFilterTitle.setTypeface(Typefaces.get(Type.PROXIMA_NOVA));
        mDiscountText.setTypeface(Typefaces.get(Type.PROXIMA_NOVA_SEMI_BOLD));
        mFoodFilter.setTypeface(Typefaces.get(Type.PROXIMA_NOVA));
        mBeveragesFilter.setTypeface(Typefaces.get(Type.PROXIMA_NOVA));
        mCostForTwo.setTypeface(Typefaces.get(Type.PROXIMA_NOVA_SEMI_BOLD));
        mRangeTextFiler1.setTypeface(Typefaces.get(Type.PROXIMA_NOVA));
        mRangeTextFiler2.setTypeface(Typefaces.get(Type.PROXIMA_NOVA));
        mRangeTextFiler3.setTypeface(Typefaces.get(Type.PROXIMA_NOVA));
        mRangeTextFiler4.setTypeface(Typefaces.get(Type.PROXIMA_NOVA));
        mFeatureText.setTypeface(Typefaces.get(Type.PROXIMA_NOVA_SEMI_BOLD));
        mPopularCuisineTitle.setTypeface(Typefaces.get(Type.PROXIMA_NOVA_SEMI_BOLD));
        mCardsTextFilter.setTypeface(Typefaces.get(Type.PROXIMA_NOVA));
        mAlcoholTextFilter.setTypeface(Typefaces.get(Type.PROXIMA_NOVA));
        mPureVegTextFilter.setTypeface(Typefaces.get(Type.PROXIMA_NOVA));
        mFoodBevFilter.setTypeface(Typefaces.get(Type.PROXIMA_NOVA));
        mPopularCuisineTextView.setTypeface(Typefaces.get(Type.PROXIMA_NOVA));
        mApplyFilter.setTypeface(Typefaces.get(Type.PROXIMA_NOVA_SEMI_BOLD));

        // Starts the asynchronous cuisine fetch. Saved filters appear on the icons only after the
        // fetch succeeds, because updateUI runs from the success callback.
        getPopularCousines();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Toggle for yes/no filters. A present key is removed and the method returns false; an absent
     * key is stored as true and the method returns true. Restoring looks only at whether the key
     * is present, since setComponentValue never reads the value.
     */
    private boolean modifyFilterForBoolean(String key) {
        boolean added = true;
        if (mFilterMap.containsKey(key)) {
            mFilterMap.remove(key);
            added = false;
        } else {
            mFilterMap.put(key, true);
        }

        return added;
    }

    /**
     * Updates one filter and reports whether its icon should be on. Discount codes toggle in
     * mDealTypes, and the key is rebuilt from that list. Cost stores one code, or removes the key
     * for -1, and always returns true. Any other key falls through the switch and returns false
     * without changing anything.
     */
    private boolean modifyFilterForArray(String key, int value) {
        boolean added = false;

        switch (key) {
            case FILTER_DISCOUNT_TYPE_KEY:
                if (mDealTypes.contains(value)) {
                    // The cast selects List.remove(Object), which removes the code itself;
                    // remove(int) would treat the code as an index.
                    mDealTypes.remove((Integer) value);
                } else {
                    mDealTypes.add(value);
                    added = true;
                }

                // An empty list drops the key instead of saving an empty string. Example: [1, 3]
                // is stored as "1,3".
                if (mDealTypes.size() > 0) {
                    mFilterMap.put(key, convertToString(mDealTypes));
                } else {
                    mFilterMap.remove(key);
                }
                break;
            case FILTER_COST_FOR_TWO_KEY:
                this.mcostForTwo = value;
                if (mcostForTwo != -1) {
                    // Stored as a string, e.g. 4 becomes "4", matching how the cost handlers parse
                    // it back.
                    mFilterMap.put(key, mcostForTwo + "");
                } else {
                    mFilterMap.remove(key);
                }
                added = true;
                break;
        }

        return added;
    }

    /**
     * Joins codes with commas and no spaces. Its only caller passes a non-empty list.
     */
    private String convertToString(List<Integer> types) {
        StringBuilder typesStr = new StringBuilder();

        for (int i = 0; i < types.size(); i++) {
            if (i != 0) {
                typesStr.append(",");
            }

            typesStr.append(types.get(i));
        }

        return typesStr.toString();
    }


    private Dialog progressDialog;

    private void getPopularCousines() {
        // The loader dialog is dismissed in both callbacks, so it stays up until the fetch ends
        // either way.
        progressDialog = ApiLoaderDialog.ShowDialog(getActivity(), "Loading filters...");
        Cuisine.GetPopularCuisines(new Cuisine.CuisineListener() {
            @Override
            public void onSuccess(final List<String> cuisines) {
                // Both callbacks hand their work to mHandler; the map and views change only inside
                // the posted runnable.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Rebuilds the map with every fetched cuisine unticked; a null list gives
                        // an empty map. updateUI then ticks any saved cuisines.
                        mSelectedCuisines = new HashMap<>();
                        if (cuisines != null) {
                            for (String cuisine : cuisines) {
                                mSelectedCuisines.put(cuisine, false);
                            }
                        }
                        updateUI();
                    }
                });
            }

            @Override
            public void onError(final Throwable throwable) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the map is still replaced with an empty one, so the dialog
                        // and reset have a map to iterate. Saved filters are not restored on this
                        // path.
                        mSelectedCuisines = new HashMap<>();
                        progressDialog.dismiss();
                        if (throwable != null) {
                            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * getFilters must run first so mFilterMap holds the saved filters, and each saved key is then
     * painted. A parse failure leaves null, which is replaced by an empty map so later toggles can
     * write to it.
     */
    private void updateUI() {
        getFilters();

        if (mFilterMap != null) {
            Set<String> keySet = mFilterMap.keySet();
            for (String key : keySet) {
                setComponentValue(key);
            }
        } else {
            mFilterMap = new HashMap<>();
        }
    }

    private void getFilters() {
        // A null result means nothing was saved, and mFilterMap keeps its current contents.
        String filters = Preferences.GetFilters(getActivity());

        if (filters != null) {
            Gson gson = new Gson();

            try {
                java.lang.reflect.Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                // Parses into a raw HashMap in which JSON strings come back as String and true as
                // Boolean. The String casts in setComponentValue depend on this.
                mFilterMap = gson.fromJson(filters, HashMap.class);
            } catch (Exception ex) {
                // Any parse error discards the saved filters by setting the map to null; updateUI
                // handles that case.
                mFilterMap = null;
            }
        }
    }

    /**
     * Paints the icon for one saved key and reloads the editing state the toggles rely on:
     * discount codes go into mDealTypes and cuisines into mSelectedCuisines. Keys not named in the
     * switch are ignored.
     */
    private void setComponentValue(String key) {
        int costForTwoSelected = -1;
        switch (key) {
            case FILTER_COST_FOR_TWO_KEY:
                if (mFilterMap != null) {
                    costForTwoSelected = Integer.parseInt(mFilterMap.get(key).toString());
                }

                // Only the matching radio is set; the others keep their layout state, and an
                // unknown code marks none.
                switch (costForTwoSelected) {
                    case COST_0_500:
                        mRangeBtnFilter1.setBackgroundResource(R.drawable.radio_yes);
                        break;
                    case COST_500_1000:
                        mRangeBtnFilter2.setBackgroundResource(R.drawable.radio_yes);
                        break;
                    case COST_1000_2000:
                        mRangeBtnFilter3.setBackgroundResource(R.drawable.radio_yes);
                        break;
                    case COST_2000_PLUS:
                        mRangeBtnFilter4.setBackgroundResource(R.drawable.radio_yes);
                        break;
                }
                break;
            case FILTER_CUISINE_KEY:
                // Example: a saved "Thai, Italian" is shown as is, and Thai and Italian are ticked
                // after trimming. A name absent from the fetched list is added as a new entry, so
                // it appears in the dialog as well.
                String cuisines = (String) mFilterMap.get(key);
                mPopularCuisineTextView.setText(cuisines);

                for (String cuisine : cuisines.split(",")) {
                    mSelectedCuisines.put(cuisine.trim(), true);
                }

                break;
            case FILTER_DISCOUNT_TYPE_KEY:
                String discountTypes = (String) mFilterMap.get(key);

                // Example: "1,3" yields 1 and 3, which light the food and food-and-beverages
                // icons. Codes already in mDealTypes are not added twice.
                StringTokenizer stringTokenizer = new StringTokenizer(discountTypes, ",");

                while (stringTokenizer.hasMoreTokens()) {
                    int discountType = Integer.parseInt(stringTokenizer.nextToken());

                    // keep the toggle state in sync with the restored filters
                    if (!mDealTypes.contains(discountType)) {
                        mDealTypes.add(discountType);
                    }

                    if (discountType == DISCOUNT_TYPE_FOOD) {
                        mFoodBtnFilter.setBackgroundResource(R.drawable.task_yes);
                    } else if (discountType == DISCOUNT_TYPE_BEVERAGES) {
                        mBeveragesBtnFilter.setBackgroundResource(R.drawable.task_yes);
                    } else if (discountType == DISCOUNT_TYPE_FOOD_AND_BEVERAGES) {
                        mFoodBevBtnFilter.setBackgroundResource(R.drawable.task_yes);
                    }
                }
                break;
            case FILTER_ALCOHOL_SERVED_KEY:
                mAlcoholBtnFilter.setBackgroundResource(R.drawable.task_yes);
                break;
            case FILTER_CARDS_ACCEPTED_KEY:
                mCardsBtnFilter.setBackgroundResource(R.drawable.task_yes);
                break;
            case FILTER_PURE_VEG_KEY:
                mPureVegBtnFilter.setBackgroundResource(R.drawable.task_yes);
                break;
        }
    }

    /**
     * Returns every icon and the label to the off state and unticks every cuisine while keeping
     * the cuisine names. The caller clears mFilterMap and mDealTypes.
     */
    private void clearFilters() {
        mFoodBtnFilter.setBackgroundResource(R.drawable.task_no);
        mBeveragesBtnFilter.setBackgroundResource(R.drawable.task_no);
        mFoodBevBtnFilter.setBackgroundResource(R.drawable.task_no);

        mRangeBtnFilter1.setBackgroundResource(R.drawable.radio_no);
        mRangeBtnFilter2.setBackgroundResource(R.drawable.radio_no);
        mRangeBtnFilter3.setBackgroundResource(R.drawable.radio_no);
        mRangeBtnFilter4.setBackgroundResource(R.drawable.radio_no);

        mPureVegBtnFilter.setBackgroundResource(R.drawable.task_no);
        mCardsBtnFilter.setBackgroundResource(R.drawable.task_no);
        mAlcoholBtnFilter.setBackgroundResource(R.drawable.task_no);

        mPopularCuisineTextView.setText(NO_CUISINE_VALUE);

        for (String key : mSelectedCuisines.keySet()) {
            mSelectedCuisines.put(key, false);
        }
    }

    /**
     * Builds a comma list of ticked cuisines in map order. Each name gets a leading comma, and the
     * first comma is then removed, e.g. ",Thai,Chinese" becomes "Thai,Chinese". With none ticked
     * the result is an empty string.
     */
    private String getSelectedCuisines() {
        Set<String> keys = mSelectedCuisines.keySet();

        StringBuilder selectedCuisines = new StringBuilder();

        for (String cuisine : keys) {
            if (mSelectedCuisines.get(cuisine)) {
                selectedCuisines.append(",");
                selectedCuisines.append(cuisine);
            }
        }

        return selectedCuisines.toString().replaceFirst(",", "");
    }

    /**
     * Writes each tick straight into mSelectedCuisines, using mCuisines from the same dialog
     * opening to turn the row index into a name.
     */
    class CuisinesSelectionListener implements DialogInterface.OnMultiChoiceClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            mSelectedCuisines.put(mCuisines[which], isChecked);
        }
    }

    /**
     * Turns mFilterMap into labelled analytics values: cost codes become range text, discount
     * codes become names, and the three yes/no keys are gathered into one comma list. The names of
     * all used keys go under "Filters Used", and the labelled map is then flattened into
     * alternating key and value slots.
     */
    private void recordMixPanelEvent() {
        Set<String> keys = mFilterMap.keySet();
        StringBuilder mixPanelFilters = new StringBuilder();
        StringBuilder mixPanelFilterNames = new StringBuilder();
        HashMap<String, String> filterMap = new HashMap<>();

        for (String key : keys) {
            mixPanelFilterNames.append(key);
            mixPanelFilterNames.append(",");
            switch (key) {
                case FILTER_COST_FOR_TWO_KEY:
                    // The cost is parsed from its string form; an unrecognised code adds no cost
                    // entry.
                    int costForTwoSelected = Integer.parseInt(mFilterMap.get(key).toString());

                    switch (costForTwoSelected) {
                        case COST_0_500:
                            filterMap.put("Cost Filter", "0-500");
                            break;
                        case COST_500_1000:
                            filterMap.put("Cost Filter", "500-1000");
                            break;
                        case COST_1000_2000:
                            filterMap.put("Cost Filter", "1000-2000");
                            break;
                        case COST_2000_PLUS:
                            filterMap.put("Cost Filters", "2000-Plus");
                            break;
                    }
                    break;
                case FILTER_CUISINE_KEY:
                    String cuisines = mFilterMap.get(key).toString();
                    filterMap.put("Cuisine Filters", cuisines);

                    break;
                case FILTER_DISCOUNT_TYPE_KEY:
                    String discountTypes = (String) mFilterMap.get(key);
                    StringBuilder discountTypesStr = new StringBuilder();

                    StringTokenizer stringTokenizer = new StringTokenizer(discountTypes, ",");

                    while (stringTokenizer.hasMoreTokens()) {
                        int discountType = Integer.parseInt(stringTokenizer.nextToken());

                        if (discountType == DISCOUNT_TYPE_FOOD) {
                            discountTypesStr.append("Food");
                        } else if (discountType == DISCOUNT_TYPE_BEVERAGES) {
                            discountTypesStr.append("Beverages");
                        } else if (discountType == DISCOUNT_TYPE_FOOD_AND_BEVERAGES) {
                            discountTypesStr.append("Food and Beverages");
                        }
                        // Every code, known or not, is followed by a comma, so "1,2" gives
                        // "Food,Beverages,".
                        discountTypesStr.append(",");
                    }
                    filterMap.put("Discount Filters", discountTypesStr.toString());
                    break;
                case FILTER_ALCOHOL_SERVED_KEY:
                    mixPanelFilters.append(FILTER_ALCOHOL_SERVED_KEY);
                    mixPanelFilters.append(",");
                    break;
                case FILTER_CARDS_ACCEPTED_KEY:
                    mixPanelFilters.append(FILTER_CARDS_ACCEPTED_KEY);
                    mixPanelFilters.append(",");
                    break;
                case FILTER_PURE_VEG_KEY:
                    mixPanelFilters.append(FILTER_PURE_VEG_KEY);
                    mixPanelFilters.append(",");
                    break;
            }
        }

        if (mixPanelFilterNames.length() > 0) {
            filterMap.put("Filters Used", mixPanelFilterNames.toString());

            if (mixPanelFilters.length() > 0) {
                filterMap.put("Features Filters", mixPanelFilters.toString());
            }

            Set<String> filterKeys = filterMap.keySet();
            // Two slots per entry: keys sit at even indexes, and each value follows its key.
            String keyArray[] = new String[filterMap.size() * 2];


            int j = 0;
            for (String filterKey : filterKeys) {
                keyArray[j++] = filterKey;
                keyArray[j++] = filterMap.get(filterKey);
            }

            mixPanelFilterNames.setLength(0);
            mixPanelFilters.setLength(0);

            filterMap.clear();
        }
    }
}
