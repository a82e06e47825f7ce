/*
 * Shows one tutorial image whose drawable resource id arrives in the arguments. Only on the
 * new_how_3 image does a tap close the host activity.
 */
package com.wellanex.onthego.share;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellanex.onthego.R;

public class TutorialImageFragment extends Fragment {
    /**
     * The value under this key is an int drawable resource id, read with getInt.
     */
    public static final String ARG_IMAGE_LINK = "image_link";

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_tutorial_image, container, false);
        // Arguments must be set before the fragment is shown, or getArguments returns null here.
        int res = getArguments().getInt(ARG_IMAGE_LINK);
        ImageView imageView = (ImageView)root.findViewById(R.id.fti_main_imageview);
        imageView.setImageResource(res);
        // Only the new_how_3 image gets the listener; taps on any other image do nothing.
        if(res != R.mipmap.ic_how_0 && res == R.mipmap.new_how_3) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

        }
        return root;
    }
}
