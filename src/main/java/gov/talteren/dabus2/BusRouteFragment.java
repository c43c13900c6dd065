/*
 * Draws a route's shape and all its stops on a map. Tapping a stop's info window opens
 * SearchActivity for that stop. Two downloads run one after the other. onMapReady starts the shape
 * request. When the shape response arrives, parseData draws it and then starts the stops request.
 * The stops response places one marker per stop. parseDataFlag is shared state that tells
 * parseData which response it is handling. markerBundleHashMap links each marker to the stop data
 * used when its window is clicked.
 */
package gov.talteren.dabus2;

import android.content.Intent;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusRouteFragment extends Fragment implements DownloadDataTask.ParseDataListener,
                                                          OnMapReadyCallback {
    private View v;
    private CodeLib codeLib;
    private Bundle bundle;
    private String xmlTitle;
    private MapView mapView;
    private Bundle msavedInstanceState;
    private GoogleMap googleMap;
    /**
     * Set just before each request and cleared to "" when its response is dispatched. Any value
     * other than the two request names matches no case in parseData, so the response is dropped.
     */
    private String parseDataFlag;
    private SetDataListener setDataListener;
    /**
     * Filled by showRoute and used by centerMap to frame the whole line.
     */
    private ArrayList<ShapeLocation> shapeArrayList = new ArrayList<>();
    /**
     * Keys are the Marker objects returned by addMarker, so a click maps straight back to that
     * stop's data. The map is cleared at the start of each showBusStop.
     */
    private HashMap<Marker, Bundle> markerBundleHashMap = new HashMap<>();

    public interface SetDataListener {
        void onSetTitle(String title);
    }

    /**
     * Like the tracking fragment, this fragment starts its route request here, once the map can
     * draw what comes back.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The click listener is set before any markers exist, so every stop marker added later is
        // covered.
        onInfoClick();
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setInfoWindowAdapter(new CustomWindowAdapter(getActivity().getLayoutInflater()));
        getRoute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            setDataListener = (SetDataListener) getActivity();
        } catch (ClassCastException e) {
            Log.e("Error Listener: ", e.getMessage());
        }
        xmlTitle = getString(R.string.title_map_by_route_with_stops);
        setDataListener.onSetTitle(xmlTitle);

        v = inflater.inflate(R.layout.fragment_bus_route, container, false);
        codeLib = new CodeLib(getActivity());
        msavedInstanceState = savedInstanceState;
        bundle = getArguments();
        // The header is the route string resource, a space, routeNum, a newline and the headsign.
        String title = getString(R.string.route) + " " + bundle.getString("routeNum")
                + "\n" + bundle.getString("headsign");

        TextView txtHeader = v.findViewById(R.id.txt_header);
        txtHeader.setText(title);

        setUpMapIfNeeded();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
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
            mapView.onCreate(msavedInstanceState);
            mapView.onResume();
            try {
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                Log.e("Error Listener: ", e.getMessage());
            }
            mapView.getMapAsync(this);
        }
    }

    private void onInfoClick() {
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            public void onInfoWindowClick(Marker marker) {
                // The bundle holds stop_code, stop_name, stop_lat and stop_lon. These are the keys
                // ArrivalScheduledTrackFragment.showBusStop reads.
                Bundle data = markerBundleHashMap.get(marker);
                // This writes into the stored bundle itself, so repeated clicks just overwrite the
                // same key.
                data.putString("fragment", "arrivalOption");

                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtras(data);
                startActivity(intent);
            }
        });
    }

    @Override
    public void parseData(String data) {
        // Dispatches on the flag set by the request that is waiting. The flag is cleared before
        // the handler runs.
        switch (parseDataFlag) {
            case "getRoute":
                parseDataFlag = "";
                showRoute(data);
                // The stops are requested after showRoute whether the shape was drawn, empty or
                // failed to parse. Stop markers still appear without a line.
                getBus();
                break;
            case "getBusStop":
                parseDataFlag = "";
                showBusStop(data);
                break;
        }
    }

    @Override
    public void loadingData(boolean loading) {
    }

    private void getRoute() {
        if (!codeLib.isOnline()) {
            // If the device is offline here, getBus is never reached, so neither the line nor the
            // stops are loaded.
            codeLib.noNetworkConnection(xmlTitle);
        } else {
            parseDataFlag = "getRoute";
            String shape_id = bundle.getString("shapeID");
            String url = "https://" + codeLib.getIp() + "/tb2s/query/gshdsbshid?shid=" + shape_id;

            new DownloadDataTask(this, getActivity()).getData(url);
        }
    }

    private void getBus() {
        if (!codeLib.isOnline()) {
            codeLib.noNetworkConnection(xmlTitle);
        } else {
            parseDataFlag = "getBusStop";
            String shape_id = bundle.getString("shapeID");
            // This uses the same shapeID as getRoute but a different query path, and it returns a
            // "stops" array.
            String url = "https://" + codeLib.getIp() + "/tb2s/query/gsdsbshid?shid=" + shape_id;
            new DownloadDataTask(this, getActivity()).getData(url);
        }
    }

    private void showRoute(String data) {
        PolylineOptions options = new PolylineOptions().width(5).color(Color.RED).geodesic(true);
        shapeArrayList.clear();
        try {
            JSONObject mainObject = new JSONObject(data);
            JSONArray jsonResults = mainObject.getJSONArray("shapes");

            // An empty "shapes" array shows the no-data message. No line is drawn and the camera
            // is not moved.
            if (jsonResults.length() == 0) {
                codeLib.dataNotAvailable(xmlTitle);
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
                // centerMap runs only in this branch, after at least one point was added.
                // LatLngBounds.Builder.build() throws when nothing has been included.
                centerMap();
            }
        } catch (JSONException e) {
            Log.e("Error: ", e.getMessage());
            codeLib.dataNotAvailable(xmlTitle);
        }
    }

    private void showBusStop(String data) {
        markerBundleHashMap.clear();
        try {
            JSONObject mainObject = new JSONObject(data);
            JSONArray jsonResults = mainObject.getJSONArray("stops");
            String stopStr = getResources().getString(R.string.stop);

            // An empty "stops" array shows the no-data message, and no markers are added.
            if (jsonResults.length() == 0) {
                codeLib.dataNotAvailable(xmlTitle);
            } else {
                for (int i = 0; i < jsonResults.length(); i++) {
                    JSONObject jsonObject = jsonResults.getJSONObject(i);
                    // Coordinates are read twice: as doubles for the marker position, and below as
                    // strings for the bundle, because the tracking fragment parses them from
                    // strings.
                    double lat = jsonObject.getDouble("stop_lat");
                    double lon = jsonObject.getDouble("stop_lon");

                    Bundle data_bundle = new Bundle();
                    data_bundle.putString("stop_code", jsonObject.getString("stop_code"));
                    data_bundle.putString("stop_name", jsonObject.getString("stop_name"));
                    data_bundle.putString("stop_lat", jsonObject.getString("stop_lat"));
                    data_bundle.putString("stop_lon", jsonObject.getString("stop_lon"));

                    LatLng busStopLocation = new LatLng(lat, lon);
                    MarkerOptions marker_options = new MarkerOptions().position(busStopLocation)
                            .title(stopStr + " " + jsonObject.getString("stop_code"))
                            .snippet(jsonObject.getString("stop_name"));
                    // This is the same stop icon that ArrivalScheduledTrackFragment uses for its
                    // single stop marker.
                    marker_options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_stop));
                    Marker marker = googleMap.addMarker(marker_options);
                    markerBundleHashMap.put(marker, data_bundle);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            codeLib.dataNotAvailable(xmlTitle);
        }
    }

    private void centerMap() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Only shape points are included here, unlike the tracking fragment, which also adds its
        // stop.
        for (int i = 0; i < shapeArrayList.size(); i++) {
            builder.include(shapeArrayList.get(i).getLatLng());
        }

        LatLngBounds bounds = builder.build();
        // This uses a 100-pixel margin, half of the tracking fragment's, so the line fills more of
        // the view.
        int padding = 100; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        googleMap.animateCamera(cu);
    }
}
