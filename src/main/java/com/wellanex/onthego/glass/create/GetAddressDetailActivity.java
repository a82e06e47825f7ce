/*
 * Shows a map for one address so the user can check or move the point before the GlassPad is
 * saved. On start, a background thread geocodes the address passed in. The first match is stored
 * on the pad and in userPickedLocation, its coordinates are shown, and the map camera moves there
 * at zoom 17. After that, every camera move replaces userPickedLocation with the map center,
 * updates the coordinate text and starts a reverse lookup that fills the address text. Paste saves
 * the pad with the last picked point and returns it under "glass" with RESULT_OK.
 */
package com.wellanex.onthego.glass.create;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

import java.io.IOException;
import java.util.List;

public class GetAddressDetailActivity extends BaseActivity {

    private GlassPad pad;
    private String address;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    @Bind(R.id.agad_address_textview)
    TextView addressTv;
    @Bind(R.id.agad_coordinate_textview)
    TextView coordinateTv;
    @Bind(R.id.agad_add_progress_container)
    LinearLayout progressCt;
    @Bind(R.id.agad_progress_imageview)
    ImageView progressIv;

    /**
     * Written by the geocode thread and by camera moves on the main thread. Whatever was written
     * last is what paste saves, and it stays null until one of them writes it.
     */
    private Location userPickedLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_address_detail);

        setTitle("");

        // The action bar is hidden, so the layout's back arrow is the only way back on screen.
        getSupportActionBar().hide();

        ButterKnife.bind(this);

        pad = getIntent().getParcelableExtra("pad");
        address = getIntent().getStringExtra("address");

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.agad_map_fragment);
        // This first map callback only installs the camera listener. It does not move the camera.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                GetAddressDetailActivity.this.googleMap = googleMap;
                googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        // The center of the camera counts as the picked point. A center at 10.5,
                        // 20.25 shows as "10.5, 20.25".
                        LatLng location = googleMap.getCameraPosition().target;
                        Location temp = new Location("");
                        temp.setLatitude(location.latitude);
                        temp.setLongitude(location.longitude);
                        coordinateTv.setText(temp.getLatitude() + ", " + temp.getLongitude());
                        userPickedLocation = temp;
                        resetAddress();
                    }
                });
            }
        });

        // Runs off the main thread because the Geocoder lookup blocks on the network.
        Thread thread = new Thread() {
            @Override
            public void run() {
                final Geocoder coder = new Geocoder(GetAddressDetailActivity.this);
                try {
                    final List<Address> found = coder.getFromLocationName(
                            address,
                            1);
                    // If the list is null or empty, the coordinate text and the camera stay as
                    // they are, and userPickedLocation stays unset until the map moves.
                    if (found == null || found.isEmpty()) {
                        return;
                    }
                    final Address temp = found.get(0);
                    final Location location = new Location("a");
                    location.setLatitude(temp.getLatitude());
                    location.setLongitude(temp.getLongitude());
                    // The pad gets the geocoded point right away, the same point that
                    // userPickedLocation holds for a later paste.
                    pad.setLocation(location);
                    userPickedLocation = location;
                    // The view and map updates are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            coordinateTv.setText(temp.getLatitude() + ", " + temp.getLongitude());
                            final LatLng latLng = new LatLng(temp.getLatitude(), temp.getLongitude());
                            // getMapAsync also calls back when the map is already ready, so the
                            // camera move can wait for the map without checking the field.
                            mapFragment.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap map) {
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                                }
                            });
                        }
                    });
                } catch (IOException e) {
                    // An I/O failure is only logged. The screen stays usable, and the user can
                    // still pick a point by moving the map.
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }

    /**
     * Reverse geocodes the current userPickedLocation in an AsyncTask and shows a short street
     * line in addressTv.
     */
    private void resetAddress() {
        new AsyncTask<Location, Void, String>() {
            @Override
            protected String doInBackground(Location... locations) {
                // This is the point that was passed to execute, fixed when the task started, so
                // later camera moves don't change it.
                Location location = locations[0];
                try {
                    Geocoder geocoder = new Geocoder(GetAddressDetailActivity.this);
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // At most one result is requested. Any other count, including an empty list,
                    // falls through to the fallback text below.
                    if (addresses.size() == 1) {
                        Address address = addresses.get(0);
                        // Each part that is null becomes empty. With no house number, street "Main
                        // St" and town "Springfield", the result is " Main St Springfield" with a
                        // leading space.
                        String subThoroughfare = address.getSubThoroughfare();
                        if (subThoroughfare == null) {
                            subThoroughfare = "";
                        }
                        String thoroughfare = address.getThoroughfare();
                        if (thoroughfare == null) {
                            thoroughfare = "";
                        }
                        String locality = address.getLocality();
                        if (locality == null) {
                            locality = "";
                        }

                        return subThoroughfare + " " + thoroughfare + " " + locality;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Also returned after an I/O failure.
                return "Address Information not available";
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread, so the text view can be set directly.
                addressTv.setText(s);
            }
        }.execute(userPickedLocation);
    }

    @OnClick(R.id.agad_back_arrow_imageview)
    void onBackClick() {
        // Closes without setting a result, so the caller sees a cancel and GetAddressActivity
        // stays open.
        finish();
    }

    @OnClick(R.id.agad_paste_textview)
    void onPasteClick() {
        // The overlay stays up until the save answers, and the callback hides it on every outcome.
        progressCt.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.glass_progress).into(progressIv);
        // Saves the last picked location, or the pad's own location if none was picked.
        if (userPickedLocation != null) {
            pad.setLocation(userPickedLocation);
        }
        pad.save(this, new GlassPad.OnPadProcessListener() {
            @Override
            public void onDone(boolean success, boolean networkError) {
                progressCt.setVisibility(View.GONE);
                // A failure that is not a network error keeps the screen open for another try.
                // Success returns the pad under "glass", which GetAddressActivity passes on to its
                // own caller.
                if (networkError) {
                    showNetworkError();
                } else {
                    hideNetworkError();
                    if (success) {
                        Intent backIntent = new Intent();
                        backIntent.putExtra("glass", pad);
                        setResult(RESULT_OK, backIntent);
                        finish();
                    }
                }
            }
        });
    }
}
