/*
 * Shows the user's notebook as one list that mixes shared posts and builds fetched from the
 * backend. Each row offers like, liker-list, comment, profile and sentence actions, and a slide-up
 * overflow menu offers notebook, edit, delete and report actions. onResume empties the adapter and
 * requests the notebook, and ShareResponseHandler turns each returned entry into a Share or a
 * Build, appends it, then shows either the list or the empty-state layout. Row listeners find
 * their item through the row position stored as each view's tag. The overflow listener stores the
 * chosen item in the share or build field, which the menu buttons read when tapped, and every
 * request's result arrives at ShareResponseHandler or BuildResponseHandler.
 */
package com.wellanex.onthego.notebook;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.build.BuildDetailActivity;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.share.views.SharePhotoView;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhiteboardNotebookFragment extends Fragment {
    private static final String TAG = "WhiteboardNotebook";

    /**
     * List of notebook entries; it is hidden and replaced by mNoNotebookLl when a fetch returns no
     * entries.
     */
    ListView mMainList;

    /**
     * Empty-state layout, shown only when the fetched notebook has no entries.
     */
    LinearLayout mNoNotebookLl;

    /**
     * Holds both Share and Build objects; created in onCreateView and emptied on every resume
     * before the notebook is fetched again.
     */
    private NotebookAdapter mAdapter;

    /**
     * mSlideUpAni plays when a menu opens; mSlideDownAni plays when it closes, and its end
     * callback is what actually hides the menus.
     */
    private Animation mSlideUpAni;
    private Animation mSlideDownAni;

    /**
     * All six overflow menus are looked up in the hosting activity's layout, not in this
     * fragment's view. OnMoreClickedListener opens one of them at a time, and closing any of them
     * hides all six once the slide-down animation ends.
     */
    private LinearLayout mOverflowUserAddMenu;
    private LinearLayout mOverflowUserRemoveMenu;
    private LinearLayout mOverflowAddNotebookMenu;
    private LinearLayout mOverflowRemoveNotebookMenu;
    private LinearLayout mBuildToNotebookMenu;
    private LinearLayout mBuildRemoveNotebookMenu;
    /**
     * Dimming view shown behind an open menu and hidden as soon as the menu starts sliding down.
     */
    private View mFadeBg;


    /**
     * Item the open overflow menu acts on. OnMoreClickedListener sets it before calling
     * slideMenuUp, and the menu buttons read it when tapped, so it always refers to the row whose
     * more button was pressed last.
     */
    private Share share;
    private Build build;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_whiteboard_notebook, container, false);

        mMainList = (ListView) view.findViewById(R.id.fwn_main_list);
        mAdapter = new NotebookAdapter();
        mMainList.setAdapter(mAdapter);

        mNoNotebookLl = (LinearLayout) view.findViewById(R.id.fwn_empty_notebook);

        //menu overflow menu
        mOverflowUserAddMenu = (LinearLayout) getActivity().findViewById(R.id.at_user_add_menu);
        mOverflowUserRemoveMenu = (LinearLayout) getActivity().findViewById(R.id.at_user_remove_menu);
        mOverflowAddNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_add_notebook_menu);
        mOverflowRemoveNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_remove_notebook_menu);
        mBuildToNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_to_notebook_menu);
        mBuildRemoveNotebookMenu = (LinearLayout) getActivity().findViewById(R.id.at_remove_from_notebook_menu);

        // This one animation is shared by all menus, so its end callback hides every menu rather
        // than only the one that was animated. Hiding waits for the animation to finish so the
        // slide stays visible.
        mSlideDownAni = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_slide_down);
        mSlideDownAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mOverflowUserAddMenu.setVisibility(View.GONE);
                mOverflowUserRemoveMenu.setVisibility(View.GONE);
                mOverflowAddNotebookMenu.setVisibility(View.GONE);
                mOverflowRemoveNotebookMenu.setVisibility(View.GONE);
                mBuildToNotebookMenu.setVisibility(View.GONE);
                mBuildRemoveNotebookMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mSlideUpAni = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_slide_up);
        // Background view found in the activity layout; slideMenuUp shows it and slideMenuDown
        // hides it.
        mFadeBg = getActivity().findViewById(R.id.at_fade_bg_view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GET_SHARE response appends to the adapter, so clearing first keeps each return to
        // this fragment from duplicating entries. Notifying right away stops the list from drawing
        // the old items while the request is in flight.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        getShareNotebook();
    }

    /**
     * Sends only the common parameters from Macros.createParams. The response carries the
     * GET_SHARE code, and ShareResponseHandler fills the adapter from it asynchronously.
     */
    private void getShareNotebook() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("https://backend.example:5000/get_share_notebook", Macros.createParams(getActivity()), new ShareResponseHandler());
    }

    /**
     * Opens the given menu and wires its buttons. The menu is matched with equals against the six
     * menu fields, and each opening replaces the listeners set the previous time. Buttons read the
     * share or build field when they are tapped rather than when they are wired, so callers must
     * set that field first, as OnMoreClickedListener does.
     */
    private void slideMenuUp(final LinearLayout menu) {
        menu.startAnimation(mSlideUpAni);
        menu.setVisibility(View.VISIBLE);
        mFadeBg.setVisibility(View.VISIBLE);
        // Menu for the user's own share when it is not yet in the notebook: add, edit, delete and
        // cancel.
        if(menu.equals(mOverflowUserAddMenu)) {
            menu.findViewById(R.id.at_user_add_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    addNotebook(share);
                }
            });
            menu.findViewById(R.id.at_ua_edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    // Edit opens ShareAddDetailActivity in EDIT mode and passes the share as an
                    // extra.
                    Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                    intent.putExtra("type", Constants.ShareAddType.EDIT);
                    intent.putExtra("share", share);
                    startActivity(intent);
                }
            });
            menu.findViewById(R.id.at_ua_delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    // Delete asks for confirmation first. The divider and cancel button are made
                    // visible below so the dialog offers both choices.
                    final View dialogView = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.sure));
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

                    ((Button) dialogView.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            // The delete request sends the post id and post type. Its handler gets
                            // no share, because the DELETE result only clears the list and fetches
                            // it again.
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            params.put("post_type", String.valueOf(share.getPostType()));
                            // The adapter is cleared before the request but the list is not
                            // notified here; the refetch that follows a DELETE result redraws it.
                            mAdapter.clear();
                            client.get("https://backend.example:5000/delete_share_post", params, new ShareResponseHandler());
                        }
                    });

                    final Button cancelBtn = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                    cancelBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            menu.findViewById(R.id.at_ua_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                }
            });
        } else if(menu.equals(mOverflowUserRemoveMenu)) {
            menu.findViewById(R.id.at_user_remove_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    removeNotebook(share);
                }
            });
            menu.findViewById(R.id.at_ur_edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                    intent.putExtra("type", Constants.ShareAddType.EDIT);
                    intent.putExtra("share", share);
                    startActivity(intent);
                }
            });
            menu.findViewById(R.id.at_ur_delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    final View dialogView = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.sure));
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

                    ((Button) dialogView.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            params.put("post_type", String.valueOf(share.getPostType()));
                            mAdapter.clear();
                            client.get("https://backend.example:5000/delete_share_post", params, new ShareResponseHandler());
                        }
                    });

                    final Button cancelBtn = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                    cancelBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            menu.findViewById(R.id.at_ur_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                }
            });
        } else if(menu.equals(mOverflowAddNotebookMenu)) {
            menu.findViewById(R.id.at_add_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    addNotebook(share);
                }
            });
            menu.findViewById(R.id.at_an_report_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    reportShare(share);
                }
            });
            menu.findViewById(R.id.at_an_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                }
            });
        } else if(menu.equals(mOverflowRemoveNotebookMenu)) {
            menu.findViewById(R.id.at_remove_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    removeNotebook(share);
                }
            });
            menu.findViewById(R.id.at_rn_report_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    reportShare(share);
                }
            });
            menu.findViewById(R.id.at_rn_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                }
            });
        } else if(menu.equals(mBuildToNotebookMenu)) {
            // The build is passed to the handler so that a SETNOTEBOOK result can set that
            // object's notebook flag.
            menu.findViewById(R.id.at_to_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("build_id", String.valueOf(build.getBuildId()));
                    client.get("https://backend.example:5000/set_build_to_notebook", params, new BuildResponseHandler(build));
                }
            });
            menu.findViewById(R.id.at_to_notebook_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                }
            });
        } else if(menu.equals(mBuildRemoveNotebookMenu)) {
            // On an UNSETNOTEBOOK result the handler clears the flag and fetches the notebook
            // again, so the build drops out of the list.
            menu.findViewById(R.id.at_remove_from_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("build_id", String.valueOf(build.getBuildId()));
                    client.get("https://backend.example:5000/unset_build_to_notebook", params, new BuildResponseHandler(build));
                }
            });
            menu.findViewById(R.id.at_remove_notebook_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                }
            });
        }
    }

    /**
     * Only starts the animation, so the menu stays VISIBLE until mSlideDownAni's end callback sets
     * every menu GONE. The fade background is hidden at once.
     */
    private void slideMenuDown(LinearLayout menu) {
        menu.startAnimation(mSlideDownAni);
        mFadeBg.setVisibility(View.GONE);
    }

    /**
     * Passes the share so the SETNOTEBOOK result can mark it as added before the list is cleared
     * and fetched again.
     */
    private void addNotebook(Share share) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        params.put("share_post_id", String.valueOf(share.getShareId()));
        client.get("https://backend.example:5000/set_share_notebook", params, new ShareResponseHandler(share));
    }

    /**
     * Mirrors addNotebook; the UNSETNOTEBOOK result clears the flag and fetches the notebook
     * again.
     */
    private void removeNotebook(Share share) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        params.put("share_post_id", String.valueOf(share.getShareId()));
        client.get("https://backend.example:5000/unset_share_notebook", params, new ShareResponseHandler(share));
    }

    /**
     * No share is passed, because the REPORT result only shows a confirmation dialog.
     */
    private void reportShare(Share share) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        params.put("share_post_id", String.valueOf(share.getShareId()));
        client.get("https://backend.example:5000/report_share", params, new ShareResponseHandler());
    }

    /**
     * Keeps Share and Build objects together in a single list of Object. getView and the click
     * listeners tell them apart with an exact class check, and each item's id is simply its
     * position.
     */
    class NotebookAdapter extends BaseAdapter {
        private ArrayList<Object> items = new ArrayList<>();
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        public NotebookAdapter() {
        }

        /**
         * Does not notify the list; the response handler calls notifyDataSetChanged once after
         * adding the whole batch.
         */
        public void addItem(Object item) {
            items.add(item);
        }

        /**
         * Also does not notify; callers either notify themselves or wait for the refetch to
         * redraw.
         */
        public void clear(){
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A convertView is reused only if it is a share post container; otherwise a fresh row
            // is inflated and its listeners are attached just once. The listeners hold no state
            // and find their item through view tags, so a recycled row keeps them and only the
            // tags set below need updating.
            if (row == null || row.getId() != R.id.csp_container) {
                row = inflater.inflate(R.layout.container_share_post, null);

                //------------------ Event Handlers -----------------------//
                //on post user
                View.OnClickListener onUserClicked = new OnUserClickedListener();
                row.findViewById(R.id.csp_name_textview).setOnClickListener(onUserClicked);
                row.findViewById(R.id.csp_profile_imageview).setOnClickListener(onUserClicked);
                row.findViewById(R.id.csp_like_button).setOnClickListener(new OnLikeClickedListener());
                row.findViewById(R.id.csp_liked_button).setOnClickListener(new OnLikedClikedListener());
                row.findViewById(R.id.csp_comment_button).setOnClickListener(new OnCommentClickedListener());
                row.findViewById(R.id.csp_overflow_button).setOnClickListener(new OnAddMySentenceClickListener());
                row.findViewById(R.id.csp_top_more).setOnClickListener(new OnMoreClickedListener());

            }
            TextView title_userTextView = (TextView) row.findViewById(R.id.csp_play_build_textview);
            TextView nameTextView = (TextView) row.findViewById(R.id.csp_name_textview);
            TextView postTypeTextView = (TextView) row.findViewById(R.id.csp_post_type_textview);
            TextView titleTextView = (TextView) row.findViewById(R.id.csp_title_textview);
            TextView dateTextView = (TextView) row.findViewById(R.id.csp_date_textview);
            TextView hashtagTextView = (TextView) row.findViewById(R.id.csp_hashtag_textview);
            TextView descriptionTextView = (TextView) row.findViewById(R.id.csp_description_textview);
            SharePhotoView sharePhotoView = (SharePhotoView) row.findViewById(R.id.csp_main_imageview);

            Button likeButton = (Button) row.findViewById(R.id.csp_like_button);
            Button likedButton = (Button) row.findViewById(R.id.csp_liked_button);
            Button commentButton = (Button) row.findViewById(R.id.csp_comment_button);
            ImageView moreImageView = (ImageView) row.findViewById(R.id.csp_top_more);

            Object item = mAdapter.getItem(position);
            // Exact class test: any item whose class is not exactly Share is cast to Build.
            if(item.getClass() == Share.class) {
                Share share = (Share) item;
                moreImageView.setVisibility(View.VISIBLE);
                title_userTextView.setVisibility(View.GONE);
                postTypeTextView.setVisibility(View.VISIBLE);
                hashtagTextView.setVisibility(View.VISIBLE);

                Picasso.with(getActivity()).load(share.getProfileImage()).placeholder(R.mipmap.ic_placeholder).into((ImageView) row.findViewById(R.id.csp_profile_imageview));
                nameTextView.setText(share.getUsername());
                // EXPRESSION posts show "E" and every other post type shows "Q".
                postTypeTextView.setText(share.getPostType() == Constants.SharePostType.EXPRESSION ? "E" : "Q");
                titleTextView.setText(share.getTitle());
                dateTextView.setText(share.getDate());
                hashtagTextView.setText("# " + share.getHashtag());
                descriptionTextView.setText(share.getComment());

                // The photo view is shown only when the share has at least one photo.
                if (share.getPhotos().size() != 0) {
                    sharePhotoView.setVisibility(View.VISIBLE);
                    sharePhotoView.setPhotos(share);
                } else {
                    sharePhotoView.setVisibility(View.GONE);
                }

                // A blue icon means the user already liked the post; OnLikeClickedListener reads
                // the same flag to choose between like and unlike.
                if(share.isUserLikedPost()) {
                    likeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0,0);
                } else {
                    likeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0,0);
                }
                // A count of zero shows the label instead of a number; for example, 3 likes shows
                // "3".
                if(share.getLikeCount() == 0) {
                    likedButton.setText("Liked");
                } else {
                    likedButton.setText("" + share.getLikeCount());
                }
                if(share.getReviewCount() == 0) {
                    commentButton.setText("Comments");
                } else {
                    commentButton.setText("" + share.getReviewCount());
                }
            } else { //if build
                // Build rows hide the more icon, post type, hashtag and photos, and show the build
                // string in the date slot.
                moreImageView.setVisibility(View.GONE);
                Build build = (Build) item;
                title_userTextView.setVisibility(View.GONE);
                // The profile image and name come from static Build accessors, so every build row
                // shows the same ones.
                Picasso.with(getActivity()).load(Build.getProfileUrl()).placeholder(R.mipmap.ic_placeholder).into((ImageView) row.findViewById(R.id.csp_profile_imageview));
                postTypeTextView.setVisibility(View.GONE);
                hashtagTextView.setVisibility(View.GONE);
                sharePhotoView.setVisibility(View.GONE);

                nameTextView.setText(Build.getUserName());
                titleTextView.setText(build.getTheme());
                dateTextView.setText(R.string.build);
                descriptionTextView.setText(build.getContent(getActivity()));

                if(build.isCheckLike()) {
                    likeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0,0);
                } else {
                    likeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0,0);
                }
                // Same zero-count rule as for shares, using the build's like and reply counts.
                if(build.getLikeCount() == 0) {
                    likedButton.setText("Liked");
                } else {
                    likedButton.setText("" + build.getLikeCount());
                }
                if(build.getReplyCount() == 0) {
                    commentButton.setText("Comments");
                } else {
                    commentButton.setText("" + build.getReplyCount());
                }
                nameTextView.setTag(-1);
                row.findViewById(R.id.csp_profile_imageview).setTag(-1);
                likeButton.setTag(-1);
                likedButton.setTag(-1);
                commentButton.setTag(-1);
                row.findViewById(R.id.csp_overflow_button).setTag(-1);
            }

            //edit listener's tag
            nameTextView.setTag(position);
            // Every clickable view gets the row position as its tag, after either branch, so
            // listeners resolve the current item even on a recycled row. The position is stored as
            // an Integer, and the listeners cast it back.
            row.findViewById(R.id.csp_profile_imageview).setTag(position);
            likeButton.setTag(position);
            likedButton.setTag(position);
            commentButton.setTag(position);
            row.findViewById(R.id.csp_overflow_button).setTag(position);
            // The more icon is tagged too, though it is hidden on build rows.
            moreImageView.setTag(position);


            return row;
        }


    }

    //----- Responsehandler ------//
    class ShareResponseHandler extends OTGJsonHttpResponseHandler {
        /**
         * Operation codes, compared against result[0] from JsonUtils.getResultCode; result[1]
         * holds the status, which is compared with SUCCESS and LOGOUT.
         */
        private static final String GET_SHARE = "17";
        private static final String LIKE = "05";
        private static final String UNLIKE = "06";
        private static final String DELETE = "03";
        private static final String REPORT = "14";
        private static final String SETNOTEBOOK = "15";
        private static final String UNSETNOTEBOOK = "16";

        private static final String SUCCESS = "00";
        private static final String LOGOUT = "98";

        /**
         * Target of a like, unlike, set or unset request. It is null when the no-argument
         * constructor is used, as for fetch, delete and report, whose branches never read it.
         */
        private Share share;

        public ShareResponseHandler() {}

        public ShareResponseHandler(Share share) {
            this.share = share;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            throwable.printStackTrace();
            if(response != null) {
                Log.e(TAG, response.toString());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] result = JsonUtils.getResultCode(response);
            // Only SUCCESS and LOGOUT are handled; any other status is ignored.
            if(result[1].equals(SUCCESS)) {
                if (result[0].equals(GET_SHARE)) {
                    JSONArray dataArray = JsonUtils.getJSONArray(response, "data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject json = JsonUtils.getJSONObjectFromArray(dataArray, i);
                        // Entries with post_type 2 become Build objects. check_notebook is set to
                        // 1 in their JSON before the Build is created, because every entry in this
                        // response comes from the notebook.
                        if(JsonUtils.getJSONInt(json, "post_type") == 2) {
                            try {
                                json.put("check_notebook", 1);
                            } catch (Exception e) { e.printStackTrace(); }
                            Build build = new Build(json);
                            mAdapter.addItem(build);
                        } else {
                            Share share = new Share(json);
                            mAdapter.addItem(share);
                        }
                    }

                    // With no entries, for example an empty data array, the list is hidden and the
                    // empty-state layout shown; otherwise the reverse.
                    if(mAdapter.getCount() == 0) {
                        mMainList.setVisibility(View.GONE);
                        mNoNotebookLl.setVisibility(View.VISIBLE);
                    } else {
                        mMainList.setVisibility(View.VISIBLE);
                        mNoNotebookLl.setVisibility(View.GONE);
                    }

                    mAdapter.notifyDataSetChanged();
                } else if (result[0].equals(LIKE)) {
                    // The share is updated locally instead of being fetched again; for example, a
                    // like count of 4 becomes 5 and the icon turns blue on redraw.
                    share.setUserLikedPost(true);
                    share.setLikeCount(share.getLikeCount() + 1);
                    mAdapter.notifyDataSetChanged();
                } else if (result[0].equals(UNLIKE)) {
                    // The reverse of LIKE; for example, 5 becomes 4.
                    share.setUserLikedPost(false);
                    share.setLikeCount(share.getLikeCount() - 1);
                    mAdapter.notifyDataSetChanged();
                } else if(result[0].equals(DELETE)) {
                    // After a delete the whole notebook is fetched again so the removed post
                    // disappears.
                    mAdapter.clear();
                    getShareNotebook();
                } else if(result[0].equals(REPORT)) {
                    // Confirms the report with an info dialog that only has an OK button.
                    View dialogView = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.report_success));

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    ((Button) dialogView.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else if(result[0].equals(SETNOTEBOOK)) {
                    // The flag is set on the share object, then the list is rebuilt from a new
                    // fetch so it matches the server.
                    share.setUserAddedNotebook(true);
                    mAdapter.clear();
                    getShareNotebook();
                } else if(result[0].equals(UNSETNOTEBOOK)) {
                    share.setUserAddedNotebook(false);
                    mAdapter.clear();
                    getShareNotebook();
                }
            } else if(result[1].equals(LOGOUT)) {
                // The logout status ends the session through Utils.forceLogout whatever the
                // operation code was.
                Utils.forceLogout(getActivity());
            }
        }
    }

    /**
     * Handles build requests. The operation codes differ from the share ones, and the target build
     * comes from the constructor.
     */
    class BuildResponseHandler extends OTGJsonHttpResponseHandler {
        private static final String LIKE = "31";
        private static final String UNLIKE = "32";
        private static final String SETNOTEBOOK = "38";
        private static final String UNSETNOTEBOOK = "39";

        private static final String SUCCESS = "00";

        /**
         * Build whose like or notebook state is updated in place when a matching result arrives.
         */
        private Build build;

        public BuildResponseHandler() {}
        public BuildResponseHandler(Build build) {
            this.build = build;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            // Unlike ShareResponseHandler, this calls the base class before logging.
            super.onFailure(statusCode, headers, throwable, response);
            throwable.printStackTrace();
            if(response != null) {
                Log.e(TAG, response.toString());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] result = JsonUtils.getResultCode(response);
            // Only SUCCESS is handled; this handler has no logout branch.
            if(result[1].equals(SUCCESS)) {
                if(result[0].equals(LIKE)) {
                    // Local update: for example, 2 likes become 3 and the icon turns blue once the
                    // list redraws.
                    build.setLikeCount(build.getLikeCount() + 1);
                    build.setCheckLike(true);
                    mAdapter.notifyDataSetChanged();
                } else if(result[0].equals(UNLIKE)) {
                    build.setLikeCount(build.getLikeCount() - 1);
                    build.setCheckLike(false);
                    mAdapter.notifyDataSetChanged();
                } else if(result[0].equals(SETNOTEBOOK)) {
                    // Only sets the flag; nothing is redrawn or fetched again.
                    build.setCheckNotebook(true);
                } else if(result[0].equals(UNSETNOTEBOOK)) {
                    // Clearing and fetching again removes the build from the notebook list.
                    build.setCheckNotebook(false);
                    mAdapter.clear();
                    getShareNotebook();
                }
            }
        }
    }

    /**
     * Pager adapter that shows one image page per photo URL in the given list.
     */
    private class ImageAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> photos;

        public ImageAdapter(ArrayList<String> photos) {
            this.photos = photos;
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public void finishUpdate(ViewGroup collection) {
            super.finishUpdate(collection);
        }

        @Override
        public Object instantiateItem(View view, int position) {
            String photo = photos.get(position);
            View itemView = inflater.inflate(R.layout.container_imageview, null, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.ci_main_imageview);

            Picasso.with(view.getContext()).load(photo).placeholder(R.mipmap.empty_photo).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any page opens ShowImagesActivity with the whole photo list, not
                    // only the tapped photo.
                    Intent intent = new Intent(getActivity(), ShowImagesActivity.class);
                    //pass photos to ShowImagesActivity and start
                    intent.putExtra("photos", photos);
                    startActivity(intent);
                }
            });

            ((ViewPager) view).addView(itemView, 0);
            return itemView;
        }

        @Override
        public void destroyItem(View view, int position, Object o) {
            ((ViewPager) view).removeView((View) o);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return (view == o);
        }

    }

    /**
     * Chooses the menu from two facts: whether the share belongs to the current user and whether
     * it is in the notebook. For example, the user's own share that is already in the notebook
     * opens mOverflowUserRemoveMenu. Builds choose between two menus by their notebook flag.
     */
    class OnMoreClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object item = mAdapter.getItem((Integer) v.getTag());
            if(item.getClass() == Share.class) {
                share = (Share) item;
                if(share.getUserId() == new UserPref(getActivity()).getUserId()) {
                    if(share.isUserAddedNotebook()) {
                        slideMenuUp(mOverflowUserRemoveMenu);
                    } else {
                        slideMenuUp(mOverflowUserAddMenu);
                    }
                } else {
                    if(share.isUserAddedNotebook()) {
                        slideMenuUp(mOverflowRemoveNotebookMenu);
                    } else {
                        slideMenuUp(mOverflowAddNotebookMenu);
                    }
                }
            } else {
                build = (Build) item;
                if(build.isCheckNotebook()) {
                    slideMenuUp(mBuildRemoveNotebookMenu);
                } else {
                    slideMenuUp(mBuildToNotebookMenu);
                }
            }
        }
    }

    /**
     * The comment button opens the detail screen for the item: ShareDetailActivity for a share,
     * BuildDetailActivity for a build.
     */
    class OnCommentClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object item = mAdapter.getItem((Integer) v.getTag());
            if(item.getClass() == Share.class) {
                Share share = (Share) mAdapter.getItem((Integer) v.getTag());
                Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
                intent.putExtra("share", share);
                startActivity(intent);
            }
            else {
                Build build = (Build) item;
                Intent intent = new Intent(getActivity(), BuildDetailActivity.class);
                intent.putExtra("build", build);
                startActivity(intent);
            }
        }
    }

    /**
     * Only share rows open a profile; tapping the name or picture on a build row does nothing.
     */
    class OnUserClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object item = mAdapter.getItem((Integer) v.getTag());
            if(item.getClass() == Share.class) {
                Share share = (Share) item;
                Intent intent = new Intent(getActivity(), MeActivity.class);
                intent.putExtra("user_id", share.getUserId());
                startActivity(intent);
            }
        }
    }

    /**
     * Chooses the unlike or like endpoint from the current state. The state and count change only
     * when the response handler gets a success, so the icon updates after the server confirms.
     */
    class OnLikeClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object item = mAdapter.getItem((Integer) v.getTag());
            if(item.getClass() == Share.class) {
                Share share = (Share) item;
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(getActivity());
                params.put("share_post_id", String.valueOf(share.getShareId()));
                client.get(share.isUserLikedPost() ? "https://backend.example:5000/set_share_unlike" : "https://backend.example:5000/set_share_like", params, new ShareResponseHandler(share));
            } else {
                Build build = (Build) item;
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(getActivity());
                params.put("build_id", String.valueOf(build.getBuildId()));
                client.get(build.isCheckLike() ? "https://backend.example:5000/unset_build_like" : "https://backend.example:5000/set_build_like", params, new BuildResponseHandler(build));
            }
        }
    }

    /**
     * The liked-count button opens WhoLikedActivity with the post id and the parameter name that
     * identifies it, share_post_id or build_id.
     */
    class OnLikedClikedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object item = mAdapter.getItem((Integer) v.getTag());
            if(item.getClass() == Share.class) {
                Share share = (Share) item;
                Intent intent = new Intent(getActivity(), WhoLikedActivity.class);
                intent.putExtra("postId", share.getShareId());
                intent.putExtra("key", "share_post_id");
                startActivity(intent);
            } else {
                Build build = (Build) item;
                Intent intent = new Intent(getActivity(), WhoLikedActivity.class);
                intent.putExtra("postId", build.getBuildId());
                intent.putExtra("key", "build_id");
                startActivity(intent);
            }
        }
    }

    /**
     * The row's overflow button opens AddMySentenceActivity, passing as "original" either the
     * build's raw content or the share's comment.
     */
    class OnAddMySentenceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            Object item = mAdapter.getItem(index);
            if(item.getClass() == Build.class) {
                Build build = (Build) item;
                Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
                intent.putExtra("original", build.getRawContent());
                startActivity(intent);
            } else {
                Share share = (Share) item;
                Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
                intent.putExtra("original", share.getComment());
                startActivity(intent);
            }
        }
    }
}
