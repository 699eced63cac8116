/*
 * Shows a promotion's deals in a tabbed pager and keeps the user's chosen location and filters in
 * step with the pages. onCreateView reads the saved place and filters, builds the pager from the
 * Promotion argument, and wires search, back and filter buttons that start other activities for
 * result. onActivityResult routes each result by request code: a search can open a restaurant,
 * resolve a place through the Places API, or start location detection. Filters and detected or
 * resolved places are saved and then announced to the pages by broadcast. Coordinates, city and
 * locality live in fields shared by these paths and exposed by getters.
 */
package com.syvavo.android.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.gson.Gson;
import com.syvavo.android.R;
import com.syvavo.android.adapters.PromotedTabsFragmentPagerAdapter;
import com.syvavo.android.models.GooglePlace;
import com.syvavo.android.models.Promotion;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Search;
import com.syvavo.android.utils.Typefaces;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This is used to display list of all promoted deals which is loaded in a
 * ViewPager
 *
 */
public class PromotedDealsFragment extends BaseFragment {

    /**
     * Log tag for the messages this fragment writes.
     */
    public static final String TAG = "##PromotedDealsFragment##";

    /**
     * Bundle key under which GetInstance stores the Promotion and setupPager reads it back.
     */
    private static final String PROMOTION = "promotion";

    // fixed constants
    private static final int DETECT_LOCATION = 0;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
     * must stay distinct from DETECT_LOCATION's 0.
     */
    private static final int SEARCH = 1;
    private static final int SET_FILTERS = 2;
    private static final int OPEN_LOCATION_SETTINGS = 3;

    // variables
    private double mLat, mLng;
    /**
     * Locality and city stay null until a detected address or a Places lookup fills them; mLat and
     * mLng start at 0 and are first set from the saved place.
     */
    private String mCity, mLocality;

    // filter data
    private HashMap<String, Object> mFilterMap;

    /**
     * The injected views below are filled by ButterKnife.inject in onCreateView and are null
     * before it runs.
     */
    @InjectView(R.id.locality)
    TextView mTitle;

    @InjectView(R.id.back)
    ImageView mBack;

    @InjectView(R.id.search)
    ImageView mSearch;

    @InjectView(R.id.filter)
    ImageView mFilter;

    @InjectView(R.id.tabs)
    TabLayout mSliderTabs;

    @InjectView(R.id.pager)
    ViewPager mViewPager;

    /**
     * Created in onCreateView on the main thread, so runnables posted to it, including from the
     * geocoder thread, run on the main thread.
     */
    Handler mHandler;

    /**
     * Built in setupPager from the Promotion argument.
     */
    private PromotedTabsFragmentPagerAdapter mAdapter;

    /**
     * Built in onCreateView, connected in onStart and disconnected in onStop; getPlaceById can
     * only resolve places while it is connected.
     */
    private GoogleApiClient mGoogleApiClient;

    public PromotedDealsFragment() {

    }

    /**
     * onCreateView and setupPager read the arguments without a null check, so the fragment must be
     * created here with a non-null Promotion; the bare constructor leaves no arguments bundle.
     */
    public static PromotedDealsFragment GetInstance(Promotion promotion) {
        Bundle args = new Bundle();
        args.putParcelable(PROMOTION, promotion);

        PromotedDealsFragment fragment = new PromotedDealsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must exist before any callback posts to it.
        mHandler = new Handler();

        View view = inflater.inflate(R.layout.fragment_promoted_discount_list, container,
                false);
        // Binds the annotated fields; every view access below depends on this running first.
        ButterKnife.inject(this, view);

        // Loads the saved place's coordinates, which the search button passes on.
        getLocation();

        // Needs the injected views and the PROMOTION argument, and must precede the tab selection
        // below, which relies on the adapter being set.
        setupPager();

        // Built here so that onStart, which follows onCreateView, can connect it.
        setupGoogleApiClient();

        if (getArguments().containsKey("deal_type")) {
            getArguments().getInt("deal_type");
        }

        // on search click
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search result comes back to onActivityResult under SEARCH, with the current
                // coordinates passed as its starting point.
                startActivityForResult(
                        Intents.Search(mLat, mLng, false), SEARCH);
            }
        });

        // on Back clicked
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host activity, reporting RESULT_OK with an empty intent.
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        // on Filter clicked
        mFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current filter map, possibly null, to the filter screen; its result
                // returns under SET_FILTERS.
                startActivityForResult(
                        Intents.ShowFilters(mFilterMap), SET_FILTERS);
            }
        });

        if (getArguments().containsKey("deal_type")) {
            // deal types 1..3 map to tabs 0..2
            switch (getArguments().getInt("deal_type")) {
                case 1:
                    mViewPager.setCurrentItem(0);
                    break;

                case 2:
                    mViewPager.setCurrentItem(1);
                    break;

                case 3:
                    mViewPager.setCurrentItem(2);
                    break;
            }
        }

        // fetch filters
        getFilters();

        return view;

    }


    private void setupPager() {
        // Read without a null check, so the Promotion argument must be present.
        Promotion promotion = getArguments().getParcelable(PROMOTION);

        //Set the title
        mTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mTitle.setText(promotion.getName());

        // Uses the child fragment manager because the pages are nested inside this fragment.
        mAdapter = new PromotedTabsFragmentPagerAdapter(getChildFragmentManager(), promotion);

        mViewPager.setAdapter(mAdapter);
        // A limit of two keeps up to two pages on each side of the current one alive, so with
        // three tabs every page stays created while switching.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Inverse of the deal_type mapping in onCreateView: the page index plus one is
                // broadcast as deal_type under the load_data action, so selecting page 2 sends
                // deal_type 3. Other indices send nothing.
                switch (arg0) {
                    case 0:
                        getActivity().sendBroadcast(
                                new Intent("load_data").putExtra("deal_type", 1));
                        break;

                    case 1:
                        getActivity().sendBroadcast(
                                new Intent("load_data").putExtra("deal_type", 2));
                        break;

                    case 2:
                        getActivity().sendBroadcast(
                                new Intent("load_data").putExtra("deal_type", 3));
                        break;

                    default:
                        break;
                }

            }
        });

        // Linked after the adapter is set, so the tabs are built from its pages.
        mSliderTabs.setupWithViewPager(mViewPager);
    }

    /**
     * When no place is saved, mLat and mLng keep their current values, which are 0 on a new
     * fragment.
     */
    private void getLocation() {
        GooglePlace place = GooglePlace.GetPlace(getActivity());
        if (place == null) {
            return;
        }

        mLat = place.getLat();
        mLng = place.getLng();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewPager.removeAllViews();
        mSliderTabs.removeAllViews();
        mAdapter = null;
        mSliderTabs = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "on activity result , request code : " + requestCode + " result code "
                + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Routes by request code, and each case then reads resultCode; unmatched codes are
        // ignored.
        switch (requestCode) {
            case SEARCH:
                switch (resultCode) {

                    // if search successfull
                    case Activity.RESULT_OK:
                        // The search type selects the action: 0 opens a restaurant, 1 resolves a
                        // place id, 2 starts location detection, and other types do nothing.
                        Search search = data.getParcelableExtra("search");

                        if (search != null) {
                            switch (search.getType()) {
                                //Restaurant selected
                                case 0:
                                                    /*
                                                     * Show restaurant details
													 */
                                    if (search.getRestaurant() != null) {
                                        // Opens the selected restaurant's details by its id; a
                                        // result without a restaurant does nothing.
                                        startActivity(Intents.RestaurantDetails(search.getRestaurant().getId()));
                                    }
                                    break;

                                //Location selected from search
                                case 1:
                                                    /*
                                                     * Get place by id and add as selected place
													 */
                                    if (search.getPlace() != null) {
                                        getPlaceById(search.getPlace().getPlaceId());
                                    }
                                    break;

                                //Detect Location
                                case 2:
                                                    /*
                                                     * Detect location automatically
													 */

                                    if (isLocationEnabled(getActivity())) {
                                        // GPS is on, so detection starts right away.
                                        detectLocation();
                                    } else {
                                        // Ok opens the system location settings, whose return
                                        // lands under OPEN_LOCATION_SETTINGS and retries
                                        // detection. Cancel reopens search with zero coordinates,
                                        // but only when no place has been saved yet.
                                        DialogUtil.getDialogBuilder(getActivity(), getString(R.string.location_service_disabled_message),
                                                getString(R.string.ok), getString(R.string.cancel))
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction action) {
                                                        dialog.dismiss();
                                                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                        startActivityForResult(intent, OPEN_LOCATION_SETTINGS);
                                                    }
                                                })
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction action) {
                                                        dialog.dismiss();
                                                        if (GooglePlace.GetPlace(getActivity()) == null) {
                                                            startActivityForResult(Intents.Search(0, 0, true), SEARCH);
                                                        }
                                                    }
                                                })
                                                .show();

                                    }

                                    break;

                            }
                        }

                        break;

                    case Activity.RESULT_CANCELED:
                        Log.d(TAG, "Back pressed. Stay as you are");
                        break;

                }
                break;

            // if filter page is called
            case SET_FILTERS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Reloads the map that the filter screen saved in preferences before
                        // updating the icon and broadcasting it.
                        getFilters();

                        if (mFilterMap == null) {
                            mFilter.setImageResource(R.drawable.action_bar_filter);

                        } else {
                            mFilter.setImageResource(R.drawable.filter);

                        }

                        // Carries the map, null when none is stored or it cannot be parsed, under
                        // filter_data to listeners of filter_changed.
                        final Intent intent = new Intent("filter_changed");
                        intent.putExtra("filter_data", mFilterMap);

                        // The broadcast goes out 200 ms later on the main thread, and getActivity
                        // is read only when it runs.
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                getActivity().sendBroadcast(intent);
                            }
                        }, 200);
                        break;
                }
                break;

            case DETECT_LOCATION:
                // RESULT_FIRST_USER from the detection screen means no location was found, so the
                // user is sent to search instead.
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    Log.d(TAG, "5");
                    Toast.makeText(
                            getActivity(),
                            "We could not detect your location\nYou can search for a location here and we will show the deals around that location",
                            Toast.LENGTH_LONG).show();
                    startActivityForResult(
                            Intents.Search(mLat, mLng, true),
                            SEARCH);
                } else if (resultCode == 0) {
                    // A result code of 0, which is RESULT_CANCELED, is the path that carries the
                    // detected address under this extra key, together with lat and lng.
                    if (data != null
                            && data.hasExtra("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY")) {
                        String addr = data
                                .getStringExtra("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");

                        if (addr != null && !addr.isEmpty()) {
                            if (addr.equalsIgnoreCase("dalvik")) {
                                Log.d(TAG, "2");
                                Toast.makeText(
                                        getActivity(),
                                        "We could not detect your location\nYou can search for a location here and we will show the deals around that location",
                                        Toast.LENGTH_LONG).show();
                                startActivityForResult(Intents.Search(
                                        mLat, mLng, true),
                                        SEARCH);
                            } else {

                                // The address is split into lines, and at least two are needed:
                                // the second-to-last gives the locality and the last gives the
                                // city. With the lines "A", "B, C" and "D, E", the locality line
                                // "B, C" has a comma and becomes "C", and the city is "D".
                                String[] details = addr.split(System.getProperty("line.separator"));
                                if (details.length < 2) {
                                    Toast.makeText(
                                            getActivity(),
                                            "We could not detect your location\nYou can search for a location here and we will show the deals around that location",
                                            Toast.LENGTH_LONG).show();

                                    startActivityForResult(Intents.Search(mLat, mLng, true), SEARCH);

                                } else {
                                    mLocality = details[details.length - 2].trim();
                                    if (mLocality.contains(",")) {
                                        // Keeps only the second comma-separated part, so "X, Y, Z"
                                        // gives "Y".
                                        mLocality = mLocality.split(",")[1].trim();
                                    }
                                    mCity = details[details.length - 1].split(",")[0].trim();

                                    // Coordinates default to 0 when these extras are absent.
                                    mLat = data.getDoubleExtra("lat", 0.00);
                                    mLng = data.getDoubleExtra("lng", 0.00);

                                    final Intent intent = new Intent(
                                            "locality_updated");
                                    GooglePlace place = new GooglePlace();
                                    place.setLat(mLat);
                                    place.setLng(mLng);
                                    place.setCity(mCity);
                                    place.setPlaceName(mLocality);

                                    // The place is saved, then sent with the locality_updated
                                    // broadcast, which is posted to run on the main thread.
                                    place.savePlace(getActivity());

                                    intent.putExtra("google_place", place);

                                    if (getActivity() != null) {
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                getActivity().sendBroadcast(intent);
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            Log.d(TAG, "3");
                            Toast.makeText(
                                    getActivity(),
                                    "We could not detect your location\nYou can search for a location here and we will show the deals around that location",
                                    Toast.LENGTH_LONG).show();
                            startActivityForResult(
                                    Intents.Search(mLat, mLng, true),
                                    SEARCH);
                        }
                    } else {
                        Log.d(TAG, "4");
                        Toast.makeText(
                                getActivity(),
                                "We could not detect your location\nYou can search for a location here and we will show the deals around that location",
                                Toast.LENGTH_LONG).show();
                        startActivityForResult(
                                Intents.Search(mLat, mLng, true),
                                SEARCH);
                    }
                }
                break;

            //in case we got callback after opening settings
            case OPEN_LOCATION_SETTINGS:
                // Whatever the settings screen returns, detection is retried; detectLocation asks
                // again if GPS is still off.
                detectLocation();
                break;
        }
    }

    /**
     * Resolves a place id through the Places API asynchronously. If the client is not connected,
     * which happens outside onStart to onStop, it only logs.
     */
    private void getPlaceById(String placeId) {
        if (mGoogleApiClient.isConnected()) {
            Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId).setResultCallback(new ResultCallback<PlaceBuffer>() {
                @Override
                public void onResult(PlaceBuffer places) {
                    // Only the first match is used; a failed or empty result asks the user to
                    // search again.
                    if (places.getStatus().isSuccess() && places.getCount() > 0) {
                        Place myPlace = places.get(0);
                        Log.i(TAG, "Place found: " + myPlace.getName());

                        // The locality and coordinates are updated and saved first without a city;
                        // getCityFromLatLng adds the city in a second save.
                        mLocality = myPlace.getName().toString();

                        mLat = myPlace.getLatLng().latitude;
                        mLng = myPlace.getLatLng().longitude;

                        GooglePlace place = new GooglePlace();
                        place.setLng(mLng);
                        place.setLat(mLat);
                        place.setPlaceName(myPlace.getName().toString());

                        place.savePlace(getActivity());

                        // The geocoder blocks, so it runs off the main thread, with the context
                        // taken here, as the screen may be left before it ends.
                        final Context context = getActivity();
                        new Thread(new Runnable() {
                            public void run() {
                                getCityFromLatLng(context);
                            }
                        }).start();

                    } else {
                        Log.e(TAG, "Place not found");
                        Toast.makeText(getActivity(), "Please try searching location again", Toast.LENGTH_SHORT).show();
                    }
                    // The buffer is released after use on both paths, as Places data buffers
                    // require.
                    places.release();
                }
            });
        } else {
            Log.d(TAG, "Google api client is not connected");
        }
    }

    /**
     * Runs on a background thread. It reads mLat, mLng and mLocality as set by getPlaceById and
     * saves them with the geocoded city. It returns at once if the device has no geocoder.
     */
    private void getCityFromLatLng(Context context) {
        if (!Geocoder.isPresent()) {
            return;
        }

        // try the geocoder up to three times
        int loopCount = 0;
        // Makes at most three attempts, each building a geocoder and asking for one address. The
        // finally block checks the result even after an exception, which leaves addresses null, so
        // an exception counts as a failed attempt.
        while (true) {
            Geocoder gcd = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = null;
            try {
                addresses = gcd.getFromLocation(mLat, mLng, 1);
            } catch (Exception e) {
                Log.d(TAG, "Exception occured getting address." + e);
            } finally {
                // On the first non-empty result the place is saved with the address's locality as
                // its city, and the method returns, ending the loop.
                if (addresses != null && addresses.size() > 0) {

                    GooglePlace place = new GooglePlace();
                    place.setPlaceName(mLocality);
                    place.setLat(mLat);
                    place.setLng(mLng);
                    place.setCity(addresses.get(0).getLocality());

                    place.savePlace(context);

                    final Intent addressIntent = new Intent("locality_updated");
                    addressIntent.putExtra("google_place", place);

                    // delay the broadcast
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            getActivity().sendBroadcast(addressIntent);
                        }
                    }, 200);
                    return;
                }
            }

            // After the third empty or failed attempt the method gives up without notice.
            loopCount++;
            if (loopCount >= 3)
                break;
        }

    }

    /**
     * Parses the filters stored as JSON in preferences into mFilterMap and picks the filter icon.
     * A null or empty map gets the plain action bar icon and any other map gets the filter icon.
     * If nothing is stored, the map and the icon are left as they were.
     */
    private void getFilters() {

        String filters = Preferences.GetFilters(getActivity());

        if (filters != null) {

            Gson gson = new Gson();
            try {
                // Gson builds a HashMap from the JSON object; text that cannot be parsed leaves
                // the map null instead of throwing.
                mFilterMap = gson.fromJson(filters, HashMap.class);
            } catch (Exception e) {
                mFilterMap = null;
            }

            if (mFilterMap != null) {
                if (mFilterMap.keySet().isEmpty()) {
                    mFilter.setImageResource(R.drawable.action_bar_filter);

                } else {
                    mFilter.setImageResource(R.drawable.filter);

                }
            } else {
                mFilter.setImageResource(R.drawable.action_bar_filter);

            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connection is tied to start and stop, which bounds when getPlaceById can resolve places.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Only the Places geo data API is added, which is the API getPlaceById uses.
     */
    private void setupGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(
                Places.GEO_DATA_API).build();
    }

    /**
     * With GPS off, shows a dialog that cannot be cancelled. Settings opens the system location
     * settings, which return under OPEN_LOCATION_SETTINGS and call this again; cancel opens search
     * with zero coordinates. With GPS on, starts the detection activity, whose result comes back
     * under DETECT_LOCATION.
     */
    private void detectLocation() {
        //check if location is available
        if (!isLocationEnabled(getActivity())) {
            new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.location_service_disabled)
                    .setMessage(R.string.location_service_disabled_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int id) {
                            // The button's work is posted to the handler, so the activity starts
                            // and the dialog is dismissed after the click callback returns.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, OPEN_LOCATION_SETTINGS);
                                    dialog.dismiss();
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int id) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    startActivityForResult(Intents.Search(0, 0, true), SEARCH);
                                }
                            });
                        }
                    })
                    .show();
        } else {
            startActivityForResult(
                    Intents.DetectLocation(),
                    DETECT_LOCATION);
        }
    }

    /**
     * Checks if Location (GPS) service is enabled or not
     *
     * @param context
     * @return true if enabled
     */
    public static boolean isLocationEnabled(Context context) {
        // Only the GPS provider is checked, so network location being on does not count as
        // enabled.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The getters return the fragment's current location state, which the result handlers update.
     */
    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public String getCity() {
        return mCity;
    }

    public String getLocality() {
        return mLocality;
    }
}
