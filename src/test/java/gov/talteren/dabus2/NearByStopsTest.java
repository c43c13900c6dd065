/*
 * Checks the nearby stops mode of MapActivity. With the device at a set position, it shows a "You
 * are here" marker and the stops around it. Tapping a stop opens that stop's arrival options. The
 * tests also cover recreation, a permission granted later, declined location settings and no
 * network. Each test sets device state through Screens before building the activity, then waits on
 * the map's markers.
 */
package gov.talteren.dabus2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearByStopsTest {

    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    @Test
    public void showsYouAreHereAndTheStopsAroundTheDevice() {
        // Set before setup(), because the screen reads the location while it starts.
        Screens.deviceAt(21.304578, -157.854955);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("fragment", "nearByStops")).setup().get();
        GoogleMap map = Screens.map(activity);
        Screens.waitFor(() -> map.getMarkers().size() == 3);

        List<String> titles = Screens.titles(map);
        // "You are here" comes first, then the stops in list order; the camera centres on the
        // device's latitude.
        assertEquals(List.of("You are here", "Stop 1004", "Stop 1005"), titles);
        assertEquals(21.304578, map.getCameraPosition().target.latitude, 1e-9);

        Screens.tap(activity.findViewById(R.id.mapView), "Stop 1004");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("arrivalOption", next.getStringExtra("fragment"));
        assertEquals("1004", next.getStringExtra("stop_code"));
        // The stop's name is passed on along with its code.
        assertEquals("KING ST + PUNCHBOWL ST", next.getStringExtra("stop_name"));
    }

    @Test
    public void aRecreatedScreenKeepsOneMapAndDrawsThePinsAgain() {
        Screens.deviceAt(21.304578, -157.854955);
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("fragment", "nearByStops")).setup();
        GoogleMap first = Screens.map(controller.get());
        Screens.waitFor(() -> first.getMarkers().size() == 3);

        // recreate destroys and rebuilds the activity; a child count of 1 shows the map fragment
        // was not added to the container a second time.
        controller.recreate();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_container)).getChildCount());
        // The rebuilt activity has its own MapView, so the map is fetched again and its pins must
        // be drawn anew.
        GoogleMap map = Screens.map(controller.get());
        Screens.waitFor(() -> map.getMarkers().size() == 3);
        assertEquals(List.of("You are here", "Stop 1004", "Stop 1005"), Screens.titles(map));
    }

    @Test
    public void grantingTheLocationPermissionLaterSetsUpTheMap() {
        Screens.deviceAt(21.304578, -157.854955);
        shadowOf(Screens.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("fragment", "nearByStops")).setup();
        GoogleMap map = Screens.map(controller.get());
        // Without the permission nothing is drawn, not even the device's own marker.
        assertEquals(0, map.getMarkers().size());

        // grantLocation pauses the screen, delivers the permission result and resumes it, as the
        // system dialog would.
        Screens.grantLocation(controller);
        Screens.waitFor(() -> map.getMarkers().size() == 3);
        Screens.tap(controller.get().findViewById(R.id.mapView), "Stop 1005");
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("1005", next.getStringExtra("stop_code"));
    }

    @Test
    public void decliningTheLocationSettingsReturnsHome() {
        Screens.deviceAt(21.304578, -157.854955);
        LocationManager lm = (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("fragment", "nearByStops")).setup().get();
        Screens.idle();

        ShadowActivity.IntentSenderRequest dialog = shadowOf(activity).getLastIntentSenderRequest();
        // Unlike the search by tapping mode, cancelling here restarts MainActivity as a new task
        // instead of centring on a fixed point.
        shadowOf(activity).callOnActivityResult(dialog.requestCode, Activity.RESULT_CANCELED, null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void offlineTheStopsAreNotAskedForAndTheAlertSaysSo() {
        Screens.deviceAt(21.304578, -157.854955);
        // With no active network, the screen asks for no stops and shows an alert; only the device
        // marker is drawn.
        Screens.offline();
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("fragment", "nearByStops")).setup().get();
        GoogleMap map = Screens.map(activity);
        Screens.waitFor(() -> Screens.alertMessage() != null);
        assertEquals("The network is not online.", Screens.alertMessage());
        assertEquals(List.of("You are here"), Screens.titles(map));
    }
}
