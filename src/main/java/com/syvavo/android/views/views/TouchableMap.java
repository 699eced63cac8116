/*
 * Map fragment that wraps the map's view in a TouchableWrapper so gestures can be watched, and
 * sends a MAP_TOUCHED broadcast with MAP_MOVED true when a single-finger drag ends. The two flags
 * describe the gesture in progress and are reset on each ACTION_UP. getView returns the unwrapped
 * map view, while onCreateView gives the wrapper to the fragment.
 */
package com.syvavo.android.views.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class TouchableMap extends SupportMapFragment {
    public TouchableWrapper mTouchView;
    private boolean isDragging = false;
    private boolean isMultipleTouch = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Kept so that getView can return the map view instead of the wrapper.
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());

        mTouchView.addView(mOriginalContentView);
        mTouchView.setOnDragListener(new TouchableWrapper.OnDragListener() {

            @Override
            public void onDrag(MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        isDragging = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Broadcast only when the map was dragged with a single finger
                        if (isDragging && !isMultipleTouch)
                            getActivity().sendBroadcast(new Intent("MAP_TOUCHED").putExtra("MAP_MOVED", true));

                        isDragging = false;
                        isMultipleTouch = false;
                        break;

                    // A second finger marks the gesture as multi-touch, e.g. a pinch, so the
                    // ACTION_UP that ends it sends nothing.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        isMultipleTouch = true;
                        break;
                }
            }
        });

        return mTouchView;
    }

    @Override
    public View getView() {
        return mOriginalContentView;
    }

    public View mOriginalContentView;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
