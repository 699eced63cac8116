// Stand-in for Google Play services' place search (com.google.android.gms.location.places): places found by id.
package com.google.android.gms.location.places;

import java.util.List;

public class PlaceBuffer extends LocalBuffer<Place> {
    PlaceBuffer(List<? extends Place> items) {
        super(items);
    }
}
