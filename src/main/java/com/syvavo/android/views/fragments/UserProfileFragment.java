/*
 * Shows the profile of the user tied to the stored auth key and refetches it each time the
 * fragment resumes. onCreateView inflates the layout, binds the views and sets their fonts.
 * onResume then calls getUser, which shows a loading dialog, requests the user and fills the name,
 * email, phone and favourites views from the result. The click handlers close the activity, open
 * the profile editor or open the favourite restaurants list.
 */
package com.syvavo.android.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.syvavo.android.R;
import com.syvavo.android.models.User;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.views.views.ApiLoaderDialog;
import com.squareup.picasso.Picasso;

public class UserProfileFragment extends BaseFragment {
	

	public static final String TAG = "##UserProfileFragment##";
	
	@InjectView(R.id.image)
	ImageView mProfile;
	
	@InjectView(R.id.name)
	TextView mName;
	
	@InjectView(R.id.profile) 
	TextView mProfileTitle;
	
	@InjectView(R.id.phone_number_title)
	TextView mPhoneNumberTitle;
	
	@InjectView(R.id.phone_number)
	TextView mPhoneNumber;
	
	@InjectView(R.id.address_title)
	TextView mAddressTitle;
	
	@InjectView(R.id.address)
	TextView mAddress;
	
	@InjectView(R.id.email_title)
	TextView mEmailTitle;
	
	@InjectView(R.id.email)
	TextView mEmail;
	
	@InjectView(R.id.fav_restaurants)
	TextView mFavRestaurants;
	
	@InjectView(R.id.edit)
	ImageView mEdit;
	
	@InjectView(R.id.card_view)
	CardView mCardView;
	
	@InjectView(R.id.fav_count)
	TextView mfavCount;
	

	/**
	 * Holds the latest user from getUser; it is set only in the success callback, so it is null
	 * until the first load finishes.
	 */
	private User mUser;
	
	@OnClick(R.id.back)
	void back()
	{
		getActivity().finish();
	}
	
	@OnClick(R.id.edit)
	void edit()
	{
		getActivity().startActivity(Intents.EditUserProfile());
	}
	
	
	@OnClick(R.id.card_view)
	void FavoriteClick()
	{
		this.startActivity(Intents.FavRestaurants());
	}
	
	
	public static UserProfileFragment GetInstance()
	{
		return new UserProfileFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_user_profile, container, false);
		// The fields below stay null until this inject call, so the font setup has to come after
		// it.
		ButterKnife.inject(this, v);
		
		mName.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
		mPhoneNumberTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
		mPhoneNumber.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
		mAddressTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
		mAddress.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
		mEmailTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
		mEmail.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
		mFavRestaurants.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
		mProfileTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
		mfavCount.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
				
		hideActionbar();
		
		return v;
	}
	
	public void getUser()
	{
		 // Each call opens its own dialog, and both callbacks dismiss it, so the dialog stays up
		 // until the request ends either way.
		 final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(), "Loading User Information...");

		User.Get(Preferences.GetAuthKey(getActivity()), new ModelListener<User>() {

			@Override
			public void onSuccess(final User item) {

				// The results are applied through mHandler, so the view updates run on that
				// handler rather than wherever the model layer calls back.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						progress.dismiss();
						mUser = item;
						// An empty picture URL skips the Picasso load, leaving whatever image
						// mProfile already shows.
						if(item.getProfilePicUrl().isEmpty() == false)
							Picasso.with(getActivity()).load(item.getProfilePicUrl()).noFade().into(mProfile);
						mName.setText(item.getName());
						mEmail.setText(item.getEmailAddress());
						// An empty mobile number shows the none string instead of a blank field.
						mPhoneNumber.setText(item.getMobileNumber().isEmpty() ? getString(R.string.none) : item.getMobileNumber());
						String fav,favCount="No ";
						if (item.getFavRestaurantsIDs() == null || item.getFavRestaurantsIDs().length == 0)
						{
							fav = getResources().getString(R.string.fav_restaurants);
						}
						else
						{
						   // The label is pluralised by count: 3 IDs give the fav_restaurants
						   // string plus "s" and a count of "3 ", while 1 ID gives the plain
						   // string and "1 ". A null or empty list keeps the count at "No ".
						   fav = getActivity().getResources().getString(R.string.fav_restaurants) + (item.getFavRestaurantsIDs().length  > 1?"s":"");						 
						   favCount = String.valueOf(item.getFavRestaurantsIDs().length) + " ";
						}
						mFavRestaurants.setText(fav);
						mfavCount.setText(favCount);
					}
				});
			}

			@Override
			public void onError(Throwable e) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// On error only the dialog closes, and the views keep whatever the
						// previous load set.
						progress.dismiss();
					}
				});
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Because the profile is refetched on every resume, changes made in the profile editor
		// show up when the user comes back.
		getUser();
	}


}
