// Stand-in for com.google.android.gms.location.places.AutocompleteFilter (play-services-places),
// which no package registry serves. The app passes null (no type filter); only the type is needed.
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
