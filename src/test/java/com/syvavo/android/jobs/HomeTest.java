/*
 * Robolectric tests drive the dashboard, location detection, navigation drawer and promotion
 * screen with taps and looper turns, then read back what is on screen. Each test logs a user in
 * and starts an activity. It waits with until on a condition over server-loaded content, then
 * asserts on the visible texts that texts collects depth-first from a view tree. page reaches a
 * tab's page through the pager adapter's fragment, and tab selects a tab by clicking its view in
 * the tab strip. DeviceGeocoder keeps its answer in a static list that a test sets before the app
 * asks the geocoder.
 */
package com.syvavo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.helpshift.HelpshiftActivity;
import com.syvavo.android.AppTest;
import com.syvavo.android.R;
import com.syvavo.android.adapters.DashboardTabsFragmentPagerAdapter;
import com.syvavo.android.models.GooglePlace;
import com.syvavo.android.models.Promotion;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.views.activities.DashBoardScreen;
import com.syvavo.android.views.activities.DetectLocationActivity;
import com.syvavo.android.views.activities.PromotedDashboardScreen;
import com.syvavo.android.views.activities.SearchActivity;
import com.syvavo.android.views.activities.WelcomeActivity;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** J12 home deals, J13 location, J14 drawer, J18 promotion screen. A tall screen shows whole lists. */
@Config(qualifiers = "w400dp-h1600dp")
public class HomeTest extends AppTest {

    // ---- J12: deals per tab, active then inactive deals, banners ----

    @Test
    public void dashboardFindsTheLocationAndShowsDealsPerTab() {
        loggedInUser();
        DashBoardScreen home = home();
        // Dragon Wok is one of the inactive deals, which come last on the page, so the whole
        // dine-in list has loaded once it is seen.
        until("the inactive deals", () -> texts(page(home, 0)).contains("Dragon Wok"));
        assertTrue(shows(home, "Hauz Khas, New Delhi"));

        // Dine in: active deals nearest first (a restaurant with two deals is one row), the
        // banner above them, then the inactive deals once under their header.
        View dineIn = page(home, 0);
        // Positions in this flat list follow layout order, so comparing indexOf values checks the
        // order of the rows on screen.
        List<String> shown = texts(dineIn);
        assertTrue(shown.toString(), shown.indexOf("Olive Courtyard") < shown.indexOf("Spice Route Kitchen"));
        // The inactive-deals header must appear exactly once, even though the list holds more than
        // one inactive deal.
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "Deals not active right now"));
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "Dragon Wok"));
        assertTrue(shown.indexOf("Spice Route Kitchen") < shown.indexOf("Dragon Wok"));
        // The banner is the list's only header view, which is why it sits above the first active
        // deal.
        assertEquals(1, ((ListView) dineIn.findViewById(R.id.list)).getHeaderViewsCount());
        assertTrue(shown.contains("20% off"));
        assertFalse(shown.contains("50% off"));
        // Before the tap only 20% off is shown; tapping this page's right_button brings the same
        // row's other deal, 50% off, into view.
        tap(dineIn.findViewById(R.id.right_button));
        assertTrue(texts(dineIn).contains("50% off"));

        // Delivery and take-away load when their tab is chosen.
        assertFalse(texts(page(home, 1)).contains("Dragon Wok"));
        tab(home, 1);
        until("the delivery deals", () -> texts(page(home, 1)).contains("Cafe Brew House"));
        assertTrue(texts(page(home, 1)).containsAll(List.of("Dragon Wok", "30% off")));
        // Delivery deals are a separate set: a dine-in restaurant such as Olive Courtyard is
        // absent here.
        assertFalse(texts(page(home, 1)).contains("Olive Courtyard"));

        tab(home, 2);
        until("the take-away deals", () -> texts(page(home, 2)).contains("Cafe Brew House"));
        List<String> takeAway = texts(page(home, 2));
        // On take-away, Olive Courtyard is active and comes before the header, while Cafe Brew
        // House is inactive and comes after it.
        assertTrue(takeAway.toString(), takeAway.indexOf("Olive Courtyard") < takeAway.indexOf("Deals not active right now"));
        assertTrue(takeAway.indexOf("Deals not active right now") < takeAway.indexOf("Cafe Brew House"));
    }

    @Test
    public void outsideTheServedCitiesTheDashboardSaysSoAndListsTheCities() {
        loggedInUser();
        // The cities are saved before the dashboard starts, so its check and the info dialog read
        // this list.
        Preferences.SaveAvailableCities(app, new String[]{"New Delhi", "Gurgaon"});
        // The device is moved to a position that the test expects to fall outside both saved
        // cities.
        moveDevice(19.07, 72.87);
        DashBoardScreen home = home();
        View dineIn = page(home, 0);
        until("the not-in-city message", () -> texts(dineIn).contains("We are not in this city yet."));
        assertEquals(View.VISIBLE, dineIn.findViewById(R.id.not_in_city_container).getVisibility());

        tap(dineIn.findViewById(R.id.not_in_city_info));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The cities are joined with ", " in the order they were saved, and the sentence ends with
        // a period.
        assertEquals("We are currently operating in New Delhi, Gurgaon.", dialog.getContentView().getText().toString());

        // With no deals there is nothing to put on the map.
        tap(home.findViewById(R.id.restaurant_map_button));
        assertEquals("No deals found.", ShadowToast.getTextOfLatestToast());
    }

    // ---- J13: detect the location, or pick one ----

    @Test
    public void withLocationOffTheUserTurnsItOnInSettingsAndDealsLoad() {
        loggedInUser();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider disabled, the dashboard shows the location_off view and a dialog
        // asking to turn location on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<DashBoardScreen> screen = Robolectric.buildActivity(DashBoardScreen.class,
                new Intent(app, DashBoardScreen.class)).setup();
        idle();
        DashBoardScreen home = screen.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.location_off).getVisibility());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Turn on location services to see deals near you.", dialog.getContentView().getText().toString());

        // The dialog's positive action opens the system location settings for a result, which the
        // next lines pick up.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // The user turns the location on in the settings and comes back: it is detected and deals load.
        screen.pause().stop();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Settings answers RESULT_CANCELED here, so the dashboard has to check the provider again
        // on its return instead of trusting the result code.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        screen.restart().resume();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.location_off).getVisibility());
        // Back in front, the dashboard starts the location detection again, and deals load once a
        // position is found.
        assertEquals(DetectLocationActivity.class, answer(home).getClass());
        until("the deals", () -> shows(home, "Olive Courtyard"));
    }

    @Test
    public void whenNoLocationIsFoundTheUserIsAskedToPickOne() {
        loggedInUser();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clearing the last known fix of every provider leaves the detector nothing to fall back
        // on.
        for (String provider : lm.getAllProviders()) shadowOf(lm).setLastKnownLocation(provider, null);
        DashBoardScreen home = start(DashBoardScreen.class, new Intent(app, DashBoardScreen.class));
        Activity detect = next(home);
        // The detection screen is still open when the looper is run forward, so it is the timeout
        // that ends it.
        assertFalse(detect.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)); // no fix comes in its 15 s
        handBack(home, detect);

        assertEquals("We could not detect your location", ShadowToast.getTextOfLatestToast());
        // When detection fails, the dashboard opens the search screen in location mode, and the
        // header keeps showing Pick a location.
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("isLocation", false));
        assertTrue(shows(home, "Pick a location"));
    }

    /** The device's geocoder, given its answer by the host (Robolectric keeps it per instance). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * The list is static because each Geocoder gets its own shadow instance; a test sets the
         * list once and every instance returns it.
         */
        static List<Address> addresses = List.of();

        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present makes the app query getFromLocation instead of
            // skipping the lookup.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // The arguments are ignored: the same list is returned for any position and any
            // maximum.
            return addresses;
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void onAPromotionTheCurrentLocationIsReadFromItsAddress() throws Exception {
        loggedInUser();
        // The static list lives on across tests, so it is reset to empty here before the first
        // lookup.
        DeviceGeocoder.addresses = List.of();
        // The place is saved with coordinates only, as the dashboard leaves it, and with no name
        // or city.
        GooglePlace saved = new GooglePlace(); // as the dashboard leaves it
        saved.setLat(28.5245);
        saved.setLng(77.2066);
        saved.savePlace(app);
        // The promotion is the first banner the server returns, parsed with Gson the way the app's
        // own model is filled.
        Promotion promotion = new Gson().fromJson(call("GET", "banners", null, null).getJSONArray("banners")
                .getJSONObject(0).toString(), Promotion.class);
        Activity promoted = start(PromotedDashboardScreen.class, new Intent(app, PromotedDashboardScreen.class)
                .putExtra("promotion", promotion));
        until("the promoted deals", () -> shows(promoted, "Olive Courtyard"));

        // Current location from the search screen; the geocoder gives no address: the user must search.
        tap(promoted.findViewById(R.id.search));
        Activity search = next(promoted);
        tap(search.findViewById(R.id.locality_radio_button));
        tap(search.findViewById(R.id.current_location));
        // The search screen's result is handed back to the promoted screen, which then starts the
        // location detection.
        handBack(promoted, search);
        assertEquals(DetectLocationActivity.class, answer(promoted).getClass());
        // With no address from the geocoder, detection ends with the failure toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("We could not detect your location"));

        // Again with an address for the device's place: its locality and city are kept.
        Address address = new Address(Locale.getDefault());
        address.setSubLocality("Hauz Khas");
        address.setLocality("New Delhi");
        address.setAdminArea("Delhi");
        DeviceGeocoder.addresses = List.of(address);
        // After the failed attempt, the promoted screen has opened the search again by itself, and
        // it is in location mode.
        search = next(promoted);
        assertTrue(search.getIntent().getBooleanExtra("isLocation", false));
        tap(search.findViewById(R.id.current_location));
        handBack(promoted, search);
        assertEquals(DetectLocationActivity.class, answer(promoted).getClass());
        GooglePlace place = GooglePlace.GetPlace(app);
        assertEquals("Hauz Khas", place.getPlaceName());
        assertEquals("New Delhi", place.getCity());
        // 28.55 differs from the saved 28.5245, and the Address carries no coordinates, so the
        // stored latitude comes from the device's fix.
        assertEquals(28.55, place.getLat(), 1e-9);
    }

    // ---- J14: drawer ----

    @Test
    public void drawerItemsFollowTheLoginStateAndLogoutSignsOut() {
        org.json.JSONObject user = loggedInUser();
        DashBoardScreen home = start(DashBoardScreen.class, new Intent(app, DashBoardScreen.class));
        NavigationView nav = home.findViewById(R.id.navigation_view);
        // For a new user the rupee item reads Rs.0.0. Hidden items are left out of visibleItems,
        // so this list also proves which items the logged-in state hides.
        assertEquals(List.of("HOME", "MY COUPONS", "SYVAVO RUPEES - Rs.0.0", "REFER AND EARN", "BLOG", "CONTACT US",
                "CORPORATE QUERIES", "FAQ", "CALL US", "LOGOUT"), visibleItems(nav));
        assertEquals(user.optString("name"), ((TextView) nav.getHeaderView(0).findViewById(R.id.name)).getText().toString());

        choose(nav, R.id.blog);
        Intent blog = shadowOf(home).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), blog.getComponent().getClassName());
        // The blog opens in the in-app web view, with the address passed as the url extra.
        assertEquals("https://appblog.example/", blog.getStringExtra("url"));
        choose(nav, R.id.contact_us);
        assertEquals("Contact us", shadowOf(home).getNextStartedActivity().getStringExtra("title"));
        choose(nav, R.id.faq);
        Activity faq = next(home);
        assertEquals(HelpshiftActivity.class, faq.getClass());
        assertTrue(shows(faq, "FAQ"));

        // Logging out finishes the dashboard, clears the login flag and the auth key, and starts a
        // new screen in the logged-out state.
        choose(nav, R.id.logout);
        assertTrue(home.isFinishing());
        assertFalse(Preferences.IsLoggedIn(app));
        assertEquals("", Preferences.GetAuthKey(app));
        Activity after = next(home);
        NavigationView loggedOut = after.findViewById(R.id.navigation_view);
        // Logged out, only three drawer items stay visible, and the header shows a fixed name
        // instead of a user's.
        assertEquals(List.of("LOGIN", "CONTACT US", "CALL US"), visibleItems(loggedOut));
        assertEquals("Savora", ((TextView) loggedOut.getHeaderView(0).findViewById(R.id.name)).getText().toString());
        choose(loggedOut, R.id.login);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(after).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- J18: promotion screen from a banner ----

    @Test
    public void aBannerOpensItsPromotionWithItsTabsOfDeals() {
        loggedInUser();
        DashBoardScreen home = home();
        ListView list = page(home, 0).findViewById(R.id.list);
        // The banner slider is part of the list's header, so it is looked up through the list.
        ViewGroup slider = list.findViewById(R.id.promotions_slider);
        clickFirstSlide(slider);
        Activity promoted = next(home);
        assertEquals(PromotedDashboardScreen.class, promoted.getClass());
        until("the promoted deals", () -> shows(promoted, "Olive Courtyard"));
        List<String> shown = texts(promoted);
        assertTrue(shown.toString(), shown.containsAll(List.of("Weekend Feast", "Dine In", "Delivery")));
        // This promotion has only Dine In and Delivery tabs; Spice Route Kitchen is a dashboard
        // deal that is not part of it.
        assertFalse(shown.contains("Take Away"));
        assertFalse(shown.contains("Spice Route Kitchen"));

        // The second tab holds the promotion's delivery deals.
        tab(promoted, 1);
        until("the promoted delivery deals", () -> shows(promoted, "Dragon Wok"));
        // The text is counted across the whole promoted screen, so the delivery tab does not
        // repeat Olive Courtyard.
        assertEquals(1, Collections.frequency(texts(promoted), "Olive Courtyard"));

    }

    // ---- helpers ----

    /** The dashboard as the app opens it, its location found and the dine-in deals shown. */
    private DashBoardScreen home() {
        DashBoardScreen home = start(DashBoardScreen.class, new Intent(app, DashBoardScreen.class));
        // Before detection finishes, the header shows the placeholder Pick a location.
        assertTrue(shows(home, "Pick a location"));
        assertEquals(DetectLocationActivity.class, answer(home).getClass());
        // More than one text on the page means the list has rows, not just an empty state.
        until("the dine-in deals", () -> texts(page(home, 0)).size() > 1);
        return home;
    }

    /**
     * Moves the device by simulating a GPS fix at the given position, for the app's location
     * listeners to receive.
     */
    private void moveDevice(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis() + 1000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * The page is taken from the adapter's fragment at that position, so tab index 0, 1 or 2 finds
     * its page whatever order the pager keeps its child views in.
     */
    private static View page(DashBoardScreen home, int position) {
        ViewPager pager = home.findViewById(R.id.pager);
        return ((DashboardTabsFragmentPagerAdapter) pager.getAdapter()).getFragmentAt(position).getView();
    }

    /**
     * The tab strip is the TabLayout's first child and holds one view per tab; clicking that view
     * selects the tab as a user's touch would.
     */
    private void tab(Activity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        idle();
    }

    /** A user's tap; Butterknife takes one click per looper turn. */
    private void tap(View view) {
        // performClick returns true only when a click listener handled the tap, so a view with no
        // handler fails the test here.
        assertTrue(view.performClick());
        idle();
    }

    private void choose(NavigationView nav, int id) {
        // A hidden item could still be triggered by id, so visibility is checked first;
        // performIdentifierAction then runs the same handler as a tap on the item.
        assertTrue(nav.getMenu().findItem(id).isVisible());
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Gives the titles of the visible menu items in menu order, so a test can compare the whole
     * drawer with one list.
     */
    private static List<String> visibleItems(NavigationView nav) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if (item.isVisible()) out.add(item.getTitle().toString());
        }
        return out;
    }

    private void clickFirstSlide(ViewGroup slider) {
        View slide = firstClickable(slider);
        assertNotNull("a banner", slide);
        slide.performClick();
        idle();
    }

    /**
     * Depth-first, pre-order search: a parent with listeners wins over its children, and the first
     * child subtree that contains one decides the result; null means nothing is clickable.
     */
    private static View firstClickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown texts under one view (one tab's page), in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A GONE or INVISIBLE view and all its children add nothing, so hidden containers do not
        // leak texts into the result.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are skipped. A view that is both a TextView and a ViewGroup would add its
        // own text before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
