/*
 * Measures a match_parent scrolling child inside a CoordinatorLayout so that its height is the
 * space below the app bar plus the bar's scroll range. This lets the child fill the screen once
 * the bar has scrolled away. onMeasureChild uses findFirstAppBarLayout to pick the first
 * AppBarLayout among the child's dependencies. It takes over measuring only when that bar has
 * already been laid out; otherwise it returns false and the parent measures the child in its usual
 * way.
 */
package com.syvavo.android.components;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public class FixedHeightScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixedHeightScrollingViewBehavior() {
    }

    public FixedHeightScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec,
                                  int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final int childLpHeight = child.getLayoutParams().height;
        // Any height other than match_parent, such as wrap_content or a fixed size, skips this
        // path and returns false.
        if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            // If the child's height is set to match_parent then measure it
            // with the maximum visible height

            final List<View> dependencies = parent.getDependencies(child);
            final AppBarLayout appBarLayout = findFirstAppBarLayout(dependencies);
            // Before the bar's first layout its measured height and scroll range cannot be used,
            // so this pass falls back to default measuring.
            if (appBarLayout != null && ViewCompat.isLaidOut(appBarLayout)) {

                // The child inherits fitsSystemWindows only when the bar has it set; a child that
                // already has the flag keeps it.
                if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                    ViewCompat.setFitsSystemWindows(child, true);
                }

                int availableHeight = parent.getHeight() - appBarLayout.getMeasuredHeight();

                // Example: parent 1000 tall, bar measured 200 with a scroll range of 150,
                // heightUsed 0. Then availableHeight is 800, height is min(150, 1000) = 150, and
                // the child is measured at exactly 950.
                final int height = Math.min(appBarLayout.getTotalScrollRange(), parent.getHeight() - heightUsed);

                final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        height + availableHeight , View.MeasureSpec.EXACTLY);

                parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed,
                        heightMeasureSpec, heightUsed);
                // Returning true tells CoordinatorLayout that the child is already measured, so it
                // does not measure it again.
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first AppBarLayout in list order, or null when none is present or the list is
     * empty.
     */
    private static AppBarLayout findFirstAppBarLayout(List<View> views) {
        for (int i = 0, z = views.size(); i < z; i++) {
            View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }
}
