/*
 * Shows a full-screen tutorial that pages through four images. The intent's "new" boolean chooses
 * between two image sets and defaults to false when absent. The chosen resource ids go to
 * ImageAdapter, which creates one TutorialImageFragment per page and passes it the id under
 * "image_link".
 */
package com.wellanex.onthego.share;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;

import java.util.Arrays;
import java.util.List;

public class HowToUseActivity extends BaseActivity {
    @Bind(R.id.ahtu_main_imageview_pager) ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
        getSupportActionBar().hide();
        ButterKnife.bind(this);
        Integer[] imagesTmp;

        if(getIntent().getBooleanExtra("new", false)){
            imagesTmp = new Integer[]{ R.mipmap.new_how_0, R.mipmap.new_how_1, R.mipmap.new_how_2, R.mipmap.new_how_3 };
        }
        else
            imagesTmp = new Integer[]{ R.mipmap.ic_how_0, R.mipmap.ic_how_1, R.mipmap.ic_how_2, R.mipmap.ic_how_3 };

        // Arrays.asList gives a fixed-size list backed by the array, which is enough because the
        // adapter only reads it.
        final List<Integer> photos = Arrays.asList(imagesTmp);

        viewPager.setAdapter(new ImageAdapter(getSupportFragmentManager(), photos));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A state pager adapter lets off-screen page fragments be destroyed and later rebuilt from
     * their saved arguments.
     */
    private class ImageAdapter extends FragmentStatePagerAdapter {
        List<Integer> photos;

        public ImageAdapter(FragmentManager fm, List<Integer> photos) {
            super(fm);
            this.photos = photos;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getItemPosition(Object object){
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // The image id travels as a Bundle argument so a fragment the framework recreates
            // still shows the same image.
            Fragment fragment = new TutorialImageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("image_link", photos.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return photos.size();
        }
    }
}
