/*
 * Acts as the user and reads the screen for the screen tests. It starts StubServer and sets
 * location, permission and network state through Robolectric shadows. It taps views found by their
 * text and reads texts, dialogs and GoogleMap markers. Most actions end with idle, so that
 * main-thread work they post runs before the test reads the screen. waitFor keeps idling in a loop
 * for answers posted from background threads.
 */
package gov.talteren.dabus2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the tests do as a user and read off the screen, with the stand-in server up.
 */
final class Screens {
    /**
     * Only static helpers; no instances.
     */
    private Screens() {}

    static void startServer() {
        // Called from each test class's @BeforeClass.
        StubServer.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: answers come from a background thread. */
    static void waitFor(BooleanSupplier condition) {
        // The limit is 15 seconds of real time. Each pass runs the posted main-thread work, checks
        // the condition, then sleeps 20 ms so that background threads can post more.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out waiting" once the deadline has passed without the condition
            // holding.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void back(ComponentActivity activity) {
        // Going through the dispatcher lets registered callbacks, such as a fragment back stack or
        // an open drawer, take the press before the activity finishes.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app finds no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The device's location, as the GPS provider reports it. */
    static void deviceAt(double lat, double lon) {
        // Grants the permission and enables GPS on every call, so a test that wants them off must
        // change them after calling this.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Stamps the location with the current time so it carries a present-day timestamp.
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    /** The user grants the location permission in the system dialog, which pauses the screen. */
    static void grantLocation(ActivityController<?> controller) {
        // Pausing before the result and resuming after mirrors the system dialog covering the
        // screen, so onResume sees the permission already granted.
        controller.pause();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The request code is read from the last permission request, so the result matches what
        // the activity asked for.
        controller.get().onRequestPermissionsResult(shadowOf(controller.get()).getLastRequestedPermission().requestCode,
                asked, new int[] {PackageManager.PERMISSION_GRANTED});
        controller.resume();
        idle();
    }

    /** The dialog now on screen, or null. */
    static AlertDialog openDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed; only a showing one counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Message of the alert now on screen, or null. */
    static String alertMessage() {
        AlertDialog dialog = openDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static void alertDismiss() {
        // Needs a dialog to have been shown; with none, getLatestAlertDialog gives null and
        // dismiss throws.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
    }

    static String text(View root, int id) {
        // Fails with a cast or null error if the id is absent or not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the text and presses the keyboard's search key. */
    static void search(View root, int editId, String text) {
        EditText edit = root.findViewById(editId);
        edit.setText(text);
        // onEditorAction with IME_ACTION_SEARCH runs the field's editor-action listener as if the
        // search key were pressed.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static void clickRow(AdapterView<?> list, int position) {
        // getView builds a fresh row, and the position also serves as the item id passed to the
        // click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps the clickable view that shows the text (a button, or the row that holds it). */
    static void tap(View root, String shown) {
        View view = find(root, shown);
        assertTrue("not on screen: " + shown, view != null);
        // Climbs until a view is clickable or its parent is a list, so a text inside a row clicks
        // the row.
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // The row's position comes from the list, and its id from the adapter at that
            // position.
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    static View find(View view, String shown) {
        // The match is contains, not equals, and the first hit in depth-first order wins: "Stop
        // 100" would match a view showing "Stop 1004".
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(shown)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The map that the screen's map view hands to its fragment. */
    static GoogleMap map(Activity activity) {
        // A one-element array lets the lambda store the map. idle runs the callback, and without
        // it the result stays null.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /** Touches the map area where the point lies, through the map's projection. */
    static void tapMap(Activity activity, LatLng position) {
        // The projection converts the position to pixels within the map. The touch goes to the
        // view found by its text inside mapView.
        Point point = map(activity).getProjection().toScreenLocation(position);
        View mapArea = find(activity.findViewById(R.id.mapView), "Map (stand-in)");
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP event is dispatched, with no ACTION_DOWN before it, at those pixel
        // coordinates.
        mapArea.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    static List<String> titles(GoogleMap map) {
        List<String> out = new ArrayList<>();
        // Titles come in getMarkers order, which the tests compare as lists.
        for (Marker marker : map.getMarkers()) {
            out.add(marker.getTitle());
        }
        return out;
    }

    /** Every text shown under the view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // List rows are built from the adapter, not from laid-out children, so every item is
            // read; a null adapter yields no rows.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, (ViewGroup) view), out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
