// Plain stand-in for Google Maps' Circle: a drawn circle around a point, radius in metres.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        center = options.getCenter();
        radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
