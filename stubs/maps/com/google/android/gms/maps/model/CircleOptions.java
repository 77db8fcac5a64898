// Stand-in for the Google Maps SDK (a renderer that needs the Play services host app): it draws
// nothing, keeps what the app adds and hands on the callbacks. Only the members the app calls.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    public LatLng center;
    public int strokeColor;
    public double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }
}
