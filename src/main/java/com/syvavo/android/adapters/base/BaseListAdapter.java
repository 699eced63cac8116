package com.syvavo.android.adapters.base;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own copy of the items. Every change notifies the list.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private final ArrayList<T> mItems = new ArrayList<>();

    public BaseListAdapter(Context context, AbsListView listView) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Replaces the items with a copy of the given list.
     */
    public void setItemArrayList(List<T> items) {
        mItems.clear();
        if (items != null) mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void appendList(List<T> items) {
        if (items != null) mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void removeAll() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void clearList() {
        removeAll();
    }

    /**
     * The live list, not a copy.
     */
    public List<T> getAllItems() {
        return mItems;
    }
}
