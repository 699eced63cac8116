/*
 * Drives the search, filter and map screens as a user would, by tapping views, typing into the
 * search field and picking dialog items, then checks the screens, intents and saved preferences
 * that result. Each test starts from loggedInUser, and most start from the dashboard that home
 * builds, which waits for the detected location and the deals on the first tab before returning.
 * The helpers tap, type and pickCuisine each call idle after acting, so the next wait or assertion
 * sees the screen's reaction. The texts helper walks a tab's page and reads the visible strings,
 * which the tests compare by name and order.
 */
package com.syvavo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvavo.android.AppTest;
import com.syvavo.android.R;
import com.syvavo.android.adapters.DashboardTabsFragmentPagerAdapter;
import com.syvavo.android.models.GooglePlace;
import com.syvavo.android.models.RestaurantMarker;
import com.syvavo.android.utils.Intents;
import com.syvavo.android.utils.Preferences;
import com.syvavo.android.views.activities.DashBoardScreen;
import com.syvavo.android.views.activities.DetectLocationActivity;
import com.syvavo.android.views.activities.FilterSearchActivity;
import com.syvavo.android.views.activities.RestaurantDetailsActivity;
import com.syvavo.android.views.activities.RestaurantsMapActivity;
import com.syvavo.android.views.activities.SearchActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J15 search, J16 filters, J17 restaurants on a map. A tall screen shows whole lists. */
@Config(qualifiers = "w400dp-h1600dp")
public class SearchFilterTest extends AppTest {

    // ---- J15: search ----

    @Test
    public void aRestaurantFoundByItsNameOpensItsDetails() {
        loggedInUser();
        DashBoardScreen home = home();
        tap(home.findViewById(R.id.search));
        Activity search = next(home);
        // Opened from the dashboard's search button, the screen must be in restaurant search; the
        // default of true makes a missing extra fail too.
        assertFalse(search.getIntent().getBooleanExtra("isLocation", true));

        // Typed with a space: the server gets it as typed and finds the restaurant.
        type(search, "dragon wok");
        until("the search results", () -> shows(search, "Dragon Wok, Green Park, New Delhi"));
        ListView results = search.findViewById(R.id.restaurant_list);
        // The adapter's count includes footer rows, so they are subtracted to leave exactly one
        // real result.
        assertEquals(1, results.getAdapter().getCount() - results.getFooterViewsCount());
        results.performItemClick(results.getChildAt(0), 0, 0);
        handBack(home, search);

        // The details screen is started from the dashboard, so its intent is read from home's
        // shadow and not from the search screen.
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(RestaurantDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The restaurant's id travels in the "id" extra; "r3" is the id expected for Dragon Wok.
        assertEquals("r3", details.getStringExtra("id"));
    }

    @Test
    public void aLocalityPickedInSearchMovesTheDealsAndCurrentLocationBringsThemBack() {
        loggedInUser();
        DashBoardScreen home = home();
        tap(home.findViewById(R.id.locality));
        Activity search = next(home);
        // Three letters are enough for Saket to appear in the locality list.
        type(search, "sak");
        until("the localities", () -> shows(search, "Saket"));
        ListView localities = search.findViewById(R.id.locality_list);
        localities.performItemClick(localities.getChildAt(0), 0, 0);
        handBack(home, search);

        until("the deals near Saket", () -> shows(home, "Saket, New Delhi"));
        // The picked place is stored and read back through GooglePlace.GetPlace; its latitude must
        // match Saket's to within 1e-9.
        GooglePlace place = GooglePlace.GetPlace(app);
        assertEquals(28.5245, place.getLat(), 1e-9);
        List<String> shown = texts(page(home, 0));
        // Compares the positions of two names in the page's text order; the whole list is the
        // failure message.
        assertTrue(shown.toString(), shown.indexOf("Spice Route Kitchen") < shown.indexOf("Olive Courtyard"));

        // Use the current location: detected again, deals around the device.
        tap(home.findViewById(R.id.locality));
        Activity again = next(home);
        tap(again.findViewById(R.id.current_location));
        handBack(home, again);
        // After current location is chosen, the dashboard's next screen must be
        // DetectLocationActivity, which finds the device's place again.
        assertEquals(DetectLocationActivity.class, answer(home).getClass());
        until("the deals around the device", () -> shows(home, "Hauz Khas, New Delhi"));
        // 28.55 is the device latitude the deals are expected around once detection runs again.
        assertEquals(28.55, GooglePlace.GetPlace(app).getLat(), 1e-9);
    }

    @Test
    public void searchesWithoutMatchSayNoMatchAndLeavingNeedsAPlace() {
        loggedInUser();
        // Starts the search screen directly at coordinates 0, 0 with the flag set to true. In that
        // mode, the locality card checked below is the one that hides.
        Activity search = start(SearchActivity.class, Intents.Search(0, 0, true));
        type(search, "atlantis");
        // The locality message ends with a full stop and the restaurant message further down does
        // not; both are matched exactly with equals.
        until("the answer", () -> "No match found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, search.findViewById(R.id.card_view_locality).getVisibility());

        // No place chosen yet: the user may not leave.
        tap(search.findViewById(R.id.back));
        assertEquals("Please select the location.", ShadowToast.getTextOfLatestToast());
        // A screen that is not finishing shows that the back tap was refused while no place was
        // chosen.
        assertFalse(search.isFinishing());

        // The radio button switches the same screen to restaurant search before the second query.
        tap(search.findViewById(R.id.restaurant_radio_button));
        type(search, "pizza hut");
        until("the answer", () -> "No match found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, search.findViewById(R.id.card_view_restaurant).getVisibility());
    }

    // ---- J16: filters ----

    @Test
    public void aCuisineFilterNarrowsTheDealsAndResetBringsThemAllBack() {
        loggedInUser();
        DashBoardScreen home = home();
        tap(home.findViewById(R.id.filter));
        Activity filters = next(home);
        // The filter screen shows a dialog while the cuisines load. The wait ends when no dialog
        // exists or the latest one has closed.
        until("the cuisines", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // The spinner tap opens the cuisine dialog that pickCuisine answers.
        tap(filters.findViewById(R.id.popular_cuisine_spinner));
        pickCuisine("Chinese");
        assertTrue(shows(filters, "Chinese"));
        tap(filters.findViewById(R.id.apply_filters));
        handBack(home, filters);

        // Two waits in turn: Olive Courtyard must leave the page, then Dragon Wok must be on it,
        // so a page still holding the unfiltered list cannot pass.
        until("the Chinese deals", () -> !texts(page(home, 0)).contains("Olive Courtyard"));
        until("the Chinese deals", () -> texts(page(home, 0)).contains("Dragon Wok"));
        // Inactive deals that match the filter stay on the page with their notice.
        assertTrue(texts(page(home, 0)).contains("Deals not active right now"));

        // The filters screen shows what is set; reset clears it, and every deal comes back.
        tap(home.findViewById(R.id.filter));
        Activity again = next(home);
        // Reopened, the filter screen must show the cuisine already saved.
        until("the cuisines", () -> shows(again, "Chinese"));
        tap(again.findViewById(R.id.reset_filters));
        // After reset, the spinner shows its placeholder "Select" again.
        assertTrue(shows(again, "Select"));
        tap(again.findViewById(R.id.apply_filters));
        handBack(home, again);
        // Filters are saved as a JSON string, so an empty object means no filter remains.
        assertEquals("{}", Preferences.GetFilters(app));
        until("all the deals", () -> texts(page(home, 0)).contains("Olive Courtyard"));
    }

    @Test
    public void filterTogglesCombineAndTheCostBandIsOneOrNone() throws Exception {
        loggedInUser();
        Activity filters = start(FilterSearchActivity.class, Intents.ShowFilters(null));
        until("the cuisines", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Food, then beverages, then food again: food ends up off and beverages on, which is saved
        // as discount_type "2".
        tap(filters.findViewById(R.id.food_btn_filter_c));
        tap(filters.findViewById(R.id.beverages_btn_filter_c));
        tap(filters.findViewById(R.id.food_btn_filter_c));
        // Band 1 and then band 3 leave only band 3 chosen, saved as cost_for_two "3".
        tap(filters.findViewById(R.id.rangeBtnfilter1_c));
        tap(filters.findViewById(R.id.rangeBtnfilter3_c));
        tap(filters.findViewById(R.id.pureVeg_btn_filter_c));
        // Alcohol is tapped twice and so ends unset. The check that exactly three keys were saved
        // proves that it left no key.
        tap(filters.findViewById(R.id.alcohol_btn_filter_c));
        tap(filters.findViewById(R.id.alcohol_btn_filter_c));
        tap(filters.findViewById(R.id.apply_filters));
        assertTrue(filters.isFinishing());
        // Applying finishes the screen with RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        JSONObject saved = new JSONObject(Preferences.GetFilters(app));
        assertEquals("2", saved.getString("discount_type"));
        assertEquals("3", saved.getString("cost_for_two"));
        assertTrue(saved.getBoolean("pure_veg"));
        assertEquals(3, saved.length());

        // Opened again: the same choices; the chosen cost band tapped again is unset.
        Activity again = start(FilterSearchActivity.class, Intents.ShowFilters(null));
        until("the cuisines", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Tapping the band that is already chosen unsets it. The cost_for_two key then vanishes
        // while discount_type "2" stays saved.
        tap(again.findViewById(R.id.rangeBtnfilter3_c));
        tap(again.findViewById(R.id.apply_filters));
        saved = new JSONObject(Preferences.GetFilters(app));
        assertFalse(saved.has("cost_for_two"));
        assertEquals("2", saved.getString("discount_type"));
    }

    // ---- J17: restaurants on a map ----

    @Test
    public void theMapButtonPutsEachDealsRestaurantOnTheMap() {
        loggedInUser();
        DashBoardScreen home = home();
        tap(home.findViewById(R.id.restaurant_map_button));
        // The intent is only peeked, so next(home) can still take it further down.
        Intent intent = shadowOf(home).peekNextStartedActivity();
        List<String> markers = new ArrayList<>();
        for (RestaurantMarker marker : intent.<RestaurantMarker>getParcelableArrayListExtra("restaurants_markers")) {
            markers.add(marker.getName() + " " + marker.getDiscount());
        }
        // There is one marker per deal, not per restaurant: Spice Route Kitchen appears twice,
        // with 20% and 50%, and the list comparison also fixes the order.
        assertEquals(List.of("Olive Courtyard 25%", "Spice Route Kitchen 20%", "Spice Route Kitchen 50%", "Dragon Wok 10%"), markers);

        // The screen reads them; drawing the map needs Play services, which this host lacks.
        Activity map = next(home);
        assertEquals(RestaurantsMapActivity.class, map.getClass());
        // The progress view stays visible because the map itself is never drawn here.
        assertEquals(View.VISIBLE, map.findViewById(R.id.progress).getVisibility());
        tap(map.findViewById(R.id.back));
        assertTrue(map.isFinishing());
    }

    // ---- helpers ----

    /** The dashboard as the app opens it, its location found and the dine-in deals shown. */
    private DashBoardScreen home() {
        DashBoardScreen home = start(DashBoardScreen.class, new Intent(app, DashBoardScreen.class));
        // The dashboard first hands over to DetectLocationActivity. The wait then needs Dragon Wok
        // on the first tab's page.
        assertEquals(DetectLocationActivity.class, answer(home).getClass());
        until("the dine-in deals, active and inactive", () -> texts(page(home, 0)).contains("Dragon Wok"));
        return home;
    }

    /** A user's tap; Butterknife takes one click per looper turn. */
    private void tap(View view) {
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails here.
        assertTrue(view.performClick());
        idle();
    }

    /**
     * Sets the text of the view with id search, which must be an EditText on the given screen,
     * then idles before the caller waits for results.
     */
    private void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.search)).setText(text);
        idle();
    }

    private void pickCuisine(String name) {
        // Assumes that the latest dialog is the cuisine AlertDialog opened by the spinner tap.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Clicks every item whose string form equals the name. getChildAt(i) treats the item index
        // as the child index, which holds here because the tall screen set on the class lays out
        // the whole list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // The positive button confirms the checked cuisine.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View page(DashBoardScreen home, int position) {
        ViewPager pager = home.findViewById(R.id.pager);
        // Takes the fragment at that position from the dashboard's pager adapter and returns its
        // root view; position 0 is the first tab.
        return ((DashboardTabsFragmentPagerAdapter) pager.getAdapter()).getFragmentAt(position).getView();
    }

    /** The shown texts under one view (one tab's page), in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not visible adds nothing, and neither do its children, so hidden parts of
        // a page never count.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Depth-first: a view's own text comes before its children's, which gives the layout
        // order, and empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void aNameWithATrailingSpaceIsFoundAndCurrentLocationTellsGpsIsOn() {
        loggedInUser();
        // Starts at latitude 28.55 and longitude 77.20 with the flag false, the restaurant search.
        Activity search = start(SearchActivity.class, Intents.Search(28.55, 77.20, false));
        // The trailing space must not stop the match.
        type(search, "olive ");
        until("the search results", () -> shows(search, "Olive Courtyard"));

        tap(search.findViewById(R.id.locality_radio_button));
        tap(search.findViewById(R.id.current_location));
        // Choosing the current location puts gps_enabled in the result intent; the default of
        // false makes a missing extra fail.
        assertTrue(shadowOf(search).getResultIntent().getBooleanExtra("gps_enabled", false));
    }
}
