// Stand-in for com.google.android.gms.location.places.AutocompletePredictionBuffer
// (play-services-places), which no package registry serves: the predictions of one query and its
// status. Built on AbstractDataBuffer from play-services-base; with no data it holds no rows.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

public class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction>
        implements Result {

    private final Status status;

    AutocompletePredictionBuffer(Status status) {
        super(null);
        this.status = status;
    }

    @Override
    public AutocompletePrediction get(int position) {
        throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
