package gov.talteren.dabus2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen that shows the stops around the device's position or around a tapped point. Tapping a
 * pin's info window opens SearchActivity for that stop. The hosting activity must implement
 * SearchByTappingListener.
 */
public class SearchByTappingMapFragment extends Fragment implements OnMapReadyCallback, DownloadDataTask.ParseDataListener {

    // Global Constants
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private static final int ZOOM = 15;
    public final static String TAG = "SearchByTappingMapFragment";
    private final double PAN_ZOOM = 0.004;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private MapView mMapView;
    private GoogleMap googleMap;
    // A point that came before the map, drawn once onMapReady has the map.
    private LatLng pendingLatLng;
    private CodeLib codeLib;
    // google api google location
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient settingsClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;

    Bundle savedInstanceState;
    private boolean zoomFlag = true;
    private HashMap<Marker, Bundle> markerBundleHashMap = new HashMap<>();
    private boolean isLoadingStopPins = false;
    private String xmlTitle;
    private ActivityResultLauncher<String> requestPermissionLauncher;
    private ActivityResultLauncher<IntentSenderRequest> resolutionForResultLauncher;
    private SearchByTappingListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        codeLib = new CodeLib(getActivity());

        // Kept so that MapView.onCreate receives the fragment's saved state.
        this.savedInstanceState = savedInstanceState;

        View view = inflater.inflate(R.layout.fragment_near_by_stops, container, false);

        mMapView = view.findViewById(R.id.mapView);
        mMapView.onCreate(this.savedInstanceState);
        mMapView.onResume();// needed to get the map to display immediately

        mMapView.getMapAsync(this);
        try {
            listener = (SearchByTappingListener) getActivity();
        } catch (ClassCastException e) {
            Log.e("Error Listener: ", e.getMessage());
        }
        listener.showRefreshButton(false);
        xmlTitle = getString(R.string.title_search_by_tapping);
        listener.onSetTitle(xmlTitle);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        settingsClient = LocationServices.getSettingsClient(getContext());

        // Set the update interval. The settings check uses this request.
        mLocationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setIntervalMillis(20000L)
                .setMinUpdateIntervalMillis(5000L)
                .build();

        checkLocationSettings();
        // Launchers must be registered before the fragment reaches STARTED, and onCreateView runs
        // early enough for that.
        // Once granted, the location lookup that stopped for it goes on.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        getLocation();
                    }
                }
        );
        // When the settings dialog returns OK, the settings check and location lookup run again
        // through googleconnect. Any other result falls back to the fixed position in nogps.
        resolutionForResultLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // All required changes were successfully made
                googleconnect();
            } else {
                // The user was asked to change settings, but chose not to
                nogps();
            }
        });
        // callback from the google api objects, handle the location updates
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the newest fix in the batch is used. handleNewLocation then removes the
                // updates, so this acts as a single fix.
                if (locationResult != null) {
                    Location location = locationResult.getLastLocation();

                    if (location != null) {
                        Log.d(TAG, location.toString());
                        double lat = location.getLatitude();
                        double lng = location.getLongitude();

                        LatLng latLng = new LatLng(lat, lng);
                        handleNewLocation(latLng);
                    }
                }
            }
        };
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // check permissions and set map properties accordingly

        // Taps on the map need no location permission, so the setup goes on while it is asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The built-in location dot is off. The circle from drawCircle marks the chosen point
        // instead.
        this.googleMap.setMyLocationEnabled(false);
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // set the info window adapter and listener for when the user wants the arrival times for a stop
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                handleNewLocation(latLng);
            }
        });

        this.googleMap.setInfoWindowAdapter(new CustomWindowAdapter(getActivity().getLayoutInflater()));
        onInfoClick();
        if (pendingLatLng != null) {
            handleNewLocation(pendingLatLng);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();

        // Updates are removed on both pause and stop so that the callback does not move the map
        // while the fragment is off screen.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    private void showMessageOkCancel(String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        String okString = getString(R.string.ok);
        String cancelString = getString(R.string.cancel);
        new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton(okString, okListener).setNegativeButton(cancelString, cancelListener).create().show();
    }

    @SuppressWarnings({"MissingPermission"})
    private void onInfoClick() {
        // open the arrival times activity when the info for the stop is selected
        googleMap.setOnInfoWindowClickListener(marker -> {
            // markerBundleHashMap only holds markers from the latest stop response, because
            // showBusStop clears it first. The stop's bundle gets a "fragment" entry of
            // "arrivalOption" and is passed to SearchActivity.
            Bundle extras = markerBundleHashMap.get(marker);
            extras.putString("fragment", "arrivalOption");
            Intent i = new Intent(getActivity(), SearchActivity.class);
            i.putExtras(extras);
            startActivity(i);
        });
    }

    /**
     * On success, the current location is fetched.
     */
    private void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
        task.addOnSuccessListener(getActivity(), locationSettingsResponse -> {
            //             All location settings are satisfied. The client can initialize
            //             location requests here.
            getLocation();
        });
        task.addOnFailureListener(getActivity(), e -> {
            // The settings dialog reports through resolutionForResultLauncher, to googleconnect
            // or nogps. Failures that cannot be resolved are ignored.
            if (e instanceof ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                resolutionForResultLauncher.launch(new IntentSenderRequest.Builder(((ResolvableApiException) e).getResolution()).build());
            }
        });
    }

    /**
     * Fixed fallback centre, used when the user declines the location settings change.
     */
    private void nogps() {
        LatLng latLng = new LatLng(21.304578, -157.854955);
        handleNewLocation(latLng);
    }

    /**
     * Creates the client only if it is missing, then repeats the settings check.
     */
    private void googleconnect() {
        // connect to the google location services
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        }
        checkLocationSettings();
    }

    @SuppressWarnings({"MissingPermission"})
    private void getLocation() {
        // get the current location, asking for the location permission first if needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }
        // getLastLocation can succeed with null when no cached fix exists. Continuous updates then
        // start on the current thread's looper, and the first fix stops them.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), location -> {
            if (location != null) {
                Log.d(TAG, location.toString());
                double lat = location.getLatitude();
                double lng = location.getLongitude();

                LatLng latLng = new LatLng(lat, lng);
                handleNewLocation(latLng);
            } else {
                // Turn on location updates for a start up position for the camera.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(e -> {
            // A resolvable failure here goes through resolutionForResultLauncher, so its result
            // reaches the callback registered in onCreateView.
            if (e instanceof ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog through the result launcher.
                IntentSenderRequest intentSenderRequest = new IntentSenderRequest.Builder(((ResolvableApiException) e).getResolution()).build();
                resolutionForResultLauncher.launch(intentSenderRequest);
            } else if (e instanceof ApiException) {
                int statusCode = ((ApiException) e).getStatusCode();
                Log.i(TAG, "Location services connection failed with code " + statusCode);
            } else {
                Log.e(TAG, "Unknown error while getting location: " + e.getMessage());
            }
        });
    }

    /**
     * Each new point clears every circle and pin, draws a new circle and centres the camera there.
     * The zoom level is set only for the first point, so later taps keep the user's zoom.
     */
    private void handleNewLocation(LatLng latLng) {
        if (googleMap == null) {
            pendingLatLng = latLng;
            return;
        }
        pendingLatLng = null;
        double currentLatitude = latLng.latitude;
        double currentLongitude = latLng.longitude;
        googleMap.clear();
        drawCircle(latLng);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        if (zoomFlag) {
            // zoom into the users location when "zoomFlag" is true
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
            zoomFlag = false;
        }
        // stop the location updates, we now know where we are
        stopLocationUpdates();
        startDropStopPins(currentLatitude, currentLongitude);
    }

    private void startDropStopPins(double currentLatitude, double currentLongitude) {
        // A point chosen while a stop download is running gets no stop request of its own.
        if (isLoadingStopPins) {
            Log.d("NearbyStopActivity", "startDropStopPins: isLoadingStopPins=true");
            return;
        }
        // Internet network connection detect
        if (codeLib.isOnline()) {
            // loading the red stop markers close to us
            String url = "https://" + codeLib.getIp() + "/tb2s/query/gsdsbl?lat=" + currentLatitude + "&lon=" + currentLongitude + "&zoom=" + PAN_ZOOM;

            // Sends the point and PAN_ZOOM as query values. Doubles concatenate as plain text, for
            // example "lat=21.5&lon=-157.9&zoom=0.004".
            new DownloadDataTask(this, getActivity()).getData(url);
        } else {
            codeLib.noNetworkConnection(xmlTitle);
        }
    }

    protected void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    private void drawCircle(LatLng point) {
        // Instantiating CircleOptions to draw a circle around the marker
        CircleOptions circleOptions = new CircleOptions();
        // Specifying the center of the circle
        circleOptions.center(point);

        // Radius of the circle
        circleOptions.radius(650);
        // Fill Color of the circle
        circleOptions.fillColor(0x190000FF);
        // Border color of the circle
        circleOptions.strokeColor(0x190000FF);
        // Border width of the circle
        circleOptions.strokeWidth(0);
        // Adding the circle to the GoogleMap
        googleMap.addCircle(circleOptions);
    }

    @Override
    public void parseData(String JSONdata) {
        showBusStop(JSONdata);
    }

    @Override
    public void loadingData(boolean isLoading) {
        // Set by DownloadDataTask around each download. startDropStopPins uses it.
        isLoadingStopPins = isLoading;
    }

    // Draw the bus stop map pin on custom method
    private void showBusStop(String JSONdata) {
        // Old marker entries are dropped before parsing. This matches the map, which
        // handleNewLocation has already cleared.
        markerBundleHashMap.clear();
        try {
            JSONObject jsonObject = new JSONObject(JSONdata);
            JSONArray jsonArray = jsonObject.getJSONArray("stops");
            if (jsonArray.length() == 0 || JSONdata.isEmpty()) {
                codeLib.dataNotAvailable(xmlTitle);
            } else {
                String stop = getResources().getString(R.string.stop);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jStop = jsonArray.getJSONObject(i);

                    // getDouble parses the value for the pin position. The bundle keeps
                    // getString's text so the next screen gets the server's exact value. A missing
                    // or non-numeric field stops the loop, and pins added before it stay on the
                    // map.
                    double latitude = jStop.getDouble("stop_lat");
                    double longitude = jStop.getDouble("stop_lon");
                    Bundle args = new Bundle();
                    // Supply arguments to request bundle.
                    args.putString("stop_code", jStop.getString("stop_code"));
                    args.putString("stop_name", jStop.getString("stop_name"));
                    args.putString("stop_lat", jStop.getString("stop_lat"));
                    args.putString("stop_lon", jStop.getString("stop_lon"));
                    //Creating a marker
                    MarkerOptions markerOptions = new MarkerOptions();
                    //Specifying the position of the bus stops
                    LatLng latLng = new LatLng(latitude, longitude);
                    //Setting the position for the bus stops
                    markerOptions.position(latLng);
                    //Setting the title for the bus stops
                    markerOptions.title(stop + " " + jStop.getString("stop_code"));
                    //Setting the snippet for the bus stops
                    markerOptions.snippet(jStop.getString("stop_name"));

                    //The image we want for our bus stop
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_stop));
                    Marker m = googleMap.addMarker(markerOptions);

                    // The Marker returned by addMarker is the key that the info-window click uses
                    // to look up the stop.
                    markerBundleHashMap.put(m, args);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            codeLib.dataNotAvailable(xmlTitle);
        }
    }

    public interface SearchByTappingListener {
        void onSetTitle(String title);

        void showRefreshButton(boolean visibility);
    }
}
