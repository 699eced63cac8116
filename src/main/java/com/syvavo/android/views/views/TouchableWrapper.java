package com.syvavo.android.views.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps a view and hands every touch event to its drag listener before the wrapped view gets it.
 */
public class TouchableWrapper extends FrameLayout {

    private OnDragListener mOnDragListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public void setOnDragListener(OnDragListener listener) {
        mOnDragListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mOnDragListener != null) mOnDragListener.onDrag(event);
        return super.dispatchTouchEvent(event);
    }

    public interface OnDragListener {
        void onDrag(MotionEvent event);
    }
}
