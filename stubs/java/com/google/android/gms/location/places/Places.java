// Stand-in for Google Play services' place search (com.google.android.gms.location.places): answers from a localities data file.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Places {
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = LocalApi.create("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                      LatLngBounds bounds, AutocompleteFilter filter) {
            List<Locality> found = new ArrayList<>();
            for (Locality locality : Locality.all()) {
                // Bounds drop places outside them and the filter is ignored; Play services only
                // biases results toward the bounds.
                if (locality.matches(query) && (bounds == null || bounds.contains(locality.getLatLng()))) {
                    found.add(locality);
                }
            }
            return LocalApi.ready(new AutocompletePredictionBuffer(found));
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            List<Locality> found = new ArrayList<>();
            for (Locality locality : Locality.all()) {
                if (Arrays.asList(placeIds).contains(locality.getId())) {
                    found.add(locality);
                }
            }
            return LocalApi.ready(new PlaceBuffer(found));
        }
    };

    private Places() {
    }
}
