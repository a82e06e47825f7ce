// Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps). The only
// served play-services-maps (17.0.0) is built on androidx, which this app (android.support 28)
// cannot use. Where the map camera points and how close it is.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
