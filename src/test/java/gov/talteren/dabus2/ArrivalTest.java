/*
 * Robolectric tests of the stop arrival screens in SearchActivity, each started on its
 * "arrivalOption" screen for one stop. The tests click through real-time and scheduled arrivals,
 * wait with Screens.waitFor for the data to load, and check titles, rows, alerts and the intents
 * that lead to MapActivity. Favorites are checked in the file FavoriteManager writes. Some tests
 * pass text straight to a fragment's parseData, or build ArrivalRealTimeAdapter by hand, to reach
 * cases the loaded data does not give.
 */
package gov.talteren.dabus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArrivalTest {

    /**
     * Started once for the whole class, before the first test, since every test opens screens that
     * load data.
     */
    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    /**
     * Opens SearchActivity on its arrival options screen for one stop. The latitude and longitude
     * are the same for every test, and setup carries the activity through to resumed.
     */
    private static SearchActivity arrivalOption(String code, String name) {
        Intent intent = new Intent()
                .putExtra("fragment", "arrivalOption")
                .putExtra("stop_code", code)
                .putExtra("stop_name", name)
                .putExtra("stop_lat", "21.3058")
                .putExtra("stop_lon", "-157.8566");
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Idles first so that transactions queued by a click have run before the container is read.
     */
    private static Fragment shown(SearchActivity activity) {
        Screens.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String title(SearchActivity activity) {
        return Screens.text(activity.getWindow().getDecorView(), R.id.title);
    }

    /**
     * Clicks the favorites button, types the label into the latest dialog's editTextDialog and
     * confirms, then idles so the save has run.
     */
    private static void addToFavorites(SearchActivity activity, String label) {
        activity.findViewById(R.id.btn_favorites).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialog)).setText(label);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @SuppressWarnings("unchecked")
    private static List<Favorite> savedFavorites() throws Exception {
        // Reads the "favorites" file directly, with the same object serialization FavoriteManager
        // uses, so the test sees what was stored rather than what the app reports.
        try (ObjectInputStream in = new ObjectInputStream(Screens.app().openFileInput("favorites"))) {
            return (List<Favorite>) in.readObject();
        }
    }

    @Test
    public void favoritesSaveTheStopOnceThenSayItIsAlreadyAdded() throws Exception {
        SearchActivity activity = arrivalOption("1004", "KING ST + PUNCHBOWL ST");
        assertEquals("Arrival options", title(activity));
        assertEquals("Stop 1004\nKING ST + PUNCHBOWL ST", Screens.text(activity.getWindow().getDecorView(), R.id.arrival_option_header));
        assertEquals(List.of("Real-time arrivals", "GPS estimated real-time arrivals",
                "Scheduled arrivals", "Published bus schedule"), Screens.texts(activity.findViewById(R.id.listArrivalOption)));

        addToFavorites(activity, "Work");
        // The first saved stop sits at index 0.
        assertEquals(0, new FavoriteManager(activity).getIndexOfStopCode("1004"));
        assertEquals("Work", savedFavorites().get(0).label);

        // A second click on a stop that is already saved gives an alert instead of the dialog, and
        // the file keeps one entry.
        activity.findViewById(R.id.btn_favorites).performClick();
        assertEquals("This stop has already been added to favorites.", Screens.alertMessage());
        assertEquals(1, savedFavorites().size());
    }

    @Test
    public void aBlankLabelIsSavedAsUnknownName() throws Exception {
        // An empty label is replaced by "unknown name" before saving, and the stop code is saved
        // as given.
        addToFavorites(arrivalOption("1005", "BERETANIA ST + PUNCHBOWL ST"), "");
        assertEquals("unknown name", savedFavorites().get(0).label);
        assertEquals("1005", savedFavorites().get(0).stopCode);
    }

    @Test
    public void arrivalOptionsOfflineShowNoNetwork() {
        SearchActivity activity = arrivalOption("1004", "KING ST + PUNCHBOWL ST");
        // The network goes offline only after the options screen has loaded, so the click on row 0
        // is what meets it: the alert appears and the screen does not change.
        Screens.offline();
        Screens.clickRow(activity.findViewById(R.id.listArrivalOption), 0);
        assertEquals("The network is not online.", Screens.alertMessage());
        assertTrue(shown(activity) instanceof ArrivalOptionFragment);
    }

    /**
     * Opens real-time arrivals from row 0 and returns the list once group 1, the coming buses, has
     * rows; group 0 holds the routes.
     */
    private static ExpandableListView realTime(SearchActivity activity) {
        Screens.clickRow(activity.findViewById(R.id.listArrivalOption), 0);
        assertTrue(shown(activity) instanceof ArrivalRealTimeFragment);
        ExpandableListView list = activity.findViewById(R.id.list_arrivals);
        // The arrivals load asynchronously, so the test polls instead of reading at once.
        Screens.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) > 0);
        return list;
    }

    @Test
    public void realTimeShowsTheRoutesAndTheComingBusesAndARowOpensTracking() {
        SearchActivity activity = arrivalOption("1004", "KING ST + PUNCHBOWL ST");
        ExpandableListView list = realTime(activity);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("Arrivals", title(activity));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_refresh).isVisible());

        // route E runs on weekdays only
        String routes = ((ArrivalRealTimeList) adapter.getChild(0, 0)).getRouteTitle();
        // Matches both "[2, 13]" and "[2, E, 13]".
        assertTrue(routes, routes.matches("\\[2, (E, )?13\\]"));
        assertTrue(adapter.getGroup(0).toString().matches("Bus traveling (Eastbound|Westbound)"));
        assertTrue(adapter.getGroup(1).toString().matches("Last refresh: \\d\\d:\\d\\d:\\d\\d [AP]M"));

        List<String> rows = new ArrayList<>();
        // Index of the first "2 DOWNTOWN" row in group 1; it stays -1 until one is seen.
        int bus = -1;
        for (int i = 0; i < adapter.getChildrenCount(1); i++) {
            rows.addAll(Screens.texts(adapter.getChildView(1, i, false, null, list)));
            if (bus < 0 && ((ArrivalRealTimeList) adapter.getChild(1, i)).getTitle().equals("2 DOWNTOWN")) {
                bus = i;
            }
        }
        assertTrue(rows.toString(), rows.contains("2 WAIKIKI-KAPIOLANI PARK") && rows.contains("13 UH MANOA"));
        // Matches, for example, "Bus 103 - 9:05 PM" followed by any suffix.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.matches("Bus 10[34] - \\d+:\\d\\d [AP]M.*")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("NO GPS - ")));

        // performItemClick takes a position in the flat list of headers and children, so the group
        // 1 child index is converted first.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, bus));
        list.performItemClick(null, flat, 0);
        // Robolectric records the started intent instead of launching MapActivity, so its extras
        // can be checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bustrack", next.getStringExtra("fragment"));
        assertEquals("1004", next.getStringExtra("stop_code"));
        assertEquals("2", next.getStringExtra("route"));
        assertEquals("20002", next.getStringExtra("shape"));
        assertTrue(next.getStringExtra("vehicle").matches("10[34]"));
    }

    @Test
    public void refreshAndTheTimerReloadTheArrivals() throws InterruptedException {
        SearchActivity activity = arrivalOption("1004", "KING ST + PUNCHBOWL ST");
        ExpandableListAdapter adapter = realTime(activity).getExpandableListAdapter();
        String first = adapter.getGroup(1).toString();

        // Waits past one second so that the "Last refresh" time, shown to the second, can differ.
        Thread.sleep(1100);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Screens.waitFor(() -> !adapter.getGroup(1).toString().equals(first));

        String second = adapter.getGroup(1).toString();
        Thread.sleep(1100);
        // Moves the main looper's clock 45 seconds ahead so the scheduled reload runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        Screens.waitFor(() -> !adapter.getGroup(1).toString().equals(second));
    }

    @Test
    public void aFeedTimeThatCannotBeReadStillShowsTheArrivals() {
        SearchActivity activity = arrivalOption("1004", "KING ST + PUNCHBOWL ST");
        ExpandableListAdapter adapter = realTime(activity).getExpandableListAdapter();
        ((ArrivalRealTimeFragment) shown(activity)).parseData("<stopTimes><timestamp>soon</timestamp><arrival>"
                + "<route>2</route><headsign>DOWNTOWN</headsign><vehicle>101</vehicle><direction>Westbound</direction>"
                + "<stopTime>9:00 PM</stopTime><date>1/1/2030</date><canceled>0</canceled></arrival></stopTimes>");
        // The timestamp "soon" cannot be read as a time, so the header shows it as sent, and the
        // arrival still appears.
        assertEquals("Last refresh: soon", adapter.getGroup(1));
        assertEquals("2 DOWNTOWN", ((ArrivalRealTimeList) adapter.getChild(1, 0)).getTitle());
    }

    @Test
    public void aStopWithNoComingBusesShowsNoData() {
        // A stop for which the data holds no coming buses, so an alert appears instead of the
        // list.
        SearchActivity activity = arrivalOption("4242", "NOWHERE");
        Screens.clickRow(activity.findViewById(R.id.listArrivalOption), 0);
        Screens.waitFor(() -> Screens.alertMessage() != null);
        assertEquals("Data not available.", Screens.alertMessage());
    }

    /** An arrival row for a bus due at minutesFromNow, counted from the start of this minute. */
    private static ArrivalRealTimeList arrival(int minutesFromNow, String vehicle, String canceled) {
        Calendar due = Calendar.getInstance();
        // Zeroing the seconds keeps the offset in whole minutes: at 10:15:40, arrival(3, ...) is
        // due at 10:18:00.
        due.set(Calendar.SECOND, 0);
        due.add(Calendar.MINUTE, minutesFromNow);
        ArrivalRealTimeList row = new ArrivalRealTimeList();
        row.setRoute("2");
        row.setHeadsign("DOWNTOWN");
        row.setVehicle(vehicle);
        row.setCanceled(canceled);
        // Formats the date as M/d/yyyy and the time as h:mm aa in US English, for example
        // "1/1/2030" and "9:00 PM", the same form as the arrival rows passed to parseData above.
        row.setDate(new SimpleDateFormat("M/d/yyyy").format(due.getTime()));
        row.setStopTime(new SimpleDateFormat("h:mm aa", java.util.Locale.US).format(due.getTime()));
        return row;
    }

    @Test
    public void arrivalRowsShowTheStatusInTextColourAndIcon() {
        SearchActivity activity = arrivalOption("1004", "KING ST + PUNCHBOWL ST");
        ArrivalRealTimeList unreadable = arrival(20, "101", "0");
        unreadable.setStopTime("soon");
        // Each case gives the row, the regex that must follow the stop time in the subtitle, the
        // subtitle colour as ARGB, and the resource ids expected in image1 and image2. The due
        // time picks the state: 20 minutes shows the count, 3 shows Arriving, 0 shows Arrived and
        // -3 shows Departed, while a time that cannot be read adds nothing. Vehicle "???" gets the
        // no-GPS icons, and canceled "1" adds the canceled text.
        Object[][] cases = {
                {unreadable, "", 0xff003366, R.drawable.ic_icon_bus, R.drawable.ic_icon_bus},
                {arrival(20, "101", "0"), " - in \\d+ mins", 0xff003366, R.drawable.ic_icon_bus, R.drawable.ic_icon_bus},
                {arrival(3, "101", "0"), " - Arriving", 0xffff0000, R.drawable.ic_icon_bus, R.drawable.ic_icon_bus_arriving},
                {arrival(0, "101", "0"), " - Arrived", 0xffa22867, R.drawable.ic_icon_bus, R.drawable.ic_icon_bus_arrived},
                {arrival(-3, "101", "0"), " - Departed", 0xffbebebe, R.drawable.ic_icon_bus, R.drawable.ic_icon_bus_left},
                {arrival(3, "???", "0"), " - Arriving", 0xffff0000, R.drawable.ic_icon_nogps, R.drawable.ic_icon_nogps_arriving},
                {arrival(20, "???", "1"), " - in \\d+ mins - Service canceled", 0xff003366, R.drawable.ic_icon_nogps, R.drawable.ic_icon_nogps},
        };
        for (Object[] c : cases) {
            ArrivalRealTimeList row = (ArrivalRealTimeList) c[0];
            // A fresh adapter with an empty routes group and one arrival lets each case be drawn
            // on its own.
            ArrayList<String> headers = new ArrayList<>(List.of("routes", "arrivals"));
            java.util.HashMap<String, ArrayList<ArrivalRealTimeList>> children = new java.util.HashMap<>();
            children.put("routes", new ArrayList<>());
            children.put("arrivals", new ArrayList<>(List.of(row)));
            android.view.View view = new ArrivalRealTimeAdapter(activity, headers, children)
                    .getChildView(1, 0, true, null, new ListView(activity));
            android.widget.TextView subtitle = view.findViewById(R.id.txt_subtitle);
            // Vehicle "???" is shown as "NO GPS"; the other cases all use vehicle 101.
            String prefix = row.getVehicle().equals("???") ? "NO GPS" : "Bus 101";
            // For example, "Bus 101 - 10:35 AM - in 20 mins", with the count of minutes left open
            // by the regex.
            assertTrue(subtitle.getText().toString(),
                    subtitle.getText().toString().matches(prefix + " - " + row.getStopTime() + c[1]));
            assertEquals(c[2], subtitle.getCurrentTextColor());
            assertEquals(c[3], shadowOf(((android.widget.ImageView) view.findViewById(R.id.image1)).getDrawable()).getCreatedFromResId());
            assertEquals(c[4], shadowOf(((android.widget.ImageView) view.findViewById(R.id.image2)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void scheduledArrivalsGoFromDateToRouteToTimesToTheTrackMap() {
        SearchActivity activity = arrivalOption("1004", "KING ST + PUNCHBOWL ST");
        Screens.clickRow(activity.findViewById(R.id.listArrivalOption), 1);
        assertEquals("Scheduled arrival date", title(activity));
        ListView dates = activity.findViewById(R.id.listDate);
        // The dates load asynchronously; seven rows mean the list is complete.
        Screens.waitFor(() -> dates.getAdapter().getCount() == 7);
        assertEquals(List.of("Stop 1004", "KING ST + PUNCHBOWL ST"), Screens.texts(activity.findViewById(R.id.listHeader)));
        assertEquals("Today", Screens.texts(dates).get(0));
        assertTrue(Screens.texts(dates).get(1).matches("(Modified schedule|\\w+day Schedule)"));

        Screens.clickRow(dates, 0);
        assertEquals("Scheduled arrival route", title(activity));
        ListView routes = activity.findViewById(R.id.listRoute);
        // At least three routes serve the stop; the first three are checked with their headsigns,
        // two texts per row.
        Screens.waitFor(() -> routes.getAdapter().getCount() >= 3);
        List<String> routeRows = Screens.texts(routes);
        assertEquals(List.of("Route 13", "UH MANOA", "Route 2", "DOWNTOWN", "Route 2", "WAIKIKI-KAPIOLANI PARK"),
                routeRows.subList(0, 6));
        // Once a date is chosen, the header shows it as its third row.
        assertEquals("Today", Screens.texts(activity.findViewById(R.id.listHeader)).get(2));

        Screens.clickRow(routes, 2);
        assertEquals("Scheduled arrival times", title(activity));
        ListView times = activity.findViewById(R.id.listRoute);
        // Route 2 has 96 times here, the first at 12:08 AM and the last at 11:53 PM.
        Screens.waitFor(() -> times.getAdapter().getCount() == 96);
        // a reload that finds no trips leaves the times shown, and the header rows still use them
        ((ArrivalScheduledTimeFragment) shown(activity)).parseData("{\"trips\":[]}");
        // The empty reload raises an alert, which is dismissed here before the rows are read.
        Screens.alertDismiss();
        assertEquals("12:08 AM", Screens.texts(times).get(0));
        assertEquals("11:53 PM", Screens.texts(times).get(95));
        assertEquals(List.of("Stop 1004", "KING ST + PUNCHBOWL ST", "Today"),
                Screens.texts(activity.findViewById(R.id.listHeader)).subList(0, 3));

        // Header row 2, the date, opens the scheduled track map with route 2's shape.
        Screens.clickRow(activity.findViewById(R.id.listHeader), 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("arrivalScheduledTrack", next.getStringExtra("fragment"));
        assertEquals("route", next.getStringExtra("track_id"));
        assertEquals("20001", next.getStringExtra("shape_id"));
        assertEquals("Route 2", next.getStringExtra("route_title"));
    }

    @Test
    public void aScheduledDateThatCannotBeReadGetsNoRow() {
        SearchActivity activity = arrivalOption("1004", "KING ST + PUNCHBOWL ST");
        Screens.clickRow(activity.findViewById(R.id.listArrivalOption), 1);
        ListView dates = activity.findViewById(R.id.listDate);
        Screens.waitFor(() -> dates.getAdapter().getCount() == 7);
        String today = new SimpleDateFormat("M/d/yyyy").format(new java.util.Date());
        ((ArrivalScheduledDateFragment) shown(activity)).parseData("{\"mainList\":[{\"scheduled_date\":\"someday\","
                + "\"is_special\":\"no\"},{\"scheduled_date\":\"" + today + "\",\"is_special\":\"no\"}]}");
        // A scheduled_date that is not in M/d/yyyy form gets no row, so only today's row remains.
        assertEquals(List.of("Today"), Screens.texts(dates).subList(0, 1));
        assertEquals(1, dates.getAdapter().getCount());
    }

    @Test
    public void aDateWithNoServiceAtTheStopShowsNoData() throws Exception {
        SearchActivity activity = arrivalOption("1012", "ALA MOANA CENTER");
        Screens.clickRow(activity.findViewById(R.id.listArrivalOption), 1);
        ListView dates = activity.findViewById(R.id.listDate);
        Screens.waitFor(() -> dates.getAdapter().getCount() == 7);
        // Finds a row whose date falls on a Sunday by parsing each row's M/d/yyyy date; the last
        // such row wins.
        int sunday = -1;
        for (int i = 0; i < 7; i++) {
            Calendar day = Calendar.getInstance();
            day.setTime(new SimpleDateFormat("M/d/yyyy").parse(((DaBusMenuItem) dates.getAdapter().getItem(i)).getDate()));
            if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                sunday = i;
            }
        }
        // Stop 1012 has no service on that Sunday, so choosing it leads to the no-data alert.
        Screens.clickRow(dates, sunday);
        Screens.waitFor(() -> Screens.alertMessage() != null);
        assertEquals("Data not available.", Screens.alertMessage());
    }
}
