// Stand-in for the Google Maps SDK (a renderer that needs the Play services host app): it draws
// nothing, keeps what the app adds and hands on the callbacks. Only the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
