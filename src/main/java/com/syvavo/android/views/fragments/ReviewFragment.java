/*
 * Shows the signed-in user's review of one restaurant and lets them write or change it.
 * GetInstance stores the restaurant id in the arguments, onCreateView reads it back after binding
 * views, and each onResume fetches the existing review unless the user is mid-edit. The fetch
 * result picks read-only mode (edit shown, text view filled, rating locked) or editable mode (done
 * shown, edit box open, rating enabled), and allowEdit also switches to editable mode.
 * submitReview posts the rating and text, and the confirmation's OK button sends the analytics
 * event and closes the activity.
 */
package com.syvavo.android.views.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syvavo.android.R;
import com.syvavo.android.models.SyvavoReview;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.views.views.ApiLoaderDialog;

import java.util.HashMap;
import java.util.Map;

public class ReviewFragment extends Fragment {

    public static final String TAG = "##ReviewFragment";
    @InjectView(R.id.name)
    TextView mName;
    @InjectView(R.id.done)
    ImageView mDone;
    @InjectView(R.id.edit)
    ImageView mEdit;
    @InjectView(R.id.rating_bar)
    RatingBar mRatingBar;
    @InjectView(R.id.review_edittext)
    EditText mReview;
    @InjectView(R.id.review_textview)
    TextView mReviewText;
    /**
     * Holds whichever progress dialog was opened last; the request callbacks dismiss whatever this
     * points to when they run, so it is set before each request starts.
     */
    private Dialog mLoader;
    private String mRestaurantId;

    @OnClick(R.id.back)
    void backPressed() {
        getActivity().finish();
    }

    /**
     * Switches to editable mode without fetching; the edit box already holds the saved text
     * because getReview copied it in, so editing starts from the existing review.
     */
    @OnClick(R.id.edit)
    void allowEdit() {
        mEdit.setVisibility(View.GONE);
        mDone.setVisibility(View.VISIBLE);
        mReview.setVisibility(View.VISIBLE);
        mReviewText.setVisibility(View.GONE);
        mRatingBar.setEnabled(true);
    }

    @OnClick(R.id.done)
    void submitReview() {
        // The review is built from the bar's current rating and the edit box text at tap time,
        // with the user id and auth key read from preferences.
        mLoader = ApiLoaderDialog.ShowDialog(getActivity(), "Submitting review...");
        final SyvavoReview review = new SyvavoReview();
        review.setUserId(Preferences.GetUserId(getActivity()));
        review.setRestaurantId(mRestaurantId);
        review.setRating(mRatingBar.getRating());
        review.setReview(mReview.getText().toString());
        SyvavoReview.PostReview(Preferences.GetAuthKey(getActivity()), review, new ModelListener<SyvavoReview>() {
            @Override
            public void onSuccess(SyvavoReview model) {
                mLoader.dismiss();
                // The screen may have been left while the review was posted.
                if (getActivity() == null) return;
                View base = getActivity().getLayoutInflater().inflate(R.layout.view_popup, null);
                final TextView message = (TextView) base.findViewById(R.id.message);
                message.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
                message.setText("Review submitted successfully");
                // The dialog cannot be cancelled by back or outside taps, so the OK button is the
                // only path that sends the analytics event and finishes the activity.
                DialogUtil.getDialogBuilder(getActivity(), base, getString(R.string.ok), "").cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                sendAnalytics(review);
                                getActivity().finish();
                            }
                        }).show();
            }

            @Override
            public void onError(Throwable e) {
                mLoader.dismiss();
                Log.e(TAG, String.valueOf(e.getMessage()));
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Called only from the success dialog's OK button, so events are sent only for reviews the
     * server accepted.
     */
    private void sendAnalytics(SyvavoReview review) {
        Map<String, Object> eventParams = new HashMap<>();
        // User properties go in first, so if one shares a key with review, rating or
        // restaurant_id, the review values put below replace it.
        eventParams.putAll(CleverTapUtils.GetUser(getActivity()));
        eventParams.put("review", review.getReview());
        eventParams.put("rating", review.getRating());
        eventParams.put("restaurant_id", review.getRestaurantId());
        CleverTapUtils.PushEvent(getActivity(), "restaurant_review", eventParams);
    }

    /**
     * The id travels in the arguments bundle under the key id, which the system keeps when it
     * recreates the fragment.
     */
    public static ReviewFragment GetInstance(String restaurantId) {
        Bundle args = new Bundle();
        args.putString("id", restaurantId);
        ReviewFragment frag = new ReviewFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View base = inflater.inflate(R.layout.fragment_reviewfragment, container, false);
        ButterKnife.inject(this, base);
        // The id comes from the bundle GetInstance built; it is read here, before the first
        // onResume, because getReview depends on it.
        mRestaurantId = getArguments().getString("id");
        // A RatingBar's progress drawable has background, secondary progress and progress layers;
        // only the progress layer at index 2 gets the accent so filled stars stand out, and
        // setting the drawable back applies the tints.
        LayerDrawable stars = (LayerDrawable) mRatingBar.getProgressDrawable();
        DrawableCompat.setTint(stars.getDrawable(2), Color.parseColor("#7b6fdd"));
        DrawableCompat.setTint(stars.getDrawable(1), Color.parseColor("#d8d8d8"));
        DrawableCompat.setTint(stars.getDrawable(0), Color.parseColor("#d8d8d8"));
        mRatingBar.setProgressDrawable(stars);
        setupFonts();
        return base;
    }

    private void setupFonts() {
        mName.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mReview.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The review is fetched on every resume, so the screen refreshes whenever it returns to
        // the foreground, unless the user is writing one (done shown) and would lose the text.
        if (mDone.getVisibility() != View.VISIBLE) getReview();
    }

    private void getReview() {
        // Without a restaurant id there is nothing to load, so the screen closes instead of
        // sending a request.
        if (mRestaurantId == null || mRestaurantId.isEmpty()) getActivity().finish();
        else {
            mLoader = ApiLoaderDialog.ShowDialog(getActivity(), "Fetching Review...");
            SyvavoReview.GetReview(Preferences.GetAuthKey(getActivity()), mRestaurantId, new ModelListener<SyvavoReview>() {
                @Override
                public void onSuccess(SyvavoReview model) {
                    mLoader.dismiss();
                    // A null model means no review exists yet, so the screen opens straight into
                    // editable mode.
                    if (model == null) {
                        mEdit.setVisibility(View.GONE);
                        mDone.setVisibility(View.VISIBLE);
                        mReview.setVisibility(View.VISIBLE);
                        mReviewText.setVisibility(View.GONE);
                        mRatingBar.setEnabled(true);
                    } else {
                        mEdit.setVisibility(View.VISIBLE);
                        mDone.setVisibility(View.GONE);
                        mReview.setVisibility(View.GONE);
                        mReviewText.setVisibility(View.VISIBLE);
                        mReviewText.setText(model.getReview());
                        mReview.setText(model.getReview());
                        // The bar shows the saved rating but stays disabled until allowEdit
                        // re-enables it.
                        mRatingBar.setRating(model.getRating());
                        mRatingBar.setEnabled(false);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    mLoader.dismiss();
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    // After a failed fetch done is shown so a review can still be submitted;
                    // because done is now visible, onResume will not fetch again.
                    mDone.setVisibility(View.VISIBLE);
                    mReview.setClickable(true);
                }
            });
        }
    }
}
