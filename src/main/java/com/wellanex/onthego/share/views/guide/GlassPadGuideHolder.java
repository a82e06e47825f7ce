/*
 * Shows a guide card holding a horizontal row of glass pads, with a looping loading GIF in its
 * place while the list is empty. setPads stores the list that the inner GlassAdapter reads for its
 * count and items, so it has to be called before the RecyclerView lays out. Each PadHolder renders
 * one GlassPad and, when tapped, checks camera and location permissions to open GlassActivity,
 * open GlassPermissionActivity, explain the camera request in a dialog or ask for it. The context
 * passed in is used as an Activity for the permission calls and screen transitions.
 */
package com.wellanex.onthego.share.views.guide;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.glass.GlassActivity;
import com.wellanex.onthego.glass.GlassPermissionActivity;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.HorizontalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GlassPadGuideHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.cgg_info_textview)
    TextView infoTv;
    @Bind(R.id.cgg_glass_recyclerview)
    RecyclerView glassRv;
    @Bind(R.id.cgg_glass_loading)
    GifImageView loadingIv;
    private Context context;
    private GlassAdapter mAdapter;
    private ArrayList<GlassPad> pads;

    public GlassPadGuideHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        // The adapter is created before binding but attached only after ButterKnife has filled
        // glassRv.
        this.mAdapter = new GlassAdapter();
        ButterKnife.bind(this, itemView);

        // Setup RecyclerView
        glassRv.setAdapter(mAdapter);

        // Apply horizontal divider space
        HorizontalSpaceItemDecoration horizontalSpaceItemDecoration = new HorizontalSpaceItemDecoration(Utils.dpToPx2(context, 20));
        horizontalSpaceItemDecoration.setSkipSpaceIndex(3);
        glassRv.addItemDecoration(horizontalSpaceItemDecoration);

        // Init Layout
        Typeface light = Typeface.createFromAsset(context.getAssets(), "fonts/MuliSemiBold.ttf");
        infoTv.setTypeface(light);
    }

    public void setPads(ArrayList<GlassPad> pads) {
        this.pads = pads;
        // A null list is replaced by an empty one, so the adapter's pads.size() and the empty
        // check below have a list to read after this call.
        if (this.pads == null) this.pads = new ArrayList<>();
        mAdapter.notifyDataSetChanged();

        // An empty list counts as still loading: the GIF is shown and started and the row is
        // hidden, while any pads reverse this and stop the GIF. The cast requires loadingIv's
        // drawable to be a GifDrawable.
        if (this.pads.size() == 0) {
            loadingIv.setVisibility(View.VISIBLE);
            GifDrawable gifFromResource = (GifDrawable) loadingIv.getDrawable();
            gifFromResource.start();
            glassRv.setVisibility(View.GONE);

        } else {
            loadingIv.setVisibility(View.GONE);
            glassRv.setVisibility(View.VISIBLE);
            GifDrawable gifFromResource = (GifDrawable) loadingIv.getDrawable();
            gifFromResource.stop();
        }
    }

    /**
     * Shows the shared info dialog with message; its OK button dismisses the dialog and then asks
     * for camera permission.
     */
    private void showRequestPermissionRationale(String message, int requestCode) {
        View dialogView = Utils.createInfoDialog(context, message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                requestCameraPermission();
            }
        });
    }

    private void requestCameraPermission() {
        // The context is cast to Activity, and the result comes back to that Activity's permission
        // callback with request code 0.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.CAMERA}, 0);
    }

    /**
     * Non-static so it can read the outer holder's context and pads; each position maps to
     * pads.get(position).
     */
    class GlassAdapter extends RecyclerView.Adapter<PadHolder> {

        @Override
        public PadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.container_glass_roll, parent, false);
            return new PadHolder(view);
        }

        @Override
        public void onBindViewHolder(PadHolder holder, int position) {
            holder.setPad(pads.get(position));
        }

        @Override
        public int getItemCount() {
            return pads.size();
        }
    }

    class PadHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cgr_background_imageview)
        ImageView backgroundIv;
        @Bind(R.id.cgr_title_textview)
        TextView titleTv;
        @Bind(R.id.cgr_name_textview)
        TextView nameTv;
        private GlassPad pad;


        public PadHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If all three permissions are granted, GlassActivity opens and guide start
                    // index 2 is recorded. Otherwise, if the location message has not been seen,
                    // GlassPermissionActivity opens and index 2 is recorded too. Once the message
                    // has been seen, camera permission alone is enough to open GlassActivity,
                    // without updating the index. Without it, a rationale dialog appears when the
                    // system asks for one, and in the remaining case camera permission is
                    // requested directly.
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    if (Utils.isPermissionsGranted(context, permissions)) {
                        // Intent to GlassActivity
                        Intent intent = new Intent(context, GlassActivity.class);
                        context.startActivity(intent);
                        ((BaseActivity) context).overridePendingTransition(R.anim.righttoleft, R.anim.stable);

                        UserPref userPref = new UserPref(context);
                        userPref.setGuideStartIndex(2);

                    } else {
                        // 이전에 안내했는지 확인한다
                        if (!new UserPref(context).isLocationMessageSeen()) {
                            Intent intent = new Intent(context, GlassPermissionActivity.class);
                            context.startActivity(intent);

                            UserPref userPref = new UserPref(context);
                            userPref.setGuideStartIndex(2);

                        } else {
                            if (Utils.isPermissionsGranted(context, new String[]{Manifest.permission.CAMERA})) {
                                // Intent to GlassActivity
                                Intent intent = new Intent(context, GlassActivity.class);
                                context.startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.righttoleft, R.anim.stable);

                            } else if (Utils.shouldShowPermissionRationale((Activity) context, new String[]{Manifest.permission.CAMERA})) {
                                showRequestPermissionRationale("SCHOOOL needs permission to access your camera.", 0);

                            } else {
                                requestCameraPermission();
                            }
                        }
                    }
                }
            });

            // Inflating with the parent and attachToRoot false gives the row layout params from
            // that parent, so getLayoutParams returns a value here; each row is then fixed at 60
            // dp by 85 dp.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = Utils.dpToPx2(context, 60);
            layoutParams.height = Utils.dpToPx2(context, 85);
            itemView.setLayoutParams(layoutParams);
        }

        private void setPad(GlassPad pad) {
            this.pad = pad;

            // A null pad renders as the add-new tile with an empty title and name.
            if (pad == null) {
                backgroundIv.setImageResource(R.mipmap.ic_glass_mini_add_new);
                nameTv.setText("");
                titleTv.setText("");

            } else {
                // An empty profile image string clears the background instead of loading, so a
                // recycled row does not keep the previous pad's picture; otherwise Picasso loads
                // the image into backgroundIv.
                if (!pad.getProfileImage().equals("")) {
                    Picasso.with(context)
                            .load(pad.getProfileImage())
                            .into(backgroundIv);

                } else {
                    backgroundIv.setImageBitmap(null);
                }
                titleTv.setText(pad.getTitle());
                nameTv.setText(pad.getUsername());
            }
        }
    }
}
