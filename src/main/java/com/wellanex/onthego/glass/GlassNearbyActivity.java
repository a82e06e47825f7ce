/*
 * Lists glass pads near the coordinates passed in the launching intent, keeping at most one pad
 * per non-empty theme. onCreate builds the location and starts loadPads, then attaches the adapter
 * and shows a loading image until the callback hides it. Each row shows the pad's image, title,
 * creator and distance from that location in kilometres. Tapping a row opens a map app at the
 * pad's position.
 */
package com.wellanex.onthego.glass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.wellanex.onthego.utils.ui.VerticalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class GlassNearbyActivity extends BaseActivity {

    private GlassAdapter            mAdapter;

    @Bind(R.id.agn_glass_list)      RecyclerView    padRv;
    @Bind(R.id.agn_loading_imageview)   ImageView   loadingIv;

    /**
     * Replaced as a whole by loadPads. It starts empty, so getItemCount is 0 before the first
     * result arrives.
     */
    private ArrayList<GlassPad>     pads;

    /**
     * Built from the "lat" and "lng" extras, which default to 0.0, with an empty provider name. It
     * is used both as the query origin and as the origin for each row's distance.
     */
    private Location                location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_glass_nearby);

            setTitle("Nearby");

        ButterKnife.bind(this);

        Intent intent = getIntent();

            location = new Location("");
            location.setLatitude(intent.getDoubleExtra("lat", 0.0));
            location.setLongitude(intent.getDoubleExtra("lng", 0.0));

        pads = new ArrayList<GlassPad>();

        // Pads load only once, here, not on resume. The callback uses mAdapter, which is assigned
        // below, so the result must arrive after onCreate returns.
        loadPads();

        mAdapter = new GlassAdapter();

        padRv.setAdapter(mAdapter);
        padRv.setLayoutManager(new LinearLayoutManager(this));
        padRv.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx2(this, 1)));

        Glide.with(this).load(R.drawable.glass_loading_dark).into(loadingIv);

    }

    private void loadPads() {

        GlassPad.loadNearbyPads(this, location, new GlassPad.OnPadLoadedListener() {
            @Override
            public void onLoaded(ArrayList<GlassPad> pads, boolean isError) {

                // The loading image is hidden on error and on success alike.
                loadingIv.setVisibility(View.GONE);

                if (isError) {
                    showNetworkError();
                } else {

                    hideNetworkError();

                    if (pads != null) {

                        // Keep unique pads, at most one per non-empty theme
                        ArrayList<GlassPad> uniqueList = new ArrayList<GlassPad>();
                        ArrayList<String> themes = new ArrayList<String>();

                        for (GlassPad p : pads) {

                            String theme = p.getTheme();

                            // A pad is kept if it is not already in the list (by GlassPad.equals)
                            // and its theme is empty or not yet seen. For distinct pads with
                            // themes "a", "", "a", "", the first, second and fourth are kept; the
                            // third repeats "a".
                            if (!uniqueList.contains(p) && (theme.equals("") || !themes.contains(theme))) {

                                // Empty themes are never recorded, so any number of pads without a
                                // theme can pass.
                                if (!theme.equals(""))
                                    themes.add(theme);

                                uniqueList.add(p);

                            }

                        }

                        // The loader's order is kept, so for each theme the first pad returned
                        // wins.
                        GlassNearbyActivity.this.pads = uniqueList;

                        mAdapter.notifyDataSetChanged();

                    }

                }

            }
        });

    }

    class GlassAdapter extends RecyclerView.Adapter<GlassHolder> {

        @Override
        public GlassHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(GlassNearbyActivity.this);
            View view = inflater.inflate(R.layout.container_nearby_glass, parent, false);

            GlassHolder holder = new GlassHolder(view);

            return holder;

        }

        @Override
        public void onBindViewHolder(GlassHolder holder, int position) {

            holder.setPad(pads.get(position));

        }

        @Override
        public int getItemCount() {
            return pads.size();
        }
    }

    class GlassHolder extends RecyclerView.ViewHolder {

        GlassPad                            pad;

        @Bind(R.id.cng_profile_imageview)   ImageView       profileIv;
        @Bind(R.id.cng_title_textview)      TextView        titleTv;
        @Bind(R.id.cng_creator_textview)    TextView        creatorTv;
        @Bind(R.id.cng_distance_textview)   TextView        distanceTv;

        public GlassHolder(View itemView) {

            super(itemView);

            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Locale.US makes %f use a dot as the decimal separator, which the geo URI
                    // needs. Latitude 1.5 and longitude 103.8 give
                    // "geo:1.500000,103.800000?q=1.500000,103.800000(title)".
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)",
                            pad.getLocation().getLatitude(), pad.getLocation().getLongitude(),
                            pad.getLocation().getLatitude(), pad.getLocation().getLongitude(),
                            pad.getTitle())
                    ));

                    // resolveActivity returns null when no installed app handles the intent.
                    // Starting it anyway would throw ActivityNotFoundException, so an alert is
                    // shown instead.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Utils.createAlert(GlassNearbyActivity.this, "Unable to find map application");
                    }

                }
            });
        }

        @SuppressLint("DefaultLocale")
        public void setPad(GlassPad pad) {

            this.pad = pad;

            // Cancels any pending load into this recycled view, so an earlier pad's image cannot
            // arrive after the placeholder or the new image is set.
            Picasso.with(GlassNearbyActivity.this).cancelRequest(profileIv);
            if (pad.getProfileImage().equals(""))
                profileIv.setImageResource(R.drawable.drawable_background_rounded_clear_grey);
            else
                Picasso.with(GlassNearbyActivity.this).load(pad.getProfileImage()).transform(new RoundedCornerTransform()).into(profileIv);

            titleTv.setText(pad.getTitle());
            creatorTv.setText("Created by " + pad.getUsername());
            // distanceTo gives metres as a float, which is divided by 1000 and shown with three
            // decimals, so 2500 m shows as "2.500 km". The default locale decides the decimal
            // separator here.
            distanceTv.setText(String.format("%.3f km", ((double)location.distanceTo(pad.getLocation())) / 1000));

        }
    }

}
