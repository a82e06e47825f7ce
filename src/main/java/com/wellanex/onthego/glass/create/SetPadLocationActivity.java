/*
 * Lets the user fix a glass pad's position from the device location and save the pad there. It
 * collects GPS and network fixes, keeps the most accurate one, and shows its coordinates, a
 * reverse-geocoded address and a map centred on it. Fixes arrive through the inner
 * LocationListener, which updates lastLocation and the views. Dragging the map stores a nearby
 * point in userPickedLocation, which wins over lastLocation when saving or geocoding. onResume
 * registers for updates under a strict accuracy filter that relaxes after three seconds, and
 * onPause undoes both. The result is RESULT_CANCELED unless a save succeeds or the address screen
 * returns RESULT_OK.
 */
package com.wellanex.onthego.glass.create;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.utils.Utils;

import java.io.IOException;
import java.util.List;

public class SetPadLocationActivity extends BaseActivity {
    @Bind(R.id.aspl_information_textview) TextView informationTv;
    @Bind(R.id.aspl_location_container) LinearLayout locationCt;
    @Bind(R.id.aspl_location_textview) TextView locationTv;
    @Bind(R.id.aspl_add_imageview) ImageView addIv;
    @Bind(R.id.aspl_wait_textview) TextView waitTv;
    @Bind(R.id.aspl_address_textview) TextView addressTv;
    @Bind(R.id.aspl_map_container) LinearLayout mapCt;
    SupportMapFragment mapFragment;
    GoogleMap googleMap;
    private Location lastLocation;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Accuracy threshold in meters: fixes whose reported accuracy is at or above it are dropped.
     */
    private float locationFilter;
    /**
     * Set while a save is in flight so that further add taps are ignored.
     */
    private boolean isLoading = false;
    /**
     * Kept as a field so onPause can cancel the pending runnable that relaxes the filter.
     */
    private final Handler filterHandler = new Handler();

    @Bind(R.id.aspl_add_progress_container) LinearLayout progressCt;
    @Bind(R.id.aspl_progress_imageview) ImageView progressIv;

    private GlassPad pad;
    /**
     * Point chosen by dragging the map; null means lastLocation is used instead.
     */
    private Location userPickedLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pad_location);
        ButterKnife.bind(this);

        pad = getIntent().getParcelableExtra("glass");

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.aspl_map_fragment);

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        locationListener = new SetPadLocationActivity.LocationListener();

        // A location handed in by the caller is fed through the listener with the loose 100 m
        // filter. A fix better than 100 m therefore shows at once and sets lastLocation before the
        // map is ready.
        if(getIntent().hasExtra("location")){
            locationFilter = 100;
            Location passedLocation = getIntent().getParcelableExtra("location");
            locationListener.onLocationChanged(passedLocation);
        }

        // Set first so that leaving with back returns a cancel. Only a successful save or a
        // forwarded result replaces it.
        setResult(RESULT_CANCELED);

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap readyMap) {
                googleMap = readyMap;
                // The camera is centred and the drag listener installed only if a fix exists when
                // the map becomes ready. Otherwise onLocationChanged centres the camera later, but
                // no drag listener is added.
                if(lastLocation != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 17));

                    googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {
                            GoogleMap map = googleMap;
                            LatLng target = map.getCameraPosition().target;
                            Location loc = new Location("");
                            loc.setLatitude(target.latitude);
                            loc.setLongitude(target.longitude);
                            // Every camera move, including those made by moveCamera, records the
                            // centre as the pick and starts a new address lookup.
                            userPickedLocation = loc;
                            resetAddress();

                            // Snap back to the current location if the picked point strays too far
                            if (lastLocation.distanceTo(userPickedLocation) > 100) {
                                // Posting defers the reset until the current camera callback
                                // returns. Clearing the pick makes saving fall back to
                                // lastLocation; for example, a centre 150 m from the fix snaps
                                // back, while one 80 m away is kept.
                                final Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        userPickedLocation = null;
                                        GoogleMap map = googleMap;
                                        LatLng target = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 17));
                                        resetAddress();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume(){
        super.onResume();

        if(Utils.isPermissionsGranted(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            // For the first three seconds, updates come every 100 ms or 20 m of movement, and only
            // fixes better than 20 m are accepted.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 20, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 20, locationListener);
            locationFilter = 20;

            filterHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the delay, both providers are re-registered with a 100 m minimum
                    // distance and the filter loosens to 100 m. A fix of 35 m accuracy that was
                    // rejected before now passes.
                    locationManager.removeUpdates(locationListener);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 100, locationListener);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 100, locationListener);
                    locationFilter = 100;
                }
            }, 3000);
        }

        // Fades the add button from opaque to clear over 400 ms and back, repeating without end,
        // so it blinks.
        AlphaAnimation animation = new AlphaAnimation(1,0);
        animation.setDuration(400);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        addIv.setAnimation(animation);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Cancelling the pending runnable keeps it from registering for updates again after the
        // activity has paused.
        filterHandler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(locationListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from onChooseLocationClick. An OK result from the address screen is
        // passed straight back to this activity's caller, and any other result leaves this screen
        // open.
        if(requestCode == 0){
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Geocodes the picked point, or else the last fix, off the main thread into "number street
     * locality", for example "12 Main St Springfield". Missing number, street or locality parts
     * become empty.
     */
    private void resetAddress(){
        // The location is chosen when the task starts, so a pick made later does not change a
        // lookup that is already queued.
        new AsyncTask<Location, Void, String>() {
            @Override
            protected String doInBackground(Location... locations) {
                Location location = locations[0];

                try {
                    Geocoder geocoder = new Geocoder(SetPadLocationActivity.this);
                    // Asks for at most one result. Any count other than exactly one falls through
                    // to the fallback text, and so does an IOException.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if(addresses.size() == 1) {
                        Address address = addresses.get(0);
                        return (address.getSubThoroughfare() == null ? "" : address.getSubThoroughfare())
                                + " " +
                                (address.getThoroughfare() == null ? "" : address.getThoroughfare())
                                + " " +
                                (address.getLocality() == null ? "" : address.getLocality());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return "Address Information not available";
            }

            @Override
            protected void onPostExecute(String address) {
                addressTv.setText(address);
            }
        }.execute(userPickedLocation == null ? lastLocation : userPickedLocation);
    }

    @OnClick(R.id.aspl_add_imageview) void onAddClick(){
        // A save needs a fix, so taps before the first accepted fix do nothing.
        if(lastLocation == null)
            return;
        if(isLoading)
            return;
        isLoading = true;

        // A map pick, if still set, takes precedence over the device fix.
        if(userPickedLocation != null){
            pad.setLocation(userPickedLocation);
        } else {
            pad.setLocation(lastLocation);
        }

        progressCt.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.glass_progress).into(progressIv);

        pad.save(this, new GlassPad.OnPadProcessListener() {
            @Override
            public void onDone(boolean success, boolean hasNetworkError) {
                progressCt.setVisibility(View.GONE);
                // The busy flag is cleared only on this path, so after a network error the user
                // can tap add again.
                if(hasNetworkError) {
                    isLoading = false;
                    showNetworkError();
                    return;
                }
                hideNetworkError();

                // On success the saved pad is returned to the caller under "glass" and the screen
                // closes.
                if(success) {
                    Intent intent = new Intent();
                    intent.putExtra("glass", pad);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @OnClick(R.id.aspl_choose_location_container) void onChooseLocationClick(){
        Intent i = new Intent(this, GetAddressActivity.class);
        i.putExtra("pad", pad);
        // lastLocation may still be null here if no fix has been accepted yet.
        i.putExtra("location", lastLocation);
        startActivityForResult(i, 0);
    }

    class LocationListener implements android.location.LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes with no accuracy value are rejected too. With the 20 m filter, an 18 m fix
            // passes and a 20 m one does not.
            if(!location.hasAccuracy() || location.getAccuracy() >= locationFilter)
                return;

            // lastLocation is replaced only by an equal or better fix, so a 15 m fix followed by a
            // 30 m fix keeps the 15 m one.
            if(lastLocation == null || location.getAccuracy() <= lastLocation.getAccuracy())
                lastLocation = location;

            waitTv.clearAnimation();
            waitTv.setVisibility(View.GONE);
            locationCt.setVisibility(View.VISIBLE);
            informationTv.setVisibility(View.VISIBLE);

            // The text shows the incoming fix's coordinates, while the camera below moves to
            // lastLocation, which may be an earlier and more accurate fix.
            locationTv.setText(location.getLatitude() + ", " + location.getLongitude());
            mapCt.setVisibility(View.VISIBLE);

            resetAddress();
            // Before the map is ready only the views update; onMapReady centres the camera on
            // lastLocation once the map arrives.
            if(googleMap != null){
                GoogleMap map = googleMap;
                LatLng pos = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 17));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
