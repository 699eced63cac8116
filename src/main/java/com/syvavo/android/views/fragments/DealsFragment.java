/*
 * Runs the home deals screen: a top bar with locality, search, filter, menu and cart controls, a
 * map button, and a tabbed ViewPager of deal lists. On the first onResume a location permission
 * check leads to detectLocation, which either opens a detect-location screen or reuses the stored
 * GooglePlace; each path that gets coordinates ends in setPager. Results from the detect, search,
 * filter and settings screens return through onActivityResult keyed by request code, and a picked
 * place is resolved through the Places client connected in onStart. mLat and mLng carry the
 * current coordinates between these steps, and broadcasts tell the tab pages to reload or
 * refilter.
 */
package com.syvavo.android.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.gson.Gson;
import com.syvavo.android.R;
import com.syvavo.android.adapters.DashboardTabsFragmentPagerAdapter;
import com.syvavo.android.models.GooglePlace;
import com.syvavo.android.models.RestaurantMarker;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Search;
import com.syvavo.android.utils.Typefaces;

import java.util.ArrayList;
import java.util.HashMap;

public class DealsFragment extends BaseFragment {

    public static final String TAG = "##DealsFragment##";
    private static final String SCREEN_NAME = "home_screen";
    @InjectView(R.id.locality)
    TextView mLocalityTextView;
    @InjectView(R.id.location_off)
    ImageView mLocationOff;

    /**
     * The positive button opens the system location settings for a result. Its return under
     * OPEN_LOCATION_SETTINGS reruns detection in onActivityResult.
     */
    @OnClick(R.id.location_off)
    void informLocationOff() {
        DialogUtil
                .getDialogBuilder(getActivity(), getString(R.string.turn_on_location), getString(R.string.settings), getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(myIntent, OPEN_LOCATION_SETTINGS);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    @InjectView(R.id.back)
    ImageView mMenu;

    @InjectView(R.id.search)
    ImageView mSearch;
    @InjectView(R.id.filter)
    ImageView mFilter;

    @InjectView(R.id.tabs)
    TabLayout mSliderTabs;
    /**
     * Looked up by hand in onCreateView rather than injected, so the injector's reset does not
     * clear it.
     */
    private ViewPager mViewPager;

    @InjectView(R.id.cart_container)
    RelativeLayout mCartContainer;
    @InjectView(R.id.active_coupons)
    TextView mActiveCoupons;

    /**
     * The cart container is visible only when logged in (see setupCart). This handler logs an
     * analytics event and then opens the coupons list.
     */
    @OnClick(R.id.cart_container)
    void openCoupons() {
        CleverTapUtils.PushEvent(getActivity(), "coupons_clicked", null);
        startActivity(Intents.CouponsList());
    }

    /**
     * Request codes for startActivityForResult; onActivityResult switches on these four values.
     * LOCATION_PERMISSION_CODE shares the value 1 with SEARCH but is only passed to the permission
     * request.
     */
    private static final int DETECT_LOCATION = 0;
    private static final int SEARCH = 1;
    private static final int SET_FILTERS = 2;
    private static final int OPEN_LOCATION_SETTINGS = 3;
    private static final int LOCATION_PERMISSION_CODE = 1;
    private GoogleApiClient mGoogleApiClient;
    private DashboardTabsFragmentPagerAdapter mAdapter;
    private BroadcastReceiver mLocationChangeReciever;
    private String mCity;
    private DrawerLayout mDrawer;
    private Dialog mProgressDialog;
    private boolean isLocationDetected = false;
    private double mLat;
    private double mLng;
    /**
     * Set once detection is started from GPS. While it is true, a cancelled search reporting
     * gps_enabled does not start another detection.
     */
    private boolean mLocationEnabled = false;

    /**
     * The drawer is held only in a field, not in the arguments bundle. An instance created through
     * the no-argument constructor therefore has a null drawer, which the menu click checks for.
     */
    public static DealsFragment GetInstance(DrawerLayout drawer) {
        DealsFragment fragment = new DealsFragment();
        fragment.mDrawer = drawer;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<Integer> indexes = new ArrayList<>();
        int index = 0;
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DealsListFragment)
                indexes.add(index);
            index++;
        }
        for (Integer position : indexes)
            getActivity().getSupportFragmentManager().getFragments().remove(position);
        indexes.clear();
        View view = inflater.inflate(R.layout.fragment_discount_list, container, false);
        // Injection must come before any use of the bound fields below, since setFilters already
        // reads mFilter.
        ButterKnife.inject(this, view);
        mSliderTabs.setBackgroundColor(getResources().getColor(R.color.light_blue));
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        setFilters();
        mLocalityTextView.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mLocalityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The locality text opens search with the current coordinates and true, the flag
                // the fallbacks below also pass. The search icon passes false, and both return
                // under SEARCH.
                startActivityForResult(Intents.Search(mLat, mLng, true), SEARCH);
            }
        });
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(Intents.Search(mLat, mLng, false), SEARCH);
            }
        });
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawer != null)
                    mDrawer.openDrawer(Gravity.LEFT);
            }
        });
        mFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter screen receives the parsed map, which stays null until a stored
                // filter parses. Its result returns under SET_FILTERS.
                startActivityForResult(Intents.ShowFilters(mFilterMap), SET_FILTERS);
            }
        });
        // This only builds the Places client; it connects in onStart. Until it is connected,
        // getPlaceById does nothing but log.
        setupGoogleApiClient();
        setupCart();
        return view;
    }

    /**
     * Called from onCreateView and again on each onResume, so the badge reflects coupons changed
     * while another screen was open.
     */
    private void setupCart() {
        //setting cart data
        if (Preferences.IsLoggedIn(getActivity())) {
            mCartContainer.setVisibility(View.VISIBLE);
            mActiveCoupons.setText("" + Preferences.GetActiveCoupons(getActivity()));
            mActiveCoupons.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        } else {
            mCartContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter over the child fragment manager, so the tab pages belong to this
     * fragment, and ties the tabs to the pager.
     */
    private void setPager() {
        mAdapter = new DashboardTabsFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Keeps up to two pages on each side of the current one alive. With the three positions
        // handled below, every tab stays loaded while switching.
        mViewPager.setOffscreenPageLimit(2);
        mSliderTabs.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps tab position to deal_type offset by one: position 0 sends 1, 1 sends 2 and
                // 2 sends 3, each after an analytics event. Any other position sends nothing.
                switch (position) {
                    case 0:
                        CleverTapUtils.PushEvent(getActivity(), "dine_in", null);
                        getActivity().sendBroadcast(new Intent("load_data").putExtra("deal_type", 1));
                        break;
                    case 1:
                        CleverTapUtils.PushEvent(getActivity(), "delivery", null);
                        getActivity().sendBroadcast(new Intent("load_data").putExtra("deal_type", 2));
                        break;
                    case 2:
                        CleverTapUtils.PushEvent(getActivity(), "take_away", null);
                        getActivity().sendBroadcast(new Intent("load_data").putExtra("deal_type", 3));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private HashMap<String, Object> mFilterMap;

    /**
     * Reads the stored filter JSON at view creation. A null string leaves mFilterMap and the icon
     * unchanged, and a parse failure clears the map without touching the icon. Gson decodes into a
     * plain HashMap, so nested objects become maps and numbers become Double.
     */
    private void setFilters() {
        String jsonFilter = Preferences.GetFilters(getActivity());
        if (jsonFilter != null) {
            Gson gson = new Gson();
            try {
                mFilterMap = gson.fromJson(jsonFilter, HashMap.class);
                // A map with at least one key shows the active filter icon; an empty or null
                // result shows the default one.
                if (mFilterMap != null && !mFilterMap.keySet().isEmpty()) {
                    mFilter.setImageResource(R.drawable.filter);
                } else {
                    mFilter.setImageResource(R.drawable.action_bar_filter);
                }
            } catch (Exception e) {
                mFilterMap = null;
            }
        }
    }

    private void setupGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Places.GEO_DATA_API).build();
    }

    /**
     * A grant leads straight to detectLocation. On denial, the settings dialog appears only when
     * the system would not show a rationale, which after a denial means the user chose not to be
     * asked again.
     */
    private void checkForPermissions() {
        checkAndRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_PERMISSION_CODE, new PermissionRequestListener() {
                    @Override
                    public void permissionGranted(int code) {
                        detectLocation();
                    }

                    @Override
                    public void permissionDenied(int code) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            DialogUtil.getDialogBuilder(getActivity(), getString(R.string.location_permission_message), getString(R.string.ok), "").onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    openSettings();
                                }
                            }).show();
                        }
                    }
                }
        );
    }


    @Override
    public void onStart() {
        super.onStart();
        // The client is built in onCreateView, which runs before onStart, so this check matters
        // only if no view was created.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    /**
     * Both receivers registered in onResume are unregistered here. The calls must stay paired,
     * because unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "Fragment pause :: ");
        getActivity().unregisterReceiver(mRefreshLocationReciever);
        getActivity().unregisterReceiver(mLocalityReciever);
    }


    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mRefreshLocationReciever, new IntentFilter("refresh_location"));
        getActivity().registerReceiver(mLocalityReciever, new IntentFilter("locality_updated"));
        setupCart();
        // The permission check, and through it the first detectLocation, runs only on the first
        // resume of this instance.
        if (isFirstTime) {
            checkForPermissions();
            isFirstTime = false;
        }
        // Only the GPS provider is checked. With GPS off, the warning icon shows and the dropdown
        // arrow leaves the locality text even if network location is on.
        if (!isLocationEnabled(getActivity())) {
            mLocationOff.setVisibility(View.VISIBLE);
            mLocalityTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            mLocationOff.setVisibility(View.GONE);
            mLocalityTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_actionbar, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewPager.removeAllViews();
        mSliderTabs.removeAllViews();
        mAdapter = null;
        mSliderTabs = null;
    }

    /**
     * With GPS on and the stored location flag false, this opens the detect screen, whose result
     * returns under DETECT_LOCATION; callers set the flag to false first to force that path.
     * Otherwise a stored place fills mLat, mLng and the locality text. With no stored place, a
     * dialog offers settings or a manual search.
     */
    private void detectLocation() {
        GooglePlace googlePlace = GooglePlace.GetPlace(getActivity());
        if (isLocationEnabled(getActivity()) && !Preferences.GetLocation(getActivity())) {
            mLocationEnabled = true;
            startActivityForResult(Intents.DetectLocation(), DETECT_LOCATION);
        } else {
            if (googlePlace != null) {
                mLng = googlePlace.getLng();
                mLat = googlePlace.getLat();
                String name = googlePlace.getPlaceName();
                // analytics event for the stored location
                HashMap<String, Object> map = new HashMap<>();
                map.put("lat", mLat);
                map.put("lng", mLng);
                map.put("name", name);
                map.put("location_disabled", true);
                CleverTapUtils.PushEvent(getActivity(), "location", map);
                // Names over 18 characters keep their first 17 and gain an ellipsis, so a
                // 25-character name becomes 20 characters. A name of exactly 18 stays whole.
                if (name != null && !name.isEmpty() && name.length() > 18)
                    name = name.substring(0, 17) + "...";
                mLocalityTextView.setText(name);
                // Both branches end in setPager. savePlaceAndSetPager saves the coordinates first.
                if (googlePlace.getCity() == null || googlePlace.getCity().equals("")) {
                    savePlaceAndSetPager();
                } else {
                    setPager();
                }
            } else {
                DialogUtil
                        .getDialogBuilder(getActivity(), getString(R.string.location_service_disabled_message), getString(R.string.settings), getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(myIntent, OPEN_LOCATION_SETTINGS);
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Cancelling falls back to a search with zero coordinates, which returns
                        // under SEARCH.
                        isLocationDetected = false;
                        startActivityForResult(Intents.Search(0, 0, true), SEARCH);
                    }
                }).show();
            }
        }
    }

    /**
     * Returns silently until setPager has run. The page at the current tab is cast to
     * DealsListFragment and its restaurants feed the map. An empty or null list shows a toast, and
     * a missing page does nothing.
     */
    @OnClick({R.id.restaurant_map_button})
    void showRestaurantMap() {
        if (mAdapter == null || mViewPager == null)
            return;
        CleverTapUtils.PushEvent(getActivity(), "map_clicked", null);
        DealsListFragment dealsFragment = (DealsListFragment) mAdapter.getFragmentAt(mViewPager.getCurrentItem());
        if (dealsFragment != null) {
            ArrayList<RestaurantMarker> restaurantList = dealsFragment.getRestaurantsList();
            if (restaurantList != null && restaurantList.size() != 0)
                startActivity(Intents.RestaurantsMap(restaurantList));
            else
                Toast.makeText(getActivity(), R.string.no_deals_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports only whether the GPS provider is enabled; network-based location is not considered.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "on activity result , request code : " + requestCode + " result code " + resultCode);
        // Results for any other request code are left to super alone.
        switch (requestCode) {
            case DETECT_LOCATION:
                isLocationDetected = false;
                GooglePlace googlePlace = GooglePlace.GetPlace(getActivity());
                // The detect screen signals failure with RESULT_FIRST_USER, or closes with no
                // data. The stored place is used if present; otherwise the user must search.
                if (resultCode == Activity.RESULT_FIRST_USER || data == null) {
                    Log.d(TAG, "5");
                    Toast.makeText(getActivity(), "We could not detect your location", Toast.LENGTH_LONG).show();
                    if (googlePlace != null)
                        setPager();
                    else
                        startActivityForResult(Intents.Search(mLat, mLng, true), SEARCH);
                } else {
                    // The detect screen returns coordinates in a bundle extra named location. A
                    // missing lat or lng reads as 0, and those values are saved as the current
                    // place.
                    Bundle bundle = data.getBundleExtra("location");
                    mLat = bundle.getDouble("lat", 0);
                    mLng = bundle.getDouble("lng", 0);
                    savePlaceAndSetPager();
                }
                break;
            case SEARCH:
                // Only RESULT_OK and RESULT_CANCELED are handled. An OK result without a search
                // extra returns early.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Search search = data.getParcelableExtra("search");
                        if (search == null)
                            return;
                        // type selects the action: 0 opens the restaurant's details, 1 resolves
                        // the place id through the Places API, and 2 asks for the current
                        // location.
                        switch (search.getType()) {
                            case 0:
                                // restaurant picked
                                if (search.getRestaurant() != null)
                                    startActivity(Intents.RestaurantDetails(search.getRestaurant().getId()));
                                break;
                            case 1:
                                // place picked
                                if (search.getPlace() != null)
                                    getPlaceById(search.getPlace().getPlaceId());
                                break;
                            case 2:
                                // current location requested
                                if (isLocationEnabled(getActivity())) {
                                    mLocationEnabled = true;
                                    // Clearing the stored location flag lets detectLocation open
                                    // the detect screen instead of reusing the stored place.
                                    Preferences.SaveLocation(getActivity(), false);
                                    detectLocation();
                                } else {
                                    DialogUtil
                                            .getDialogBuilder(getActivity(), getString(R.string.location_service_disabled_message), getString(R.string.ok), getString(R.string.cancel))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    dialog.dismiss();
                                                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                    startActivityForResult(myIntent, OPEN_LOCATION_SETTINGS);
                                                }
                                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                            // Cancelling keeps the stored place if there is one;
                                            // only without one is the user sent back to search.
                                            GooglePlace googlePlace = GooglePlace.GetPlace(getActivity());
                                            if (googlePlace == null)
                                                startActivityForResult(Intents.Search(0, 0, true), SEARCH);
                                        }
                                    }).show();
                                }
                                break;
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // gps enabled
                        if (data != null && data.getExtras() != null)
                            if (data.getBooleanExtra("gps_enabled", false) && !mLocationEnabled) {
                                mLocationEnabled = true;
                                Preferences.SaveLocation(getActivity(), false);
                                detectLocation();
                            }
                        break;
                }
                break;
            case SET_FILTERS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Reparses the filter JSON the filter screen saved, which also sets the
                        // icon. The lines below set the icon again from the map's size.
                        getFilters();
                        if (mFilterMap == null || mFilterMap.size() == 0)
                            mFilter.setImageResource(R.drawable.action_bar_filter);
                        else
                            mFilter.setImageResource(R.drawable.filter);
                        // The intent is final so the posted runnable can capture it. The broadcast
                        // goes out 200 ms later through mHandler and carries the map, which may be
                        // null.
                        final Intent intent = new Intent("filter_changed");
                        intent.putExtra("filter_data", mFilterMap);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().sendBroadcast(intent);

                            }
                        }, 200);
                        break;
                }
                break;
            case OPEN_LOCATION_SETTINGS:
                // Runs whatever the result code: the stored location flag is cleared and detection
                // reruns.
                Preferences.SaveLocation(getActivity(), false);
                detectLocation();
                break;
        }
    }


    /**
     * Like setFilters, except a parse failure also resets the icon to the default. A null JSON
     * string changes nothing.
     */
    private void getFilters() {
        String jsonFilter = Preferences.GetFilters(getActivity());
        if (jsonFilter != null) {
            Gson gson = new Gson();
            try {
                mFilterMap = gson.fromJson(jsonFilter, HashMap.class);
            } catch (Exception e) {
                mFilterMap = null;
            }
            if (mFilterMap != null) {
                if (mFilterMap != null && mFilterMap.keySet().isEmpty())
                    mFilter.setImageResource(R.drawable.action_bar_filter);
                else
                    mFilter.setImageResource(R.drawable.filter);
            } else
                mFilter.setImageResource(R.drawable.action_bar_filter);
        }
    }

    /**
     * The callback runs later, and only it updates the place and builds the pager. If the client
     * is not yet connected, the request is dropped after a log line.
     */
    private void getPlaceById(final String placeId) {
        if (mGoogleApiClient.isConnected()) {
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                @Override
                public void onResult(PlaceBuffer places) {
                    // Only the first match is used. A failed status or zero results asks the user
                    // to search again.
                    if (places.getStatus().isSuccess() && places.getCount() > 0) {
                        final Place place = places.get(0);
                        Log.i(TAG, "Place found: " + place.getName());
                        String placeName = place.getName().toString();
                        if (placeName == null && placeName.isEmpty())
                            return;
                        // Only the analytics name is shortened; the saved place keeps the full
                        // name.
                        if (placeName.length() > 18)
                            placeName = placeName.substring(0, 17) + "...";
                        mLat = place.getLatLng().latitude;
                        mLng = place.getLatLng().longitude;
                        GooglePlace location = new GooglePlace();
                        location.setLat(mLat);
                        location.setLng(mLng);
                        location.setPlaceName(place.getName().toString());
                        location.savePlace(getActivity());
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("lat", mLat);
                        map.put("lng", mLng);
                        map.put("name", placeName);
                        if (isLocationEnabled(getActivity()))
                            map.put("location_disabled", true);
                        else
                            map.put("location_disabled", false);
                        CleverTapUtils.PushEvent(getActivity(), "location", map);
                        savePlaceAndSetPager();
                    } else {
                        Log.e(TAG, "Place not found");
                        Toast.makeText(getActivity(), "Please try searching location again", Toast.LENGTH_SHORT).show();
                    }
                    places.release();
                }
            });
        } else
            Log.d(TAG, "Google api client is not connected");
    }

    /**
     * Saves the current mLat and mLng as a place and then builds the pager.
     */
    private void savePlaceAndSetPager() {
        GooglePlace location = new GooglePlace();
        location.setLat(mLat);
        location.setLng(mLng);
        location.savePlace(getActivity());
        setPager();
    }

    /**
     * Registered for refresh_location in onResume. A true gps_state extra reruns detection, while
     * false or a missing extra does nothing.
     */
    private BroadcastReceiver mRefreshLocationReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean gps_enabled = intent.getBooleanExtra("gps_state", false);
            if (gps_enabled)
                detectLocation();
        }
    };

    /**
     * Registered for locality_updated. It shows the stored place's full name, without the
     * 18-character shortening used elsewhere.
     */
    private BroadcastReceiver mLocalityReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GooglePlace place = GooglePlace.GetPlace(getActivity());
            mLocalityTextView.setText(place.getPlaceName());
        }
    };
    /**
     * Cleared after the first onResume, so the permission check runs once per instance.
     */
    private boolean isFirstTime = true;
}
