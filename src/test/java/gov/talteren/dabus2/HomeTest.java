/*
 * Drives the home, search, info and map screens under Robolectric and checks where each tap leads.
 * It checks which activity is started next and with which "fragment" extra, and that the toolbar
 * logo restarts MainActivity as a fresh task. It also checks how back presses and the navigation
 * drawer behave. Each test builds its activity with setup(), acts through Screens, and reads the
 * started intent back through next. The server is started once per class, before any test runs.
 */
package gov.talteren.dabus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void server() {
        Screens.startServer();
    }

    /**
     * Takes the next intent the activity started and fails unless its component is the expected
     * class. If nothing was started, next is null and the getComponent call throws, which also
     * fails the test. Callers use the returned intent to check extras or flags, so each tap is
     * paired with one call.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void homeLeadsToNearbyStopsSearchAndAbout() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Screens.tap searches the whole window for the text and clicks the view's clickable
        // ancestor or its list row.
        Screens.tap(home.getWindow().getDecorView(), "Nearby stops");
        assertEquals("nearByStops", next(home, MapActivity.class).getStringExtra("fragment"));

        Screens.tap(home.getWindow().getDecorView(), "Search");
        assertEquals("searchMenu", next(home, SearchActivity.class).getStringExtra("fragment"));

        Screens.tap(home.getWindow().getDecorView(), "Info");
        next(home, InfoActivity.class);
    }

    @Test
    public void theToolbarLogoReturnsHomeAlone() {
        Activity[] screens = {
                Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("fragment", "searchMenu")).setup().get(),
                Robolectric.buildActivity(InfoActivity.class).setup().get(),
        };
        for (Activity screen : screens) {
            screen.findViewById(R.id.logo_image).performClick();
            // Comparing the whole flag set with both flags OR-ed means no other flag may be
            // present: the logo clears the task instead of stacking another home screen.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next(screen, MainActivity.class).getFlags());
        }
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("fragment", "searchByTapping")).setup().get();
        NavigationView nav = map.findViewById(R.id.nav_view);
        // On the map screen the logo is inside the drawer's header view, at header index 0, not in
        // a toolbar.
        nav.getHeaderView(0).findViewById(R.id.imageView).performClick();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next(map, MainActivity.class).getFlags());
    }

    @Test
    public void backPopsTheSearchScreensOneAtATime() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("fragment", "searchMenu")).setup().get();
        // Row 2 of the search menu opens the stop ID search; idle lets the fragment change run
        // before the title is read.
        Screens.clickRow(activity.findViewById(R.id.listSearchMenu), 2);
        Screens.idle();
        assertEquals("Search by stop ID", Screens.text(activity.getWindow().getDecorView(), R.id.title));
        // The first back press pops the stop ID fragment back to the menu without finishing; only
        // the second one finishes the activity.
        Screens.back(activity);
        assertTrue(activity.findViewById(R.id.listSearchMenu) != null);
        assertFalse(activity.isFinishing());
        Screens.back(activity);
        assertTrue(activity.isFinishing());
    }

    /** Lets the drawer's slide finish: the host draws no frames, so its scroll is stepped here. */
    private static void settle(DrawerLayout drawer) {
        // Advancing the main looper's clock by one second lets the drawer's scroller reach its
        // end; computeScroll applies that position, and idle runs the callbacks it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        Screens.idle();
    }

    @Test
    public void drawerItemsCloseTheDrawerAndBackClosesAnOpenDrawerFirst() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("fragment", "searchByTapping")).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);

        // Opening without animation leaves the drawer fully open at once, so only the closing
        // needs settle.
        drawer.openDrawer(GravityCompat.START, false);
        // performIdentifierAction fires the item as a tap would, through the navigation view's
        // selection listener.
        nav.getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back press must only close it and leave the activity
        // running; the second back press finishes it.
        Screens.back(activity);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        Screens.back(activity);
        assertTrue(activity.isFinishing());
    }
}
