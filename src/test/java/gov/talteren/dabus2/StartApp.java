package gov.talteren.dabus2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host (not part of the test run; the README gives the command):
 * Robolectric launches MainActivity, with the stand-in server up and the device at -Dlocation=lat,lon,
 * and prints what the screen shows. -Dtap="Search,By stop ID,type:1004,Stop 1004" then taps each
 * shown text in turn (type:... types into the focused field and presses search, map:lat,lon touches
 * the map there; while a dialog is open, both reach the dialog) and prints every screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Screens.startServer();
        String[] location = System.getProperty("location", "21.3058,-157.8566").split(",");
        Screens.deviceAt(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(screen);
        String[] steps = System.getProperty("tap", "").split(",");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i];
            if (step.isBlank()) {
                continue;
            }
            AlertDialog dialog = Screens.openDialog();
            View root = (dialog != null ? dialog.getWindow() : screen.getWindow()).getDecorView();
            if (step.startsWith("type:")) {
                EditText field = (EditText) root.findFocus();
                field.setText(step.substring(5));
                field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            } else if (step.startsWith("map:")) {
                // map:lat,lon: the longitude stands in the next step
                Screens.tapMap(screen, new LatLng(Double.parseDouble(step.substring(4)), Double.parseDouble(steps[++i])));
            } else if (dialog != null) {
                Screens.tap((View) dialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent(), step.trim());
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
        printTexts(screen.getWindow().getDecorView(), "  ");
        AlertDialog dialog = Screens.openDialog();
        if (dialog != null) {
            printTexts(dialog.getWindow().getDecorView(), "  [dialog] ");
        }
    }

    private static void printTexts(View root, String prefix) {
        for (String text : Screens.texts(root)) {
            System.out.println(prefix + text.replace("\n", " / "));
        }
    }
}
