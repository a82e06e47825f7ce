/*
 * Shows recommended users as a horizontally scrolling card list and pages more of them in through
 * User.loadRecommendedFriends. initView inflates the layout, binds the views and attaches the
 * adapter. The adapter's onBindViewHolder triggers loadFriends, whose callback updates the
 * isLoading and reachedEnd flags shared with the adapter. Card holders start follow and exclude
 * calls on a User. When those calls finish, the holders call reloadFriends, which refetches from
 * position 0 with the current count and replaces the list.
 */
package com.wellanex.onthego.general;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.share.search.TotalSearchActivity;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Horizontal strip of recommended users. It loads more users when the last card is bound and no
 * load is running, and reloads from the start after a follow or an exclude.
 */
public class FriendRecommendationView extends LinearLayout {
    @Bind(R.id.vfr_friend_listview) RecyclerView friendRv;

    FriendsAdapter mAdapter;

    /**
     * True from a loadFriends call until its callback runs. onBindViewHolder reads it so that no
     * second page is requested while one is outstanding. reloadFriends does not check it.
     */
    private boolean isLoading;
    /**
     * Set when a later page comes back empty, and reset when a page from position 0 arrives, so
     * paging can restart after a reload.
     */
    private boolean reachedEnd;

    public FriendRecommendationView(Context context) {
        super(context);
        initView();
    }

    public FriendRecommendationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FriendRecommendationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public FriendRecommendationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every constructor runs this. inflate must come before ButterKnife.bind, otherwise the
     * required list view is not found and bind throws.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_friend_recommendation, this);
        ButterKnife.bind(this);

        mAdapter = new FriendsAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        friendRv.setLayoutManager(layoutManager);

        // With no users yet the adapter reports zero items, so nothing binds and no load starts
        // until reloadFriends is called.
        friendRv.setAdapter(mAdapter);
    }

    /**
     * Refetches from position 0 with as many users as are shown now. A list of 12 becomes
     * loadFriends(0, 12), and the callback then clears and refills the adapter. With an empty
     * adapter the requested count is 0.
     */
    public void reloadFriends() {
        loadFriends(0, mAdapter.getItemCount());
    }

    /**
     * pos is final because the callback uses it to tell a first page (0) from a later one.
     */
    private void loadFriends(final int pos, int count) {
        isLoading = true;
        User.loadRecommendedFriends(getContext(), pos, count, new User.UsersLoaded() {
            @Override
            public void onLoaded(ArrayList<User> items, boolean isSuccess) {
                // Cleared before the null check, so a failed load still lets the next bind of the
                // last card ask again. isSuccess is not read, and only a null list leaves the
                // adapter unchanged.
                isLoading = false;
                if (items != null) {
                    // Position 0 means a reload: old users are dropped and paging is re-enabled,
                    // even when the new list is empty. For a later page, an empty list marks the
                    // end and stops the last-card trigger.
                    if (pos == 0) {
                        mAdapter.clearUsers();
                        reachedEnd = false;
                    } else if (items.isEmpty()) {
                        reachedEnd = true;
                    }
                    mAdapter.addUsers(items);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @OnClick(R.id.vfr_see_all_textview) void seeAllFriends() {
        Intent intent = new Intent(getContext(), TotalSearchActivity.class);
        intent.putExtra("initialIndex", 1);
        getContext().startActivity(intent);
    }

    /**
     * Inner class, so it can read isLoading and reachedEnd and call loadFriends on the enclosing
     * view. clearUsers and addUsers change the list without notifying, so callers follow them with
     * notifyDataSetChanged.
     */
    class FriendsAdapter extends RecyclerView.Adapter<FriendsViewHolder> {
        private ArrayList<User> users;

        public FriendsAdapter() {
            users = new ArrayList<>();
        }

        public void clearUsers() { users.clear(); }
        public void addUsers(ArrayList<User> _users) { users.addAll(_users); }

        @Override
        public FriendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.container_recommended_friend, parent, false);
            FriendsViewHolder itemHolder = new FriendsViewHolder(itemView);

            return itemHolder;
        }

        @Override
        public void onBindViewHolder(FriendsViewHolder holder, int position) {
            User user = users.get(position);
            holder.setUser(user);

            // Binding the last card asks for 20 more, starting at the current size. With 40 users
            // loaded this calls loadFriends(40, 20). It is skipped while a load runs or after an
            // empty page.
            if (position == getItemCount() - 1 && !isLoading && !reachedEnd) {
                loadFriends(users.size(), 20);
            }
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    /**
     * Inner class of the view, so getContext and reloadFriends act on the enclosing strip.
     * isFollowing blocks repeat follow taps while a follow request and its 300 ms highlight run.
     */
    class FriendsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.crf_profile_imageview) ImageView profileIv;
        @Bind(R.id.crf_username_textview) TextView usernameTv;
        @Bind(R.id.crf_language_textview) TextView languageTv;
        @Bind(R.id.crf_follow_textview) TextView followTv;

        private User user;
        private boolean isFollowing;

        public FriendsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            isFollowing = false;
        }

        /**
         * The follow label is reset only when a different User object is bound, compared by
         * reference. Rebinding the same object keeps a follow in progress shown dimmed. A recycled
         * holder given a new user gets a blue, clickable label and has isFollowing cleared.
         */
        public void setUser(User user) {
            if (this.user != user) {
                isFollowing = false;
                followTv.setAlpha((float)1);
                followTv.setClickable(true);
                followTv.setBackgroundResource(R.drawable.background_rounded_info_blue);
                followTv.setTextColor(Color.WHITE);
            }
            this.user = user;

            Picasso.with(getContext()).load(user.getProfileImage())
                    .fit()
                    .centerCrop()
                    .transform(new CircleTransform())
                    .placeholder(R.mipmap.empty_photo)
                    .into(profileIv);

            usernameTv.setText(user.getName());

            languageTv.setText(user.getLanguage());
        }

        @OnClick({R.id.crf_profile_imageview, R.id.crf_username_textview, R.id.crf_language_textview})
        void showUser() {
            Intent intent = new Intent(getContext(), MeActivity.class);
            intent.putExtra("user_id", user.getId());
            getContext().startActivity(intent);
        }

        @OnClick(R.id.crf_exclude_imageview) void excludeFriend() {
            // Once the exclude call completes, the whole strip reloads from position 0 instead of
            // the item being removed locally.
            user.exclude(getContext(), new User.UserInteractionFinished() {
                @Override
                public void onDone() {
                    reloadFriends();
                }
            });
        }

        /**
         * The label is dimmed and made unclickable while the request runs. followed captures the
         * user at tap time. If the holder has been rebound to someone else by the time the
         * callback or the delayed step runs, styling is skipped and only the list is reloaded.
         */
        @OnClick(R.id.crf_follow_textview) void followFriend() {
            if (isFollowing) {
                return;
            }

            followTv.setAlpha((float)0.3);
            followTv.setClickable(false);

            isFollowing = true;

            final User followed = user;
            followed.follow(getContext(), new User.UserInteractionFinished() {
                @Override
                public void onDone() {
                    if (user != followed) {
                        reloadFriends();
                        return;
                    }
                    followTv.setAlpha((float)1);
                    followTv.setClickable(true);

                    followTv.setBackgroundResource(R.drawable.background_rounded_white);
                    followTv.setTextColor(Color.BLACK);

                    // The white label shows for 300 ms, then turns blue again, clears isFollowing
                    // and reloads from position 0.
                    followTv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (user != followed) {
                                reloadFriends();
                                return;
                            }
                            followTv.setBackgroundResource(R.drawable.background_rounded_info_blue);
                            followTv.setTextColor(Color.WHITE);

                            isFollowing = false;

                            reloadFriends();
                        }
                    }, 300);
                }
            });
        }
    }
}
