// Stand-in for Google Play services' place search (com.google.android.gms.location.places): the answers of one call.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Status is always success and release does nothing here, unlike Play services buffers.
 */
abstract class LocalBuffer<T> implements Result, Releasable, Iterable<T> {
    private final List<T> mItems;

    LocalBuffer(List<? extends T> items) {
        mItems = new ArrayList<>(items);
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    public int getCount() {
        return mItems.size();
    }

    public T get(int position) {
        return mItems.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return mItems.iterator();
    }

    @Override
    public void release() {
    }
}
