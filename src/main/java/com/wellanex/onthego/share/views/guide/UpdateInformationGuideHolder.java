/*
 * Shows a guide card asking for missing profile details. reloadView reads the stored profile
 * image, location and theme from UserPref and shows only the prompts still needed. Taps go to one
 * static listener shared by every instance, and they do nothing until setListener has supplied
 * one.
 */
package com.wellanex.onthego.share.views.guide;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

public class UpdateInformationGuideHolder extends RecyclerView.ViewHolder {

    /**
     * Static, so the most recent listener serves every holder and stays referenced until replaced.
     */
    public static void setListener(OnUpdateInformationClickListener listener) {
        UpdateInformationGuideHolder.listener = listener;
    }

    public interface OnUpdateInformationClickListener
    {
        void selectProfile();
        void selectLocation();
        void selectTheme();
    }

    private static OnUpdateInformationClickListener listener;

    private Context context;

    @Bind(R.id.cuig_info_textview)
    TextView infoTv;

    @Bind(R.id.cuig_profile_container)
    View profileCt;

    @Bind(R.id.cuig_profile_imageview)
    ImageView profileIv;

    @Bind(R.id.cuig_profile_dividor)
    View profileDividor;

    @Bind(R.id.cuig_location_container)
    View locationCt;

    @Bind(R.id.cuig_location_imageview)
    ImageView locationIv;

    @Bind(R.id.cuig_theme_imageview)
    ImageView themeIv;

    @Bind(R.id.cuig_location_dividor)
    View locationDividor;

    public UpdateInformationGuideHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;
        ButterKnife.bind(this, itemView);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/MuliSemiBold.ttf");
        infoTv.setTypeface(typeface);
    }

    /**
     * Each call recomputes every visibility from the current preferences, so it can be called
     * again after any of them change.
     */
    public void reloadView()
    {
        UserPref userPref = new UserPref(context);
        String profileImgUrl = userPref.getProfileImage();
        String userLocation = userPref.getLocation();
        String faveTheme = userPref.getTheme();

        // The image loads asynchronously, cropped to a circle.
        Picasso.with(context)
                .load(profileImgUrl)
                .transform(new CircleTransform())
                .into(profileIv);

        // The profile row stays visible only while the image URL contains default_profile; a null
        // URL would throw here.
        if (!profileImgUrl.contains("default_profile"))
        {
            profileCt.setVisibility(View.GONE);
            profileDividor.setVisibility(View.GONE);
        }
        else {
            profileCt.setVisibility(View.VISIBLE);
            profileDividor.setVisibility(View.VISIBLE);
        }

        // An empty string counts as unset. If both are set, the whole row hides. If both are
        // empty, both icons and the divider show. If one is empty, only its icon shows and the
        // divider goes. E.g. location set and theme empty: row visible, location icon gone, theme
        // icon visible.
        if (!userLocation.equals("") && !faveTheme.equals("")) locationCt.setVisibility(View.GONE);
        else
        {
            locationCt.setVisibility(View.VISIBLE);
            if (userLocation.equals("") && faveTheme.equals(""))
            {
                locationIv.setVisibility(View.VISIBLE);
                themeIv.setVisibility(View.VISIBLE);
                locationDividor.setVisibility(View.VISIBLE);
            }
            else {
                locationDividor.setVisibility(View.GONE);

                if (userLocation.equals("")) {
                    locationIv.setVisibility(View.VISIBLE);
                    themeIv.setVisibility(View.GONE);
                }
                else {
                    locationIv.setVisibility(View.GONE);
                    themeIv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @OnClick(R.id.cuig_profile_container)
    void onProfileClick()
    {
        // No-op while no listener has been set; the same guard applies to the other two handlers.
        if (listener != null) listener.selectProfile();
    }

    @OnClick(R.id.cuig_location_imageview)
    void onLocationClick()
    {
        if (listener != null) listener.selectLocation();
    }

    @OnClick(R.id.cuig_theme_imageview)
    void onThemeClick()
    {
        if (listener != null) listener.selectTheme();
    }
}
