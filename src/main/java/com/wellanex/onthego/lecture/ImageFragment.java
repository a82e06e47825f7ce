/*
 * Shows one image loaded by Picasso from the link in the fragment arguments, with a placeholder
 * while it loads, and opens EnlargeImageActivity with the same link when the image is tapped.
 */
package com.wellanex.onthego.lecture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.EnlargeImageActivity;
import com.squareup.picasso.Picasso;

public class ImageFragment extends Fragment {

    public static final String ARG_IMAGE_LINK = "image_link";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.container_imageview,
                container, false);
        // Arguments must hold ARG_IMAGE_LINK before the fragment is shown, since getArguments() is
        // used without a null check.
        Bundle args = getArguments();
        final String link = args.getString(ARG_IMAGE_LINK);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.ci_main_imageview);

        Picasso.with(getActivity()).load(link).placeholder(R.mipmap.empty_photo).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EnlargeImageActivity.class);
                // The link travels under the "photo_dir" extra key.
                intent.putExtra("photo_dir", link);
                startActivity(intent);
            }

        });

        return rootView;
    }
}
