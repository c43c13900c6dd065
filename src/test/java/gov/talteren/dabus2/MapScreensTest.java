/*
 * Checks the map screen's modes, chosen by the "fragment" extra: route map, search by tapping, bus
 * tracking and scheduled track. Each mode is checked through the markers, polylines, circles and
 * camera of its GoogleMap and through the header texts. Every test opens MapActivity with an
 * extras Bundle and gets the map through Screens.map. It then waits with Screens.waitFor, because
 * stop and shape data arrive from a background thread. Tapping a stop's marker title must start
 * SearchActivity on "arrivalOption" with that stop's code. Location and permission state is set
 * before the activity is built, since setup() runs its creation and resume.
 */
package gov.talteren.dabus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /**
     * Matches the stop_lat and stop_lon strings in stop1004, so marker and camera positions can be
     * compared with exact LatLng equality.
     */
    private static final LatLng STOP_1004 = new LatLng(21.3058, -157.8566);

    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    private static MapActivity open(Bundle extras) {
        // setup() takes the activity through create, start and resume, so the map view exists when
        // it returns.
        return Robolectric.buildActivity(MapActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    /**
     * Holds the extras shared by the tracking and scheduled-track tests; the coordinates travel as
     * strings, not doubles.
     */
    private static Bundle stop1004(String fragment) {
        Bundle extras = new Bundle();
        extras.putString("fragment", fragment);
        extras.putString("stop_code", "1004");
        extras.putString("stop_name", "KING ST + PUNCHBOWL ST");
        extras.putString("stop_lat", "21.3058");
        extras.putString("stop_lon", "-157.8566");
        return extras;
    }

    private static void assertOpensArrivalOptions(Activity activity, String stopCode) {
        // The marker's title is found as text inside the map view, so this fails if the stop is
        // not drawn.
        Screens.tap(activity.findViewById(R.id.mapView), "Stop " + stopCode);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("arrivalOption", next.getStringExtra("fragment"));
        assertEquals(stopCode, next.getStringExtra("stop_code"));
    }

    @Test
    public void routeMapDrawsTheShapeAndItsStops() {
        Bundle extras = new Bundle();
        extras.putString("fragment", "busroute");
        extras.putString("routeNum", "2");
        extras.putString("shapeID", "20001");
        extras.putString("headsign", "WAIKIKI-KAPIOLANI PARK");
        MapActivity activity = open(extras);
        GoogleMap map = Screens.map(activity);
        // Markers arrive asynchronously; seven is the full stop list checked below, so the later
        // asserts run on complete data.
        Screens.waitFor(() -> map.getMarkers().size() == 7);

        assertEquals("Route map with stops", Screens.text(activity.getWindow().getDecorView(), R.id.title));
        assertEquals("Route 2\nWAIKIKI-KAPIOLANI PARK", Screens.text(activity.getWindow().getDecorView(), R.id.txt_header));
        // Only the first polyline is read; shape 20001 must yield all 13 of its points.
        assertEquals(13, map.getPolylines().get(0).getPoints().size());
        assertEquals(List.of("Stop 1001", "Stop 1002", "Stop 1003", "Stop 1004", "Stop 1007", "Stop 1008",
                "Stop 1009"), Screens.titles(map));
        // the camera fits the whole shape
        assertEquals(21.29175, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-157.843, map.getCameraPosition().target.longitude, 1e-6);

        assertOpensArrivalOptions(activity, "1008");
    }

    @Test
    public void tappingTheMapShowsTheStopsAroundThePoint() {
        // Set before the activity is built, because the screen reads the device location as it
        // starts.
        Screens.deviceAt(21.3094, -157.8614);
        MapActivity activity = open(bundleOf("searchByTapping"));
        GoogleMap map = Screens.map(activity);
        Screens.waitFor(() -> map.getMarkers().size() == 3);
        assertEquals("Search by tapping the map", Screens.text(activity.getWindow().getDecorView(), R.id.title));
        // The search circle is first centred exactly on the device's position.
        assertEquals(new LatLng(21.3094, -157.8614), map.getCircles().get(0).getCenter());
        assertEquals(List.of("Stop 1001", "Stop 1002", "Stop 1003"), Screens.titles(map));

        // a tap on the map near the stop at Seaside Avenue
        LatLng tapped = new LatLng(21.2770, -157.8260);
        // tapMap projects the LatLng to pixels and touches the map area there, as a finger would.
        Screens.tapMap(activity, tapped);
        // Waits until the marker list is exactly this one stop, which means the three earlier
        // markers were replaced, not added to.
        Screens.waitFor(() -> Screens.titles(map).equals(List.of("Stop 1008")));
        // A single circle shows that the old one was removed. Its centre comes back from a pixel
        // round trip through the projection, hence the 1e-4 tolerance.
        assertEquals(1, map.getCircles().size());
        assertEquals(tapped.latitude, map.getCircles().get(0).getCenter().latitude, 1e-4);

        assertOpensArrivalOptions(activity, "1008");
    }

    @Test
    public void withoutTheLocationPermissionTapsWorkAndGrantingItShowsTheDevice() {
        Screens.deviceAt(21.3094, -157.8614);
        // deviceAt grants the permission, so it is denied only afterwards: the location is set but
        // the app may not read it.
        shadowOf(Screens.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MapActivity> controller =
                Robolectric.buildActivity(MapActivity.class, new Intent().putExtras(bundleOf("searchByTapping"))).setup();
        GoogleMap map = Screens.map(controller.get());
        // the user pans and zooms to the stop at Seaside Avenue, then taps it
        LatLng tapped = new LatLng(21.2770, -157.8260);
        // tapMap projects through the current camera, so the camera must show the point before the
        // tap lands on it.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(tapped, 15));
        Screens.tapMap(controller.get(), tapped);
        Screens.waitFor(() -> Screens.titles(map).equals(List.of("Stop 1008")));

        // Granting the permission moves the search to the device, giving its three stops and a
        // circle at its position.
        Screens.grantLocation(controller);
        Screens.waitFor(() -> map.getMarkers().size() == 3);
        assertEquals(new LatLng(21.3094, -157.8614), map.getCircles().get(0).getCenter());
    }

    @Test
    public void decliningTheLocationSettingsCentresOnTheFixedPoint() {
        Screens.deviceAt(21.3094, -157.8614);
        LocationManager lm = (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the screen asks to turn location on through an IntentSender, which the
        // shadow activity records.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapActivity activity = open(bundleOf("searchByTapping"));
        GoogleMap map = Screens.map(activity);
        Screens.idle();

        ShadowActivity.IntentSenderRequest dialog = shadowOf(activity).getLastIntentSenderRequest();
        // Cancelling delivers RESULT_CANCELED with the same request code. In this mode the screen
        // then centres on a fixed point whose stops are 1004 and 1005.
        shadowOf(activity).callOnActivityResult(dialog.requestCode, Activity.RESULT_CANCELED, null);
        Screens.waitFor(() -> map.getMarkers().size() == 2);
        assertEquals(new LatLng(21.304578, -157.854955), map.getCircles().get(0).getCenter());
        assertEquals(List.of("Stop 1004", "Stop 1005"), Screens.titles(map));
    }

    @Test
    public void trackingShowsTheStopTheRouteAndTheBusAndRefreshMovesIt() throws InterruptedException {
        Bundle extras = stop1004("bustrack");
        // A numeric vehicle yields a bus marker; the "???" test below shows the case without one.
        extras.putString("vehicle", "101");
        extras.putString("route", "2");
        extras.putString("headsign", "WAIKIKI-KAPIOLANI PARK");
        extras.putString("stoptime", "7:05 PM");
        extras.putString("shape", "20001");
        MapActivity activity = open(extras);
        GoogleMap map = Screens.map(activity);
        // There are two markers, stop first and bus second, and the indexes below rely on that
        // order.
        Screens.waitFor(() -> map.getMarkers().size() == 2);

        assertEquals("Tracking", Screens.text(activity.getWindow().getDecorView(), R.id.title));
        assertEquals("2 - WAIKIKI-KAPIOLANI PARK\nBus 101 - 7:05 PM",
                Screens.text(activity.getWindow().getDecorView(), R.id.txt_header));
        assertEquals(1, map.getPolylines().size());
        Marker stop = map.getMarkers().get(0);
        Marker bus = map.getMarkers().get(1);
        assertEquals("Stop 1004", stop.getTitle());
        assertEquals(STOP_1004, stop.getPosition());
        assertEquals("2 - WAIKIKI-KAPIOLANI PARK", bus.getTitle());
        assertTrue(bus.getSnippet().startsWith("The bus was here at "));

        LatLng first = bus.getPosition();
        // Thread.sleep moves the real clock, which looper idling does not, before the refresh is
        // asked for.
        Thread.sleep(1500);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Screens.waitFor(() -> !bus.getPosition().equals(first));
        // Lets main-thread work posted up to 600 ms ahead run. The count of 2 then shows that the
        // refresh moved the bus marker rather than adding another.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotEquals(first, bus.getPosition());
        assertEquals(2, map.getMarkers().size());
    }

    @Test
    public void trackingABusWithoutGpsShowsNoBus() {
        Bundle extras = stop1004("bustrack");
        // "???" as vehicle makes the header read NO GPS, and no bus marker is drawn.
        extras.putString("vehicle", "???");
        extras.putString("route", "13");
        extras.putString("headsign", "UH MANOA");
        extras.putString("stoptime", "7:09 PM");
        extras.putString("shape", "13001");
        MapActivity activity = open(extras);
        GoogleMap map = Screens.map(activity);
        // With no second marker to wait for, the polyline's arrival marks the loaded state.
        Screens.waitFor(() -> map.getPolylines().size() == 1);

        assertEquals("13 - UH MANOA\nNO GPS - 7:09 PM", Screens.text(activity.getWindow().getDecorView(), R.id.txt_header));
        assertEquals(List.of("Stop 1004"), Screens.titles(map));
        // The pin is the first child of the row holding the title text; its drawable's source
        // resource identifies the no-GPS pin.
        ViewGroup row = (ViewGroup) Screens.find(activity.findViewById(R.id.mapView), "Stop 1004").getParent();
        ImageView pin = (ImageView) row.getChildAt(0);
        assertEquals(R.drawable.ic_pin_stop_nogps, shadowOf(pin.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scheduledTrackFitsTheWholeShapeForTheRouteRowOnly() {
        Bundle extras = stop1004("arrivalScheduledTrack");
        extras.putString("route_title", "Route 13");
        extras.putString("route_subtitle", "UH MANOA");
        extras.putString("shape_id", "13001");
        // With track_id "route" the camera fits the shape; with "stop" it centres on the stop at
        // zoom 16.
        extras.putString("track_id", "route");
        MapActivity activity = open(extras);
        GoogleMap map = Screens.map(activity);
        Screens.waitFor(() -> map.getPolylines().size() == 1);
        assertEquals("Route 13\nUH MANOA", Screens.text(activity.getWindow().getDecorView(), R.id.txt_header));
        assertEquals(List.of("Stop 1004"), Screens.titles(map));
        // shape 13001 spans 21.2960 to 21.3060 and -157.8600 to -157.8170
        assertEquals(21.3010, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-157.8385, map.getCameraPosition().target.longitude, 1e-6);

        // The same Bundle is reused with only track_id changed, for a second, separate activity.
        extras.putString("track_id", "stop");
        GoogleMap stopMap = Screens.map(open(extras));
        Screens.waitFor(() -> stopMap.getPolylines().size() == 1);
        assertEquals(STOP_1004, stopMap.getCameraPosition().target);
        assertEquals(16, stopMap.getCameraPosition().zoom, 0);
    }

    private static Bundle bundleOf(String fragment) {
        Bundle extras = new Bundle();
        extras.putString("fragment", fragment);
        return extras;
    }
}
