/*
 * Shows a map centred on the device's position with pins for nearby bus stops fetched from a
 * server, and opens SearchActivity for a stop whose info window is tapped. onResume calls
 * getLocation, which takes the last known fix or requests updates. Every fix passes through
 * handleNewLocation, which parks it in pendingLocation until onMapReady supplies the map. When the
 * position changes, the map and the marker-to-bundle map are cleared, the user pin is dropped, and
 * a DownloadDataTask fetches stops whose result returns through parseData into showBusStop.
 * Permission requests and location-settings resolutions run through two result launchers
 * registered in onCreateView, which lead back into onMapReady and checkLocationSettings.
 */
package gov.talteren.dabus2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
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
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearByStopsFragment extends Fragment implements OnMapReadyCallback,
        DownloadDataTask.ParseDataListener,
        LocationSource {

    public static final String TAG = "NearByStopsFragment";
    /**
     * Camera zoom level applied on every handled fix.
     */
    private static final int ZOOM = 16;
    // Location request used for the settings check and location updates.
    private LocationRequest mLocationRequest;
    // Provides access to the Fused Location Provider API.
    private FusedLocationProviderClient mFusedLocationClient;
    // Provides access to the Location Settings API.
    private SettingsClient mSettingsClient;
    private ActivityResultLauncher<String> requestPermissionLauncher;
    private ActivityResultLauncher<IntentSenderRequest> resolutionForResultLauncher; //Once Launched, returns the result <ActivityResult from Google>

    /**
     * The old pair holds the last drawn fix and starts at 0.0, so a first fix with neither
     * coordinate exactly 0.0 always redraws; the current pair is what onSaveInstanceState keeps.
     */
    double oldLongitude, oldLatitude, currentLongitude, currentLatitude;
    Bundle msavedInstanceState;
    private View v;
    private MapView mapView;
    private GoogleMap googleMap;
    // A fix that came before the map, drawn once onMapReady has the map.
    private Location pendingLocation;
    private NearByStopsListener listener;
    private String xmlTitle;
    private CodeLib codeLib;
    /**
     * Links each marker on the map to the data an info-window tap needs; cleared together with the
     * map, so it holds only markers currently drawn.
     */
    private final HashMap<Marker, Bundle> markerBundleHashMap = new HashMap<>();
    //Location Call Back
    private LocationCallback mLocationCallback;
    //LocationSource.OnLocationChangedListener
    private LocationSource.OnLocationChangedListener mMapLocationListener = null;
    /**
     * Set by loadingData from DownloadDataTask; while it is true, startDropStopPins skips a new
     * fetch so that requests do not overlap.
     */
    private boolean isLoadingStopPins = false;
    // Constants for generating the query to load bus stop info.
    private final double PAN_ZOOM = 0.004;

    // Unique tag for warning message
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        // Used for the connectivity check, the server host and the error messages shown under this
        // screen's title.
        codeLib = new CodeLib(getActivity());
        this.msavedInstanceState = savedInstanceState;

        // Restores the last shown position, which is saved again until a new fix comes. The new
        // map is empty, so the next fix draws its pins even for the same spot.
        if (savedInstanceState != null) {
            currentLongitude = savedInstanceState.getDouble("long");
            currentLatitude = savedInstanceState.getDouble("lat");
        }

        v = inflater.inflate(R.layout.fragment_near_by_stops, container, false);
        //Setup Map View by get Map View Ready - Expose Google Map in v view
        mapView = v.findViewById(R.id.mapView);
        // The MapView needs the lifecycle calls forwarded by hand; onResume, onPause and onDestroy
        // below pass them on.
        mapView.onCreate(this.msavedInstanceState);
        mapView.onResume();// needed to get the map to display immediately
        mapView.getMapAsync(this); 
        
        try {
            // The hosting activity must implement NearByStopsListener, as MapActivity does;
            // otherwise the cast fails, is logged, and listener stays null.
            listener = (NearByStopsFragment.NearByStopsListener) getActivity();
        } catch (ClassCastException e) {
            Log.e("Error Listener: ", e.getMessage());
        }

        xmlTitle = getString(R.string.title_nearby_stops);
        listener.onSetTitle(xmlTitle);

        //build Location Client and detects the device's current location
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        //gets an instance of the SettingsClient, use the client to check if the current location settings
        mSettingsClient = LocationServices.getSettingsClient(getContext());
        //gets an object of the LocationRequest with attributes, which the settings check uses
        mLocationRequest = new LocationRequest.Builder(102L).build();
        // The check is asynchronous and its Task listeners are tied to the activity's main thread,
        // so its failure path can only run after this method returns and
        // resolutionForResultLauncher is assigned below.
        checkLocationSettings();

        //Permission Launcher defined for later use
        // Once granted, the map setup that stopped for it goes on; onResume looks up the location.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    // googleMap is still null when the permission was asked for from getLocation
                    // before the map was ready; onMapReady then makes its own check when it runs.
                    if (isGranted && googleMap != null) {
                        onMapReady(googleMap);
                    }
                });

        //defines the result of Launcher
        resolutionForResultLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                result -> {
                //If RESULT_OK is retrieved from google, google connect triggers else send user to main screen
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The user accepted the settings change, so the settings are checked again; a
                    // refusal sends the user home through nogps.
                    googleconnect();
                } else {
                    nogps();
                }
            });

        //A LocationCallback object with a function to be triggered upon successfully obtain location
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Each result passes its newest fix to handleNewLocation, which also removes
                // updates, so one request yields one handled fix.
                if (locationResult == null) return;
                Location location = locationResult.getLastLocation();
                if (location == null) return;
                handleNewLocation(location);
            }
        };

        return v;
    }

    //Exposes Google Map View, called in onCreateView
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Also re-entered from the permission launcher after a grant, so the setup below runs once
        // per grant.
        this.googleMap = googleMap;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // Setup stops here until the user answers; a grant re-enters this method with the
                // same map.
                requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);

                return;
            }
        }

        // Makes this fragment the source of the map's my-location dot, which handleNewLocation
        // feeds through the listener stored in activate.
        this.googleMap.setLocationSource(this);
        this.googleMap.setMyLocationEnabled(true);

        this.googleMap.setOnMyLocationButtonClickListener(() -> {
            if (!codeLib.isOnline()) {
                codeLib.noNetworkConnection(xmlTitle);
            } else {
                getLocation();
            }
            // Returning false lets the map also perform its default button action of moving the
            // camera to the location.
            return false;
        });

        onInfoClick();
        // Normal map style
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setInfoWindowAdapter(new CustomWindowAdapter(getActivity().getLayoutInflater()));
        // Draws a fix that arrived before the map was ready.
        if (pendingLocation != null) {
            handleNewLocation(pendingLocation);
        }
    }

    //functions defined during fragment lifecycle
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        getLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates whenever the fragment leaves the foreground, so no fixes are
        // handled while paused; onStop repeats the removal.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener,
                                     DialogInterface.OnClickListener cancelListener) {

        String ok = getString(R.string.ok);
        String cancel = getString(R.string.cancel);

        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(ok, okListener)
                .setNegativeButton(cancel, cancelListener)
                .create()
                .show();
    }

    private void onInfoClick() {
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                // The user pin's bundle is empty, so its stop_code is null and tapping its window
                // does nothing.
                Bundle markerBundle = markerBundleHashMap.get(marker);

                String busStop = markerBundle.getString("stop_code");
                if (busStop == null) return;

                // The stored bundle itself is changed, so SearchActivity receives the
                // "arrivalOption" entry, and so does every later tap on this marker.
                markerBundle.putString("fragment", "arrivalOption");
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtras(markerBundle);
                startActivity(intent);
            }

        });
    }

    private void checkLocationSettings() {
        // The resolution reports back through resolutionForResultLauncher.

        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        // Requests that the resolution dialog be shown whenever the settings need changing.
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> taskLocationResponse = mSettingsClient.checkLocationSettings(builder.build());

        taskLocationResponse.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
            }
        });

        taskLocationResponse.addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only resolvable failures lead to a dialog; any other failure is ignored here.
                if (e instanceof ResolvableApiException) {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    // Show the dialog through the result launcher
                    resolutionForResultLauncher.launch(new IntentSenderRequest.Builder(resolvable.getResolution()).build());
                }
            }
        });

    }

    // Sends the user back to the main screen when location settings were not resolved
    private void nogps() {
        // Clearing the task leaves MainActivity as the only screen.
        Intent in_home = new Intent(v.getContext(), MainActivity.class);
        int in_flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        in_home.setFlags(in_flag);
        startActivity(in_home);
    }

    private void googleconnect() {

        // Recreates the client only if it was lost, then repeats the settings check now that the
        // user has changed them.
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        }
        checkLocationSettings();
    }

    private void getLocation() {

        // Without fine location permission, the request is launched and no fix is sought now; a
        // grant re-enters onMapReady, and the next onResume calls this again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
                return;
            }
        }

        // The last known fix is used directly when there is one; otherwise a fresh request is
        // started on the calling thread's looper, and its result arrives in mLocationCallback.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            handleNewLocation(location);
                        } else {
                            // Issue a new location request if there is no location saved
                            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                    mLocationCallback, Looper.myLooper());
                        }
                    }
                })
                .addOnFailureListener(e -> {
                    if (e instanceof ResolvableApiException) {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        PendingIntent resPendingIntent = resolvable.getResolution();
                        IntentSenderRequest intentSender = new IntentSenderRequest.Builder(resPendingIntent).build();
                        resolutionForResultLauncher.launch(intentSender);
                    } else if (e instanceof ApiException) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        Log.i(TAG, "Location services connection failed with code " + statusCode);
                    } else {
                        Log.e(TAG, "Unknown error while getting location: " + e.getMessage());
                    }
                });
    }

    private void handleNewLocation(Location location) {
        // Without a map the fix is only stored, and onMapReady replays it later; a newer early fix
        // replaces an older one.
        if (googleMap == null) {
            pendingLocation = location;
            return;
        }
        pendingLocation = null;

        Log.d(TAG, location.toString());
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        LatLng latlng = new LatLng(currentLatitude, currentLongitude);
        // The map's own location layer gets the fix from this source.
        if (mMapLocationListener != null) {
            mMapLocationListener.onLocationChanged(location);
        }
        // moveCamera jumps straight to the fix at ZOOM, and the zoomTo animation that follows
        // targets the same level.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, ZOOM));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(ZOOM));

        // Pins are redrawn only when both coordinates differ from the last drawn fix: going from
        // (10.0, 20.0) to (10.0, 20.5) keeps the latitude equal, so the old pins stay.
        if (oldLatitude != currentLatitude && oldLongitude != currentLongitude) {
            // Clearing the map removes every marker, so the bundle map is emptied at the same time
            // to keep the two matched.
            googleMap.clear();
            markerBundleHashMap.clear();
            dropUserPins(currentLatitude, currentLongitude);
            startDropStopPins(currentLatitude, currentLongitude);
        }
        oldLatitude = currentLatitude;
        oldLongitude = currentLongitude;
        // Updates stop after each handled fix; getLocation starts them again only when no last
        // location exists.
        stopLocationUpdates();

    }

    private void dropUserPins(double currentLatitude, double currentLongitude) {
        LatLng latlng = new LatLng(currentLatitude, currentLongitude);

        //Empty Bundle for the user pin, it has no stop code
        Bundle bundle = new Bundle();
        String title = getString(R.string.nearby_ballon_you_are_here);

        MarkerOptions stopMarkerOptions = new MarkerOptions()
                .position(latlng)
                .title(title)
                .snippet(String.valueOf(false));

        stopMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_ur_here));

        //Adding markers and attributes into Bundle
        Marker marker = googleMap.addMarker(stopMarkerOptions);
        markerBundleHashMap.put(marker, bundle);
    }

    private void startDropStopPins(double currentLatitude, double currentLongitude) {

        // A fetch that is already running blocks this one, and the newer position is not queued,
        // so its stops are not fetched.
        if (isLoadingStopPins) {
            Log.d("NearbyStopActivity", "startDropStopPins: isLoadingStopPins=true");
            return;
        }

        // When offline, a message is shown and no request is made, leaving only the user pin just
        // drawn.
        if (!codeLib.isOnline()) {
            codeLib.noNetworkConnection(xmlTitle);
            return;
        }

        // build URI
        String urlRequest = "https://"
                + codeLib.getIp()
                + "/tb2s/query/gsdsbl"
                + "?lat=" + currentLatitude
                + "&lon=" + currentLongitude
                + "&zoom=" + PAN_ZOOM;

        // The URL joins the host from codeLib with the position, e.g. lat 1.35 and lon 103.8 give
        // ?lat=1.35&lon=103.8&zoom=0.004. This fragment is the task's ParseDataListener, so the
        // response returns through loadingData and parseData.
        DownloadDataTask downloadDataTask = new DownloadDataTask(this, getActivity());
        downloadDataTask.getData(urlRequest);

    }

    protected void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Receives the response body from DownloadDataTask and draws it as stop pins.
     */
    @Override
    public void parseData(String string) {
        showBusStop(string);
    }

    /**
     * DownloadDataTask reports the start (true) and end (false) of a fetch here, which gates
     * startDropStopPins.
     */
    @Override
    public void loadingData(boolean isStart) {
        isLoadingStopPins = isStart;
    }

    private void showBusStop(String result) {
        try {
            // Expects an object with a stops array whose entries carry numeric stop_lat and
            // stop_lon plus stop_code and stop_name. A missing key or bad JSON ends the loop with
            // the not-available message, and pins already added stay on the map.
            JSONObject mainObject = new JSONObject(result);

            JSONArray jsonArray = mainObject.getJSONArray("stops");

            // An empty list shows the not-available message and adds no pins.
            if (jsonArray.length() == 0) {
                codeLib.dataNotAvailable(xmlTitle);
                return;
            }

            String lblStop = getResources().getString(R.string.stop);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonobject = jsonArray.getJSONObject(i);
                double stop_lat = jsonobject.getDouble("stop_lat");
                double stop_lon = jsonobject.getDouble("stop_lon");
                //Adding attributes into Bundle for each stop pin.
                Bundle bundle = new Bundle();
                // The coordinates go into the bundle as strings, even though they are read as
                // doubles for the marker position.
                bundle.putString("stop_code", jsonobject.getString("stop_code"));
                bundle.putString("stop_name", jsonobject.getString("stop_name"));
                bundle.putString("stop_lat", jsonobject.getString("stop_lat"));
                bundle.putString("stop_lon", jsonobject.getString("stop_lon"));
                // Adding markers and attributes into Bundle

                LatLng latlng = new LatLng(stop_lat, stop_lon);
                // The title is the stop label string, a space and the stop code; the snippet is
                // the stop name.
                MarkerOptions stopMarkerOptions = new MarkerOptions()
                        .position(latlng)
                        .title(lblStop + " " + jsonobject.getString("stop_code"))
                        .snippet(jsonobject.getString("stop_name"));

                stopMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_stop));

                Marker marker = googleMap.addMarker(stopMarkerOptions);
                markerBundleHashMap.put(marker, bundle);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            codeLib.dataNotAvailable(xmlTitle);
        }
    }

    /**
     * Saves the current coordinates, which onCreateView reads back on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save Value assigned to latitude and longitude into this function after when you navigate back to the fragment it returns the value
        outState.putDouble("lat", currentLatitude);
        outState.putDouble("long", currentLongitude);
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Stores the map's listener, which handleNewLocation feeds; deactivate drops it.
        this.mMapLocationListener = listener;
    }

    /**
     * Called when the map stops using this source; handleNewLocation checks for null, so later
     * fixes still move the camera.
     */
    @Override
    public void deactivate() {
        this.mMapLocationListener = null;
    }

    /**
     * Implemented by the hosting activity; onCreateView calls onSetTitle with the nearby-stops
     * title.
     */
    public interface NearByStopsListener {
        void onSetTitle(String title);
    }

}// End NearByStops
