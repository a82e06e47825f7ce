// Stand-in for com.google.android.gms.location.places.AutocompletePrediction (play-services-places),
// which no package registry serves: one suggested place, read as its full text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {

    CharSequence getFullText(CharacterStyle matchStyle);
}
