/*
 * Shows one restaurant's details screen: it builds a custom action bar, fetches the restaurant by
 * id and fills the header, info rows and deal sections from the result. GetInstance stores the id
 * and deal type as arguments. onCreateView binds the views, reads those arguments and sets up the
 * toolbar and fonts, and onActivityCreated then starts getRestaurantDeals. Its success callback
 * stores mRestaurant, adds a DealsViewFragment for each non-empty deal list, fills the fields and
 * requests a share link into mBranchUrl. The menu, hours, cost, review, like, share, call and map
 * handlers all read mRestaurant, so they depend on that fetch having succeeded.
 */
package com.syvavo.android.views.fragments;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.syvavo.android.R;
import com.syvavo.android.models.Deal;
import com.syvavo.android.models.Restaurant;
import com.syvavo.android.utils.CleverTapUtils;
import com.syvavo.android.utils.DialogUtil;
import com.syvavo.android.utils.ImageUtils;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.ModelListener;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.utils.Typefaces;
import com.syvavo.android.utils.Utility;
import com.syvavo.android.views.views.ApiLoaderDialog;
import com.syvavo.android.views.views.LoginDialog;
import com.syvavo.android.views.views.NotifyingScrollView;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class RestaurantDetailsFragment extends BaseFragment
{
    private static final String TAG = "##RestaurantDetailsFragment";

    /**
     * Action bar controls found in the custom layout that setupToolbar inflates, not bound by the
     * injector; they stay null until setupToolbar runs.
     */
    private ImageView mBack, mLike, mShare, mCall;
    private TextView mTitle;
    /**
     * Deal type from the arguments, -1 when absent; it is passed to LoginDialog and to each
     * DealsViewFragment.
     */
    private int mDealType;

    private static final String ID = "id";

    /**
     * Package-private so the view injector in this package can assign them; ButterKnife.inject in
     * onCreateView fills them.
     */
    @InjectView(R.id.restaurant_image) ImageView mRestaurantImage;
    @InjectView(R.id.name) TextView mRestaurantName;
    @InjectView(R.id.rating_container) LinearLayout mRatingContainer;
    @InjectView(R.id.rating) TextView mRating;
    @InjectView(R.id.menu) TextView mMenu;
    @InjectView(R.id.cost_for_two) TextView mCostForTwo;
    @InjectView(R.id.opening_hours) TextView mOpeningHours;
    @InjectView(R.id.review) TextView mReview;
    @InjectView(R.id.address) TextView mAddressTitle;
    @InjectView(R.id.address_value) TextView mAddressValue;
    @InjectView(R.id.map) ImageView mMap;
    @InjectView(R.id.cuisines) TextView mCuisines;
    @InjectView(R.id.cuisines_value) TextView mCuisinesValue;
    @InjectView(R.id.need_to_know) TextView mNeedToKnow;
    @InjectView(R.id.need_to_know_container) LinearLayout mNeedToKnowContainer;
    @InjectView(R.id.distance) TextView mDistance;
    @InjectView(R.id.header) NotifyingScrollView mScrollView;
    @InjectView(R.id.no_deals) TextView mNoDeals;

    /**
     * Read from the arguments in onCreateView and used as the key for getRestaurantDeals.
     */
    private String mRestaurantId;

    /**
     * Installed as the action bar background; setupToolbar starts it fully transparent and the
     * scroll listener raises its alpha.
     */
    private Drawable mActionBarBackgroundDrawable;

    /**
     * Null until getRestaurantDeals succeeds; the like handler flips its bookmark flag in place.
     */
    private Restaurant mRestaurant;

    /**
     * Link text placed in the share message; generateShareLink sets it to a generated short URL or
     * to a fixed store address.
     */
    private String mBranchUrl;

    // Fades the action bar background and title in as the header scrolls away
    private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView
            .OnScrollChangedListener()
    {
        @Override
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt)
        {
            final int headerHeight = 304;
            // t is the new vertical scroll offset. It is clamped to 0..304 and scaled, so t = 152
            // gives ratio 0.5 and alpha 127, and any t at or past 304 gives 255.
            final float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
            final int newAlpha = (int) (ratio * 255);
            // Changing this drawable changes the action bar background directly, because
            // setupToolbar installed this same object.
            mActionBarBackgroundDrawable.setAlpha(newAlpha);
            mTitle.setAlpha(newAlpha);
        }
    };

    /**
     * Opens the menu card screen at the first card when links exist; otherwise shows a one-button
     * popup saying none are available.
     */
    @OnClick(R.id.menu_container)
    void menuClicked()
    {
        // A null list and an empty list both take the popup path.
        if (mRestaurant.getMenuCardLinkList() != null && mRestaurant.getMenuCardLinkList().size() > 0)
        {
            startActivity(Intents.MenuCard(mRestaurant.getMenuCardLinkList(), 0, mRestaurant.getName()));
        }
        else
        {

            final View promptView = getActivity().getLayoutInflater().inflate(R.layout.view_popup, null);
            TextView message = (TextView) promptView.findViewById(R.id.message);
            message.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
            message.setText("Sorry, menu cards aren't available now.");

            MaterialDialog.Builder dialogBuilder = DialogUtil.getDialogBuilder(getActivity(), promptView, getString
                    (R.string.ok), "");
            dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback()
            {
                @Override public void onClick(MaterialDialog dialog, DialogAction which)
                {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Joins the opening hour entries with commas after a heading. For entries "11-3" and "7-11",
     * the popup reads the heading, a line break, then "11-3, 7-11".
     */
    @OnClick(R.id.opening_hours_container)
    void openingHoursClicked()
    {
        final StringBuilder timings = new StringBuilder("");
        // When the restaurant has no hours array, the popup shows empty text rather than the
        // heading.
        if (mRestaurant.getOpeningHours() != null)
        {
            timings.append("Restaurant is open from : \n");
            for (int i = 0; i < mRestaurant.getOpeningHours().length; i++)
            {
                if (i != 0) timings.append(", ");
                timings.append(mRestaurant.getOpeningHours()[i]);
            }
        }

        final View promptView = getActivity().getLayoutInflater().inflate(R.layout.view_popup, null);
        TextView message = (TextView) promptView.findViewById(R.id.message);
        message.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        message.setText(timings);

        MaterialDialog.Builder dialogBuilder = DialogUtil.getDialogBuilder(getActivity(), promptView, getString(R
                .string.ok), "");
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback()
        {
            @Override public void onClick(MaterialDialog dialog, DialogAction which)
            {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Shows the cost for two, prefixed with Rs., in the same one-button popup that the other info
     * rows use.
     */
    @OnClick(R.id.cost_for_two_container)
    void costForTwoClicked()
    {
        final View promptView = getActivity().getLayoutInflater().inflate(R.layout.view_popup, null);
        TextView message = (TextView) promptView.findViewById(R.id.message);
        message.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        message.setText("Cost for Two is Rs. " + mRestaurant.getCostForTwo());

        MaterialDialog.Builder dialogBuilder = DialogUtil.getDialogBuilder(getActivity(), promptView, getString(R
                .string.ok), "");
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback()
        {
            @Override public void onClick(MaterialDialog dialog, DialogAction which)
            {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Logged-out users get the login dialog with the restaurant id and deal type. Logged-in users
     * go straight to the review screen with the id as the "id" extra.
     */
    @OnClick(R.id.review_container)
    void openReview()
    {
        if (!Preferences.IsLoggedIn(getActivity()))
        {
            LoginDialog.ShowLoginDialog(getActivity(), mRestaurant.getId(), mDealType);
        }
        else
        {
            startActivity(Intents.Review().putExtra("id", mRestaurant.getId()));
        }
    }

    /**
     * The id and deal type travel in the arguments Bundle, which the platform keeps when it
     * recreates the fragment; onCreateView reads them back under the same keys.
     */
    public static RestaurantDetailsFragment GetInstance(String id, int type)
    {
        Bundle args = new Bundle();
        args.putInt("deal_type", type);
        args.putString(ID, id);
        RestaurantDetailsFragment fragment = new RestaurantDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binding must come before setupToolbar and setupFonts, since both use injected views such as
     * mScrollView, mMap and the text fields. A missing "deal_type" argument reads as -1.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_new_restaurant_details, container, false);
        ButterKnife.inject(this, v);

        mDealType = getArguments().getInt("deal_type", -1);
        mRestaurantId = getArguments().getString(ID);
        setupToolbar(v);
        setupFonts();
        return v;
    }

    /**
     * The fetch starts here, once the activity exists, because it shows a progress dialog and
     * builds fragment transactions through getActivity().
     */
    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        getRestaurantDeals();
    }

    /**
     * Builds the custom action bar, connects the scroll fade and attaches the back, call, share,
     * like and map handlers. Both the background drawable and mTitle start at alpha 0, so the bar
     * stays invisible until the header scrolls.
     */
    private void setupToolbar(View v)
    {
        mActionBarBackgroundDrawable = new ColorDrawable(getResources().getColor(R.color.light_blue));
        mActionBarBackgroundDrawable.setAlpha(0);
        // DISPLAY_SHOW_CUSTOM as the only display option shows the custom view and drops the
        // default title and home items.
        if (getActivity().getActionBar() != null)
        {
            getActivity().getActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
            getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        RelativeLayout actionbar = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout
                .details_actionbar, null);
        // The custom view fills the bar's full width and height.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar
                .LayoutParams.MATCH_PARENT, Gravity.LEFT);

        mBack = (ImageView) actionbar.findViewById(R.id.back);
        mLike = (ImageView) actionbar.findViewById(R.id.like);
        mShare = (ImageView) actionbar.findViewById(R.id.share);
        mCall = (ImageView) actionbar.findViewById(R.id.call);
        mTitle = (TextView) actionbar.findViewById(R.id.title);

        mTitle.setAlpha(0);

        if (getActivity().getActionBar() != null)
            getActivity().getActionBar().setCustomView(actionbar, params);
        // From here on, every scroll of the details view updates the bar's alpha.
        mScrollView.setOnScrollChangedListener(mOnScrollChangedListener);
        getActivity().getActionBar().setDisplayShowTitleEnabled(false);

        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // When this activity is the task's root, finishing alone would leave the app, so
                // the dashboard is started first; otherwise finishing returns to the previous
                // screen.
                if (getActivity().isTaskRoot())
                {
                    startActivity(Intents.Dashboard());
                    getActivity().finish();
                }
                else
                {
                    getActivity().finish();
                }
            }
        });

        // Calling needs a login and then the CALL_PHONE permission. The login dialog here gets no
        // restaurant id or deal type, unlike the review and like paths.
        mCall.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (!Preferences.IsLoggedIn(getActivity()))
                    LoginDialog.ShowLoginDialog(getActivity());
                else
                {
                    checkForCallPermission();
                }
            }
        });

        // Logs a share event, then offers a plain-text share chooser whose message holds the
        // restaurant name and mBranchUrl as it is set at that moment.
        mShare.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                CleverTapUtils.PushEvent(getActivity(), "share", CleverTapUtils.GetRestaurant(mRestaurant));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.restaurant_share_message1,
                        mRestaurant.getName(), mBranchUrl));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share Via"));
            }
        });

        mLike.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (!Preferences.IsLoggedIn(getActivity()))
                    LoginDialog.ShowLoginDialog(getActivity(), mRestaurant.getId(), mDealType);
                else
                {
                    // The bookmark flag and icon flip before the server answers. onError flips
                    // both back, so after a failed toggle the screen matches its earlier state.
                    mRestaurant.toggleIsBookmarked();
                    if (mRestaurant.isBookmarked()) mLike.setImageResource(R.drawable.fav_filled);
                    else mLike.setImageResource(R.drawable.fav_copy);
                    CleverTapUtils.PushEvent(getActivity(), "like", CleverTapUtils.GetRestaurant
                            (mRestaurant));
                    // The success callback does nothing and leaves the already toggled state in
                    // place.
                    Restaurant.ToggleFavorite(mRestaurant.getId(), Preferences.GetAuthKey(getActivity()),
                            new ModelListener<String>()
                            {
                                @Override public void onSuccess(String model)
                                {

                                }

                                @Override public void onError(final Throwable t)
                                {
                                    // Revert the optimistic bookmark toggle on failure
                                    mHandler.post(new Runnable()
                                    {
                                        @Override public void run()
                                        {
                                            Toast
                                                    .makeText(getActivity(),
                                                            Utility.getMessageForError(getActivity(), t), Toast
                                                                    .LENGTH_LONG)
                                                    .show();

                                            mRestaurant.toggleIsBookmarked();
                                            if (mRestaurant.isBookmarked()) mLike.setImageResource(R.drawable
                                                    .fav_filled);
                                            else mLike.setImageResource(R.drawable.fav_copy);
                                        }
                                    });
                                }
                            });
                }
            }
        });

        // Builds a map intent from the address coordinates and the name. It starts only when an
        // installed activity can resolve it, so on a device with no map handler the tap does
        // nothing.
        mMap.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                Intent mapIntent = Intents.ShowOnMap(mRestaurant.getAddress().getLatitude(), mRestaurant.getAddress
                        ().getLongitude(), mRestaurant.getName());
                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null)
                {
                    startActivity(mapIntent);
                }
            }
        });
    }

    /**
     * Asks the Branch library for a short URL whose metadata carries the restaurant id, a scheme
     * tag, and the current user's id and email as referrer. Without a restaurant, it stores the
     * fixed store address and returns.
     */
    private void generateShareLink(Restaurant restaurant)
    {
        if (restaurant == null)
        {
            mBranchUrl = "https://play.google.com/store/apps/details?id=com.syvavo.android";
            return;
        }
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setTitle("Offers at " + restaurant.getName())
                .addContentMetadata("scheme", "restaurant_deal")
                .addContentMetadata("id", restaurant.getId())
                .addContentMetadata("referrer_id", Preferences.GetUserId(getActivity()))
                .addContentMetadata("referrer", Preferences.GetEmailAddress(getActivity()));

        LinkProperties linkProperties = new LinkProperties().setFeature("sharing");

        // The URL arrives in onLinkCreate. On error only a debug log is written, and mBranchUrl
        // keeps whatever it already held.
        branchUniversalObject.generateShortUrl(getActivity(), linkProperties, new Branch.BranchLinkCreateListener()
        {
            @Override public void onLinkCreate(String url, BranchError error)
            {
                if (error == null)
                {
                    mBranchUrl = url;
                }
                else
                {
                    Log.d(TAG, "Branch link generation error :: " + error.getMessage());
                }
            }
        });
        // If no URL is stored by the time generateShortUrl returns, the fixed store address is
        // used, and a later successful callback overwrites it.
        if (mBranchUrl == null)
            mBranchUrl = "https://play.google.com/store/apps/details?id=com.syvavo.android";
    }

    /**
     * Delegates to checkAndRequestPermission with CALL_PERMISSION as the request code; a grant
     * leads to callRestaurant.
     */
    private void checkForCallPermission()
    {
        checkAndRequestPermission(
                Manifest.permission.CALL_PHONE,
                CALL_PERMISSION,
                new PermissionRequestListener()
                {
                    @Override public void permissionGranted(int requestCode)
                    {
                        callRestaurant();
                    }

                    @Override public void permissionDenied(int requestCode)
                    {
                        Log.d(TAG, "Permission denied.");
                        // This returns false when the user has chosen not to be asked again, among
                        // other cases. The dialog then explains the need, and its OK button opens
                        // the app settings through openSettings, since a new request would not
                        // prompt.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission
                                .CALL_PHONE))
                        {
                            MaterialDialog.Builder dialogBuilder = DialogUtil.getDialogBuilder(getActivity(), getString
                                            (R.string.call_permission_message), getString
                                            (R.string.ok),
                                    "");

                            dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which)
                                {
                                    dialog.dismiss();
                                    openSettings();
                                }
                            }).show();
                        }

                    }
                });
    }

    /**
     * With exactly one number, the tel URI goes straight to an ACTION_VIEW intent. Otherwise a
     * list dialog of getPhoneNumbers is shown, and the chosen position indexes getPhoneNumber for
     * an ACTION_DIAL intent, so both arrays must line up. An empty array also takes the dialog
     * path.
     */
    private void callRestaurant()
    {
        if (mRestaurant.getPhoneNumber().length == 1)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", mRestaurant.getPhoneNumber()[0], null)));
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle("Call " + mRestaurant.getName());
            builder.setItems(mRestaurant.getPhoneNumbers(), new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mRestaurant.getPhoneNumber()[which], null)));
                }
            });
            builder.show();
        }
    }

    /**
     * Headings use the semi-bold face and values the regular one; this runs in onCreateView,
     * before any data arrives.
     */
    private void setupFonts()
    {
        mRestaurantName.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mMenu.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mCostForTwo.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mOpeningHours.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mReview.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mAddressTitle.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mAddressValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mCuisines.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mCuisinesValue.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA));
        mNeedToKnow.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
        mNoDeals.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));
    }

    private void getRestaurantDeals()
    {
        // Both callbacks dismiss the progress dialog first, so a retry from onError shows a fresh
        // one.
        final Dialog progress = ApiLoaderDialog.ShowDialog(getActivity(), "Fetching Details");
        Restaurant.GetRestaurantDeals(mRestaurantId, Preferences.GetAuthKey(getActivity()), new
                ModelListener<Restaurant>()
        {
            @Override public void onSuccess(Restaurant model)
            {
                progress.dismiss();

                // As in onError, nothing is shown once the fragment has left its activity.
                if (getActivity() == null || !isAdded()) return;

                // A null result means no restaurant came back for the id; a toast is shown and the
                // whole activity finishes.
                if (model == null)
                {
                    Toast.makeText(getActivity(), "Oops Restaurant is not present", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                else
                {
                    mRestaurant = model;
                    Log.d(TAG, model.toString());

                    Deal[] dineIn = model.getDineIn();
                    Deal[] takeaway = model.getTakeAway();
                    Deal[] delivery = model.getDelivery();

                    // Stays true only when all three lists are null or empty, which makes the
                    // no-deals text visible.
                    boolean noDeals = true;

                    // Each non-empty deal list replaces its own container with a
                    // DealsViewFragment. The first argument is 1 for dine-in, 2 for delivery and 3
                    // for takeaway. The answer can arrive after the state was saved, so the
                    // commits allow state loss.
                    if (dineIn != null && dineIn.length > 0)
                    {
                        noDeals = false;
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.dine_in_container, DealsViewFragment.GetInstance(1, getString(R
                                .string.dine_in), dineIn, mDealType, model.getId(), mScrollView),
                                "##DealsViewFragment");
                        ft.commitAllowingStateLoss();
                    }

                    if (delivery != null && delivery.length > 0)
                    {
                        noDeals = false;
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.delivery_container, DealsViewFragment.GetInstance(2, getString(R.string
                                .delivery), delivery, mDealType, model.getId(), mScrollView), "##DealsViewFragment");
                        ft.commitAllowingStateLoss();
                    }

                    if (takeaway != null && takeaway.length > 0)
                    {
                        noDeals = false;
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.take_away_container, DealsViewFragment.GetInstance(3, getString(R.string
                                .take_away), takeaway, mDealType, model.getId(), mScrollView), "##DealsViewFragment");
                        ft.commitAllowingStateLoss();
                    }

                    if (noDeals)
                    {
                        mNoDeals.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mNoDeals.setVisibility(View.GONE);
                    }

                    // The like icon shows the server's bookmark state before any user toggle.
                    if (mRestaurant.isBookmarked()) mLike.setImageResource(R.drawable.fav_filled);
                    else mLike.setImageResource(R.drawable.fav_copy);

                    initializeFields(model);

                    // The share link is requested last, after the fields are filled; until its
                    // callback runs, mBranchUrl may hold the fixed fallback.
                    generateShareLink(model);

                }
            }

            @Override public void onError(Throwable e)
            {
                progress.dismiss();
                Log.e(TAG, "Error :: " + e.getMessage());

                if (getActivity() == null || !isAdded()) return;

                // Retry calls getRestaurantDeals again, which shows a new progress dialog; Cancel
                // finishes the activity.
                DialogUtil.getDialogBuilder(getActivity(), "Some error occured while fetching the details.",
                        getString(R.string.retry), getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override public void onClick(MaterialDialog dialog, DialogAction which)
                            {
                                dialog.dismiss();
                                getRestaurantDeals();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override public void onClick(MaterialDialog dialog, DialogAction which)
                            {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Fills the header and info rows from a fetched restaurant. Only the first photo is loaded,
     * centre-cropped, with a URL from ImageUtils given the argument 344.
     */
    private void initializeFields(Restaurant model)
    {
        // An empty photo array leaves the image view as the layout defines it.
        if (model.getPhotosLinks().length > 0)
        {
            if (!isDetached())
            {
                Glide.with(getActivity()).load(ImageUtils.UrlForOptimizedImage(getActivity(), model.getPhotosLinks()[0].getUrl(), 344))
                        .centerCrop().into(mRestaurantImage);
            }
        }

        // Names over 18 characters are cut to the first 17 plus "...", so a 20-character name
        // shows 17 characters and an ellipsis, while an 18-character name is shown whole. The
        // header and the action bar title always get the same text.
        if (model.getName().length() > 18)
        {
            String nameShort = model.getName().substring(0, 17) + "...";
            mRestaurantName.setText(nameShort);
            mTitle.setText(nameShort);
        }
        else
        {
            mTitle.setText(model.getName());
            mRestaurantName.setText(model.getName());
        }

        // A parsed aggregate above zero is shown as text. Zero, a negative value, a null rating or
        // an unparsable string all hide the whole rating row, since any exception is caught. For
        // "4.2" the row shows 4.2; for "0" it disappears.
        try
        {
            float value = Float.parseFloat(model.getUserRating().getAggregate());
            if (value > 0.0f)
            {
                mRating.setText("" + value);
            }
            else
            {
                mRatingContainer.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            mRatingContainer.setVisibility(View.GONE);
        }

        mCostForTwo.setText("Cost for Two \nRs." + model.getCostForTwo());
        mAddressValue.setText(model.getAddress().getAddress());

        // Cuisines are joined with commas and end with a period, so ["Italian", "Thai"] gives
        // "Italian, Thai."; a null array leaves the text empty.
        String cuisines = "";
        if (model.getCuisines() != null)
            for (int i = 0; i < model.getCuisines().length; i++)
            {
                cuisines += model.getCuisines()[i].getCuisine();
                if (i == model.getCuisines().length - 1) cuisines += ".";
                else cuisines += ", ";
            }

        mCuisinesValue.setText(cuisines);

        // The heading is hidden when the map is null or empty; otherwise one row per key is
        // appended to mNeedToKnowContainer.
        if (model.getNeedToKnow() == null || model.getNeedToKnow().size() == 0)
        {
            mNeedToKnow.setVisibility(View.GONE);
        }
        else
        {
            for (String name : model.getNeedToKnow().keySet())
            {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.view_need_to_know_item, null);

                TextView need = (TextView) itemView.findViewById(R.id.name);
                need.setTypeface(Typefaces.get(Typefaces.Type.PROXIMA_NOVA_SEMI_BOLD));

                need.setText(name);

                // Only a true value gets the list_yes icon; a false value leaves the row without a
                // left drawable.
                boolean value = model.getNeedToKnow().get(name);
                if (value) need.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_yes, 0, 0, 0);

                mNeedToKnowContainer.addView(itemView);
            }
        }
    }
}
