package gov.talteren.dabus2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeLeadsToNearbyStopsSearchAndAbout() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(Screens.texts(home.getWindow().getDecorView()));

        home.findViewById(R.id.nearByStops).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("nearByStops", next.getStringExtra("fragment"));

        home.findViewById(R.id.search).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());

        home.findViewById(R.id.info).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
    }
}
