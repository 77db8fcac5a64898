// Stand-in for the Google Maps SDK (a renderer that needs the Play services host app): it draws
// nothing, keeps what the app adds and hands on the callbacks. Only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    public final LatLng target;
    public final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
