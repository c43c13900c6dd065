/*
 * Robolectric test that walks through the About screens of InfoActivity. It checks the menu with
 * the version, opens the team screen on the back stack, then presses back twice: the first press
 * pops the team screen and the second finishes the activity.
 */
package gov.talteren.dabus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheVersionAndLeadsToTheTeamAndBack() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("About", Screens.text(activity.getWindow().getDecorView(), R.id.title));
        ListView menu = activity.findViewById(R.id.listInfoMenu);
        // the version name of the manifest
        assertEquals(List.of("Version 2.0", "Development team"), Screens.texts(menu));

        // Row 0 only shows the version, so the menu stays in place.
        Screens.clickRow(menu, 0);
        assertTrue(activity.findViewById(R.id.listInfoMenu) != null);

        Screens.clickRow(menu, 1);
        assertEquals("Development team", Screens.text(activity.getWindow().getDecorView(), R.id.title));
        assertTrue(Screens.texts(activity.findViewById(R.id.fragment_container)).contains("We develop cool apps"));

        // The first back pops the team screen; the second finds an empty back stack and calls
        // finish.
        Screens.back(activity);
        assertEquals("About", Screens.text(activity.getWindow().getDecorView(), R.id.title));
        assertTrue(!activity.isFinishing());
        Screens.back(activity);
        assertTrue(activity.isFinishing());
    }
}
