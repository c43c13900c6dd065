package gov.talteren.dabus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearByStopsTest {

    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    @Test
    public void showsYouAreHereAndTheStopsAroundTheDevice() {
        Screens.deviceAt(21.304578, -157.854955);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("fragment", "nearByStops")).setup().get();
        GoogleMap map = Screens.map(activity);
        Screens.waitFor(() -> map.getMarkers().size() == 3);

        List<String> titles = Screens.titles(map);
        assertEquals(List.of("You are here", "Stop 1004", "Stop 1005"), titles);
        assertEquals(21.304578, map.getCameraPosition().target.latitude, 1e-9);

        Screens.tap(activity.findViewById(R.id.mapView), "Stop 1004");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("arrivalOption", next.getStringExtra("fragment"));
        assertEquals("1004", next.getStringExtra("stop_code"));
        assertEquals("KING ST + PUNCHBOWL ST", next.getStringExtra("stop_name"));
        assertTrue(Screens.texts(activity.findViewById(R.id.mapView)).toString().contains("KING ST + PUNCHBOWL ST"));
    }
}
