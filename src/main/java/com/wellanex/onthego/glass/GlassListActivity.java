/*
 * Shows the pads tied to the launch coordinates in two sections, each under a header row: myPads
 * in section 0 and collectedPads in section 1. loadPads fetches both lists again on every resume,
 * and its callback replaces them and refreshes the adapter. Tapping a row opens the detail screen
 * for a result, and that result code is passed on as this activity's own result. Tapping the share
 * icon shows who the pad is shared with, offers to unshare it, or explains that class sharing
 * blocks unsharing.
 */
package com.wellanex.onthego.glass;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.ui.HeaderHolder;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.wellanex.onthego.utils.ui.SectionedRecyclerViewAdapter;
import com.wellanex.onthego.utils.ui.VerticalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GlassListActivity extends BaseActivity {

    /**
     * The adapter reads myPads and collectedPads on every count and bind, so those fields must be
     * reassigned before notifyDataSetChanged is called.
     */
    private GlassAdapter mAdapter;

    @Bind(R.id.agl_main_list)       RecyclerView                        mainRv;

    /**
     * Both lists start empty in onCreate and are later replaced as a whole by loadPads, never
     * changed in place.
     */
    private ArrayList<GlassPad>     myPads, collectedPads;

    /**
     * These come from the launching intent's "lat" and "lng" extras and are 0.0 when an extra is
     * missing. loadPads passes them to the loader on each call.
     */
    private double                  latitude, longitude;

    /**
     * Request code for the detail screen, checked in onActivityResult.
     */
    private final static int        GLASS_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_glass_list);

        setTitle("Glass List");

        // Must follow setContentView so the list view exists. A missing required view makes
        // ButterKnife throw.
        ButterKnife.bind(this);

        // The lists must exist before the adapter is attached, because numberOfRows calls size()
        // on them as soon as the list lays out.
        myPads          = new ArrayList<GlassPad>();
        collectedPads   = new ArrayList<GlassPad>();

        mAdapter = new GlassAdapter();

        mainRv.setAdapter(mAdapter);
        mainRv.setLayoutManager(new LinearLayoutManager(this));
        mainRv.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx2(this, 1)));

        Intent intent = getIntent();

        latitude    = intent.getDoubleExtra("lat", 0.0);
        longitude   = intent.getDoubleExtra("lng", 0.0);

    }

    @Override
    public void onResume() {

        super.onResume();

        // Reloading on every resume, not only once in onCreate, means the lists are fetched again
        // after the detail screen closes.
        loadPads();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Passes the detail screen's outcome up to this activity's caller, either RESULT_OK (-1)
        // or the custom code 1. Any other code, such as RESULT_CANCELED (0), leaves this
        // activity's result as it was.
        if (resultCode == RESULT_OK) {

            if (requestCode == GLASS_DETAIL)
                setResult(RESULT_OK);

        } else if (resultCode == 1) {

            if (requestCode == GLASS_DETAIL)
                setResult(1);

        }

    }

    private void loadPads() {

        // On error the network error view is shown and the old lists stay. On success with a
        // non-null myPads both lists are swapped in together. A null myPads keeps the previous
        // data.
        GlassPad.loadCollectedPads(this, latitude, longitude, new GlassPad.OnCollectedPadLoadedListener() {
            @Override
            public void onLoaded(ArrayList<GlassPad> myPads, ArrayList<GlassPad> collectedPads, boolean isEror) {

                if (isEror) {
                    showNetworkError();
                } else {

                    hideNetworkError();

                    if (myPads != null) {

                        GlassListActivity.this.myPads = myPads;
                        GlassListActivity.this.collectedPads = collectedPads;

                        mAdapter.notifyDataSetChanged();

                    }

                }

            }
        });

    }

    /**
     * Row for one pad. The pad field is set in setGlass and read by both click handlers, so a
     * click always acts on the pad this recycled holder last bound.
     */
    public class GlassHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cg_profile_imageview)        ImageView   profileIv;
        @Bind(R.id.cg_title_textview)           TextView    titleTv;
        @Bind(R.id.cg_share_indicator_imageview)ImageView   shareIndicatorIv;

        private GlassPad pad;

        public GlassHolder(View itemView) {

            super(itemView);

            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(GlassListActivity.this, GlassDetailActivity.class);
                    // putExtra only accepts a GlassPad if it is Parcelable or Serializable. The
                    // detail screen receives the holder's current pad under the key "glass".
                    intent.putExtra("glass", pad);

                    // The result comes back through onActivityResult under GLASS_DETAIL.
                    startActivityForResult(intent, GLASS_DETAIL);

                }
            });

        }

        public void setGlass(GlassPad pad) {

            this.pad = pad;

            // An empty profile image URL shows a grey rounded placeholder instead of starting a
            // Picasso load.
            if (pad.getProfileImage().equals(""))
                profileIv.setImageResource(R.drawable.drawable_background_rounded_clear_grey);
            else
                Picasso.with(GlassListActivity.this).load(pad.getProfileImage()).transform(new RoundedCornerTransform()).into(profileIv);

            titleTv.setText(pad.getTitle());

            // The share icon is hidden for unshared pads. When shared, it is blue if the pad is
            // the current user's notebook and dark otherwise.
            if (pad.isShared()) {

                shareIndicatorIv.setVisibility(View.VISIBLE);

                if (pad.isMyNotebook(GlassListActivity.this))
                    shareIndicatorIv.setImageResource(R.mipmap.ic_shared_blue);
                else
                    shareIndicatorIv.setImageResource(R.mipmap.ic_shared_dark);

            } else
                shareIndicatorIv.setVisibility(View.GONE);

        }

        /**
         * Three outcomes. The owner sees every user and class the pad is shared with. A non-owner
         * found among the shared users is offered to unshare. Any other non-owner is told the pad
         * reaches them through a class.
         */
        @OnClick(R.id.cg_share_indicator_imageview)
        void onShareClick() {

            if (!pad.isMyNotebook(GlassListActivity.this)) {

                // The stored user id is compared with each shared user's id. A match means the pad
                // was shared with this user directly, which is the only case where unsharing is
                // offered.
                int userId = new UserPref(GlassListActivity.this).getUserId();
                boolean isShared = false;

                for (User u : pad.getSharedUsers()) {

                    if (u.getId() == userId) {

                        isShared = true;
                        break;

                    }

                }

                if (isShared) {

                    SpannableString errorString = new SpannableString(String.format("Unshare this Notes?\n\nShared by %s",
                            pad.getUsername()));

                    // 19 is the length of "Unshare this Notes?", so the question is bold and the
                    // "Shared by" part after it is regular at 80% size.
                    errorString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    errorString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 19, errorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    errorString.setSpan(new RelativeSizeSpan(0.8f), 19, errorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    View dialog = Utils.createInfoDialog(GlassListActivity.this, errorString);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(GlassListActivity.this);
                    builder.setView(dialog);
                    // The dialog uses a custom view, so that view's own cancel and OK buttons are
                    // looked up and wired after show().
                    final AlertDialog alertDialog = builder.create();

                    alertDialog.show();

                    Button cancelButton = (Button)dialog.findViewById(R.id.dai_cancel_button);
                    cancelButton.setText("No");
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            alertDialog.dismiss();

                        }
                    });

                    // Shows the divider between the two buttons, now that both are visible.
                    dialog.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

                    Button yesButton = (Button)dialog.findViewById(R.id.dai_ok_button);
                    yesButton.setText("Unshare");
                    yesButton.setTextColor(Color.parseColor("#FFFF1600"));
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            alertDialog.dismiss();
                            // loadPads runs whatever success and isOffline are, so the list is
                            // fetched again even after a failed unshare.
                            pad.unshare(GlassListActivity.this, new Topic.OnTopicProcessListener() {

                                @Override
                                public void onDone(boolean success, boolean isOffline) {
                                    loadPads();
                                }
                            });

                        }
                    });

                } else {

                    StringBuilder builder = new StringBuilder();
                    builder.append("You can’t unshare this because it’s shared via CLASS\n\n")
                            .append("Shared via CLASS, ");

                    ArrayList<OTGClass> sharedClasses = pad.getSharedClasses();
                    ArrayList<OTGClass> cachedClasses = new ClassCacheManager(GlassListActivity.this).getallCachedClasses();

                    // Only the first shared class that is also in the local class cache is named,
                    // matched through OTGClass.equals. If none matches, the text ends with "Shared
                    // via CLASS, ".
                    for (OTGClass cl : sharedClasses) {

                        if (cachedClasses.contains(cl)) {
                            builder.append(cl.getName());
                            break;
                        }

                    }

                    SpannableString errorString = new SpannableString(builder.toString());

                    // 52 is the length of the first sentence up to the blank line, with each curly
                    // apostrophe counting as one char. That sentence is bold and the rest is
                    // regular at 80% size.
                    errorString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    errorString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 52, errorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    errorString.setSpan(new RelativeSizeSpan(0.8f), 52, errorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    Utils.createAlert(GlassListActivity.this, errorString);

                }

            } else {

                StringBuilder builder = new StringBuilder();
                // "Sharing Information" is 19 chars, which sets the bold span boundary used below.
                builder.append("Sharing Information\n\n");
                builder.append("You shared this notebook with ");

                for (int i=0; i<pad.getSharedUsers().size(); i++) {

                    if (i != 0)
                        builder.append(", ");

                    User u = pad.getSharedUsers().get(i);

                    builder.append(u.getName());

                }

                for (int i=0; i<pad.getSharedClasses().size(); i++) {

                    // Class names follow the user names. A comma goes before the first class only
                    // when at least one user was listed. Users A, B and class C give "A, B, C"; no
                    // users and classes C, D give "C, D"; with neither, the text ends after "with
                    // ".
                    if (i != 0 || pad.getSharedUsers().size() > 0)
                        builder.append(", ");

                    OTGClass cl = pad.getSharedClasses().get(i);

                    builder.append(cl.getName());

                }

                SpannableString spannable = new SpannableString(builder.toString());

                spannable.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new TypefaceSpan("MuliRegular.ttf"), 19, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new RelativeSizeSpan(0.8f), 19, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                Utils.createAlert(GlassListActivity.this, spannable);

            }

        }

    }

    /**
     * Each of the two sections has a header at row 0 followed by one row per pad. View type 0 is
     * the header layout and type 1 is the pad layout.
     */
    class GlassAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder, GlassListActivity> {

        public GlassAdapter() {

            super(GlassListActivity.this);

            // These type numbers must match what getItemViewType returns: 0 for row 0 and 1 for
            // every other row.
            registerViewForViewType(0, R.layout.container_list_header, HeaderHolder.class);
            registerViewForViewType(1, R.layout.container_glass, GlassHolder.class);

        }

        @Override
        public int numberOfSections() {
            return 2;
        }

        @Override
        public int numberOfRows(int section) {

            // The +1 counts the header row. For example, 3 own pads give 4 rows in section 0, and
            // an empty list still shows its header.
            return (section == 0 ? myPads.size() : collectedPads.size()) + 1;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int row) {

            if (row == 0) {

                ((HeaderHolder)holder).titleTv.setText(getTitleForSection(section));

            } else {

                // row - 1 skips the header, so row 1 maps to index 0 of that section's list.
                GlassPad pad = section == 0 ? myPads.get(row - 1) : collectedPads.get(row - 1);

                ((GlassHolder)holder).setGlass(pad);

            }

        }

        private String getTitleForSection(int section) {

            return section == 0 ? "MY CREATIONS" : "MY BOOKMARKS";

        }

        @Override
        public int getItemViewType(int section, int row) {

            return row == 0 ? 0 : 1;

        }
    }

}
