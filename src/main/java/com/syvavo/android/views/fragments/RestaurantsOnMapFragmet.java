/*
 * Inflates a fixed layout and adds no behaviour, state or input handling of its own.
 */
package com.syvavo.android.views.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvavo.android.R;

public class RestaurantsOnMapFragmet extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_restaurants_on_map_fragmet, container, false);
    }

}
