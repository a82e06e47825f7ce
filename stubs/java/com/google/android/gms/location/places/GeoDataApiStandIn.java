// Stand-in for the GeoDataApi implementation inside play-services-places, which no package
// registry serves. No Places service can be reached here, so every query ends unsuccessfully
// (status API_NOT_CONNECTED) with no predictions, delivered on the main thread like a real answer.
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.concurrent.TimeUnit;

final class GeoDataApiStandIn implements GeoDataApi {

    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        Status status = new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "No Places service is available in this build");
        return new ImmediateResult(new AutocompletePredictionBuffer(status));
    }

    /** A result that is already known; callbacks get it on the main thread. */
    private static final class ImmediateResult extends PendingResult<AutocompletePredictionBuffer> {

        private final AutocompletePredictionBuffer result;
        private boolean canceled;

        ImmediateResult(AutocompletePredictionBuffer result) {
            this.result = result;
        }

        @Override
        public AutocompletePredictionBuffer await() {
            return result;
        }

        @Override
        public AutocompletePredictionBuffer await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super AutocompletePredictionBuffer> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        callback.onResult(result);
                    }
                }
            });
        }

        @Override
        public void setResultCallback(ResultCallback<? super AutocompletePredictionBuffer> callback,
                                      long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
