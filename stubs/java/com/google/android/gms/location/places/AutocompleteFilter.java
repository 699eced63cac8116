// Stand-in for Google Play services' place search (com.google.android.gms.location.places): an autocomplete filter (unused here).
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
