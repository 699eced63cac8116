/*
 * Shows the signed-in user's favorite restaurants in a paged, animated list that loads the next
 * page when the user drags to the bottom, and reloads from the start on swipe-to-refresh or on
 * resume. getRestaurants is the single fetch path: mIsFetching allows one request in flight, and
 * mPageNo holds the next page to ask for, or -1 once the last page has arrived. Callers that start
 * over reset mPageNo to 0 and clear the adapter first. Network callbacks post their view updates
 * through mHandler.
 */
package com.syvavo.android.views.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.syvavo.android.R;
import com.syvavo.android.adapters.RestaurantsAdapter;
import com.syvavo.android.models.Restaurant;
import com.syvavo.android.models.User;
import com.syvavo.android.utils.ImageUtils;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FavoriteRestaurantsFragment extends BaseFragment {

  public static final String TAG = "##FavoriteRestaurantsFragment##";

  @InjectView(R.id.list)
  ListView mList;
  @InjectView(R.id.fav_restaurant_title)
  TextView mTitle;
  @InjectView(R.id.swipeRefreshLayout)
  SwipeRefreshLayout mSwipeToRefresh;
  @InjectView(R.id.progress)
  ProgressBar mProgressBar;
  @InjectView(R.id.emptyMessage)
  TextView emptyMessage;

  private RestaurantsAdapter mAdapter;
  /**
   * Wraps mAdapter and is the adapter actually set on the list, so rows swing in from the bottom.
   */
  private AnimationAdapter mAnimationAdapter;
  /**
   * Next page index to request; -1 marks that no pages remain, and getRestaurants then returns
   * without a request.
   */
  private int mPageNo;
  /**
   * Set only by a finger-drag scroll, so onScroll calls caused by layout or data changes alone do
   * not start paging.
   */
  private boolean mUserScrolled;
  private View mFooterLoadingView;
  /**
   * getAndSet makes checking and claiming the flag one step, so overlapping triggers start only
   * one request. Every path that ends a fetch must set it back to false, or loading stops for
   * good.
   */
  private AtomicBoolean mIsFetching = new AtomicBoolean(false);

  public static FavoriteRestaurantsFragment GetInstance() {
    return new FavoriteRestaurantsFragment();
  }

  /**
   * Finishes the hosting activity rather than popping the fragment.
   */
  @OnClick(R.id.back)
  void back() {
    getActivity().finish();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_favorite_restaurants, container, false);
    // Must run before any injected field is used; it fills the @InjectView fields from the
    // inflated view.
    ButterKnife.inject(this, view);

    mTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
    // The same color is given four times so the refresh spinner keeps one color while cycling.
    mSwipeToRefresh.setColorSchemeResources(R.color.light_blue, R.color.light_blue, R.color.light_blue, R.color.light_blue);
    mProgressBar.getIndeterminateDrawable().setColorFilter(getActivity().getResources().getColor(R.color.light_blue),
        PorterDuff.Mode.SRC_IN);

    mAdapter = new RestaurantsAdapter(getActivity(), mList);
    mAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
    mAnimationAdapter.setAbsListView(mList);
    mList.setAdapter(mAnimationAdapter);

    // Centered spinner with a 15 dp bottom margin, built here and kept invisible.
    mFooterLoadingView = new LinearLayout(getActivity());
    ((LinearLayout) mFooterLoadingView).setGravity(Gravity.CENTER);
    ProgressBar progressBar = new ProgressBar(getActivity());
    ((LinearLayout) mFooterLoadingView).addView(progressBar);
    int padding = ImageUtils.DpToPx(getActivity(), 15);
    mFooterLoadingView.setPadding(0, 0, 0, padding);
    mFooterLoadingView.setVisibility(View.INVISIBLE);

    mList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // A fling alone does not set the flag; only a touch drag does.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
          mUserScrolled = true;
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last adapter row is on screen, e.g. first visible 5 plus 5 visible equals
        // a count of 10. The flag is cleared first, so later scroll callbacks do nothing until the
        // user drags again.
        if ((mUserScrolled && (visibleItemCount > 0)) && (firstVisibleItem + visibleItemCount) == (mAdapter.getCount())) {
          mUserScrolled = false;
          getRestaurants();
        }
      }
    });

    // Refreshing on swipe
    mSwipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Setting the indicator is posted to the view's message queue rather than done inline.
        mSwipeToRefresh.post(new Runnable() {
          @Override
          public void run() {
            mSwipeToRefresh.setRefreshing(true);
          }
        });

        // Page 0 lifts any -1 end marker and makes the success path replace the rows instead of
        // appending.
        mPageNo = 0;
        mAdapter.clearList();
        getRestaurants();
      }
    });

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Each resume discards the current rows and reloads from page 0, with the center progress bar
    // shown until the first response.
    mAdapter.removeAll();
    mPageNo = 0;

    mProgressBar.setVisibility(View.VISIBLE);
    getRestaurants();
  }

  private void getRestaurants() {
    if (!mIsFetching.getAndSet(true)) {
      // End reached: stop the refresh spinner and release the flag without sending a request.
      if (mPageNo == -1) {
        mSwipeToRefresh.setRefreshing(false);
        mIsFetching.set(false);
        return;
      }

      // Hides a leftover empty message from an earlier empty result.
      emptyMessage.setVisibility(View.GONE);

      User.GetFavoriteRestaurant(Preferences.GetAuthKey(getActivity()), mPageNo, new ModelListener<List<Restaurant>>() {
        @Override
        public void onSuccess(final List<Restaurant> restaurants) {
          // The callback may not run on the UI thread, so all view changes are posted to mHandler.
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              mSwipeToRefresh.setRefreshing(false);
              mFooterLoadingView.setVisibility(View.INVISIBLE);
              mProgressBar.setVisibility(View.GONE);

              // An empty first page shows the empty message and marks the end, so scrolling will
              // not ask again.
              if (restaurants.size() == 0 && mPageNo == 0) {
                mPageNo = -1;
                emptyMessage.setVisibility(View.VISIBLE);
                mIsFetching.set(false);
                return;
              }

              if (mPageNo == 0) {
                mAdapter.setItemArrayList(restaurants);
              } else {
                mAdapter.appendList(restaurants);
              }

              // A page of fewer than 10 rows is taken as the last one. With pages of 10, 10 and 4,
              // mPageNo goes 0 to 1 to 2 to -1.
              if (restaurants.size() < 10) {
                mPageNo = -1;
              } else {
                mPageNo++;
              }

              mIsFetching.set(false);
            }
          });
        }

        @Override
        public void onError(final Throwable t) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              // mPageNo is left unchanged, so the next drag to the bottom retries the same page.
              mSwipeToRefresh.setRefreshing(false);
              mProgressBar.setVisibility(View.GONE);
              Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(), t), Toast.LENGTH_LONG).show();
              mIsFetching.set(false);
            }
          });
        }
      });
    }
  }

}
