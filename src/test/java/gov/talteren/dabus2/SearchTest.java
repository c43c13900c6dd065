/*
 * Robolectric tests that open SearchActivity on its search menu, go through each way of searching,
 * type a query and check the shown titles, list rows, alert messages and the extras of any
 * activity started next. A server is started once for the class with Screens.startServer, and the
 * expected routes and stops come from its data. Each test builds a fresh activity with searchMenu.
 * The search helper opens a menu row, types into that fragment's field and waits until the list
 * has rows or an alert is up, so both the success tests and the no-data tests can use it.
 */
package gov.talteren.dabus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Runs once, before any test of the class, so every test shares the same server and data, for
     * example route 2 with its two headsigns.
     */
    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    private SearchActivity searchMenu() {
        // The "fragment" extra with "searchMenu" picks the menu as the first screen. setup() takes
        // the activity through create, start and resume, so its views exist when get() returns it.
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("fragment", "searchMenu")).setup().get();
    }

    private static Fragment shown(SearchActivity activity) {
        // Screens.idle() comes before the lookup, and the lookup returns whatever fragment sits in
        // fragment_container at that point.
        Screens.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String title(SearchActivity activity) {
        return Screens.text(activity.getWindow().getDecorView(), R.id.title);
    }

    /** Opens the search of that menu row, types the text and waits for rows or an alert. */
    private static ListView search(SearchActivity activity, int menuRow, int editId, int listId, String text) {
        // menuRow follows the menu's order, 0 to 4: route number, route headsign, stop ID, street
        // name, tapping the map. Row 4 starts another activity and has no list, so it is not used
        // here.
        Screens.clickRow(activity.findViewById(R.id.listSearchMenu), menuRow);
        Screens.idle();
        Screens.search(activity.findViewById(R.id.fragment_container), editId, text);
        // The list is looked up only after the row is clicked, because listId belongs to the
        // fragment that the click shows.
        ListView list = activity.findViewById(listId);
        // The wait also ends on an alert, so a query with no match, such as "99", returns the
        // empty list without waiting on rows.
        Screens.waitFor(() -> list.getAdapter().getCount() > 0 || Screens.alertMessage() != null);
        return list;
    }

    @Test
    public void menuOffersFiveWaysToSearch() {
        SearchActivity activity = searchMenu();
        assertEquals("Search", title(activity));
        ListView menu = activity.findViewById(R.id.listSearchMenu);
        // Screens.texts gives two strings for each menu row, its heading and then its hint, so the
        // five rows yield ten strings.
        assertEquals(List.of("By route number", "Enter a route number to find stops",
                "By route headsign", "Enter a headsign to find stops",
                "By stop ID", "Enter a stop ID to find the stop",
                "By street name", "Enter part of a street name to find stops",
                "By tapping the map", "Tap on the map to find stops"), Screens.texts(menu));

        // The headsign row shows the same fragment class as the route-number row; only the title
        // tells them apart.
        Screens.clickRow(menu, 1);
        assertTrue(shown(activity) instanceof SearchByRouteFragment);
        assertEquals("Search by route headsign", title(activity));
        Screens.back(activity);
        assertTrue(shown(activity) instanceof SearchMenuFragment);

        Screens.clickRow(activity.findViewById(R.id.listSearchMenu), 3);
        assertTrue(shown(activity) instanceof SearchByStreetNameFragment);
        Screens.back(activity);

        Screens.clickRow(activity.findViewById(R.id.listSearchMenu), 4);
        // Row 4 leaves the fragments in place and starts MapActivity. Robolectric records that
        // intent rather than launching it, and the test reads it back with getNextStartedActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("searchByTapping", next.getStringExtra("fragment"));
    }

    @Test
    public void routeNumberListsItsRoutesAndOpensTheRouteMap() {
        SearchActivity activity = searchMenu();
        // The query " 2 " has spaces on both sides, and the test still expects route 2's rows, so
        // that padding is expected to be ignored.
        ListView list = search(activity, 0, R.id.editSearchRouteNum, R.id.listSearchRoute, " 2 ");
        assertEquals("Search by route number", title(activity));
        assertEquals(List.of("Route 2\nWAIKIKI-KAPIOLANI PARK", "Starting at HOTEL ST + RIVER ST",
                "Route 2\nDOWNTOWN", "Starting at KALAKAUA AVE + KAPAHULU AVE"), Screens.texts(list));

        // Rows come in pairs of texts, so list row 1 is the second route, "Route 2 / DOWNTOWN".
        // That is why the extras carry headsign DOWNTOWN and shape 20002.
        Screens.clickRow(list, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("busroute", next.getStringExtra("fragment"));
        assertEquals("2", next.getStringExtra("routeNum"));
        assertEquals("20002", next.getStringExtra("shapeID"));
        assertEquals("DOWNTOWN", next.getStringExtra("headsign"));
    }

    @Test
    public void routeHeadsignFindsTheRoutesWhoseHeadsignHoldsIt() {
        SearchActivity activity = searchMenu();
        // The lower-case "uh manoa" is expected to match "UH MANOA", so headsign matching ignores
        // case. This search uses the same edit field id as the route-number search.
        ListView list = search(activity, 1, R.id.editSearchRouteNum, R.id.listSearchRoute, "uh manoa");
        assertEquals(List.of("Route 13\nUH MANOA", "Starting at SOUTH ST + QUEEN ST"), Screens.texts(list));
    }

    @Test
    public void routeWithNoMatchShowsNoData() {
        SearchActivity activity = searchMenu();
        search(activity, 0, R.id.editSearchRouteNum, R.id.listSearchRoute, "99");
        assertEquals("Data not available.", Screens.alertMessage());
    }

    @Test
    public void stopIdListsTheStopAndOpensItsArrivalOptions() {
        SearchActivity activity = searchMenu();
        ListView list = search(activity, 2, R.id.editSearchStopId, R.id.listSearchStopId, "1004");
        assertEquals("Search by stop ID", title(activity));
        assertEquals(List.of("Stop 1004", "KING ST + PUNCHBOWL ST"), Screens.texts(list));

        Screens.clickRow(list, 0);
        // A tapped stop row replaces the fragment within SearchActivity, and no new activity is
        // started. The header joins the stop line and the street line with a newline.
        assertTrue(shown(activity) instanceof ArrivalOptionFragment);
        assertEquals("Stop 1004\nKING ST + PUNCHBOWL ST",
                Screens.text(activity.findViewById(R.id.fragment_container), R.id.arrival_option_header));
    }

    @Test
    public void stopIdWithNoStopOrBlankShowsNoData() {
        SearchActivity activity = searchMenu();
        search(activity, 2, R.id.editSearchStopId, R.id.listSearchStopId, "9999");
        assertEquals("Data not available.", Screens.alertMessage());
        Screens.alertDismiss();
        // The blank query is expected to give the same alert as an unknown ID, not a list of every
        // stop.
        Screens.search(activity.findViewById(R.id.fragment_container), R.id.editSearchStopId, "");
        Screens.waitFor(() -> Screens.alertMessage() != null);
        assertEquals("Data not available.", Screens.alertMessage());
    }

    @Test
    public void searchOfflineShowsNoNetwork() {
        SearchActivity activity = searchMenu();
        Screens.offline();
        Screens.clickRow(activity.findViewById(R.id.listSearchMenu), 2);
        Screens.search(activity.findViewById(R.id.fragment_container), R.id.editSearchStopId, "1004");
        // The alert is checked right after the search, with no waitFor, so the offline message is
        // expected before any server reply.
        assertEquals("The network is not online.", Screens.alertMessage());
    }

    @Test
    public void streetNameListsTheStopsOnItAndOpensArrivalOptions() {
        SearchActivity activity = searchMenu();
        ListView list = search(activity, 3, R.id.editSearchStreetName, R.id.listSearchStreetName, "king st");
        assertEquals("Search by street name", title(activity));
        assertEquals(List.of("Stop 1002", "KING ST + BISHOP ST", "Stop 1003", "KING ST + ALAKEA ST",
                "Stop 1004", "KING ST + PUNCHBOWL ST"), Screens.texts(list));

        // a search that finds nothing leaves the rows shown, and they still open their stops
        Screens.search(activity.findViewById(R.id.fragment_container), R.id.editSearchStreetName, "nowhere");
        Screens.waitFor(() -> Screens.alertMessage() != null);
        Screens.alertDismiss();
        // Row 1 is stop 1003 from the "king st" search. The tap opens it even though the later
        // "nowhere" search found nothing.
        Screens.clickRow(list, 1);
        assertEquals("Stop 1003\nKING ST + ALAKEA ST",
                Screens.text(activity.findViewById(R.id.fragment_container), R.id.arrival_option_header));
    }
}
