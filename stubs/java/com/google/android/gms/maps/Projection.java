// Plain stand-in for Google Maps' Projection: Web Mercator screen <-> LatLng for one camera.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A snapshot of the camera: world width 256 * 2^zoom px, the target at the centre of the area. */
public final class Projection {
    private final double centreX;
    private final double centreY;
    private final double scale;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.scale = Math.pow(2, zoom);
        this.centreX = worldX(target.longitude) * scale;
        this.centreY = worldY(target.latitude) * scale;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng position) {
        double x = worldX(position.longitude) * scale - centreX + width / 2.0;
        double y = worldY(position.latitude) * scale - centreY + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - width / 2.0 + centreX) / scale;
        double y = (point.y - height / 2.0 + centreY) / scale;
        double longitude = x / 256 * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / 256))));
        return new LatLng(latitude, longitude);
    }

    /** The largest zoom (at most 21, at least 0) at which the bounds fit in width x height px. */
    static float fitZoom(LatLngBounds bounds, int width, int height) {
        double dx = worldX(bounds.northeast.longitude) - worldX(bounds.southwest.longitude);
        double dy = worldY(bounds.southwest.latitude) - worldY(bounds.northeast.latitude);
        double zoom = 21;
        if (dx > 0) zoom = Math.min(zoom, Math.log(width / dx) / Math.log(2));
        if (dy > 0) zoom = Math.min(zoom, Math.log(height / dy) / Math.log(2));
        return (float) Math.max(0, zoom);
    }

    /** Pixel x at zoom 0 (a 256 px wide world). */
    private static double worldX(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    /** Pixel y at zoom 0; the poles are clamped to stay finite. */
    private static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }
}
