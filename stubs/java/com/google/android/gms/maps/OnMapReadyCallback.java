// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps). The only served
// play-services-maps (17.0.0) is built on androidx, which this app (android.support 28) cannot use.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
