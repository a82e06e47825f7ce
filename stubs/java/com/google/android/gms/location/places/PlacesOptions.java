// Stand-in for com.google.android.gms.location.places.PlacesOptions (play-services-places), which
// no package registry serves: the options type of Places.GEO_DATA_API, which needs none.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class PlacesOptions implements Api.ApiOptions.NotRequiredOptions {

    private PlacesOptions() {
    }
}
