// Stand-in for Google Play services' place search (com.google.android.gms.location.places): places found by id.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaceBuffer implements Result, Releasable, Iterable<Place> {
    private final List<Place> mItems;

    PlaceBuffer(List<? extends Place> items) {
        mItems = new ArrayList<>(items);
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    public int getCount() {
        return mItems.size();
    }

    public Place get(int position) {
        return mItems.get(position);
    }

    @Override
    public Iterator<Place> iterator() {
        return mItems.iterator();
    }

    @Override
    public void release() {
    }
}
