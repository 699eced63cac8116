/*
 * Shows a paged, pull-to-refresh list of deals of one type near the saved place. A promotion
 * slider sits above it as the list header, and a banner appears when the server reports that the
 * place is outside a served city. Loading waits until isFirstTime is cleared, by loadDeals for
 * deal type 1, by a swipe refresh, or by a matching load_data broadcast. After that, getDeals
 * pages through active deals and then inactive deals, sends one request at a time under
 * mIsFetching, and treats a page with fewer than ten groups as the last. A filter_changed
 * broadcast rereads the stored filters and restarts paging, and mRequestNo lets answers to older
 * requests be dropped; server callbacks are posted to mHandler before they touch views or fields.
 */
package com.syvavo.android.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.gson.Gson;
import com.helpshift.Helpshift;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.rainingclouds.hatchttp.exception.TimeoutError;
import com.syvavo.android.R;
import com.syvavo.android.adapters.DealsAdapter;
import com.syvavo.android.models.Deal;
import com.syvavo.android.models.GooglePlace;
import com.syvavo.android.models.Promotion;
import com.syvavo.android.models.Restaurant;
import com.syvavo.android.models.RestaurantMarker;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.ImageUtils;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DealsListFragment extends BaseFragment {

    public static final String TAG = "##DiscountListFragment##";

    /**
     * Argument keys for the locality and city, read in onCreateView only when present.
     */
    private static final String CITY = "city";
    private static final String LOCALITY = "locality";

    private static final int PROMOTION_LOCATION_CHANGE = 1;

    @InjectView(R.id.list)
    ListView mList;

    @InjectView(R.id.message)
    TextView mMessage;

    @InjectView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.not_in_city)
    TextView mNotInCity;

    @InjectView(R.id.not_in_city_container)
    RelativeLayout mNotInCityContainer;

    @InjectView(R.id.not_in_city_info)
    ImageView mNotInCityInfoButton;

    private DealsAdapter mAdapter;
    private AnimationAdapter mAnimationAdapter;
    private View mPromotionView;
    private SliderLayout mPromotionSlider;
    /**
     * Deal type from the deal_type argument, 0 when built through GetInstance() with no type. It
     * is sent with every deals and promotions request and decides which load_data broadcasts start
     * this fragment.
     */
    private int mDealType;
    /**
     * Filters parsed from stored JSON and passed as they are to Deal.GetDeals; null when the
     * stored text failed to parse.
     */
    private HashMap<String, Object> mFilterMap;
    private BroadcastReceiver mFilterPushReceiver;
    /**
     * Spinner row under the list while more pages may come; addFooterView and removeFooterView
     * keep at most one copy attached.
     */
    private View mFooterLoadingView;
    private String mLocality;
    private String mCity;
    private int mLocationSelectionType;

    private boolean mSearchCall = false;
    /**
     * False while active deals are paged. It becomes true once active deals run out, and paging
     * then restarts at page 0 for inactive deals.
     */
    private boolean mFetchInactiveDeals = false;
    /**
     * Coordinates of the current place; 0 in either one means no place, and both scroll and swipe
     * loads are then skipped.
     */
    private double mLat;
    private double mLng;
    /**
     * Next page to request; -1 means both phases are done, and getDeals then only removes the
     * footer.
     */
    private int mPageNo = 0;
    /**
     * True while a deals request is in flight. getDeals claims it with getAndSet and each end of a
     * request clears it, so repeated scroll events can't send duplicate requests.
     */
    private AtomicBoolean mIsFetching = new AtomicBoolean(false);
    /**
     * Grows when a filter change resets the list, so an answer to a request sent before it is
     * dropped.
     */
    private int mRequestNo = 0;
    private boolean mLocationEnabled = false;

    @OnClick(R.id.not_in_city_info)
    void showCitiesAvailable(){
        ArrayList<String> cities = Preferences.GetAvailableCities(getActivity());

        if(cities != null && !cities.isEmpty()){

            String msg = "";
            // Joins the names with commas and ends with a period, e.g. A, B, C gives "A, B, C.".
            for(int i = 0; i < cities.size(); i++){
                String m = msg+cities.get(i);
                if(i != cities.size() - 1){
                    msg = m+", ";
                }else{
                    msg = m+".";
                }
            }

            MaterialDialog md = DialogUtil.getDialogBuilder(getActivity(), "We are currently operating in " + msg,
                    getResources().getString(R.string.ok), "")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            materialDialog.dismiss();
                        }
                    }).build();

            md.show();
        }
    }

    /**
     * Stores the type under deal_type, which onCreateView reads into mDealType.
     */
    public static DealsListFragment GetInstance(int dealType){

        Bundle b = new Bundle();
        b.putInt("deal_type", dealType);
        DealsListFragment dlf = new DealsListFragment();
        dlf.setArguments(b);
        return dlf;
    }

    /**
     * Leaves the arguments empty, so mDealType stays 0. The bundle is still set because
     * onCreateView calls getArguments without a null check.
     */
    public static DealsListFragment GetInstance(){

        Bundle b = new Bundle();
        DealsListFragment dlf = new DealsListFragment();
        dlf.setArguments(b);
        return dlf;
    }

    /**
     * Checks only the GPS provider; network-based location alone returns false.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dinein, container, false);

        // Injection has to run before any use of the view fields below, mList included.
        ButterKnife.inject(this, v);

        // mList serves only as the parent for layout params here; getPromotions later adds this
        // view as the list header.
        mPromotionView = inflater.inflate(R.layout.view_promotion_item, mList, false);
        mPromotionSlider = (SliderLayout) mPromotionView.findViewById(R.id.promotions_slider);

        mMessage.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_LIGHT));
        mNotInCity.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

        if(getArguments().containsKey(LOCALITY))
            mLocality = getArguments().getString(LOCALITY);

        if(getArguments().containsKey(CITY))
            mCity = getArguments().getString(CITY);

        if(getArguments().containsKey("deal_type"))
            mDealType = getArguments().getInt("deal_type");

        //check for location
        if(isLocationEnabled(getActivity()))
            mLocationEnabled = true;

        // Order matters: filters are read before the first request, and the footer and adapters
        // exist before getDeals or scroll callbacks use them. loadDeals runs last.
        getFilters();
        setFooterViewForList();
        setUpList();
        setUpSwipeToRefresh();
        listenForFilters();
        loadDeals();

        return v;
    }

    /**
     * Resets to page 0 of active deals for the saved place and clears the rows. Only deal type 1,
     * or a fragment already past its first load, fetches here; other types wait for their
     * load_data broadcast.
     */
    private void loadDeals() {
        // Reads the place that getDeals saves after each successful answer.
        GooglePlace p = GooglePlace.GetPlace(getActivity());
        mLat = p.getLat();
        mLng = p.getLng();
        mCity = p.getCity();
        mAdapter.removeAll();
        mFetchInactiveDeals = false;
        mPageNo = 0;

        if(mDealType == 1 || !isFirstTime) {
            isFirstTime = false;
            // After 200 ms on mHandler, promotions and page 0 of deals are requested together.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    removeFooterView();
                    mMessage.setVisibility(View.GONE);
                    getPromotions();
                    getDeals();
                }
            }, 200);
        }
    }

    /**
     * Parses the stored filter JSON into a map. When nothing is stored the previous map is kept,
     * and text that fails to parse leaves null. Gson fills a raw HashMap, so numbers arrive as
     * Double.
     */
    private void getFilters() {
        String filters = Preferences.GetFilters(getActivity());
        if(filters != null){
            Gson gson = new Gson();
            try {
                mFilterMap = gson.fromJson(filters, HashMap.class);
            }catch (Exception e){
                mFilterMap = null;
            }
        }
    }


    /**
     * Only builds the receiver; onResume registers it for filter_changed and onPause unregisters
     * it.
     */
    private void listenForFilters(){
        mFilterPushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getFilters();

                // Clears the rows and goes back to page 0 of active deals, so the new filters
                // apply from the start.
                mAdapter.removeAll();

                mPageNo = 0;

                mFetchInactiveDeals = false;

                // A request still in flight belongs to the old filters.
                mRequestNo++;
                // Frees the guard at once so that the refetch below is not blocked by the old
                // request.
                mIsFetching.set(false);

                // Before the first load nothing is fetched here; the later first load picks up the
                // new filters anyway.
                if(!isFirstTime) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeFooterView();
                            mMessage.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(true);
                            getDeals();
                        }
                    }, 200);
                }
            }
        };
    }

    /**
     * Wraps DealsAdapter in a swing-in animation adapter. The list receives that wrapper only in
     * getPromotions, once promotions answer.
     */
    private void setUpList() {
        mAdapter = new DealsAdapter(getActivity(), mList, mDealType);
        mAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
        mAnimationAdapter.setAbsListView(mList);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Asks for the next page when the last adapter row comes into view and a place is
                // known. The mIsFetching guard and the mPageNo -1 check in getDeals absorb the
                // repeated scroll callbacks.
                if(firstVisibleItem + visibleItemCount == mAdapter.getCount() && mLat != 0 && mLng != 0){
                        getDeals();
                }
            }
        });
    }

    private void setUpSwipeToRefresh() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.light_blue, R.color.light_blue, R.color.light_blue, R.color.light_blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing isFirstTime lets getDeals run even if no load_data broadcast has
                // arrived.
                isFirstTime = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rereads filters and place. Rows are not cleared here; the page 0 answer
                        // for active deals replaces them when it comes.
                        getFilters();
                        GooglePlace place = GooglePlace.GetPlace(getActivity());
                        if(place != null){
                            mLat = place.getLat();
                            mLng = place.getLng();

                            mFetchInactiveDeals = false;
                            mMessage.setVisibility(View.GONE);
                            mPageNo = 0;
                            // A 0 coordinate means no usable place, so the spinner is just
                            // stopped.
                            if(mLat != 0 && mLng != 0) {
                                mMessage.setVisibility(View.GONE);
                                removeFooterView();
                                mFetchInactiveDeals = false;
                                getDeals();
                                getPromotions();
                            }else{
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }else{
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 200);

            }
        });
    }

    /**
     * Builds the loading footer: a centered spinner tinted dark_gold with 15 dp of bottom padding,
     * attached to the list once.
     */
    private void setFooterViewForList(){

        mFooterLoadingView = new LinearLayout(getActivity());
        ((LinearLayout) mFooterLoadingView).setGravity(Gravity.CENTER);

        ProgressBar spinner = new ProgressBar(getActivity());
        spinner.getIndeterminateDrawable().setColorFilter(getActivity().getResources().getColor(R.color.dark_gold), PorterDuff.Mode.SRC_IN);

        ((LinearLayout) mFooterLoadingView).addView(spinner);

        int padding = ImageUtils.DpToPx(getActivity(), 15);

        mFooterLoadingView.setPadding(0, 0, 0, padding);

        mList.addFooterView(mFooterLoadingView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return, only if there are any.
        if(mAnimationAdapter.getCount() > 0)
            mAnimationAdapter.notifyDataSetChanged();


        // Each registration here pairs with an unregister in onPause, so the receivers only act
        // while the fragment is resumed.
        getActivity().registerReceiver(mFilterPushReceiver, new IntentFilter("filter_changed"));
        getActivity().registerReceiver(mLoadReciever, new IntentFilter("load_data"));
        Log.d(TAG, "Fragment resumed:: " + mDealType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "Fragment paused:: " + mDealType);

        if(mFilterPushReceiver != null)
            getActivity().unregisterReceiver(mFilterPushReceiver);

        if(mLoadReciever != null)
            getActivity().unregisterReceiver(mLoadReciever);
    }

    /**
     * Builds one marker per deal. Each marker is labelled with its deal's description,
     * lowercased and cut before "off", e.g. "20% OFF on food" gives "20%".
     */
    public ArrayList<RestaurantMarker> getRestaurantsList(){
        ArrayList<RestaurantMarker> restaurantMarkers  = new ArrayList<>();


        // Walks each adapter group in order and adds a marker for every deal, with its
        // restaurant's id, name and coordinates.
        List<List<Deal>> deals = mAdapter.getAllItems();
        if(deals != null){
            for(List<Deal> deal: deals){

                for(Deal d: deal){
                    Restaurant r = d.getRestaurant();

                    restaurantMarkers.add(new RestaurantMarker(r.getId(), r.getName(), r.getAddress().getLatitude(),
                            r.getAddress().getLongitude(),
                            d.getDescription().toLowerCase().split("off")[0].trim() ));

                }
                if(restaurantMarkers.size() == 10)
                    break;
            }
        }
        return restaurantMarkers;
    }

    private BroadcastReceiver mGpsChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
            Log.d(TAG, "Intent :: "+intent);
            if ( manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
                Preferences.SaveLocation(getActivity(), false);
                mLocationEnabled = false;
            }
        }
    };

    /**
     * Sends one page request for the current phase. It does nothing before the first load or while
     * another request holds mIsFetching.
     */
    private void getDeals(){

        // getAndSet claims the guard atomically, so only one caller proceeds when scroll events
        // repeat.
        if (!isFirstTime && !mIsFetching.getAndSet(true)) {

                // Page -1 means every page of both phases has loaded; no request goes out, so the
                // guard is released right away.
                if (mPageNo == -1) {
                    removeFooterView();
                    mIsFetching.set(false);
                } else {
                    Log.d(TAG, mLat+"  ::  "+mLng);
                    // Captures the current generation so each answer can be checked against
                    // mRequestNo.
                    final int requestNo = mRequestNo;
                    Deal.GetDeals(mLat, mLng, mPageNo, mDealType, mFilterMap, mFetchInactiveDeals, Preferences.GetAuthKey(getActivity()), new Deal.GetDealsListener() {

                        @Override
                        public void onSuccess(final String address, final int status, int pageNo, final boolean isInCity, final List<List<Deal>> deals) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A filter change since sending has raised mRequestNo, and the
                                    // receiver has already freed the guard, so the stale answer is
                                    // simply dropped.
                                    if(requestNo != mRequestNo)
                                        return;

                                    // Saves the coordinates with the address returned by the
                                    // server and tells listeners the locality changed, while
                                    // the fragment is attached.
                                    GooglePlace place = new GooglePlace();
                                    place.setLat(mLat);
                                    place.setLng(mLng);
                                    place.setPlaceName(address);
                                    if(getActivity() != null) {
                                        place.savePlace(getActivity());
                                        getActivity().sendBroadcast(new Intent("locality_updated"));
                                    }

                                    if(!isInCity) {
                                        mNotInCityContainer.setVisibility(View.VISIBLE);
                                    }else{
                                        mNotInCityContainer.setVisibility(View.GONE);
                                    }

                                    // Rows came back, or this is a later page, so they are
                                    // appended. An empty page 0 goes to the status branch below
                                    // instead.
                                    if (!deals.isEmpty() || mPageNo != 0) {
                                        {
                                                mSwipeRefreshLayout.setRefreshing(false);

                                                // Page 0 of active deals clears the old rows. Page 0
                                                // of inactive deals adds an empty group instead, so
                                                // the active rows stay.
                                                if (mPageNo == 0) {
                                                    Log.d(TAG, "Item count :: " + mAdapter.getCount());
                                                    if (mFetchInactiveDeals) {
                                                        mAdapter.addItem(new ArrayList<Deal>());
                                                    } else {
                                                        mAdapter.removeAll();
                                                    }
                                                }

                                                // Appending waits 300 ms, and the generation is
                                                // checked again because a filter change can land in
                                                // that window.
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(requestNo != mRequestNo)
                                                            return;

                                                        mAdapter.appendList(deals);

                                                        mAnimationAdapter.notifyDataSetChanged();

                                                        // Fewer than ten groups ends the phase. E.g. if
                                                        // active pages 0 and 1 return 10 and 4 groups,
                                                        // paging switches to inactive page 0 after page 1;
                                                        // if that returns 3, mPageNo becomes -1 and the
                                                        // footer is removed.
                                                        if (deals.size() < 10) {

                                                            if (mFetchInactiveDeals) {
                                                                mPageNo = -1;
                                                                removeFooterView();
                                                            } else {
                                                                // Active deals exhausted: continue with inactive deals
                                                                Log.d(TAG, "Fetch inactive deals");
                                                                mFetchInactiveDeals = true;

                                                                // Released before the call below, or getAndSet would
                                                                // refuse the inactive request.
                                                                mIsFetching.set(false);

                                                                mPageNo = 0;
                                                                addFooterView();
                                                                getDeals();
                                                                // The new request holds the flag now.
                                                                return;
                                                            }
                                                        } else {
                                                            // A full page means more may follow, so the next
                                                            // scroll to the bottom asks for the following page.
                                                            mPageNo += 1;
                                                            addFooterView();
                                                        }

                                                        mIsFetching.set(false);
                                                    }
                                                }, 300);
                                        }

                                    } else {

                                        // Empty page 0 with status 0: during active deals it
                                        // retries as inactive deals. During inactive deals it
                                        // stops paging and shows the no-deals text if no rows
                                        // remain.
                                        if (status == 0) {
                                            if (!mFetchInactiveDeals) {
                                                Log.d(TAG, "Fetch inactive deals.");
                                                mAdapter.removeAll();
                                                mFetchInactiveDeals = true;
                                                mPageNo = 0;
                                                mIsFetching.set(false);
                                                getDeals();
                                                // The new request holds the flag now.
                                                return;
                                            } else {
                                                mSwipeRefreshLayout.setRefreshing(false);
                                                mIsFetching.set(false);
                                                mFetchInactiveDeals = false;
                                                mPageNo = -1;
                                                removeFooterView();
                                                if (mAdapter.getCount() == 0) {
                                                    mAdapter.removeAll();
                                                    setStatus(0, 0);
                                                }
                                            }
                                        } else if (status == 1) {
                                            // Status 1 stops paging and shows the
                                            // not-available-in-city text when the list is empty.
                                            mPageNo = -1;
                                            mSwipeRefreshLayout.setRefreshing(false);
                                            setStatus(1, 0);

                                        }

                                        // Reached by each path of this branch except the inactive
                                        // retry, which returned early.
                                        mIsFetching.set(false);
                                    }
                                }
                            });
                        }

                        // A failure shows a toast; a timeout also gets a slow-network toast right
                        // away, before the posted one.
                        @Override
                        public void onError(final Throwable error) {

                            if(error instanceof TimeoutError){
                                if(getActivity() != null)
                                    Toast.makeText(getActivity(), "Seems like network connection is slow, swipe to try again.", Toast.LENGTH_SHORT).show();
                            }

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // -1 falls to setStatus's default branch, which hides the
                                    // message text.
                                    setStatus(-1, -1);
                                    removeFooterView();
                                    mIsFetching.set(false);
                                    mSwipeRefreshLayout.setRefreshing(false);

                                    if(getActivity() != null)
                                        Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), error), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    });
                }

        }
    }

    /**
     * Shows a message only when pageNo is 0 and the adapter is empty. Status 0 uses
     * no_deals_active_text_pull_refresh, 1 uses not_available_in_city and 2 uses
     * location_unavailable_message; any other status hides it. E.g. setStatus(1, 0) with 0 rows
     * shows not_available_in_city.
     */
    private void setStatus(int status, int pageNo) {
        switch (status) {
            case 0:
                if (pageNo == 0 && mAdapter.getCount() == 0) {
                    mMessage.setVisibility(View.VISIBLE);
                    mMessage.setText(R.string.no_deals_active_text_pull_refresh);
                } else {
                    mMessage.setVisibility(View.GONE);
                }
                break;

            case 1:
                if (pageNo == 0 && mAdapter.getCount() == 0) {
                    mMessage.setVisibility(View.VISIBLE);
                    mMessage.setText(R.string.not_available_in_city);
                } else {
                    mMessage.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (pageNo == 0 && mAdapter.getCount() == 0) {
                    mMessage.setVisibility(View.VISIBLE);
                    mMessage.setText(R.string.location_unavailable_message);
                } else {
                    mMessage.setVisibility(View.GONE);
                }
                break;

            default:
                mMessage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fetches promotions for the type, place and city, then fills the header slider or removes the
     * header. Every outcome except refreshing an existing header sets mAnimationAdapter on the
     * list, and that is how deal rows first become visible.
     */
    private void getPromotions(){
        Promotion.getPromotions(mDealType, mLat, mLng, mCity, Preferences.GetAuthKey(getActivity()), new ModelListener<List<Promotion>>() {
            @Override
            public void onSuccess(final List<Promotion> promotions) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // No promotions: any existing header is hidden and removed, and the
                        // adapter is set again after the removal.
                        if(promotions.isEmpty()){
                            if(mList.getHeaderViewsCount() == 0){
                                mList.setAdapter(mAnimationAdapter);
                            }else{
                                mPromotionView.setVisibility(View.GONE);
                                mList.removeHeaderView(mPromotionView);
                                mList.setAdapter(mAnimationAdapter);
                            }
                        }else{
                            // Slides are rebuilt from scratch on each answer, so repeated
                            // refreshes don't stack banners.
                            mPromotionSlider.removeAllSliders();
                            for(final Promotion promotion : promotions){
                                DefaultSliderView dsv = new DefaultSliderView(getActivity());
                                Log.d(TAG, ImageUtils.UrlForOptimizedImage(getActivity(), promotion.getBannerUrl(), 120));
                                Log.d(TAG, promotion.getBannerUrl());

                                dsv.image(ImageUtils.UrlForOptimizedImage(getActivity(), promotion.getBannerUrl(), 120)).setScaleType(BaseSliderView.ScaleType.Fit);
                                dsv.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(BaseSliderView slider) {

                                        // Logs the click with code, type and id before routing by
                                        // code.
                                        Map<String, Object> properties = new HashMap<>();
                                        properties.put("promo_code", promotion.getDealCode());
                                        properties.put("deal_type", promotion.getDealType());
                                        properties.put("id", promotion.getId());

                                        CleverTapUtils.PushEvent(getActivity(), "banner_click", properties);

                                        // Codes match without regard to case: re, rr, faq and blog
                                        // each open their own screen, and any other code opens the
                                        // promotion dashboard for this promotion.
                                        if(promotion.getDealCode().toLowerCase().equalsIgnoreCase("re")){

                                            startActivity(Intents.ReferEarn());

                                        }else if(promotion.getDealCode().toLowerCase().equalsIgnoreCase("rr")){

                                            startActivity(Intents.SyvavoRupees());

                                        }else if(promotion.getDealCode().toLowerCase().equalsIgnoreCase("faq")){

                                            Helpshift.showFAQs(getActivity());

                                        }else if(promotion.getDealCode().toLowerCase().equalsIgnoreCase("blog")){

                                            new FinestWebView.Builder(getActivity())
                                                    .titleDefault("DineApp")
                                                    .show("https://blog.example/");

                                        }else{
                                            startActivity(Intents.PromotionDashboard(promotion));
                                        }
                                    }
                                });
                                mPromotionSlider.addSlider(dsv);

                            }

                            // A single slide doesn't cycle and shows no page indicator.
                            if(promotions.size() == 1){
                                mPromotionSlider.stopAutoCycle();
                                mPromotionSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                            }else {
                                mPromotionSlider.startAutoCycle();
                                mPromotionSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
                            }

                            // The header is added only when none exists, so later answers just
                            // replace the slides in place. setAdapter follows addHeaderView so the
                            // list rebuilds with the header.
                            if(mList.getHeaderViewsCount() == 0){
                                mList.addHeaderView(mPromotionView, null, true);
                                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.in_top);
                                anim.setStartOffset(0);
                                mPromotionView.startAnimation(anim);
                                mList.setAdapter(mAnimationAdapter);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Promotions not available");
                        mList.setAdapter(mAnimationAdapter);
                    }
                });
            }
        });
    }

    /**
     * True until the first load is triggered, and getDeals does nothing while it holds. It is
     * cleared by loadDeals for deal type 1, by a swipe refresh, or by a matching load_data
     * broadcast.
     */
    private boolean isFirstTime = true;
    /**
     * Starts the first load when a load_data broadcast carries this fragment's deal_type. A
     * missing extra reads as -1, and later matching broadcasts are ignored because isFirstTime is
     * already false.
     */
    private BroadcastReceiver mLoadReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getExtras() != null && intent.getIntExtra("deal_type", -1) == mDealType){
                if(isFirstTime == true) {
                    isFirstTime = false;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(true);
                            removeFooterView();
                            mMessage.setVisibility(View.GONE);
                            mPageNo = 0;
                            getPromotions();
                            getDeals();
                        }
                    }, 200);
                }
            }
        }
    };

    /**
     * mFooterLoadingView is the list's only footer, so adding it only when the count is 0 keeps at
     * most one copy.
     */
    public void addFooterView(){
        if(mList.getFooterViewsCount() == 0) {
            mList.addFooterView(mFooterLoadingView);
        }
    }

    /**
     * Removes the footer only when one is attached, so repeated calls do nothing.
     */
    public void removeFooterView(){
        if(mList.getFooterViewsCount() == 1) {
            mList.removeFooterView(mFooterLoadingView);
        }
    }
}
