/*
 * Lets the user search for an address near a known location and store its coordinates on a
 * GlassPad. Each keystroke sends the current search text to the Places autocomplete API, limited
 * to a box one degree around the location passed in. The results replace the addresses list that
 * the inner adapter draws. Tapping a row marks it as selected and opens GetAddressDetailActivity
 * with request code 0, and an OK result from that screen is passed straight back. The
 * select-address menu item instead geocodes the selection on a background thread, saves the pad
 * and returns it under "glass".
 */
package com.wellanex.onthego.glass.create;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.glass.GlassPad;

import java.io.IOException;
import java.util.ArrayList;

public class GetAddressActivity extends BaseActivity {

    @Bind(R.id.aga_search_edittext)
    EditText searchEt;
    @Bind(R.id.aga_main_list)
    RecyclerView mainRv;
    @Bind(R.id.aga_add_progress_container)
    LinearLayout progressCt;
    @Bind(R.id.aga_progress_imageview)
    ImageView progressIv;

    /**
     * Both the pad and the location come from the starting intent. onTextChanged reads the
     * location's latitude and longitude on every keystroke to build the search bounds.
     */
    GlassPad pad;
    Location location;
    /**
     * Each autocomplete result replaces this list rather than editing it in place. The adapter
     * reads the field on every call, so swapping it and notifying the adapter is enough to redraw.
     */
    ArrayList<String> addresses;
    /**
     * Holds the text of the tapped row. It starts empty and is set back to empty as soon as a save
     * has been started.
     */
    String selectedAddress;

    private AddressAdapter adapter;
    /**
     * Built on the first text change and disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_address);

        setTitle("Get Address");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // The title is set again as a span so it shows in black on the white bar. The span runs
        // from 0 to the text's full length.
        Spannable text = new SpannableString("Get Address");
        text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        actionBar.setTitle(text);

        // Binding must come after setContentView because the binder looks the views up in the
        // inflated layout. mainRv is used just below.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        pad = intent.getParcelableExtra("pad");
        location = intent.getParcelableExtra("location");
        addresses = new ArrayList<>();
        selectedAddress = "";
        adapter = new AddressAdapter();
        mainRv.setAdapter(adapter);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The client is built and connect() is called on the first keystroke only. Later
                // keystrokes reuse the same client.
                if (mGoogleApiClient == null) {
                    mGoogleApiClient = new GoogleApiClient.Builder(GetAddressActivity.this)
                            .addApi(LocationServices.API)
                            .addApi(Places.GEO_DATA_API)
                            .build();
                    mGoogleApiClient.connect();
                }
                // The query sends the whole current text, not just the changed range. The bounds
                // are the location plus and minus one degree: a location at 10.0, 20.0 gives
                // corners 9.0, 19.0 and 11.0, 21.0. The null argument means no type filter is
                // applied.
                PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                        .getAutocompletePredictions(mGoogleApiClient, GetAddressActivity.this.searchEt.getText().toString(),
                                new LatLngBounds(
                                        new LatLng(location.getLatitude() - 1, location.getLongitude() - 1),
                                        new LatLng(location.getLatitude() + 1, location.getLongitude() + 1)
                                ), null);
                results.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
                    @Override
                    public void onResult(@NonNull AutocompletePredictionBuffer autocompletePredictions) {
                        // Collects plain strings in a new list and only then swaps it into
                        // addresses, so the adapter never sees a list that is half filled.
                        ArrayList<String> newAddresses = new ArrayList<>();
                        for (int i = 0; i < autocompletePredictions.getCount(); i++) {
                            // getFullText(null) returns the prediction's full text without style
                            // spans, and toString keeps just the characters.
                            newAddresses.add(autocompletePredictions.get(i).getFullText(null).toString());
                        }
                        addresses = newAddresses;
                        adapter.notifyDataSetChanged();
                        // The strings are copied out before the release, because entries of a
                        // released buffer can no longer be read.
                        autocompletePredictions.release();
                    }
                });

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The client is null if nothing was ever typed, so disconnect runs only when a client was
        // actually built.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mga_select_address) {//한 주소를 선택했다는것이다.
            // The selection is copied into a final local before the thread starts, because
            // selectedAddress is cleared right after the start below.
            final String address = selectedAddress;
            // The overlay with the animated progress image stays up until the save answers or the
            // geocoding fails.
            progressCt.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.glass_progress).into(progressIv);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Geocoder lookups block on the network, so this work runs off the main
                    // thread.
                    final Geocoder coder = new Geocoder(GetAddressActivity.this);
                    try {
                        // Asks for at most one match. An empty result makes get(0) throw
                        // IndexOutOfBoundsException, which the catch below handles like an I/O
                        // failure.
                        Address temp = coder.getFromLocationName(
                                address,
                                1).get(0);
                        // The provider string is only a label. Only latitude and longitude are
                        // filled in.
                        Location location = new Location("a");
                        location.setLatitude(temp.getLatitude());
                        location.setLongitude(temp.getLongitude());
                        pad.setLocation(location);
                        // The save and its callback touch views, so they are posted back to the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pad.save(GetAddressActivity.this, new GlassPad.OnPadProcessListener() {
                                    @Override
                                    public void onDone(boolean success, boolean networkError) {
                                        // The overlay hides on every outcome. A network error
                                        // shows the base activity's error view. A plain failure
                                        // leaves the screen open. Only success returns the pad
                                        // under "glass" with RESULT_OK.
                                        progressCt.setVisibility(View.GONE);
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
                        });
                    } catch (IOException | IndexOutOfBoundsException e) {
                        // On either failure the error is only logged and the overlay is hidden,
                        // and the screen stays open with no result set.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressCt.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            };
            thread.start();
            // Cleared right away, even while the geocode is still running, because the thread
            // works from its own copy. The menu is then asked to rebuild.
            selectedAddress = "";
            supportInvalidateOptionsMenu();
        }

        // Every item, including the select item after its work has started, also goes on to the
        // base handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the detail screen that a row tap opens. Its OK result already carries
        // the saved pad, so it is forwarded unchanged and this screen closes too. Any other result
        // code leaves the list open.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Reads the activity's addresses field on every call, so it always shows the latest result
     * list.
     */
    class AddressAdapter extends RecyclerView.Adapter<AddressHolder> {

        @Override
        public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so the row gets correct layout params, while attachToRoot false
            // leaves it to RecyclerView to attach the row.
            View itemView = LayoutInflater.from(GetAddressActivity.this).inflate(R.layout.container_glass_address, parent, false);
            return new AddressHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AddressHolder holder, int position) {
            holder.setAddress(addresses.get(position));
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }
    }

    /**
     * A non-static inner class, so it can read selectedAddress, adapter and pad from the activity.
     */
    class AddressHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cga_address_textview)
        TextView addressTv;
        @Bind(R.id.cga_check_imageview)
        ImageView checkIv;

        public AddressHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void setAddress(String address) {
            addressTv.setText(address);
            // The check mark shows only on rows whose text exactly equals the selected address, so
            // rows with identical text all show it.
            checkIv.setVisibility(address.equals(selectedAddress) ? View.VISIBLE : View.GONE);
        }

        @OnClick(R.id.cga_main_container)
        void onContainerClick() {
            // The selection is taken from the row's displayed text, which is the string that was
            // bound from addresses.
            selectedAddress = addressTv.getText().toString();
            // All rows are redrawn so the old check mark hides and the new one shows before the
            // detail screen opens.
            adapter.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
            Intent intent = new Intent(GetAddressActivity.this, GetAddressDetailActivity.class);
            intent.putExtra("pad", pad);
            intent.putExtra("address", selectedAddress);
            // Request code 0 is what onActivityResult checks before it forwards the result.
            startActivityForResult(intent, 0);
        }
    }

}
