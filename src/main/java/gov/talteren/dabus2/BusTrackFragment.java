/*
 * Tracks one bus against one stop on a map: it marks the stop, draws the trip's route shape, then
 * polls the bus position and moves a bus marker toward each new fix. onCreateView reads the
 * arguments and starts the asynchronous map load. onMapReady places the stop marker and requests
 * the shape. Each DownloadDataTask reply comes back through parseData, which uses parseDataFlag to
 * tell a shape reply from a bus reply. A shape reply draws the polyline and then starts the first
 * bus request, so the two downloads run one after the other, and later bus requests come from a
 * timer that runs only between onResume and onPause.
 */
package gov.talteren.dabus2;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BusTrackFragment extends Fragment implements
        DownloadDataTask.ParseDataListener, OnMapReadyCallback {
    //Link to activity method
    private SetDataListener setDataListener;

    /**
     * Main-thread handler that drives the periodic bus refresh; it is created at the end of
     * onCreateView, so onResume, which posts to it, must run after that.
     */
    Handler refreshHandler;
    /**
     * Mirrors DownloadDataTask's loading callbacks, which fire for every download, including the
     * shape request, so getBus skips a refresh while any request from this fragment is still
     * pending.
     */
    private boolean isVehicleLoading = false;

    private CodeLib codeLib;

    //Data
    private View view;
    private String xmlTitle;
    private Bundle bundle;

    private Bundle msavedInstanceState;

    //Map
    private MapView mapView;
    private GoogleMap googleMap;
    //Google Map Objects, vars
    private LatLng busStopLocation;
    private Marker busMarker;
    /**
     * Names the request whose reply is awaited: "getRoute", "getBus" or empty; parseData clears it
     * before handling, so a reply arriving while it is empty is dropped.
     */
    private String parseDataFlag;
    private VehicleLocation vehicleLocation;
    /**
     * Filled by showRoute in the order the points arrive, and cleared there first so a second
     * shape reply does not append to the old points.
     */
    private ArrayList<ShapeLocation> shapeArrayList = new ArrayList<>();
    private String vehicle;
    /**
     * Refresh period in milliseconds: 45000 ms, so the bus position is requested every 45 seconds
     * while the fragment is resumed.
     */
    private int REFRESH_RATE = 45000;

    public interface SetDataListener {
        void onSetTitle(String title);
    }

    //MapView stuff
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept for every later drawing call; showRoute, showBus, animateBusMarker and centerMap
        // all assume this has run.
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The stop marker and busStopLocation must exist before the route and bus requests,
        // because centerMap later includes busStopLocation in its bounds.
        showBusStop();

        getRoute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bus_track, container,
                false);

        //Attach to activity
        try {
            // The hosting activity is expected to implement SetDataListener, since the title is
            // pushed to it a few lines below.
            setDataListener = (SetDataListener) getActivity();
        } catch (ClassCastException ex) {
            Log.e("Error Listener: ", ex.getMessage());
        }

        //Set title
        xmlTitle = getString(R.string.title_tracking);
        setDataListener.onSetTitle(xmlTitle);

        codeLib = new CodeLib(getActivity());

        vehicleLocation = new VehicleLocation();

        parseDataFlag = "";

        msavedInstanceState = savedInstanceState;
        // The arguments supply every string used here and later: vehicle, route, headsign,
        // stoptime, stop_lat, stop_lon, stop_code, stop_name and shape.
        bundle = getArguments();

        vehicle = bundle.getString("vehicle");
        String routeNo = bundle.getString("route");
        String headSign = bundle.getString("headsign");
        String stopTime = bundle.getString("stoptime");
        String headerText;

        // A vehicle of "???" means the bus number is unknown: the header shows NO GPS, the stop
        // gets a different pin, and getBus sends no request.
        if (vehicle.equalsIgnoreCase("???")) {
            headerText = routeNo + " - " + headSign + "\n" + "NO GPS" + " - " + stopTime;
        } else {
            headerText = routeNo + " - " + headSign + "\n" + getString(R.string.bus) + " " + vehicle + " - " + stopTime;
        }

        TextView txtHeader = view.findViewById(R.id.txt_header);
        txtHeader.setText(headerText);

        // The map loads asynchronously, so all drawing waits for onMapReady.
        setUpMapIfNeeded();
        refreshHandler = new Handler(Looper.getMainLooper());
        return view;
    }

    public void refreshView() {
        getBus();
    }

    private void setUpMapIfNeeded() {
        // googleMap is set only by onMapReady, so this MapView setup runs until the map has been
        // delivered.
        if (googleMap == null) {
            mapView = view.findViewById(R.id.mapView);
            // MapView needs its lifecycle forwarded by hand; onCreate gets the saved state kept in
            // onCreateView, and onResume here starts it before the fragment's own onResume.
            mapView.onCreate(msavedInstanceState);
            mapView.onResume();

            try {
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception ex) {
                Log.e("Error Listener: ", ex.getMessage());
            }
            mapView.getMapAsync(this);
        }
    }

    private void showBusStop() {
        //Get stop values from the arguments and show the stop marker
        String stopLat;
        String stopLng;
        String stopCode;
        String stopName;
        String markerTitle;

        stopLat = bundle.getString("stop_lat");
        stopLng = bundle.getString("stop_lon");

        stopCode = bundle.getString("stop_code");
        stopName = bundle.getString("stop_name");
        markerTitle = getString(R.string.stop) + " " + stopCode;

        double busStopLat = Double.parseDouble(stopLat);
        double busStopLon = Double.parseDouble(stopLng);
        busStopLocation = new LatLng(busStopLat, busStopLon);

        BitmapDescriptor iconStop;

        // The same "???" test as the header picks the no-GPS pin.
        if (vehicle.equalsIgnoreCase("???")) {
            iconStop = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_stop_nogps);
        } else {
            iconStop = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_stop);
        }

        MarkerOptions busStopMarker = new MarkerOptions()
                .position(busStopLocation)
                .icon(iconStop)
                .title(markerTitle)
                .snippet(stopName);

        googleMap.addMarker(busStopMarker);

        // The camera jumps to the stop, then animates to zoom level 16; centerMap later widens the
        // view to fit the bus as well.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(busStopLocation));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));
    }

    //Interface method
    @Override
    public void parseData(String result) {
        // The flag is cleared before handling, so the handling below can set it again for the next
        // request.
        switch (parseDataFlag) {
            case "getRoute":
                parseDataFlag = "";
                showRoute(result);
                // DownloadDataTask reports loading false before calling parseData, so
                // isVehicleLoading is already clear and this first bus request is not skipped.
                getBus();
                break;
            case "getBus":
                parseDataFlag = "";
                parseBusData(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadingData(boolean isLoadingData) {
        isVehicleLoading = isLoadingData;
    }

    private void getRoute() {
        if (!codeLib.isOnline()) {
            codeLib.noNetworkConnection("Network Connection Error");
        } else {
            parseDataFlag = "getRoute";
            String shid = bundle.getString("shape");
            String url = "https://" + codeLib.getIp() + "/tb2s/query/gshdsbshid?shid=" + shid;

            //Run the task
            new DownloadDataTask(BusTrackFragment.this, getActivity()).getData(url);
        }
    }

    private void showRoute(String result) {
        PolylineOptions polyLine = new PolylineOptions()
                .width(5)
                .color(Color.RED)
                .geodesic(true);

        shapeArrayList.clear();

        try {
            JSONObject obj = new JSONObject(result);

            JSONArray busShapeArray = obj.getJSONArray("shapes");

            // An empty shapes array shows the no-data message and leaves the map without a route
            // line; parseData still makes the bus request afterwards.
            if (busShapeArray.length() == 0) {
                codeLib.dataNotAvailable(xmlTitle);
                return;
            }

            // Points join the polyline in array order; shape_pt_sequence is stored on each
            // ShapeLocation but not used to reorder them.
            for (int i = 0; i < busShapeArray.length(); i++) {
                JSONObject shapePoint = busShapeArray.getJSONObject(i);
                ShapeLocation busShape = new ShapeLocation();

                String lat = shapePoint.getString("shape_pt_lat");
                String lon = shapePoint.getString("shape_pt_lon");
                String sequence = shapePoint.getString("shape_pt_sequence");

                double dLat = Double.parseDouble(lat);
                double dLon = Double.parseDouble(lon);
                int pointSequence = Integer.parseInt(sequence);

                busShape.setShape_pt_lat(dLat);
                busShape.setShape_pt_lon(dLon);
                busShape.setShape_pt_sequence(pointSequence);

                shapeArrayList.add(busShape);
                polyLine.add(busShape.getLatLng());
            }

            // Added only after every point has parsed, so a JSONException partway through leaves
            // no polyline on the map.
            googleMap.addPolyline(polyLine);
        } catch (JSONException ex) {
            Log.e("Error: ", ex.getMessage());
            codeLib.dataNotAvailable(xmlTitle);
        }

    }

    private void getBus() {
        // While any download is in flight the refresh is skipped, and the next timer tick tries
        // again.
        if (!isVehicleLoading) {
            if (!codeLib.isOnline()) {
                codeLib.noNetworkConnection(xmlTitle);
            } else {
                // For a "???" vehicle the flag is set but no request is sent.
                parseDataFlag = "getBus";

                String bus_no = bundle.getString("vehicle");

                // The bus number from the arguments becomes the num query parameter.
                String urlString = "https://api.thebus.org/vehicle/?key=YOUR_API_KEY&num=" + bus_no;

                if (!bus_no.equalsIgnoreCase("???")) {
                    //Run the task
                    DownloadDataTask asyncTask = new DownloadDataTask(BusTrackFragment.this, getActivity());
                    asyncTask.getData(urlString);
                }
            }

        }

    }

    private void parseBusData(String result) {
        // The vehicle reply is XML; a null document means it could not be turned into a DOM.
        Document doc = codeLib.getDomElement(result);

        if (doc == null) {
            codeLib.dataNotAvailable(xmlTitle);
            return;
        }

        // The previous fix is recorded before the coordinates below overwrite it; the null check
        // skips this until a fix has been stored.
        if (vehicleLocation.getCurrentLocation() != null) {
            vehicleLocation.setLastLocation();
        }

        NodeList nodes = doc.getElementsByTagName("vehicle");

        // Only the first vehicle element is read; an empty list shows the no-data message and
        // leaves any existing marker where it was.
        if (nodes.getLength() == 0) {
            codeLib.dataNotAvailable(xmlTitle);
        } else {
            Element bus = (Element) nodes.item(0);
            String vNumber = codeLib.getXmlParseValue(bus, "number");
            String vDriver = codeLib.getXmlParseValue(bus, "driver");
            String vLat = codeLib.getXmlParseValue(bus, "latitude");
            String vLon = codeLib.getXmlParseValue(bus, "longitude");
            String vAdherence = codeLib.getXmlParseValue(bus, "adherence");
            String vLastMessage = codeLib.getXmlParseValue(bus, "last_message");

            double lat = Double.parseDouble(vLat);
            double lon = Double.parseDouble(vLon);

            vehicleLocation.setNumber(vNumber);
            vehicleLocation.setDriver(vDriver);
            vehicleLocation.setCurrentLat(lat);
            vehicleLocation.setCurrentLon(lon);
            vehicleLocation.setAdherence(vAdherence);
            vehicleLocation.setLastMessage(vLastMessage);
            // Called after both coordinates are set, so getCurrentLocation reflects this reply.
            vehicleLocation.setCurrentLocation();

            // No previous fix means the marker has not been created yet, so it is added; after
            // that each reply moves the existing marker.
            if (vehicleLocation.getLastLocation() == null) {
                showBus();
            } else {
                animateBusMarker();
            }
        }
    }

    private void showBus() {
        // Falls back to the current time when last_message does not parse, so the snippet then
        // shows the time of this reply.
        Date lastMessageDate = new Date();

        String markerTitle = bundle.getString("route") + " - " + bundle.getString("headsign");
        // Reads the service timestamp as month/day/year with 12-hour time and an AM/PM marker;
        // toTime below keeps only hours, minutes and the marker.
        SimpleDateFormat fromDate = new SimpleDateFormat("M/d/yyyy hh:mm:ss aa", Locale.US);
        try {
            lastMessageDate = fromDate.parse(vehicleLocation.getLastMessage());
        } catch (ParseException ex) {
            Log.e("Error: ", ex.getMessage());
        }
        SimpleDateFormat toTime = new SimpleDateFormat("hh:mm aa", Locale.US);
        String busLastMessageTime = toTime.format(lastMessageDate);

        String busLastSeenTimeText = getString(R.string.tracking_ballon_the_bus_was_here_at) + " " + busLastMessageTime;

        BitmapDescriptor iconMajor = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_green_bus);

        MarkerOptions busMarkerOptions = new MarkerOptions()
                .position(vehicleLocation.getCurrentLocation())
                .icon(iconMajor)
                .title(markerTitle)
                .snippet(busLastSeenTimeText);

        // Kept so animateBusMarker can move this marker instead of adding new ones.
        busMarker = googleMap.addMarker(busMarkerOptions);

        centerMap();
    }

    private void animateBusMarker() {
        // Without a marker or a previous fix there is nothing to move from.
        if (busMarker == null || vehicleLocation.getLastLocation() == null) {
            return;
        }

        // An unchanged position skips both the animation and the camera move.
        if (!vehicleLocation.getLastLocation().equals(vehicleLocation.getCurrentLocation())) {
            final Handler handler = new Handler(Looper.getMainLooper());
            final long start = SystemClock.uptimeMillis();
            Projection proj = googleMap.getProjection();
            // The round trip through screen coordinates, using the projection at this moment,
            // gives the start point the animation moves from.
            Point startPoint = proj.toScreenLocation(busMarker.getPosition());
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            // Linear motion over 500 ms with a frame every 16 ms, about 31 frames; at 250 ms
            // elapsed t is 0.5, so each coordinate is halfway between start and the new fix, and t
            // is capped at 1 so the last frame lands exactly on the fix.
            final long duration = 500;
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / duration));
                    double lng = t * vehicleLocation.getCurrentLocation().longitude + (1 - t)
                            * startLatLng.longitude;
                    double lat = t * vehicleLocation.getCurrentLocation().latitude + (1 - t)
                            * startLatLng.latitude;
                    busMarker.setPosition(new LatLng(lat, lng));
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    }
                }
            });

            // The camera starts moving at once, without waiting for the marker animation to
            // finish.
            centerMap();
        }
    }


    private void centerMap() {
        //Zoom to bounds
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // The bounds cover just the stop and the bus's latest fix, and the 200 pixels of padding
        // keep both markers away from the screen edges.
        builder.include(busStopLocation);
        builder.include(vehicleLocation.getCurrentLocation());

        LatLngBounds bounds = builder.build();

        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        // The first refresh comes one full period after resuming, not immediately.
        refreshHandler.postDelayed(runnable, REFRESH_RATE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the callback ends the self-reposting loop; without it fetching would continue
        // while paused.
        refreshHandler.removeCallbacks(runnable); // stop runnable
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Each run fetches the bus and schedules the next run REFRESH_RATE later, so the loop lasts
     * until onPause removes it.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getBus();
            refreshHandler.postDelayed(this, REFRESH_RATE);
        }
    };
}
