/*
 * Loads image URLs into item views with Picasso, and a tap on any image opens ShowImagesActivity
 * with the whole list. A shared touched flag links the holders' touch listener to binding. Binding
 * position 0 while the flag is false schedules a 100 ms check that scrolls the list 100 pixels if
 * its offset is still 0. Inside TabActivity, touching an image calls
 * requestDisallowInterceptTouchEvent(true) on the tab ViewPager.
 */
package com.wellanex.onthego.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.main.TabActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    private ArrayList<String> photos;
    private RecyclerView rv;
    private Activity activity;
    public boolean touched;

    public ImageAdapter(ArrayList<String> photos, RecyclerView rv, ListView lv, Activity activity) {
        this.photos = photos;
        this.activity = activity;
        this.rv = rv;
        this.touched = false;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.container_imageview, viewGroup, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder imageHolder, int position) {
        // Every bind resets touched to false, so the nudge can fire again the next time position 0
        // is bound without a touch in between.
        if (position == 0 && !touched) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rv.computeHorizontalScrollOffset() == 0)
                        rv.scrollBy(100, 0);
                }
            }, 100);
        }

        String photo = photos.get(position);
        // Picasso shows empty_photo until the URL loads. A recycled view gets the request for its
        // new position.
        Picasso.with(activity).load(photo).placeholder(R.mipmap.empty_photo).into(imageHolder.imageView);
        touched = false;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ci_main_imageview) ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (activity.getClass() == TabActivity.class)
                        ((ViewPager) activity.findViewById(R.id.at_viewpager)).requestDisallowInterceptTouchEvent(true);
                    touched = true;
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false;
                }
            });
        }

        @OnClick(R.id.ci_main_imageview)
        void onImageClick(){
            Intent imageIntent = new Intent(activity, ShowImagesActivity.class);
            // The full list is sent whichever image was tapped. As an ArrayList it goes through
            // putExtra's Serializable overload.
            imageIntent.putExtra("photos", photos);
            activity.startActivity(imageIntent);
        }
    }
}
