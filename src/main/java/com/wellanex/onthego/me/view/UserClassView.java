/*
 * A horizontal strip that shows a user's classes as cards and opens class screens on tap. Callers
 * set the user id with setUserId before loadClasses, which fetches classes for that id, keeps only
 * the public ones and swaps them into the list the adapter reads. The adapter always reports at
 * least four rows, and rows beyond the loaded classes show an empty placeholder card. Tapping a
 * filled card opens ClassDetailActivity with that class, and the see-all text opens
 * ClassListActivity with the same user id.
 */
package com.wellanex.onthego.me.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.otg_class.ClassListActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserClassView extends LinearLayout {

    @Bind(R.id.vuc_see_all_textview)
    TextView seeAllTv;

    @Bind(R.id.vuc_main_recyclerview)
    RecyclerView mainRv;

    private UserClassAdapter mAdapter;
    /**
     * Stays 0 until setUserId runs; loadClasses and the see-all intent both read it.
     */
    private int userId;
    /**
     * Shared with the adapter, which reads it on every bind and count. It starts empty so the
     * adapter can count before any load finishes, and loadClasses replaces the whole list rather
     * than editing it.
     */
    private ArrayList<OTGClass> classes;

    public UserClassView(Context context) {
        super(context);
        initView();
    }

    public UserClassView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserClassView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public UserClassView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every constructor ends here. Binding must follow inflation so the bound ids exist, and
     * mainRv is only usable after binding, since it is null before.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_user_class, this);
        ButterKnife.bind(this);

        classes = new ArrayList<>();
        mAdapter = new UserClassAdapter();
        mainRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mainRv.setAdapter(mAdapter);
        mainRv.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // On a drag inside the list, asks the parent chain not to intercept the
                        // touch stream, so a scrolling parent does not take horizontal swipes away
                        // from the strip.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                // Returning false leaves the event to the recycler itself, so its own scrolling
                // and item clicks still work.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    // Public methods
    // --------------
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void loadClasses() {
        // Reads userId at call time, so setUserId must come first; the shown list changes only
        // once the callback runs.
        OTGClass.loadClasses(getContext(), userId, new OTGClass.ClassesLoaded() {
            @Override
            public void onLoaded(ArrayList<OTGClass> otgClasses, ArrayList<OTGClass> savedClasses, ArrayList<OTGClass> requestClasses, ArrayList<OTGClass> myClasses, boolean success) {
                // Filled as a new list and assigned at the end, so the adapter never reads a
                // half-filled list. A load that passes null lists yields an empty list and leaves
                // only placeholder cards.
                final ArrayList<OTGClass> classes = new ArrayList<OTGClass>();

                if (otgClasses != null) {
                    for (OTGClass otgClass : otgClasses) {
                        if (otgClass.isPublic()) {
                            classes.add(otgClass);
                        }
                    }
                }

                if (savedClasses != null) {
                    for (OTGClass otgClass : savedClasses) {
                        if (otgClass.isPublic()) {
                            classes.add(otgClass);
                        }
                    }
                }

                // Request classes are added only when userId matches the id UserPref returns; the
                // context check skips this step when the view has no context.
                if (getContext() != null && userId == new UserPref(getContext()).getUserId()) {
                    if (requestClasses != null) {
                        for (OTGClass otgClass : requestClasses) {
                            if (otgClass.isPublic()) {
                                classes.add(otgClass);
                            }
                        }
                    }
                }

                // Qualified with UserClassView.this because the local list of the same name
                // shadows the field. The resulting order is public otgClasses, then public saved
                // classes, then public request classes.
                UserClassView.this.classes = classes;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    // Button actions
    @OnClick(R.id.vuc_see_all_textview)
    void onSeeAllClick() {
        // Hands the list screen the same user id this strip was loaded for, under the "userId"
        // extra.
        Intent intent = new Intent(getContext(), ClassListActivity.class);
        intent.putExtra("userId", userId);
        getContext().startActivity(intent);
    }

    // Recyclerview
    // ------------
    class UserClassHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cuc_profile_imageview)
        ImageView profileIv;

        @Bind(R.id.cuc_name_textview)
        TextView nameTv;

        private OTGClass otgClass;

        public UserClassHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Placeholder cards hold a null class, so tapping them does nothing; filled
                    // cards pass the class itself in the "class" extra.
                    if (otgClass != null) {
                        Intent intent = new Intent(getContext(), ClassDetailActivity.class);
                        intent.putExtra("class", otgClass);
                        getContext().startActivity(intent);
                    }
                }
            });
        }

        /**
         * Called on every bind, so both branches set the image and the text; otherwise a recycled
         * holder would keep the previous card's picture or name.
         */
        public void setClass(OTGClass otgClass) {
            this.otgClass = otgClass;

            if (otgClass != null) {
                Picasso.with(getContext())
                        .load(otgClass.getProfileImageDir())
                        .transform(new RoundedCornerTransform())
                        .into(profileIv);
                nameTv.setText(otgClass.getName());
            } else {
                profileIv.setImageResource(R.mipmap.ic_class_empty_profile);
                nameTv.setText("Class");
            }
        }
    }

    class UserClassAdapter extends RecyclerView.Adapter<UserClassHolder> {
        @Override
        public UserClassHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent but attachToRoot false, so the item gets the parent's
            // layout params while the recycler does the attaching.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.container_user_class, parent, false);
            return new UserClassHolder(view);
        }

        @Override
        public void onBindViewHolder(UserClassHolder holder, int position) {
            // Positions past the end of classes are the padding rows added by getItemCount, and
            // they get the empty card.
            if (position < classes.size()) {
                OTGClass otgClass = classes.get(position);
                holder.setClass(otgClass);
            } else {
                holder.setClass(null);
            }
        }

        @Override
        public int getItemCount() {
            // Pads the count up to four. With 1 class this gives 1 + 3 = 4 rows; with 6 classes it
            // gives 6 + 0 = 6. The strip never shows fewer than four cards.
            return classes.size() + Math.max(0, 4 - classes.size());
        }
    }
}
