// Stand-in for Google Play services' place search (com.google.android.gms.location.places): autocomplete answers.
package com.google.android.gms.location.places;

import java.util.List;

public class AutocompletePredictionBuffer extends LocalBuffer<AutocompletePrediction> {
    AutocompletePredictionBuffer(List<? extends AutocompletePrediction> items) {
        super(items);
    }
}
