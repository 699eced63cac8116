// Stand-in for Google Play services' place search (com.google.android.gms.location.places): one autocomplete answer.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
    CharSequence getPrimaryText(CharacterStyle matchStyle);

    String getPlaceId();
}
