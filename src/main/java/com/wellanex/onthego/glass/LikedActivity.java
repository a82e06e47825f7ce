/*
 * Shows the users who liked a GlassPad, received as the "pad" intent extra, in a RecyclerView that
 * loads further pages as the last row is bound. Every visit to onResume reloads from offset 0 with
 * a limit equal to the count already shown, and that reload replaces the list. Each page after
 * that, fetched when the last row is bound, is appended. allLoaded stops paging once an empty page
 * arrives, and pageLoading keeps more than one page request from being sent at a time. Tapping a
 * row opens that user's profile in MeActivity.
 */
package com.wellanex.onthego.glass;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.VerticalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LikedActivity extends BaseActivity {

    /**
     * Backs the adapter; replaced whole by a reload from offset 0 and grown in place by later
     * pages.
     */
    private ArrayList<User> users;
    private UserAdapter mAdapter;
    @Bind(R.id.al_main_list)
    RecyclerView mainRv;
    private GlassPad pad;
    /**
     * Set when a load returns an empty list, which stops further paging until onResume clears it.
     */
    private boolean allLoaded;
    /**
     * True while a page requested from onBindViewHolder has not yet returned.
     */
    private boolean pageLoading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_liked);
        ButterKnife.bind(this);

        users = new ArrayList<>();
        pad = getIntent().getParcelableExtra("pad");
        mAdapter = new UserAdapter();
        mainRv.setAdapter(mAdapter);
        // Separates rows with a 1 dp vertical gap.
        mainRv.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx2(this, 1)));
        allLoaded = false;
    }

    @Override
    public void onResume(){
        super.onResume();

        allLoaded = false;
        // Refetches as many rows as are already on screen, so returning here keeps the list
        // length; on the first resume the limit is 0.
        loadUsers(0, users.size());
    }

    private void loadUsers(final int start, int limit){
        pad.loadLikedUsers(this, start, limit, new User.UsersLoaded() {
            @Override
            public void onLoaded(ArrayList<User> _users, boolean error) {
                // Only loads from onBindViewHolder use a nonzero start and set pageLoading, so
                // only they clear it. A failed page clears it too, which allows a retry on the
                // next bind of the last row.
                if(start != 0) pageLoading = false;
                if(error){
                    showNetworkError();
                    return;
                }

                hideNetworkError();

                // A null list with no error changes nothing, including allLoaded.
                if(_users == null)return;
                if(start == 0)
                    users = _users;
                else
                    users.addAll(_users);

                // For example, if 20 users are shown and the page at offset 20 comes back empty,
                // paging stops.
                allLoaded = _users.size() == 0;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    class UserHolder extends RecyclerView.ViewHolder{
        @Bind(R.id.cgl_profile_imageview) ImageView profileIv;
        @Bind(R.id.cgl_name_textview) TextView nameTv;
        @Bind(R.id.cgl_flag_imageview) ImageView flagIv;
        private User user;
        public UserHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LikedActivity.this, MeActivity.class);
                    // user is set in setUser before the row can be shown, so it is present when
                    // the row is tapped.
                    intent.putExtra("user_id", user.getId());
                    startActivity(intent);
                }
            });
        }
        private void setUser(User _user){
            user = _user;
            Picasso.with(LikedActivity.this).load(user.getProfileImage()).fit().
                    centerCrop().transform(new CircleTransform()).into(profileIv);
            nameTv.setText(user.getName());
            // The flag shows only when activity points equal exactly 1.
            flagIv.setVisibility(user.getActivityPoints() == 1? View.VISIBLE : View.GONE);
        }
    }
    class UserAdapter extends RecyclerView.Adapter<UserHolder>{

        @Override
        public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(LikedActivity.this).inflate(R.layout.container_glass_liked, parent, false);
            return new UserHolder(view);
        }

        @Override
        public void onBindViewHolder(UserHolder holder, int position) {

            holder.setUser(users.get(position));
            // For example, with 20 users, binding position 19 requests offset 20 with limit 20,
            // while pageLoading blocks repeat requests from rebinding that same row.
            if(position == users.size()-1 && !allLoaded && !pageLoading){
                pageLoading = true;
                loadUsers(users.size(), 20);
            }
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }
}
