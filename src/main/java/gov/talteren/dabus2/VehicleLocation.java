package gov.talteren.dabus2;

import com.google.android.gms.maps.model.LatLng;

/**
 * The latest fix of a tracked bus from the vehicle feed, and the fix before it.
 */
public class VehicleLocation {
    private String number;
    private String driver;
    private String adherence;
    private String lastMessage;
    private double currentLat;
    private double currentLon;
    private LatLng currentLocation;
    private LatLng lastLocation;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setAdherence(String adherence) {
        this.adherence = adherence;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setCurrentLat(double currentLat) {
        this.currentLat = currentLat;
    }

    public void setCurrentLon(double currentLon) {
        this.currentLon = currentLon;
    }

    /**
     * Makes the current position from the current latitude and longitude.
     */
    public void setCurrentLocation() {
        currentLocation = new LatLng(currentLat, currentLon);
    }

    public LatLng getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Keeps the current position as the previous one, before a new fix replaces it.
     */
    public void setLastLocation() {
        lastLocation = currentLocation;
    }

    public LatLng getLastLocation() {
        return lastLocation;
    }
}
