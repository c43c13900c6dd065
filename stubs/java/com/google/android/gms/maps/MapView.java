// Plain stand-in for Google Maps' MapView: a text "map area" over a list of marker rows.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;
import java.util.Objects;

/**
 * Not a renderer. The map area (a fixed-height TextView) states the camera and what is drawn; a tap
 * on it is a map click. Below, one row per marker shows its info window; a click on it is an
 * info-window click.
 */
public class MapView extends FrameLayout {
    private static final int DARK_TEXT = 0xFF212121;

    private final TextView mapArea;
    private final LinearLayout rows;
    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(this);
        float dp = getResources().getDisplayMetrics().density;
        int pad = Math.round(8 * dp);

        mapArea = new TextView(context);
        mapArea.setBackgroundColor(0xFFE4EEDD);
        mapArea.setTextColor(DARK_TEXT);
        mapArea.setPadding(pad, pad, pad, pad);
        mapArea.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                map.mapTapped(new Point((int) event.getX(), (int) event.getY()));
            }
            return true;
        });

        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(mapArea, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Math.round(160 * dp)));
        column.addView(scroll, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        showState();
    }

    /**
     * The lifecycle calls do nothing here. The real MapView needs them forwarded to create,
     * resume, pause and release its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    int mapAreaWidth() {
        return mapArea.getWidth();
    }

    int mapAreaHeight() {
        return mapArea.getHeight();
    }

    void showState() {
        CameraPosition camera = map.getCameraPosition();
        mapArea.setText(String.format(Locale.US,
                "Map (stand-in) centred on %.5f, %.5f at zoom %.1f\n"
                        + "%d line(s), %d circle(s) drawn\nTap here to pick a point",
                camera.target.latitude, camera.target.longitude, camera.zoom,
                map.getPolylines().size(), map.getCircles().size()));
    }

    /**
     * Each marker's row, with its info window, is built at once when the marker is added. Google
     * Maps builds an info window only when that marker's window is shown, one at a time.
     */
    void addRow(Marker marker, BitmapDescriptor icon) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(4 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        if (icon != null) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(icon.getResourceId());
            row.addView(image);
        }
        row.addView(markerContent(marker));
        row.setOnClickListener(v -> map.markerRowClicked(marker));
        rows.addView(row);
    }

    void clearRows() {
        rows.removeAllViews();
    }

    private View markerContent(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter();
        View content = adapter == null ? null : adapter.getInfoWindow(marker);
        if (content == null && adapter != null) content = adapter.getInfoContents(marker);
        if (content == null) {
            TextView text = new TextView(getContext());
            text.setTextColor(DARK_TEXT);
            text.setText(Objects.toString(marker.getTitle(), "") + "\n"
                    + Objects.toString(marker.getSnippet(), ""));
            return text;
        }
        // An adapter that hands out one view again and again: the newest row takes it.
        if (content.getParent() instanceof ViewGroup parent) parent.removeView(content);
        return content;
    }
}
