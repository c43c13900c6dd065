package gov.talteren.dabus2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of the map's pins: the marker's title and snippet in layout custom_info_window.
 */
public class CustomWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final LayoutInflater inflater;

    public CustomWindowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null keeps the map's own window frame around getInfoContents
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = inflater.inflate(R.layout.custom_info_window, null);
        TextView title = view.findViewById(R.id.txt_title);
        TextView snippet = view.findViewById(R.id.txt_subtitle);
        title.setText(marker.getTitle());
        snippet.setText(marker.getSnippet());
        return view;
    }
}
