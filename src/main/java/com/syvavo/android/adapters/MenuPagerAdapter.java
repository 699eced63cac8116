/*
 * Pages through a list of photo URLs, with one zoomable PhotoView per page loaded by Glide. Each
 * page watches its zoom level: while its scale is above 1 the shared HackyViewPager is locked, and
 * returning to 1 or below unlocks it. instantiateItem creates each page and adds it to the
 * container, destroyItem removes it, and the page object is the view itself.
 */
package com.syvavo.android.adapters;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.syvavo.android.views.views.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MenuPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> photoUrls;
    private HackyViewPager viewPager;

    public MenuPagerAdapter(Context context, ArrayList<String> photoUrls, HackyViewPager viewPager) {
        this.context = context;
        this.photoUrls = photoUrls;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        final PhotoView photo = new PhotoView(container.getContext());
        Glide.with(context).load(photoUrls.get(position)).into(photo);
        photo.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                // This runs on every matrix change, so the lock always follows the page's current
                // scale.
                if (photo.getScale() > 1.0f) {
                    viewPager.setLocked(true);
                } else {
                    viewPager.setLocked(false);
                }
            }
        });
        container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photo;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
