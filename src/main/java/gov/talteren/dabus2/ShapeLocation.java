package gov.talteren.dabus2;

import com.google.android.gms.maps.model.LatLng;

/**
 * One point of a route shape, in the order given by its sequence number.
 */
public class ShapeLocation {
    private double shape_pt_lat;
    private double shape_pt_lon;
    private int shape_pt_sequence;

    public void setShape_pt_lat(double shape_pt_lat) {
        this.shape_pt_lat = shape_pt_lat;
    }

    public void setShape_pt_lon(double shape_pt_lon) {
        this.shape_pt_lon = shape_pt_lon;
    }

    public void setShape_pt_sequence(int shape_pt_sequence) {
        this.shape_pt_sequence = shape_pt_sequence;
    }

    public LatLng getLatLng() {
        return new LatLng(shape_pt_lat, shape_pt_lon);
    }
}
