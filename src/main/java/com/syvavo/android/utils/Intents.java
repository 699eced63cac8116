/*
 * Central factory for the app's navigation intents. Each in-app screen is targeted through one
 * shared application context set once by Init, with the extras that screen reads. The last four
 * build implicit intents for maps, location settings and the Play Store, and do not use that
 * context.
 */
package com.syvavo.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.syvavo.android.models.Coupon;
import com.syvavo.android.models.Promotion;
import com.syvavo.android.models.RestaurantMarker;
import com.syvavo.android.views.activities.AddMobileNumberScreen;
import com.syvavo.android.views.activities.CouponDetailsActivity;
import com.syvavo.android.views.activities.CouponListActivity;
import com.syvavo.android.views.activities.DashBoardScreen;
import com.syvavo.android.views.activities.DetectLocationActivity;
import com.syvavo.android.views.activities.EditProfileScreen;
import com.syvavo.android.views.activities.FavoriteRestaurantsScreen;
import com.syvavo.android.views.activities.FilterSearchActivity;
import com.syvavo.android.views.activities.InvoiceActivity;
import com.syvavo.android.views.activities.LoginScreen;
import com.syvavo.android.views.activities.MenuCardActivity;
import com.syvavo.android.views.activities.OtpScreen;
import com.syvavo.android.views.activities.PaymentDetailsActivity;
import com.syvavo.android.views.activities.PaymentInvoiceActivity;
import com.syvavo.android.views.activities.ProfileScreen;
import com.syvavo.android.views.activities.PromotedDashboardScreen;
import com.syvavo.android.views.activities.ReferEarnActivity;
import com.syvavo.android.views.activities.RestaurantDetailsActivity;
import com.syvavo.android.views.activities.RestaurantsMapActivity;
import com.syvavo.android.views.activities.ReviewActivity;
import com.syvavo.android.views.activities.SearchActivity;
import com.syvavo.android.views.activities.SignUpActivity;
import com.syvavo.android.views.activities.SocialLoginActivity;
import com.syvavo.android.views.activities.SyvavoRupeesActivity;
import com.syvavo.android.views.activities.TourPageActivity;
import com.syvavo.android.views.activities.VoucherListActivity;
import com.syvavo.android.views.activities.WelcomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class Intents {
    /**
     * Application context from Init, held for the process's lifetime so no activity is kept alive.
     */
    private static Context sContext;

    /**
     * Must be called before any builder that goes through to(), or those intents get a null
     * context.
     */
    public static void Init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Explicit intent to an app activity, built on the stored application context.
     */
    private static Intent to(Class<?> activity) {
        return new Intent(sContext, activity);
    }

    public static Intent TourScreens() { return to(TourPageActivity.class); }

    public static Intent WelcomeScreen() { return to(WelcomeActivity.class); }

    public static Intent Login() { return to(LoginScreen.class); }

    public static Intent SignUp() { return to(SignUpActivity.class); }

    /**
     * SocialLoginActivity reads the "type" extra to pick the provider: 1 here, 2 in FacebookLogin.
     */
    public static Intent GooglePlusLogin() { return to(SocialLoginActivity.class).putExtra("type", 1); }

    public static Intent FacebookLogin() { return to(SocialLoginActivity.class).putExtra("type", 2); }

    public static Intent AddMobileNumber() { return to(AddMobileNumberScreen.class); }

    public static Intent OtpConfirmation() { return to(OtpScreen.class); }

    public static Intent Dashboard() { return to(DashBoardScreen.class); }

    public static Intent UserProfile() { return to(ProfileScreen.class); }

    public static Intent EditUserProfile() { return to(EditProfileScreen.class); }

    public static Intent FavRestaurants() { return to(FavoriteRestaurantsScreen.class); }

    public static Intent CouponsList() { return to(CouponListActivity.class); }

    /**
     * The coupon travels under the "coupon" key, which CouponDetailsActivity reads.
     */
    public static Intent CouponDetails(Coupon coupon) { return to(CouponDetailsActivity.class).putExtra("coupon", coupon); }

    public static Intent SyvavoRupees() { return to(SyvavoRupeesActivity.class); }

    public static Intent ReferEarn() { return to(ReferEarnActivity.class); }

    public static Intent Review() { return to(ReviewActivity.class); }

    public static Intent DetectLocation() { return to(DetectLocationActivity.class); }

    /**
     * The HashMap goes in as a Serializable, so every value in it must be serializable when the
     * intent is delivered.
     */
    public static Intent ShowFilters(HashMap<String, Object> filters) {
        return to(FilterSearchActivity.class).putExtra("filters", filters);
    }

    /**
     * Coordinates use the shared keys from Constants; isLocation is passed as a separate flag.
     */
    public static Intent Search(double lat, double lng, boolean isLocation) {
        return to(SearchActivity.class).putExtra(Constants.Lat, lat).putExtra(Constants.Lng, lng)
                .putExtra("isLocation", isLocation);
    }

    /**
     * A deal type of -1 is the default used when no deal type is requested.
     */
    public static Intent RestaurantDetails(String id) { return RestaurantDetails(id, -1); }

    public static Intent RestaurantDetails(String id, int dealType) {
        return to(RestaurantDetailsActivity.class).putExtra("id", id).putExtra("deal_type", dealType);
    }

    /**
     * Markers are passed as a Parcelable list under "restaurants_markers".
     */
    public static Intent RestaurantsMap(ArrayList<RestaurantMarker> markers) {
        return to(RestaurantsMapActivity.class).putParcelableArrayListExtra("restaurants_markers", markers);
    }

    /**
     * Passes the menu image list, the page to open first and the name for the title.
     */
    public static Intent MenuCard(ArrayList<String> menuCards, int startPage, String restaurantName) {
        return to(MenuCardActivity.class).putStringArrayListExtra("menu_cards", menuCards)
                .putExtra("menu_card_start_page", startPage).putExtra("restaurant_name", restaurantName);
    }

    public static Intent PromotionDashboard(Promotion promotion) {
        return to(PromotedDashboardScreen.class).putExtra("promotion", promotion);
    }

    /**
     * Invoice, InvoiceWithPaymentOptions and VoucherList all pass the id under the same
     * "invoice_id" key.
     */
    public static Intent Invoice(String invoiceId) { return to(InvoiceActivity.class).putExtra("invoice_id", invoiceId); }

    public static Intent InvoiceWithPaymentOptions(String invoiceId) {
        return to(PaymentInvoiceActivity.class).putExtra("invoice_id", invoiceId);
    }

    public static Intent VoucherList(String invoiceId) { return to(VoucherListActivity.class).putExtra("invoice_id", invoiceId); }

    /**
     * Amounts and cashback are floats, so the receiving screen must read them with getFloatExtra.
     */
    public static Intent ShowPaymentDetails(String invoiceId, String transactionId, float paidAmount, int paymentMethod, float cashback) {
        return to(PaymentDetailsActivity.class).putExtra("invoice_id", invoiceId).putExtra("transaction_id", transactionId)
                .putExtra("paid_amount", paidAmount).putExtra("payment_method", paymentMethod).putExtra("cashback", cashback);
    }

    public static Intent ShowOnMap(double lat, double lng, String label) {
        // Builds a geo query URI for a map app. For 12.9, 77.6 and "Cafe A" it gives
        // "geo:0,0?q=12.9,77.6(Cafe%20A)", since Uri.encode escapes the space in the label.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + lat + "," + lng + "(" + Uri.encode(label) + ")"));
    }

    /**
     * Opens the system location settings so the user can turn on location.
     */
    public static Intent GpsEnable() { return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); }

    /**
     * The market: scheme needs a Play Store app to handle it.
     */
    public static Intent ShowPlayStore(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /**
     * The https fallback for when no app handles market: links; it opens the same listing in a
     * browser.
     */
    public static Intent ShowFailSafePlayStore(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
    }
}
