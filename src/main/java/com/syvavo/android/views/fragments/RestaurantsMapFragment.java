/*
 * Shows restaurants passed in through the activity's intent as pins on a Google map, and opens a
 * restaurant's details when its pin or info window is tapped. onCreateView binds the views, starts
 * the MapView and asks for the map asynchronously. When onMapReady arrives, putRestaurantsOnMap
 * adds the markers, records which marker belongs to which restaurant id, sets the title and fits
 * the camera to the markers. That marker-to-restaurant map is shared by the info window listener
 * and onMarkerClick, and the fragment's lifecycle callbacks are forwarded to the MapView.
 */
package com.syvavo.android.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syvavo.android.R;
import com.syvavo.android.models.RestaurantMarker;
import com.syvavo.android.utils.Intents;

import java.util.ArrayList;
import java.util.HashMap;

public final class RestaurantsMapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    @InjectView(R.id.map)
    MapView mMapView;
    @InjectView(R.id.progress)
    ProgressBar mProgressBar;
    @InjectView(R.id.restaurant_map_title)
    TextView mTitle;
    @InjectView(R.id.back)
    ImageView mBack;
    @InjectView(R.id.message)
    TextView mMessage;

    private HashMap<String, String> mMarkerRestaurantHashMap;
    private ArrayList<RestaurantMarker> mRestaurants;
    private String mLocality;
    private String mCity;

    public final static String TAG = "##RestaurantsMapFragment##";

    public static RestaurantsMapFragment GetInstance() {
        return new RestaurantsMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurants_map, container, false);
        ButterKnife.inject(this, view);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        // putRestaurantsOnMap hides the progress bar again once the markers are placed.
        mProgressBar.setVisibility(View.VISIBLE);
        // MapView must receive the fragment lifecycle calls itself: onCreate here, and onResume,
        // onPause, onDestroy and onLowMemory below.
        mMapView.onCreate(savedInstanceState);
        // An initialization failure is only shown as a toast with the exception message;
        // getMapAsync is still requested afterwards.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        mMapView.getMapAsync(this);
        // The hosting intent carries the restaurants under "restaurants_markers" as a serializable
        // ArrayList, plus a locality string that may be absent; both are read here for use in
        // onMapReady.
        mRestaurants = (ArrayList<RestaurantMarker>) getActivity().getIntent().getSerializableExtra("restaurants_markers");
        mLocality = getActivity().getIntent().getStringExtra("locality");
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "map is ready");
        googleMap.setOnMarkerClickListener(this);
        putRestaurantsOnMap(googleMap);
        googleMap.setMyLocationEnabled(true);
    }

    /**
     * Does nothing when the list is null or empty. Otherwise a restaurant is pinned only if both
     * latitude and longitude are non-zero, so one at (12.97, 0.0) is skipped. Each placed pin's
     * position goes into the bounds builder, and its marker id is mapped to the restaurant id.
     */
    private void putRestaurantsOnMap(GoogleMap googleMap) {
        if (mRestaurants == null || mRestaurants.size() == 0) {
            return;
        }
        mMarkerRestaurantHashMap = new HashMap<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (RestaurantMarker restaurant : mRestaurants) {
            // restaurants without coordinates are not shown
            if (restaurant.getLatitude() != 0 && restaurant.getLongitude() != 0) {
                MarkerOptions marker = new MarkerOptions();
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_on_map));
                marker.position(new LatLng(restaurant.getLatitude(), restaurant.getLongitude()));
                marker.title(restaurant.getName());
                builder.include(marker.getPosition());
                mMarkerRestaurantHashMap.put(
                        googleMap.addMarker(marker)
                                .getId(), restaurant.getId()
                );
            }
        }
        // Tapping a pin's info window opens that restaurant's details, with the restaurant id
        // found by the marker's id.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                startActivity(Intents.RestaurantDetails(mMarkerRestaurantHashMap.get(marker.getId())));
            }
        });
        mMapView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        // The title counts every restaurant in the list, whether or not it received a pin.
        mTitle.setText(buildTitle());
        // LatLngBounds.Builder.build throws when nothing was included, so the camera moves only if
        // at least one pin was placed. The bounds are fitted into a 500 by 500 pixel area with 5
        // pixels of padding, which does not depend on the map view having been laid out.
        if (mMarkerRestaurantHashMap.size() > 0)
            googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            builder.build(),
                            500,
                            500,
                            5
                    )
            );
        Log.d(TAG, "end painting");
    }

    /**
     * Joins the count, the singular or plural string resource, and "in" plus the locality. For two
     * restaurants and locality "Andheri" this gives "2 ", then the plural string, then " in
     * Andheri"; with no locality the text ends in a space.
     */
    private String buildTitle() {
        return new StringBuilder()
                .append(mRestaurants.size())
                .append(" ")
                .append(mRestaurants.size() == 1 ? getActivity().getString(R.string.restaurant) : getActivity().getString(R.string.restaurants))
                .append(" ")
                .append(mLocality == null ? "" : "in " + mLocality)
                .toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause forward to the MapView only when it has been bound.
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * A tap on a pin whose info window is already open goes straight to the restaurant's details.
     * Returning false lets the map do its default handling, which centres on the marker and opens
     * its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.isInfoWindowShown())
            startActivity(Intents.RestaurantDetails(mMarkerRestaurantHashMap.get(marker.getId())));
        return false;
    }
}
