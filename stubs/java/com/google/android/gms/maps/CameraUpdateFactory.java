// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps). The only
// served play-services-maps (17.0.0) is built on androidx, which this app (android.support 28)
// cannot use. Makes the camera moves the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres the camera on {@code latLng} at the given zoom level. */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition applyTo(CameraPosition current) {
                return new CameraPosition(latLng, GoogleMap.clampZoom(zoom));
            }
        });
    }
}
