package com.wellanex.onthego.lecture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.VideoPlayingActivity;

/**
 * Pager page for a lecture's embedded video: shows a frame of the video; a tap plays it in
 * VideoPlayingActivity. Argument "video_link".
 */
public class VideoFragment extends Fragment {

    public static final String ARG_VIDEO_LINK = "video_link";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_imageview, container, false);
        Bundle args = getArguments();
        final String link = args.getString(ARG_VIDEO_LINK);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.ci_main_imageview);

        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.empty_photo);
        Glide.with(this).setDefaultRequestOptions(options).load(link).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoPlayingActivity.class);
                intent.putExtra("link", link);
                intent.putExtra("position", 0);
                startActivity(intent);
            }
        });

        return rootView;
    }
}
