package com.syvavo.android.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.syvavo.android.R;
import com.syvavo.android.adapters.TourPageAdapter;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.views.viewpagerindicator.CirclePageIndicator;

/**
 * This activity provides an app tour on first install and launch.
 */
public class TourPageActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "##TourPageActivity##";
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_page);

        mPager = (ViewPager)findViewById(R.id.pager);
        TourPageAdapter pageAdapter = new TourPageAdapter(getSupportFragmentManager(),this.getApplicationContext());
        mPager.setAdapter(pageAdapter);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator)findViewById(R.id.pager_indicator);
        circlePageIndicator.setViewPager(mPager);
        circlePageIndicator.setCurrentItem(0);
        changeStatusBarColor(R.color.statusbar_blue_dark);

        final TextView left = (TextView)findViewById(R.id.left);
        final TextView right = (TextView)findViewById(R.id.right);

        left.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        right.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

        left.setOnClickListener(this);
        right.setOnClickListener(this);

        // Labels follow the page being scrolled from: skip/next on the first page, back/next in
        // the middle, and back/done on the last. Any other position leaves the labels unchanged.
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                switch (position) {
                    case 0 :
                        left.setText(getString(R.string.skip).toUpperCase());
                        right.setText(getString(R.string.next).toUpperCase());
                        break;
                    case 1 :
                        left.setText(getString(R.string.back).toUpperCase());
                        right.setText(getString(R.string.next).toUpperCase());
                        break;
                    case 2 :
                        left.setText(getString(R.string.back).toUpperCase());
                        right.setText(getString(R.string.done).toUpperCase());
                        break;
                }
            }

            // Keeps the indicator dot in step with the pager when a swipe settles.
            @Override
            public void onPageSelected(int position) {
                circlePageIndicator.setCurrentItem(position);
                circlePageIndicator.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // On the first page the left button acts as skip and opens the dashboard. This
            // activity is not finished.
            case R.id.left :
                if (mPager.getCurrentItem() == 0) {
                    // If the user is currently looking at the first step, launch dashboard activity
                    Intent intent = Intents.Dashboard();
                    startActivity(intent);
                } else {
                    // Otherwise, select the previous step.
                    mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                }
                break;
            case R.id.right :
                // 2 is the last page index. Change it together with the page count.
                if (mPager.getCurrentItem() == 2) {
                    //If the user is currently looking at the last step, launch dashboard activity
                    Intent intent = Intents.Dashboard();
                    startActivity(intent);
                } else {
                    // Otherwise, select the next step.
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
                break;
        }

    }
}
