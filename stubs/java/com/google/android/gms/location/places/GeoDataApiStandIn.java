// Stand-in for the GeoDataApi implementation inside play-services-places, which no package
// registry serves. No Places service can be reached here, so each query is handed on to the
// platform's android.location.Geocoder (getFromLocationName inside the given bounds) on a worker
// thread, and each Address found becomes a prediction whose full text is its address line. The
// answer is delivered on the main thread like a real one: SUCCESS with the predictions, or, when
// the geocoder fails, an error status with none.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class GeoDataApiStandIn implements GeoDataApi {

    private static final int MAX_RESULTS = 5;

    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        final Context context = client.getClient(Places.CLIENT_KEY).context;
        final QueryResult result = new QueryResult();
        new Thread() {
            @Override
            public void run() {
                result.set(lookUp(context, query, bounds));
            }
        }.start();
        return result;
    }

    private static AutocompletePredictionBuffer lookUp(Context context, String query, LatLngBounds bounds) {
        try {
            List<Address> found = new Geocoder(context).getFromLocationName(query, MAX_RESULTS,
                    bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude);
            List<String> fullTexts = new ArrayList<>();
            for (Address address : found) {
                if (address.getAddressLine(0) != null) {
                    fullTexts.add(address.getAddressLine(0));
                }
            }
            return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.SUCCESS), fullTexts);
        } catch (IOException | IllegalArgumentException e) {
            return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
        }
    }

    /** A result that the worker thread fills in; callbacks get it on the main thread. */
    private static final class QueryResult extends PendingResult<AutocompletePredictionBuffer> {

        private final CountDownLatch done = new CountDownLatch(1);
        private AutocompletePredictionBuffer result;
        private ResultCallback<? super AutocompletePredictionBuffer> callback;
        private volatile boolean canceled;

        synchronized void set(AutocompletePredictionBuffer result) {
            this.result = result;
            done.countDown();
            deliver();
        }

        private void deliver() {
            if (result == null || callback == null) {
                return;
            }
            final ResultCallback<? super AutocompletePredictionBuffer> to = callback;
            final AutocompletePredictionBuffer answer = result;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        to.onResult(answer);
                    }
                }
            });
        }

        @Override
        public AutocompletePredictionBuffer await() {
            try {
                done.await();
                return result;
            } catch (InterruptedException e) {
                return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.INTERRUPTED));
            }
        }

        @Override
        public AutocompletePredictionBuffer await(long time, TimeUnit unit) {
            try {
                return done.await(time, unit) ? result
                        : new AutocompletePredictionBuffer(new Status(CommonStatusCodes.TIMEOUT));
            } catch (InterruptedException e) {
                return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.INTERRUPTED));
            }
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
        public synchronized void setResultCallback(ResultCallback<? super AutocompletePredictionBuffer> callback) {
            this.callback = callback;
            deliver();
        }

        @Override
        public void setResultCallback(ResultCallback<? super AutocompletePredictionBuffer> callback,
                                      long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
