/*
 * Shows one stop and the line of a route's shape on a map. onCreateView takes the titles and
 * track_id from the fragment arguments, sets the activity title, and starts loading the MapView.
 * When the map is ready, onMapReady places the stop marker and then asks for the shape points.
 * parseData hands the response to showRoute, which draws the points as a red line. If track_id is
 * "route", the camera also fits the stop and the line. The MapView lifecycle follows the
 * fragment's onResume, onPause and onDestroy.
 */
package gov.talteren.dabus2;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrivalScheduledTrackFragment extends Fragment implements DownloadDataTask.ParseDataListener,
                                                                       OnMapReadyCallback {
    private View v;
    private CodeLib codeLib;
    private Bundle bundle;
    private String xmlTitle;
    private MapView mapView;
    private Bundle msavedInstanceState;
    private GoogleMap googleMap;
    private String trackId;

    /**
     * Set from the hosting activity in onCreateView and used at once to show the tracking title.
     */
    private SetDataListener setDataListener;
    /**
     * Set by showBusStop and read by centerMap. onMapReady calls showBusStop before the route
     * request, so this is filled before any route response arrives.
     */
    private LatLng busStopLocation;
    /**
     * Holds the points from the latest response only, because showRoute clears it first. centerMap
     * builds its bounds from it.
     */
    private ArrayList<ShapeLocation> shapeArrayList = new ArrayList<>();
    /**
     * Changed only through loadingData. While it is true, getRoute logs and skips, so a second
     * download does not start.
     */
    private boolean isLoading = false;

    public interface SetDataListener {
        void onSetTitle(String title);
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        googleMap = gMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The order matters: the stop marker and busStopLocation must exist before getRoute, since
        // its response may call centerMap.
        showBusStop();
        getRoute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            setDataListener = (SetDataListener) getActivity();
        } catch (ClassCastException e) {
            Log.e("Error Listener: ", e.getMessage());
        }
        xmlTitle = getString(R.string.title_tracking);
        setDataListener.onSetTitle(xmlTitle);

        v = inflater.inflate(R.layout.fragment_bus_track, container, false);
        codeLib = new CodeLib(getActivity());
        msavedInstanceState = savedInstanceState;
        bundle = getArguments();
        // Missing keys become "", so a missing track_id never equals "route" and the camera is not
        // refitted.
        String routeTitle = bundle.getString("route_title", "");
        String routeSubtitle = bundle.getString("route_subtitle", "");
        trackId = bundle.getString("track_id", "");
        String header = routeTitle + "\n" + routeSubtitle;
        TextView txtHeader = v.findViewById(R.id.txt_header);
        txtHeader.setText(header);

        setUpMapIfNeeded();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView is assigned in setUpMapIfNeeded during onCreateView, so it exists before any of
        // these lifecycle calls.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (googleMap == null) {
            mapView = v.findViewById(R.id.mapView);
            // The saved state goes to the MapView, and it is resumed straight away so it renders
            // before the fragment's own onResume.
            mapView.onCreate(msavedInstanceState);
            mapView.onResume();
            try {
                // A failure here is only logged. getMapAsync is still called below.
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                Log.e("Error Listener: ", e.getMessage());
            }
            // Delivers the map to onMapReady on this fragment.
            mapView.getMapAsync( this);
        }
    }

    private void showBusStop() {
        // Add stop marker
        String str_lat = bundle.getString("stop_lat");
        String str_lon = bundle.getString("stop_lon");
        final String stop_code = bundle.getString("stop_code");
        String stop_name = bundle.getString("stop_name");

        String titleStr = getString(R.string.stop);
        String markerTitle =  titleStr + " " + stop_code;
        double lat = Double.parseDouble(str_lat);
        double lon = Double.parseDouble(str_lon);
        busStopLocation = new LatLng(lat, lon);
        BitmapDescriptor busStopIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_stop);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(busStopLocation)
                .icon(busStopIcon)
                .title(markerTitle)
                .snippet(stop_name);
        googleMap.addMarker(markerOptions);

        // The first call centers on the stop at once. The second then animates to zoom level 16.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(busStopLocation));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));
    }

    @Override
    public void parseData(String data) {
        showRoute(data);
    }

    @Override
    public void loadingData(boolean loading) {
        isLoading = loading;
    }

    private void getRoute() {
        // Three cases: offline shows a network error and sends nothing; a download already in
        // progress is skipped; otherwise the shape is requested from the host given by
        // codeLib.getIp(), keyed by shape_id.
        if (!codeLib.isOnline()) {
            codeLib.noNetworkConnection("Network Connection Error");
        } else if (isLoading) {
            Log.d("LoadRouteArray", "isLoading = true");
        } else {
            String shape_id = bundle.getString("shape_id");
            String url = "https://" + codeLib.getIp() + "/tb2s/query/gshdsbshid?shid=" + shape_id;
            new DownloadDataTask(this, getActivity()).getData(url);
        }
    }

    private void showRoute(String data) {
        // The line is 5 pixels wide, red and geodesic. Points are added in the order of the JSON
        // array; the stored sequence number does not reorder them.
        PolylineOptions options = new PolylineOptions().width(5).color(Color.RED).geodesic(true);
        shapeArrayList.clear();
        try {
            JSONObject mainObject = new JSONObject(data);
            JSONArray jsonResults = mainObject.getJSONArray("shapes");

            // An empty "shapes" array returns early, so no line is drawn and centerMap is not
            // called.
            if (jsonResults.length() == 0) {
                codeLib.dataNotAvailable(xmlTitle);
                return;
            } else {
                for (int shapeInt = 0; shapeInt < jsonResults.length(); shapeInt++) {
                    JSONObject shapeObject = jsonResults.getJSONObject(shapeInt);
                    ShapeLocation shapeLocation = new ShapeLocation();

                    String lat = shapeObject.getString("shape_pt_lat");
                    String lon = shapeObject.getString("shape_pt_lon");
                    String seq = shapeObject.getString("shape_pt_sequence");
                    double dLat = Double.parseDouble(lat);
                    double dLon = Double.parseDouble(lon);
                    int iSeq = Integer.parseInt(seq);
                    shapeLocation.setShape_pt_lat(dLat);
                    shapeLocation.setShape_pt_lon(dLon);
                    shapeLocation.setShape_pt_sequence(iSeq);
                    shapeArrayList.add(shapeLocation);
                    options.add(shapeLocation.getLatLng());
                }

                googleMap.addPolyline(options);
            }
        } catch (JSONException e) {
            Log.e("Error: ", e.getMessage());
            codeLib.dataNotAvailable(xmlTitle);
        }
        // The match ignores case, so "Route" and "ROUTE" also refit the camera.
        if (trackId.equalsIgnoreCase("route"))
            centerMap();
    }

    private void centerMap() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The stop is included first, so the bounds are never empty, even with no shape points.
        // The view then covers both the stop and the whole line.
        builder.include(busStopLocation);

        for (int i = 0; i < shapeArrayList.size(); i++) {
            builder.include(shapeArrayList.get(i).getLatLng());
        }

        LatLngBounds bounds = builder.build();
        // The 200-pixel margin keeps the stop marker and the line's end points away from the map
        // edges.
        int padding = 200; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        googleMap.animateCamera(cu);

    }
}
