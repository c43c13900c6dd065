// Plain stand-in for Google Maps' CameraUpdate: what a camera move changes, applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;       // null keeps the target
    final Float zoom;          // null keeps the zoom
    final LatLngBounds bounds; // when set, target and zoom come from fitting these bounds
    final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
