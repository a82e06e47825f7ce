// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps). The only served
// play-services-maps (17.0.0) is built on androidx, which this app (android.support 28) cannot
// use. A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition applyTo(CameraPosition current) {
        return move.applyTo(current);
    }

    interface Move {
        CameraPosition applyTo(CameraPosition current);
    }
}
