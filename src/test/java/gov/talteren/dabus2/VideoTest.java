/*
 * A Robolectric test that builds YouTubeActivity from an intent with a title, a subtitle and a
 * video id under "url". It checks that the texts are shown and that play shows the id. It also
 * checks that back first leaves full screen and that only a second back finishes the activity.
 */
package gov.talteren.dabus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void videoShowsItsTextPlaysAndBackLeavesFullScreenFirst() {
        Intent intent = new Intent()
                .putExtra("title", "Riding the bus")
                .putExtra("subtitle", "How to pay and ride")
                .putExtra("url", "a1B2c3D4e5F");
        YouTubeActivity activity = Robolectric.buildActivity(YouTubeActivity.class, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertEquals("Riding the bus", Screens.text(screen, R.id.title));
        assertEquals("How to pay and ride", Screens.text(screen, R.id.txt_videoDescr));
        assertTrue(Screens.texts(screen).contains("No video"));

        activity.findViewById(R.id.btn_playVideo).performClick();
        assertTrue(Screens.texts(screen).contains("Playing a1B2c3D4e5F"));

        Screens.tap(screen, "Full screen");
        assertTrue(Screens.texts(screen).contains("Exit full screen"));
        // This first back is used up by leaving full screen. The activity is not finishing, and
        // the button reads "Full screen" again.
        Screens.back(activity);
        assertFalse(activity.isFinishing());
        assertTrue(Screens.texts(screen).contains("Full screen"));
        Screens.back(activity);
        assertTrue(activity.isFinishing());
    }
}
