package gov.talteren.dabus2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host (not part of the test run; the README gives the command):
 * Robolectric launches MainActivity, with the stand-in server up, and prints what the screen
 * shows. -Dtap="Search,By stop ID,type:1004,Stop 1004" then taps each shown text in turn (or, for
 * type:..., types into the search field and presses search) and prints every screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Screens.startServer();
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(screen);
        for (String step : System.getProperty("tap", "").split(",")) {
            if (step.isBlank()) {
                continue;
            }
            View root = screen.getWindow().getDecorView();
            if (step.startsWith("type:")) {
                EditText field = (EditText) root.findFocus();
                field.setText(step.substring(5));
                field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            } else {
                Screens.tap(root, step.trim());
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                screen = Robolectric.buildActivity(type, next).setup().get();
            }
            // gives the server time to answer
            long end = System.currentTimeMillis() + 1500;
            Screens.waitFor(() -> System.currentTimeMillis() > end);
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("---- " + screen.getClass().getSimpleName());
        for (String text : Screens.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text.replace("\n", " / "));
        }
        String alert = Screens.alertMessage();
        if (alert != null) {
            System.out.println("  [alert] " + alert);
        }
    }
}
