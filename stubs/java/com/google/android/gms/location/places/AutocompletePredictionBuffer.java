// Stand-in for com.google.android.gms.location.places.AutocompletePredictionBuffer
// (play-services-places), which no package registry serves: the predictions of one query and its
// status. Built on AbstractDataBuffer from play-services-base; it holds its rows itself, one
// full text each.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.Collections;
import java.util.List;

public class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction>
        implements Result {

    private final Status status;
    private final List<String> fullTexts;

    AutocompletePredictionBuffer(Status status) {
        this(status, Collections.<String>emptyList());
    }

    AutocompletePredictionBuffer(Status status, List<String> fullTexts) {
        super(null);
        this.status = status;
        this.fullTexts = fullTexts;
    }

    @Override
    public int getCount() {
        return fullTexts.size();
    }

    @Override
    public AutocompletePrediction get(int position) {
        final String fullText = fullTexts.get(position);
        return new AutocompletePrediction() {
            @Override
            public CharSequence getFullText(CharacterStyle matchStyle) {
                return fullText;
            }
        };
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
