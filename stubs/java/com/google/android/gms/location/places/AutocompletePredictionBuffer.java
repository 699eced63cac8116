// Stand-in for Google Play services' place search (com.google.android.gms.location.places): autocomplete answers.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutocompletePredictionBuffer implements Result, Releasable, Iterable<AutocompletePrediction> {
    private final List<AutocompletePrediction> mItems;

    AutocompletePredictionBuffer(List<? extends AutocompletePrediction> items) {
        mItems = new ArrayList<>(items);
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    public int getCount() {
        return mItems.size();
    }

    public AutocompletePrediction get(int position) {
        return mItems.get(position);
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return mItems.iterator();
    }

    @Override
    public void release() {
    }
}
