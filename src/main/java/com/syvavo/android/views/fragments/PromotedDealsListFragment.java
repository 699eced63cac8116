/*
 * Shows a paged, animated list of deals for one promotion and one deal type, loaded through
 * Deal.GetPromotedDeals with the current location, saved filters and auth key. The first load
 * starts in onCreateView when the selected tab index is 0, and otherwise on a "load_data"
 * broadcast. Location and filter broadcasts, swipe-to-refresh and scrolling to the end each reset
 * or advance mPageNo and then call getPromotedDeals. mIsFetching guards against overlapping calls,
 * mPageNo -1 marks the end, and mRequestNo drops stale answers. Once active deals run out,
 * mFetchInactiveDeals switches on and paging restarts from page 0 for inactive deals.
 */
package com.syvavo.android.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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

import com.google.gson.Gson;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.rainingclouds.hatchttp.exception.TimeoutError;
import com.syvavo.android.R;
import com.syvavo.android.adapters.DealsAdapter;
import com.syvavo.android.models.Deal;
import com.syvavo.android.models.GooglePlace;
import com.syvavo.android.models.Promotion;
import com.syvavo.android.utils.ImageUtils;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PromotedDealsListFragment extends BaseFragment{

	public static final String TAG = "##PromotedDealsListFragment##";
	/**
	 * Argument keys written by GetInstance and read by getExtras and otherSetup.
	 */
	private static final String SELECTED_DEAL_TYPE = "selected_deal_type";
	private static final String PROMOTION = "promotion";
	@InjectView(R.id.list)
	ListView mList;
	@InjectView(R.id.message)
	TextView mMessage;
	@InjectView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeRefreshLayout;
	
	public static final String DEAL_COUNT = "deal_count";
	private BroadcastReceiver mLocalityReceiver,mFilterPushReceiver;
	private boolean mSearchCall = false;
	private String mCity;
	private double mLat,mLng;
	private String mLocality;
	/**
	 * Next page to request, starting at 0; -1 means no pages are left, and getPromotedDeals then
	 * only hides the footer spinner.
	 */
	private int mPageNo;
	/**
	 * Set while a request is outstanding; getPromotedDeals does nothing while it is set, and each
	 * completion path clears it.
	 */
	private AtomicBoolean mIsFetching = new AtomicBoolean(false);
	/**
	 * Grows when a filter change resets the list, so an answer to a request sent before it is
	 * dropped.
	 */
	private int mRequestNo = 0;
	private int mStatus = 0;
	private Handler mHandler;
	/**
	 * Stays true until a first load starts; until then, location and filter broadcasts only clear
	 * the list without fetching, and only while it is true does load_data start a fetch.
	 */
	private boolean isFirstTime = true;
	private DealsAdapter mAdapter;
	private AnimationAdapter mAnimationAdapter;
	private View mFooterLoadingView;
	/**
	 * Filters parsed from the saved JSON; kept from the last parse when none are saved, and null
	 * if parsing fails.
	 */
	private HashMap<String, Object> mFilterMap;
	private int mDealType;
	/**
	 * False while active deals are loaded; switched on once they are exhausted, so that later
	 * pages ask for inactive deals.
	 */
	private boolean mFetchInactiveDeals;
	private Promotion mPromotion;
	private String mPromotionCode;

	public int getStatus() {
		return mStatus;
	}

	/**
	 * Starts the first load for tabs that do not load in otherSetup; once isFirstTime is false, a
	 * broadcast only rereads the filters.
	 */
	private BroadcastReceiver mLoadReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getFilters();

			if(isFirstTime){
				isFirstTime = false;

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mSwipeRefreshLayout.post(new Runnable() {
							@Override
							public void run() {
								mSwipeRefreshLayout.setRefreshing(true);
							}
						});
						removeFooterView();
						mMessage.setVisibility(View.GONE);

						getPromotedDeals();
					}
				}, 200);
			}
		}
	};
	
	private void getFilters() {	
		String filtersString = Preferences.GetFilters(getActivity());
		if(filtersString != null){
			Gson gson = new Gson();
			try {
				// With a raw HashMap target, Gson maps JSON numbers to Double and nested objects
				// to maps.
				mFilterMap = gson.fromJson(filtersString, HashMap.class);
			} catch (Exception e) {
				mFilterMap = null;
			}
		}
	}

	/**
	 * dealType is an index into the promotion's tabs array rather than a type value; getExtras
	 * resolves it.
	 */
	public static PromotedDealsListFragment GetInstance(Promotion promotion,int dealType){
		PromotedDealsListFragment instance = new PromotedDealsListFragment();

		Bundle args = new Bundle();
		args.putParcelable(PROMOTION, promotion);
		args.putInt(SELECTED_DEAL_TYPE, dealType);

		instance.setArguments(args);

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_promoted_deals, container, false);
		// The order below matters: getExtras sets mDealType before setUpDealList builds the
		// adapter with it, setUpFooterView adds the footer before the adapter is set, and
		// otherSetup may fetch at once, so it runs last.
		ButterKnife.inject(this, view);
		mHandler = new Handler();
		getLocation();
		getExtras();
		setUpFooterView();
		setUpDealList();
		setUpSwipeToRefresh();
		setUpFilterListener();
		listenForLocation();
		otherSetup();


		return view;
	}

	private void otherSetup() {
		mMessage.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_LIGHT));
		// Only tab index 0 loads right away; other tabs wait for the load_data broadcast.
		int type = getArguments().getInt(SELECTED_DEAL_TYPE);

		if(type == 0 ){
			getFilters();

			// Posted so that the spinner is switched on after the layout is attached.
			mSwipeRefreshLayout.post(new Runnable() {

				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(true);
				}
			});

			getPromotedDeals();

			isFirstTime = false;
		}
	}

	private void getLocation(){
		GooglePlace place = GooglePlace.GetPlace(getActivity());
		// Without a saved place, the city stays null and the coordinates stay 0.
		if(place == null)
			return;

		mLat = place.getLat();
		mLng = place.getLng();
		mCity = place.getCity();
		mLocality = place.getPlaceName();
	}

	private void getExtras() {
		// The tab index picks an entry of the promotion's tabs; with tabs {3, 5} and index 1,
		// mDealType becomes 5.
		mPromotion = getArguments().getParcelable(PROMOTION);
		// Each tab shows its own deal type (the titles come from the same tabs array).
		mDealType = mPromotion.getTabs()[getArguments().getInt(SELECTED_DEAL_TYPE)];
		mPromotionCode = mPromotion.getDealCode();
	}

	private void listenForLocation() {
		mLocalityReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent intent) {

				// Broadcasts are ignored while the fragment is not visible, so a hidden tab keeps
				// the list for its old location.
				if(isVisible()){
					GooglePlace place = intent.getParcelableExtra("google_place");

					if(place != null){
						Log.d(TAG, "places :: "+place.toString());
						// Restarts paging at page 0 of active deals for the new place; the list is
						// cleared now, while the fetch follows 200 ms later.
						mPageNo = 0;
						mLat = place.getLat();
						mLng = place.getLng();
						mCity = place.getCity();

						mAdapter.removeAll();
						mFetchInactiveDeals = false;
						if(!isFirstTime){
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									mSwipeRefreshLayout.setRefreshing(true);
									removeFooterView();
									mMessage.setVisibility(View.GONE);
									getPromotedDeals();
								}
							}, 200);
						}
					}
				}
			}
		};

	}

	private void setUpFilterListener() {
		mFilterPushReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent intent) {
				Log.d(TAG, "Recieved the message filter");

				getFilters();


				mPageNo = 0;
				mAdapter.removeAll();
				mFetchInactiveDeals = false;
				// A request still in flight belongs to the old filters.
				mRequestNo++;
				// Clearing the flag lets the new fetch start while the old request is still
				// pending; the old answer is then dropped by the mRequestNo check.
				mIsFetching.set(false);
				if(!isFirstTime){
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mSwipeRefreshLayout.setRefreshing(true);
							removeFooterView();
							mMessage.setVisibility(View.GONE);
							getPromotedDeals();
						}
					}, 200);
				}
			}
		};
	}

	private void setUpDealList(){
		mAdapter = new DealsAdapter(getActivity(),mList,mDealType);
		mAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		mAnimationAdapter.setAbsListView(mList);
		mList.setAdapter(mAnimationAdapter);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, 
					int visibleItemCount, int totalItemCount) {
				// Fires when the last adapter row is on screen; e.g. with 10 deals, first visible
				// 6 and 4 visible gives 10. onScroll keeps firing at the end, so mIsFetching and
				// mPageNo -1 keep this from sending repeated or extra requests.
				if(visibleItemCount > 0 && (firstVisibleItem + visibleItemCount) == mAdapter.getCount()){
					mFooterLoadingView.setVisibility(View.VISIBLE);
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							getPromotedDeals();							
						}
					}, 100);
				}
			}
		});
	}

	private void setUpFooterView() {
		// Footer row with a spinner, shown while the next page loads; it starts invisible, and the
		// scroll listener shows it.
		mFooterLoadingView  = new LinearLayout(getActivity());
		((LinearLayout)mFooterLoadingView).setGravity(Gravity.CENTER);
		ProgressBar spinner = new ProgressBar(getActivity());
		spinner.getIndeterminateDrawable().setColorFilter(getActivity().getResources().getColor(R.color.dark_gold), PorterDuff.Mode.SRC_IN);
		((LinearLayout)mFooterLoadingView).addView(spinner);

		// 15 dp of bottom padding, converted to pixels for this screen.
		int padding = ImageUtils.DpToPx(getActivity(),15);

		mFooterLoadingView.setPadding(0, 0, 0, padding);
		mFooterLoadingView.setVisibility(View.INVISIBLE);
		mList.addFooterView(mFooterLoadingView);
	}

	private void setUpSwipeToRefresh() {
		mSwipeRefreshLayout.setColorSchemeResources(R.color.light_blue, R.color.light_blue, R.color.light_blue,R.color.light_blue);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A manual refresh counts as the first load, so a later load_data broadcast no
				// longer fetches.
				isFirstTime = false;
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Restarts from page 0 of active deals; the old rows are cleared only when
						// the first page arrives.
						mPageNo = 0;
						mFetchInactiveDeals = false;
						getPromotedDeals();
					}
				},200);
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();

		// Redraws existing rows, which may have changed while the fragment was paused.
		if(mAnimationAdapter.getCount() > 0)
			mAnimationAdapter.notifyDataSetChanged();

		// Receivers are registered only while the fragment is resumed and must all be unregistered
		// in onPause, because unregisterReceiver throws for a receiver that is not registered.
		getActivity().registerReceiver(mLocalityReceiver, new IntentFilter("locality_updated"));
		getActivity().registerReceiver(mFilterPushReceiver, new IntentFilter("filter_changed"));
		getActivity().registerReceiver(mLoadReciever, new IntentFilter("load_data"));
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause(){
		super.onPause();

		getActivity().unregisterReceiver(mLocalityReceiver);
		getActivity().unregisterReceiver(mFilterPushReceiver);
		getActivity().unregisterReceiver(mLoadReciever);
	}

	private void getPromotedDeals(){
		// getAndSet tests and sets the flag in one step, so a call while a request is pending
		// returns without doing anything.
		if(!mIsFetching.getAndSet(true)){
			if(mPageNo == -1){
				mFooterLoadingView.setVisibility(View.INVISIBLE);
				mIsFetching.set(false);
			}else{
				// Captures the current generation; each handler below compares it with mRequestNo
				// and drops the answer after a filter change.
				final int requestNo = mRequestNo;
				Deal.GetPromotedDeals(mCity, mLat, mLng, mPageNo, mDealType,mFilterMap,mFetchInactiveDeals,mPromotionCode,Preferences.GetAuthKey(getActivity()),new Deal.GetPromotedDealsListener() {

					@Override
					public void onSuccess(final int status,int total,final List<List<Deal>> deals) {
						// Results are handled through mHandler, which was created on the UI thread
						// in onCreateView.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if(requestNo != mRequestNo)
									return;
								// An empty first page: with status 0, it first retries for
								// inactive deals and shows the no-deals message only if those are
								// empty too; status 1 shows the not-in-city message.
								if(deals.isEmpty() && mPageNo == 0){
									if(status == 0){
										if(!mFetchInactiveDeals) {
											Log.d(TAG, "Fetch inactive deals.");
											mAdapter.removeAll();

											mFetchInactiveDeals = true;
											mPageNo = 0;
											mIsFetching.set(false);

											getPromotedDeals();
											// The new request holds the flag now.
											return;
										}
										else{
											mSwipeRefreshLayout.setRefreshing(false);
											mIsFetching.set(false);		
											mFetchInactiveDeals = false;
											mPageNo = -1;
											removeFooterView();
											// The message appears only if no rows were kept from
											// an earlier pass.
											if(mAdapter.getCount() == 0){
												mAdapter.removeAll();
												setStatus(0,0);
											}
										}
									}else if(status == 1){
										mPageNo = -1;
										mSwipeRefreshLayout.setRefreshing(false);
										setStatus(1,0);
									}

									mIsFetching.set(false);
								}else{
									mSwipeRefreshLayout.setRefreshing(false);									
									// On page 0 of active deals the old rows are cleared; on page
									// 0 of inactive deals the active rows stay and an empty list
									// is added before the new ones.
									if(mPageNo == 0){

										Log.d(TAG, "Item count :: "+mAdapter.getCount());
										if(mFetchInactiveDeals)
											mAdapter.addItem(new ArrayList<Deal>());
										else
											mAdapter.removeAll();

									}
									
									// The append waits 300 ms and checks the request number again,
									// since a filter change may arrive in between.
									mHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											if(requestNo != mRequestNo)
												return;
											mAdapter.appendList(deals);
											mAnimationAdapter.notifyDataSetChanged();
											
											// A page of fewer than 10 entries is taken as the last
											// one: e.g. 7 active entries switch to inactive page 0
											// and keep the active rows, while 7 inactive entries
											// end paging with mPageNo -1.
											if(deals.size() < 10){
												if(mFetchInactiveDeals){
													mPageNo = -1;
													removeFooterView();
												}else{
													Log.d(TAG, "Fetch inactive deals");
													mFetchInactiveDeals = true;
													mIsFetching.set(false);
													mPageNo = 0;
													addFooterView();
													getPromotedDeals();
													// The new request holds the flag now.
													return;
												}
											}else{
												// A full page moves on to the next page and keeps
												// the footer for the next scroll to the end.
												mPageNo = mPageNo + 1;
												addFooterView();
											}

											mIsFetching.set(false);
											
										}
									},300);
									
									
								}
							}
						});
					}

					@Override
					public void onError(final Throwable throwable) {
						// A timeout leaves the list and the message as they are; unlike the other
						// paths, this branch runs in the listener's own call rather than through
						// mHandler.
						if(throwable instanceof TimeoutError){
							// Allow a later swipe to start a new request
							mIsFetching.set(false);
							mSwipeRefreshLayout.setRefreshing(false);
							Toast.makeText(getActivity(), "Seems like network connection is slow, swipe to try again.", Toast.LENGTH_SHORT).show();
						}else{
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// Status -1 falls to the default case, which hides the
									// message, and the footer is removed as well.
									setStatus(-1,-1);
									removeFooterView();
									mIsFetching.set(false);
									mSwipeRefreshLayout.setRefreshing(false);
									Toast.makeText(getActivity(), Utility.getMessageForError(getActivity(),throwable), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			}
		}
	}

	/**
	 * Only status 0 with a count of 0, or status 1, shows a message; every other combination hides
	 * it.
	 */
	private void setStatus(int dealsStatus,int dealCount){
		switch (dealsStatus) {
		case 0:
			if(dealCount == 0){
				mMessage.setVisibility(View.VISIBLE);
				mMessage.setText(R.string.no_deals_active_text_pull_refresh);
			}
			else
				mMessage.setVisibility(View.GONE);
			break;
		case 1:
			mMessage.setVisibility(View.VISIBLE);
			mMessage.setText(R.string.not_available_in_city);
			break;

		default:
			mMessage.setVisibility(View.GONE);
			break;
		} 
	}

	public void addFooterView() {
		// Adds the footer only when none is attached, so it is never added twice.
		if(mList.getFooterViewsCount() == 0)
			mList.addFooterView(mFooterLoadingView);
	}

	public void removeFooterView() {
		// Removes it only when exactly one footer is attached.
		if(mList.getFooterViewsCount() == 1)
			mList.removeFooterView(mFooterLoadingView);
	}
	
}
