/*
 * Lets the user search either for a locality, through Google Places autocomplete, or for a
 * restaurant, through paged calls to Restaurant.SearchRestaurants. The pick goes back to the host
 * activity as a Search extra, and then the activity finishes. isLocation selects the mode, and the
 * search bar's text watcher sends each change to getPlaces or getRestaurants. Scrolling to the end
 * of the restaurant list asks for the next page, with mPageNo and mIsFetching keeping track of
 * where paging stands. Results are applied on the main thread and hidden if the mode changed
 * meanwhile. onCreateView must inject views before any setup step, and the GoogleApiClient built
 * there is connected in onStart and disconnected in onDestroy.
 */
package com.syvavo.android.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.syvavo.android.R;
import com.syvavo.android.adapters.LocationSearchAdapter;
import com.syvavo.android.adapters.RestaurantSearchAdapter;
import com.syvavo.android.models.Restaurant;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.Constants;
import com.syvavo.android.utils.ImageUtils;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.PlacesSearch;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Search;
import com.syvavo.android.utils.Typefaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the GoogleApiClient callbacks only to register itself with the client; the Places
 * query checks the connection itself instead of waiting for onConnected.
 */
public class SearchFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "##SearchFragment";
    @InjectView(R.id.locality_list)
    ListView mLocalityList;
    private AnimationAdapter mAnimationAdapter;
    @InjectView(R.id.restaurant_list)
    ListView mRestaurantList;
    @InjectView(R.id.progress)
    ProgressBar mProgress;
    @InjectView(R.id.current_location)
    TextView mCurrentlocation;
    @InjectView(R.id.restaurant_radio_button)
    TextView mRestaurant;
    @InjectView(R.id.locality_radio_button)
    TextView mLocality;
    @InjectView(R.id.search)
    EditText mSearchBar;
    @InjectView(R.id.card_view_locality)
    CardView mLocalityCard;
    @InjectView(R.id.card_view_restaurant)
    CardView mRestaurantCard;
    private LocationSearchAdapter mLocationAdapter;
    private RestaurantSearchAdapter mRestaurantAdapter;
    /**
     * True while searching localities and false for restaurants. It is set from the arguments and
     * by the switch methods, and read when results arrive to decide whether to show them.
     */
    private boolean isLocation;
    /**
     * Loading row shown under the restaurant list while more pages may follow; it is built once in
     * setupFooterView.
     */
    private View mFooterLoadingView;
    private GoogleApiClient mGoogleApiClient;
    @InjectView(R.id.cities_available)
    CardView mCitiesCard;
    @InjectView(R.id.cities_available_text)
    TextView mCitiesText;
    @InjectView(R.id.result_container)
    RelativeLayout mResultContainer;

    /**
     * Position read from the arguments and sent with every restaurant search; it is 0.0 when the
     * argument is absent.
     */
    private double mLat;
    private double mLng;
    private boolean gpsEnabled = false;
    /**
     * True means the next search should show the spinner. It is set false once the spinner is
     * shown, so later keystrokes of the same query don't show it again, and set true again when
     * the text becomes empty.
     */
    private boolean isFirstLetter = true;
    /**
     * Main-thread handler that the restaurant callbacks post through; it is created at the end of
     * onCreateView.
     */
    private Handler mHandler;

    /**
     * Returns a type 2 Search with RESULT_OK, along with the GPS provider state read at tap time,
     * then closes the activity.
     */
    @OnClick(R.id.current_location)
    void currentLocationSelected() {
        Intent intent = new Intent();
        Search search = new Search();
        search.setType(2);
        gpsEnabled = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
        intent.putExtra("search",search);
        intent.putExtra("gps_enabled",gpsEnabled);
        getActivity().setResult(Activity.RESULT_OK,intent);
        getActivity().finish();
    }

    /**
     * Refuses to leave until a place is stored in Preferences, and a null or empty place only
     * shows a toast. Otherwise the activity finishes with RESULT_CANCELED, no Search and the
     * current GPS provider state.
     */
    @OnClick(R.id.back)
    void backPressed() {
        if(Preferences.GetPlace(getActivity()) == null || Preferences.GetPlace(getActivity()).equals("")) {
            Toast.makeText(getActivity(),"Please select the location.",Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_CANCELED,intent);
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                intent.putExtra("gps_enabled",true);
            } else {
                intent.putExtra("gps_enabled",false);
            }
            getActivity().finish();
        }
    }

    @OnClick(R.id.cancel_search)
    void clearSearch() {
        // setText fires the text watcher with empty text, which shows the cities card and hides
        // the results.
        mSearchBar.setText("");
        // Reset so that the next query shows the spinner again.
        isFirstLetter = true;
    }

    @OnClick(R.id.restaurant_radio_button)
    void restaurantsClicked() {
        switchRestaurants();
    }

    @OnClick(R.id.locality_radio_button)
    void localityClicked() {
        switchLocations();
    }

    /**
     * Enters locality mode. The locality list stays hidden until getPlaces has results. The text
     * is cleared before isLocation changes, but empty text starts no search, so the order does not
     * matter.
     */
    public void switchLocations() {
        mSearchBar.setText("");
        isLocation = true;
        mRestaurantList.setVisibility(View.GONE);
        mLocationAdapter.clearList();
        mRestaurantCard.setVisibility(View.GONE);
        mCurrentlocation.setVisibility(View.VISIBLE);
        mLocality.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_yes, 0, 0, 0);
        mRestaurant.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_no, 0, 0, 0);
        mSearchBar.setHint(getResources().getString(R.string.search_location));
    }

    /**
     * Enters restaurant mode. The list is made visible now, but its card stays hidden until
     * getRestaurants gets a non-empty page. The current-location row is hidden because it only
     * returns a place.
     */
    public void switchRestaurants() {
        mSearchBar.setText("");
        isLocation = false;
        mLocalityList.setVisibility(View.GONE);
        mRestaurantList.setVisibility(View.VISIBLE);
        mRestaurantAdapter.clearList();
        mLocalityCard.setVisibility(View.GONE);
        mCurrentlocation.setVisibility(View.GONE);
        mLocality.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_no, 0, 0, 0);
        mRestaurant.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_yes, 0, 0, 0);
        mSearchBar.setHint(getResources().getString(R.string.search_restaurants));
    }


    /**
     * Runs one Places autocomplete query per call on an AsyncTask and fills the locality list with
     * the predicted names and place ids.
     */
    private void getPlaces(final String query) {
        // Empty text only hides the spinner and starts no query.
        if(query == null || query.isEmpty()) {
            mProgress.setVisibility(View.GONE);
            return;
        }
        if(isFirstLetter) {
            mProgress.setVisibility(View.VISIBLE);
            isFirstLetter = false;
        }
        AsyncTask<Void,List<PlacesSearch>,List<PlacesSearch>> taskQuery = new AsyncTask<Void, List<PlacesSearch>, List<PlacesSearch>>() {
            @Override
            protected List<PlacesSearch> doInBackground(Void... params) {
                List<PlacesSearch> searches = null;
                if(mGoogleApiClient.isConnected()) {
                    // Autocomplete predictions are biased to a fixed region
                    LatLngBounds bounds = new LatLngBounds(new LatLng(8,70),new LatLng(37,98));
                    PendingResult<AutocompletePredictionBuffer> result = Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, query, bounds, null);

                    AutocompletePredictionBuffer buffer = result.await();

                    if(buffer.getStatus().isSuccess()) {
                        searches = new ArrayList<>();
                        for(AutocompletePrediction data : buffer) {
                            PlacesSearch search = new PlacesSearch();
                            // getPrimaryText(null) returns the main part of the prediction as
                            // plain text, with no style spans.
                            search.setName(data.getPrimaryText(null).toString());
                            search.setPlaceId(data.getPlaceId());
                            searches.add(search);
                        }
                        // Released only after every prediction has been copied into a
                        // PlacesSearch, since buffer items must not be read after release.
                        buffer.release();
                        result.cancel();
                    }
                }
                return searches;
            }

            @Override
            protected void onPostExecute(final List<PlacesSearch> result) {
                // The fragment may have been detached while the query ran; getActivity() is then
                // null and the result is dropped.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Results are applied only if locality mode is still on; after a
                            // switch to restaurants the locality card is just hidden. No check
                            // against the current text is made, so the list shows whichever query
                            // finished last.
                            if(isLocation) {
                                mProgress.setVisibility(View.GONE);
                                // Null (not connected or failed) and empty both end here, with a
                                // toast.
                                if(result == null || result.size() == 0) {
                                    Log.d(TAG, "Search list is empty");
                                    mLocalityCard.setVisibility(View.GONE);
                                    if(getActivity() != null) {
                                        Toast.makeText(getActivity(),"No match found.",Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    mLocationAdapter.clearList();
                                    mLocationAdapter.appendList(result);
                                    mLocalityCard.setVisibility(View.VISIBLE);
                                    mLocalityList.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mLocalityCard.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };
        taskQuery.execute();
    }

    // Page to request next; -1 once the last page has been loaded
    private int mPageNo = 0;
    // Set while a request is out, so scrolling does not ask for the same page again
    private boolean mIsFetching = false;
    /**
     * Asks for page mPageNo of restaurants matching query near mLat and mLng. The text watcher
     * sets mPageNo to 0 before a new query, and the scroll listener calls this with the current
     * page to load more.
     */
    private void getRestaurants(final String query) {
        if(query == null || query.isEmpty())
            return;
        if(isFirstLetter) {
            mProgress.setVisibility(View.VISIBLE);
            isFirstLetter = false;
        }
        mIsFetching = true;
        Restaurant.SearchRestaurants(query, mLat, mLng,mPageNo, new ModelListener<List<Restaurant>>() {
            @Override
            public void onSuccess(final List<Restaurant> result) {
                // All UI and paging changes are posted through mHandler, so they run on the main
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the stale check below, so a dropped response still lets
                        // the scroll listener ask again.
                        mIsFetching = false;
                        mProgress.setVisibility(View.GONE);
                        if(isLocation) {
                            mRestaurantCard.setVisibility(View.GONE);
                        } else {
                            // Drops the answer to text the user has since changed. For example, an
                            // answer for "pi" that arrives after the bar reads "piz" is ignored.
                            if(!query.equals(mSearchBar.getText().toString().trim())) {
                                return;
                            }
                            mRestaurantCard.setVisibility(View.VISIBLE);
                            mRestaurantList.setVisibility(View.VISIBLE);
                            // An empty first page means no match: paging ends at -1, the list is
                            // cleared and the card is hidden.
                            if(result.size() == 0 && mPageNo == 0) {
                                mPageNo = -1;
                                if(getActivity() != null)
                                    Toast.makeText(getActivity(),"No match found",Toast.LENGTH_LONG).show();
                                mRestaurantAdapter.clearList();
                                mRestaurantCard.setVisibility(View.GONE);
                                removeFooterView();
                            } else {
                                Log.d(TAG, "Size of result :: " + result.size());
                                // Page 0 replaces the list and later pages append to it. An
                                // mPageNo of -1 means paging has already ended, so a late response
                                // only removes the footer and is not shown.
                                if(mPageNo == 0) {
                                    mRestaurantAdapter.clearList();
                                    mRestaurantAdapter.setItemArrayList(result);
                                } else if(mPageNo > 0) {
                                    mRestaurantAdapter.appendList(result);
                                } else {
                                    removeFooterView();
                                    return;
                                }

                                // A page of fewer than 10 rows is taken as the last. Example: page
                                // 0 returns 10 rows, so mPageNo becomes 1 and the footer shows.
                                // Page 1 then returns 4 rows, which are appended, the footer is
                                // removed and mPageNo becomes -1.
                                if(result.size() < 10) {
                                    removeFooterView();
                                    mPageNo = -1;
                                } else {
                                    mPageNo++;
                                    addFooterView();
                                }
                            }
                        }
                    }
                });

            }

            @Override
            public void onError(Throwable e) {
                // mPageNo is left unchanged, so the next scroll to the bottom asks for the same
                // page again. The footer check here matches the one in removeFooterView.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIsFetching = false;
                        mProgress.setVisibility(View.GONE);
                        if (mRestaurantList.getFooterViewsCount() == 1) {
                            mRestaurantList.removeFooterView(mFooterLoadingView);
                        }
                    }
                });
            }
        });
    }

    /**
     * onCreateView reads these arguments without a null check, so the fragment needs them set, as
     * this factory does. A missing coordinate reads as 0.0 and a missing isLocation as false.
     */
    public static SearchFragment GetInstance(double lat,double lng,boolean isLocation) {
        Bundle bundle = new Bundle();
        bundle.putDouble(Constants.Lng, lng);
        bundle.putDouble(Constants.Lat, lat);
        bundle.putBoolean("isLocation",isLocation);
        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setArguments(bundle);
        return searchFragment;
    }
    /**
     * The platform recreates fragments through this no-argument constructor, so all input travels
     * in the arguments bundle.
     */
    public SearchFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Order matters here. inject fills the view fields every later step uses, and the adapters
        // exist before the switch calls clear them. The text watcher is attached before the
        // switch, so the switch's setText("") runs through it.
        ButterKnife.inject(this, view);
        mLat = getArguments().getDouble(Constants.Lat,0.0);
        mLng = getArguments().getDouble(Constants.Lng,0.0);
        isLocation = getArguments().getBoolean("isLocation");
        setFonts();
        setSearchbar();
        initGoogleApiClient();
        setupLocalityList();
        setupRestaurantList();
        setupcitiesText();
        if(isLocation) {
            switchLocations();
        } else {
            switchRestaurants();
        }
        // Created after the switch calls, which is possible because those calls only clear the
        // text and so start no request that would post here.
        mHandler = new Handler();
        return view;
    }

    /**
     * Joins the cities with ", " and ends the text with a period; for example, ["A", "B", "C"]
     * gives "A, B, C.". With no cities, the text keeps its layout value.
     */
    private void setupcitiesText() {
       ArrayList<String> citiesArrayList = Preferences.GetAvailableCities(getActivity());
        if(citiesArrayList != null && !citiesArrayList.isEmpty()) {

            String cities = "";
            for (int i = 0; i < citiesArrayList.size(); i++) {
                cities = cities + citiesArrayList.get(i);
                if (i != citiesArrayList.size() - 1)
                    cities = cities + ", ";
                else
                    cities = cities + ".";
            }
            mCitiesText.setText("We are currently operating in : " + cities);
        }
    }

    private void setupRestaurantList() {
        // The footer is added before setAdapter because ListView on older platform versions
        // rejects footers added after an adapter. addFooterView and removeFooterView later toggle
        // it.
        setupFooterView();
        mRestaurantAdapter = new RestaurantSearchAdapter(getActivity(), mRestaurantList);
        mAnimationAdapter = new SwingBottomInAnimationAdapter(mRestaurantAdapter);
        mAnimationAdapter.setAbsListView(mRestaurantList);
        mRestaurantList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d(TAG,firstVisibleItem + ", " + visibleItemCount + ", " +  mRestaurantAdapter.getCount());
                // This fires when the last adapter row is the bottom visible row. With an empty
                // adapter 0 + 0 equals 0, so it also fires then; getRestaurants returns at once
                // for empty text. Nothing is asked while a request is out.
                if(!mIsFetching && firstVisibleItem + visibleItemCount == mRestaurantAdapter.getCount()) {
                    getRestaurants(mSearchBar.getText().toString().trim());
                }
            }
        });
        mRestaurantList.setAdapter(mRestaurantAdapter);
        // Positions match adapter rows because the list has no header. The tapped restaurant is
        // returned as a type 0 Search with RESULT_OK.
        mRestaurantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, mRestaurantAdapter.getItem(position).toString());
                Intent intent = new Intent();
                Search search = new Search();
                search.setRestaurant(mRestaurantAdapter.getItem(position));
                search.setType(0);
                sendAnalytics(position);
                intent.putExtra("search", search);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Sends a search_restaurant event built from the tapped restaurant.
     */
    private void sendAnalytics(int position) {
        CleverTapUtils.PushEvent(getActivity(), "search_restaurant", CleverTapUtils.GetRestaurant(mRestaurantAdapter.getItem(position)));
    }

    /**
     * Builds the centred loading row once, with a spinner tinted dark_gold and 15 dp of bottom
     * padding converted to pixels, then attaches it to the list.
     */
    private void setupFooterView() {
        mFooterLoadingView = new LinearLayout(getActivity());
        ((LinearLayout)mFooterLoadingView).setGravity(Gravity.CENTER);
        ProgressBar bar = new ProgressBar(getActivity());
        bar.getIndeterminateDrawable().setColorFilter(getActivity().getResources().getColor(R.color.dark_gold), PorterDuff.Mode.SRC_IN);
        ((LinearLayout)mFooterLoadingView).addView(bar);
        int padding = ImageUtils.DpToPx(getActivity(),15);
        mFooterLoadingView.setPadding(0,0,0,padding);
        mRestaurantList.addFooterView(mFooterLoadingView);
    }

    /**
     * Tapping a place returns it as a type 1 Search with RESULT_OK, after logging a
     * search_location event.
     */
    private void setupLocalityList() {
        mLocationAdapter = new LocationSearchAdapter(getActivity(),mLocalityList);
        mLocalityList.setAdapter(mLocationAdapter);
        mLocalityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Search search = new Search();
                search.setPlace(mLocationAdapter.getItem(position));
                search.setType(1);
                sendLocationAnalytics(position);
                intent.putExtra("search",search);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            }
        });
    }

    private void sendLocationAnalytics(int position) {
        CleverTapUtils.PushEvent(getActivity(), "search_location", CleverTapUtils.GetLocation(mLocationAdapter.getItem(position)));
    }

    /**
     * Only the Places geo data API is added. The client connects in onStart, and getPlaces returns
     * no results until it is connected.
     */
    private void initGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Places.GEO_DATA_API)
                .build();
    }

    private void setSearchbar() {
        mSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text swaps the results for the cities card and rearms the spinner; any
                // other text starts a search in the current mode.
                if(s.length() == 0) {
                    mCitiesCard.setVisibility(View.VISIBLE);
                    mResultContainer.setVisibility(View.GONE);
                    isFirstLetter = true;
                } else {
                    mResultContainer.setVisibility(View.VISIBLE);
                    mCitiesCard.setVisibility(View.GONE);
                    if (isLocation) {
                        if (s.length() > 0) {
                            getPlaces(s.toString());
                        }
                    } else {
                        if (s.length() > 0) {
                            // A new restaurant query starts again from page 0. It is trimmed here,
                            // which matches the trimmed text the success handler compares against,
                            // while place queries are sent untrimmed.
                            mPageNo = 0;
                            getRestaurants(s.toString().trim());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setFonts() {
        mSearchBar.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mRestaurant.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mLocality.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mCurrentlocation.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mCitiesText.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
    }

    @Override
    public void onStart() {
        super.onStart();
        // connect pairs with the disconnect in onDestroy.
        if(mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * The count check keeps the single loading footer from being attached twice.
     */
    public void addFooterView() {
        if(mRestaurantList.getFooterViewsCount() == 0) {
            mRestaurantList.addFooterView(mFooterLoadingView);
        }
    }

    public void removeFooterView() {
        // Removing only when one footer is present lets this be called again after the footer is
        // already gone.
        if(mRestaurantList.getFooterViewsCount() == 1) {
            mRestaurantList.removeFooterView(mFooterLoadingView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Failures are not handled here; getPlaces checks isConnected itself.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


}
