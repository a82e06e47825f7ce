// Stand-in for com.google.android.gms.location.places.Places (play-services-places), which no
// package registry serves. It fits GoogleApiClient from play-services-base 16 (on the class path):
// GEO_DATA_API is a real Api whose client never connects, since there is no Places service here.
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public class Places {

    static final Api.ClientKey<PlacesClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<PlacesClient, PlacesOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<PlacesClient, PlacesOptions>() {
                @Override
                public PlacesClient buildClient(Context context, Looper looper, ClientSettings settings,
                                                PlacesOptions options,
                                                GoogleApiClient.ConnectionCallbacks callbacks,
                                                GoogleApiClient.OnConnectionFailedListener listener) {
                    return new PlacesClient(context);
                }
            };

    public static final Api<PlacesOptions> GEO_DATA_API =
            new Api<>("Places.GEO_DATA_API", CLIENT_BUILDER, CLIENT_KEY);

    public static final GeoDataApi GeoDataApi = new GeoDataApiStandIn();

    private Places() {
    }
}
