package com.wellanex.onthego.main;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import butterknife.ButterKnife;
import com.cstlex.sectionedlistadapter.SectionedAdapter;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.FriendRecommendationView;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.lingo_finder.LingoFinderActivity;
import com.wellanex.onthego.lingo_finder.LingoFinderInfoActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.Notice;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.share.NoticeContainer;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.views.ShareGuideView;
import com.wellanex.onthego.share.views.guide.InitialGuideHolder;
import com.wellanex.onthego.share.views.guide.UpdateInformationGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionGuideHolder;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.movement.ClickOnlyMovementMethod;
import com.squareup.picasso.Picasso;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Feed screen. The adapter splits the list into sections: 0 is the header, 1 the notice, 2 the
 * guide, 3 the initial post guide, 4 and 6 and every section above 7 are posts, 5 is the lingo
 * finder, and 7 is friend recommendations.
 */
public class ShareListFragment extends ScrollsToTopFragment
        implements
        Share.ShareUploadingListener,
        SharePostContainer.SharePostDelegate,
        UsefulExpressionGuideHolder.OnLevelSelectClickListener,
        UpdateInformationGuideHolder.OnUpdateInformationClickListener {

    /**
     * Static, so it is shared by every instance of this fragment. Section 1 reads it without a
     * null check, so that section must only have rows once it is set.
     */
    private static Notice mNotice;

    /**
     * Once true, binding the last row of the final post section no longer requests another page.
     */
    private boolean mAllLoaded;
    /**
     * Starts true, so the guide view shows its loading state until this is cleared.
     */
    private boolean usefulExpressionLoading = true;

    private ShareListAdapter mAdapter;

    private FriendRecommendationView friendRecommendationView;

    private Share share;
    private ShareGuideView shareGuideView;

    private ArrayList<GlassPad> pads;
    private ArrayList<Studyflow> flows;
    private ArrayList<Topic> topics;
    /**
     * Set by a tap on the section 3 guide and saved to UserPref in the same step.
     */
    private boolean initialSharePostGuideSeen;


    /**
     * The view tag must be exactly a Share or a Build. The check compares classes exactly, so a
     * Share subclass or any other object falls through to the Build cast.
     */
    class OnAddMySentenceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag.getClass() == Share.class) {
                Share share = (Share) tag;
                // Shares without a positive id are ignored. Builds have no such check.
                if (share.getShareId() > 0) {
                    Intent myIntent = new Intent(getActivity(), AddMySentenceActivity.class);
                    // With an empty title, the comment text is sent as the original and no
                    // translation is passed.
                    if (share.getTitle().equals("")) {
                        myIntent.putExtra("original", share.getComment());
                    } else {
                        myIntent.putExtra("original", share.getTitle());
                        myIntent.putExtra("translated", share.getTranslatedTitle());
                    }
                    startActivity(myIntent);
                }
            } else {
                Build build = (Build) tag;
                Intent myIntent = new Intent(getActivity(), AddMySentenceActivity.class);
                myIntent.putExtra("original", build.getRawContent());
                startActivity(myIntent);
            }
        }
    }

    /**
     * Opens the list of users who liked the post. "key" tells the receiver whether postId is a
     * share id or a build id.
     */
    class OnLikedClikedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag.getClass() == Share.class) {
                Share share = (Share) tag;
                if (share.getShareId() > 0) {
                    Intent myIntent = new Intent(getActivity(), WhoLikedActivity.class);
                    myIntent.putExtra("postId", share.getShareId());
                    myIntent.putExtra("key", "share_post_id");
                    startActivity(myIntent);
                }
            } else {
                Build build = (Build) tag;
                Intent myIntent = new Intent(getActivity(), WhoLikedActivity.class);
                myIntent.putExtra("postId", build.getBuildId());
                myIntent.putExtra("key", "build_id");
                startActivity(myIntent);
            }
        }
    }

    /**
     * Only Share tags open a profile. Clicks on Build tags do nothing.
     */
    class OnUserClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag.getClass() == Share.class) {
                Share share = (Share) tag;
                if (share.getShareId() > 0) {
                    Intent myIntent = new Intent(getActivity(), MeActivity.class);
                    myIntent.putExtra("user_id", share.getUserId());
                    startActivity(myIntent);
                }
            }
        }
    }

    class OnSpeakClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            // Uses mBuild when the tag is not a Build, so mBuild must be set whenever such a tag
            // can be clicked.
            Build build = mBuild;
            if (tag.getClass() == Build.class) {
                build = (Build) tag;
            }
            // QUEUE_FLUSH drops anything still being spoken, so a second tap restarts the
            // sentence.
            speech.speak(build.getRawContent(), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    class ShareListAdapter extends SectionedAdapter {

        /**
         * Only the first expression reaches the guide view. An empty list passes null.
         */
        private ArrayList<UsefulExpression> expressions = new ArrayList<>();

        /**
         * v arrives already created for its section. This method only binds data and listeners to
         * it.
         */
        @Override
        public View getView(final int section, final int row, View v) {

            if (section == 0) {
                View lingoBt = ButterKnife.findById(v, R.id.csh_lingo);
                lingoBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLingo();
                    }
                });
                View classBt = ButterKnife.findById(v, R.id.csh_class);
                classBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showClass();
                    }
                });
                View notebookBt = ButterKnife.findById(v, R.id.csh_notebook);
                notebookBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showNotebook();
                    }
                });
                View addShareContainer = ButterKnife.findById(v, R.id.csh_add_share_container);
                addShareContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addShare(Constants.SharePostType.EXPRESSION);
                    }
                });

                // The header's listeners hold these weak references rather than the fragment or
                // activity themselves.
                final WeakReference<FragmentActivity> wr = new WeakReference<>(getActivity());
                final WeakReference<ShareListFragment> weakSelf = new WeakReference<>(ShareListFragment.this);


                final UserPref pref = new UserPref(getActivity());

                final ImageView finderIv = ButterKnife.findById(v, R.id.csh_finder_imageview);
                finderIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping stops the pulse and restores full opacity before leaving the
                        // screen.
                        finderIv.clearAnimation();
                        finderIv.setAlpha((float) 1.0);
                        Intent finderIntent;
                        // The info screen is shown first until the alert is marked seen. The pulse
                        // below uses a different flag, isLingoFinderSeenInfo.
                        if (pref.isLingoFinderAlertSeen()) {
                            finderIntent = new Intent(wr.get(), LingoFinderActivity.class);
                            weakSelf.get().startActivity(finderIntent);
                        } else {
                            finderIntent = new Intent(wr.get(), LingoFinderInfoActivity.class);
                            weakSelf.get().startActivity(finderIntent);
                        }

                    }
                });
                // Reset before deciding whether to pulse, so a rebound header never stacks
                // animations and stops pulsing once the info is seen.
                finderIv.clearAnimation();
                finderIv.setAlpha(1f);
                if (!pref.isLingoFinderSeenInfo()) {

                    // Fades from 1.0 to 0.3 over 500 ms and back again forever, a full cycle of 1
                    // s.
                    AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0.3f);
                    alphaAnim.setDuration(500);
                    alphaAnim.setRepeatCount(Animation.INFINITE);
                    alphaAnim.setRepeatMode(Animation.REVERSE);
                    finderIv.startAnimation(alphaAnim);
                }
                ImageView userProfileIv = ButterKnife.findById(v, R.id.csh_user_profile_imageview);
                Picasso.with(getActivity())
                        .load(pref.getProfileImage())
                        .transform(new CircleTransform())
                        .into(userProfileIv);

                userProfileIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(wr.get(), MeActivity.class);
                        weakSelf.get().startActivity(myIntent);
                    }
                });
                View userProfileContainer = v.findViewById(R.id.csh_profile_imageview);
                userProfileContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        weakSelf.get().showUser();
                    }
                });
            } else if (section == 1) {
                NoticeContainer holder;
                // The holder is cached in the view tag, so views are looked up only on the first
                // bind.
                if (v.getTag() == null) {
                    holder = new NoticeContainer(v);
                    v.setTag(holder);
                } else {
                    holder = (NoticeContainer) v.getTag();
                }

                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Height is 190/640 of the screen width, used as both minimum and maximum. For
                // example, 1080 px wide gives 190 * 1080 / 640 = 320.625, truncated to 320 px.
                int maxHeight = (int) (190f * size.x / 640f);
                holder.noticeIv.setMaxHeight(maxHeight);
                holder.noticeIv.setMinimumHeight(maxHeight);
                Picasso.with(getActivity())
                        .load(mNotice.getPhoto())
                        .into(holder.noticeIv);
                holder.titleTv.setText(mNotice.getTitle());
                holder.bodyTv.setText(mNotice.getBody());
            } else if (section == 2) {
                // userType stays 1 when there is no activity or reading the preference throws, so
                // only a stored 0 shows the initial guide.
                FragmentActivity activity = getActivity();
                int userType = 1;
                if (activity != null) {
                    try {
                        UserPref pref = new UserPref(activity);
                        userType = pref.getUserType();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (userType == 0) {
                    InitialGuideHolder holder;
                    if (v.getTag() == null) {
                        holder = new InitialGuideHolder(v, ShareListFragment.this.getActivity());
                    } else {
                        holder = (InitialGuideHolder) v.getTag();
                    }
                    holder.startAnimate();
                } else {
                    // Any failure here, including v not being a ShareGuideView, is only logged. If
                    // the cast fails, the field keeps its previous view.
                    try {
                        ShareListFragment.this.shareGuideView = (ShareGuideView) v;
                        if (expressions.size() == 0) {
                            ShareListFragment.this.shareGuideView.setExpression(null);
                        } else {
                            ShareListFragment.this.shareGuideView.setExpression(expressions.get(0));
                        }
                        ShareListFragment.this.shareGuideView.setLoading(ShareListFragment.this.usefulExpressionLoading);
                        ShareListFragment.this.shareGuideView.setPads(ShareListFragment.this.pads);
                        ShareListFragment.this.shareGuideView.setFlows(ShareListFragment.this.flows);
                        ShareListFragment.this.shareGuideView.setTopics(ShareListFragment.this.topics);
                        ShareListFragment.this.shareGuideView.setWr(new WeakReference<>(ShareListFragment.this));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (section == 3) {
                ImageView contentIv = (ImageView) v.findViewById(R.id.cipg_content_imageview);
                contentIv.setImageDrawable(Utils.getLocalizedImage("share_initial_post", ShareListFragment.this.getActivity()));
                ImageView tapIv = (ImageView) v.findViewById(R.id.cipg_tap_imageview);
                final WeakReference<ShareListFragment> wr = new WeakReference(ShareListFragment.this);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Bail out if the fragment has been collected or detached, since UserPref
                        // needs a live activity.
                        if (wr.get() == null || wr.get().getActivity() == null) {
                            return;
                        }
                        // The flag is set, then saved, then the list is redrawn, so the next bind
                        // sees the new value.
                        wr.get().initialSharePostGuideSeen = true;
                        new UserPref(wr.get().getActivity()).setInitialSharePostGuideSeen(wr.get().initialSharePostGuideSeen);
                        wr.get().mAdapter.notifyDataSetChanged();
                    }
                };
                contentIv.setOnClickListener(listener);
                tapIv.setOnClickListener(listener);
            } else if (section == 4) {
                Object item = getItem(section, row);
                // Rebind fully unless the view already shows this post
                if (v == null || v.getTag() == null || !(item instanceof Share) ||
                        ((SharePostContainer) v.getTag()).share == null ||
                        (!item.equals(((SharePostContainer) v.getTag()).share) ||
                                ((Share) item).diffCounts(((SharePostContainer) v.getTag()).share)) &&
                                !((Share) item).exactlyEquals(((SharePostContainer) v.getTag()).share)) {
                    // Declared final because the hashtag listener below reads it when clicked.
                    final SharePostContainer holder;
                    // Listeners are attached only when the holder is first created. Recycled views
                    // keep them, and only their tags are updated below.
                    if (v.getTag() == null) {
                        holder = new SharePostContainer(v, ShareListFragment.this.getActivity());
                        // Every new holder's mVrLibrary is added to TabActivity.libraries, one
                        // entry per created post view.
                        TabActivity.libraries.add(holder.mVrLibrary);
                        v.setTag(holder);


                        OnUserClickedListener onUserClicked = new OnUserClickedListener();
                        holder.setDelegate(ShareListFragment.this);
                        holder.profileIv.setOnClickListener(onUserClicked);
                        holder.buildSpeakTv.setOnClickListener(new OnSpeakClickedListener());

                        holder.likeBt.setOnClickListener(new OnLikeClickedListener());
                        holder.likedBt.setOnClickListener(new OnLikedClikedListener());
                        holder.commentBt.setOnClickListener(new OnCommentClickedListener());
                        holder.readMoreTv.setOnClickListener(new OnCommentClickedListener());
                        holder.menuBt.setOnClickListener(new OnAddMySentenceClickListener());
                        holder.topMore.setOnClickListener(new OnMoreClickedListener());

                    } else {
                        holder = (SharePostContainer) v.getTag();
                    }

                    // For video posts, the old player is stopped and released and is not reused. A
                    // fresh EMVideoView takes its place.
                    if (item instanceof Share && !((Share) item).getVideo().equals("")) {
                        holder.videoV.stopPlayback();
                        holder.videoV.release();

                        // The new view is inserted at the old child index so its position among
                        // its siblings is unchanged.
                        ViewGroup parent = (ViewGroup) holder.videoV.getParent();
                        int index = parent.indexOfChild(holder.videoV);
                        parent.removeView(holder.videoV);

                        // 300 dp tall, hidden and without controls. It starts GONE here.
                        EMVideoView videoV = new EMVideoView(ShareListFragment.this.getActivity());
                        videoV.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Utils.dpToPx2(ShareListFragment.this.getActivity(), 300)));
                        videoV.setVisibility(View.GONE);
                        videoV.setBackgroundColor(Color.WHITE);
                        videoV.setControls(null);
                        // Reuses the old id so lookups by R.id.csp_video_view find the
                        // replacement.
                        videoV.setId(R.id.csp_video_view);

                        ImageView videoPlayIv = new ImageView(ShareListFragment.this.getActivity());
                        RelativeLayout.LayoutParams videoPlayIvParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // -1 is RelativeLayout.TRUE, which centres the play icon.
                        videoPlayIvParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        videoPlayIv.setLayoutParams(videoPlayIvParam);

                        videoV.addView(videoPlayIv);

                        parent.addView(videoV, index);
                        holder.videoV = videoV;
                        holder.videoPlayIv = videoPlayIv;
                    }
                    // Reattached on every full bind. The tag text is read at click time, not bind
                    // time.
                    v.findViewById(R.id.csp_hashtag_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTags(holder.tagTv.getText().toString());
                        }
                    });

                    holder.descriptionTv.setMovementMethod(new ClickOnlyMovementMethod());
                    setPostToHolder(holder, item);

                    // The shared click listeners find their post through these tags, so they are
                    // reset on every full bind.
                    holder.nameTv.setTag(item);
                    holder.profileIv.setTag(item);
                    holder.buildSpeakTv.setTag(item);
                    holder.likeBt.setTag(item);
                    holder.likedBt.setTag(item);
                    holder.commentBt.setTag(item);
                    holder.readMoreTv.setTag(item);
                    holder.menuBt.setTag(item);
                    holder.topMore.setTag(item);
                } else {
                    // Light path: the view already shows this post, so media and text are left as
                    // they are.
                    SharePostContainer holder = (SharePostContainer) v.getTag();
                    Share prevShare = holder.share;
                    Share share = (Share) item;
                    // Like state and counts are refreshed only when the posts are equal with no
                    // count difference. If only exactlyEquals held, nothing is touched.
                    if (share.equals(prevShare) && !share.diffCounts(prevShare)) {
                        if (share.isUserLikedPost()) {
                            holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                        } else {
                            holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                        }
                        // A zero count shows the label text instead of "0".
                        if (share.getLikeCount() == 0) {
                            holder.likedBt.setText("LIKED");
                        } else {
                            holder.likedBt.setText("" + share.getLikeCount());
                        }
                        if (share.getReviewCount() == 0) {
                            holder.commentBt.setText("COMMENT");
                        } else {
                            holder.commentBt.setText("" + share.getReviewCount());
                        }
                    }
                }
            } else if (section == 5) {
                // Same tap handling as the header's finder icon, with a short press effect and no
                // pulse.
                final ImageView finderIv = (ImageView) v.findViewById(R.id.cslf_lingo_finder_imageview);

                final WeakReference<ShareListFragment> wr = new WeakReference<>(ShareListFragment.this);
                final UserPref pref = new UserPref(getActivity());

                finderIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (wr.get() == null || wr.get().getActivity() == null) {
                            return;
                        }
                        // Dims to 0.3 for 100 ms as press feedback.
                        finderIv.setAlpha((float) 0.3);
                        // Created during the click, so the Handler posts back to the thread
                        // handling the click.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finderIv.setAlpha((float) 1.0);
                            }
                        }, 100);
                        Intent finderIntent;
                        if (pref.isLingoFinderAlertSeen()) {
                            finderIntent = new Intent(wr.get().getActivity(), LingoFinderActivity.class);
                            wr.get().startActivity(finderIntent);
                        } else {
                            finderIntent = new Intent(wr.get().getActivity(), LingoFinderInfoActivity.class);
                            wr.get().startActivity(finderIntent);
                        }
                    }
                });
            } else if (section == 6) {
                // Binds the same way as section 4.
                Object item = getItem(section, row);
                // Rebind fully unless the view already shows this post
                if (v == null || v.getTag() == null || !(item instanceof Share) ||
                        ((SharePostContainer) v.getTag()).share == null ||
                        (!item.equals(((SharePostContainer) v.getTag()).share) ||
                                ((Share) item).diffCounts(((SharePostContainer) v.getTag()).share)) &&
                                !((Share) item).exactlyEquals(((SharePostContainer) v.getTag()).share)) {
                    final SharePostContainer holder;
                    if (v.getTag() == null) {
                        holder = new SharePostContainer(v, ShareListFragment.this.getActivity());
                        TabActivity.libraries.add(holder.mVrLibrary);
                        v.setTag(holder);


                        OnUserClickedListener onUserClicked = new OnUserClickedListener();
                        holder.setDelegate(ShareListFragment.this);
                        holder.profileIv.setOnClickListener(onUserClicked);
                        holder.buildSpeakTv.setOnClickListener(new OnSpeakClickedListener());

                        holder.likeBt.setOnClickListener(new OnLikeClickedListener());
                        holder.likedBt.setOnClickListener(new OnLikedClikedListener());
                        holder.commentBt.setOnClickListener(new OnCommentClickedListener());
                        holder.readMoreTv.setOnClickListener(new OnCommentClickedListener());
                        holder.menuBt.setOnClickListener(new OnAddMySentenceClickListener());
                        holder.topMore.setOnClickListener(new OnMoreClickedListener());

                    } else {
                        holder = (SharePostContainer) v.getTag();
                    }

                    if (item instanceof Share && !((Share) item).getVideo().equals("")) {
                        holder.videoV.stopPlayback();
                        holder.videoV.release();

                        ViewGroup parent = (ViewGroup) holder.videoV.getParent();
                        int index = parent.indexOfChild(holder.videoV);
                        parent.removeView(holder.videoV);

                        EMVideoView videoV = new EMVideoView(ShareListFragment.this.getActivity());
                        videoV.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Utils.dpToPx2(ShareListFragment.this.getActivity(), 300)));
                        videoV.setVisibility(View.GONE);
                        videoV.setBackgroundColor(Color.WHITE);
                        videoV.setControls(null);
                        videoV.setId(R.id.csp_video_view);

                        ImageView videoPlayIv = new ImageView(ShareListFragment.this.getActivity());
                        RelativeLayout.LayoutParams videoPlayIvParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        videoPlayIvParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        videoPlayIv.setLayoutParams(videoPlayIvParam);

                        videoV.addView(videoPlayIv);

                        parent.addView(videoV, index);
                        holder.videoV = videoV;
                        holder.videoPlayIv = videoPlayIv;
                    }
                    v.findViewById(R.id.csp_hashtag_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTags(holder.tagTv.getText().toString());
                        }
                    });

                    holder.descriptionTv.setMovementMethod(new ClickOnlyMovementMethod());
                    setPostToHolder(holder, item);

                    holder.nameTv.setTag(item);
                    holder.profileIv.setTag(item);
                    holder.buildSpeakTv.setTag(item);
                    holder.likeBt.setTag(item);
                    holder.likedBt.setTag(item);
                    holder.commentBt.setTag(item);
                    holder.readMoreTv.setTag(item);
                    holder.menuBt.setTag(item);
                    holder.topMore.setTag(item);
                } else {
                    SharePostContainer holder = (SharePostContainer) v.getTag();
                    Share prevShare = holder.share;
                    Share share = (Share) item;
                    if (share.equals(prevShare) && !share.diffCounts(prevShare)) {
                        if (share.isUserLikedPost()) {
                            holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                        } else {
                            holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                        }
                        if (share.getLikeCount() == 0) {
                            holder.likedBt.setText("LIKED");
                        } else {
                            holder.likedBt.setText("" + share.getLikeCount());
                        }
                        if (share.getReviewCount() == 0) {
                            holder.commentBt.setText("COMMENT");
                        } else {
                            holder.commentBt.setText("" + share.getReviewCount());
                        }
                    }
                }
            } else if (section == 7) {
                ShareListFragment.this.friendRecommendationView = (FriendRecommendationView) v;
                // Friends are reloaded only when the adapter holds items.
                if (ShareListFragment.this.mAdapter.getItems().size() > 0) {
                    ShareListFragment.this.friendRecommendationView.reloadFriends();
                }
            } else {
                // Binds the same way as section 4, and also requests the next page.
                Object item = getItem(section, row);
                // Rebind fully unless the view already shows this post
                if (v == null || v.getTag() == null || !(item instanceof Share) ||
                        ((SharePostContainer) v.getTag()).share == null ||
                        (!item.equals(((SharePostContainer) v.getTag()).share) ||
                                ((Share) item).diffCounts(((SharePostContainer) v.getTag()).share)) &&
                                !((Share) item).exactlyEquals(((SharePostContainer) v.getTag()).share)) {
                    final SharePostContainer holder;
                    if (v.getTag() == null) {
                        holder = new SharePostContainer(v, ShareListFragment.this.getActivity());
                        TabActivity.libraries.add(holder.mVrLibrary);
                        v.setTag(holder);


                        OnUserClickedListener onUserClicked = new OnUserClickedListener();
                        holder.profileIv.setOnClickListener(onUserClicked);
                        holder.buildSpeakTv.setOnClickListener(new OnSpeakClickedListener());

                        holder.likeBt.setOnClickListener(new OnLikeClickedListener());
                        holder.likedBt.setOnClickListener(new OnLikedClikedListener());
                        holder.commentBt.setOnClickListener(new OnCommentClickedListener());
                        holder.readMoreTv.setOnClickListener(new OnCommentClickedListener());
                        holder.menuBt.setOnClickListener(new OnAddMySentenceClickListener());
                        holder.topMore.setOnClickListener(new OnMoreClickedListener());

                        holder.setDelegate(ShareListFragment.this);
                    } else {
                        holder = (SharePostContainer) v.getTag();
                    }

                    if (item instanceof Share && !((Share) item).getVideo().equals("")) {
                        holder.videoV.stopPlayback();
                        holder.videoV.release();

                        ViewGroup parent = (ViewGroup) holder.videoV.getParent();
                        int index = parent.indexOfChild(holder.videoV);
                        parent.removeView(holder.videoV);

                        EMVideoView videoV = new EMVideoView(ShareListFragment.this.getActivity());
                        videoV.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Utils.dpToPx2(ShareListFragment.this.getActivity(), 300)));
                        videoV.setVisibility(View.GONE);
                        videoV.setBackgroundColor(Color.WHITE);
                        videoV.setControls(null);
                        videoV.setId(R.id.csp_video_view);

                        ImageView videoPlayIv = new ImageView(ShareListFragment.this.getActivity());
                        RelativeLayout.LayoutParams videoPlayIvParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        videoPlayIvParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        videoPlayIv.setLayoutParams(videoPlayIvParam);

                        videoV.addView(videoPlayIv);

                        parent.addView(videoV, index);
                        holder.videoV = videoV;
                        holder.videoPlayIv = videoPlayIv;
                    }
                    v.findViewById(R.id.csp_hashtag_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTags(holder.tagTv.getText().toString());
                        }
                    });

                    holder.descriptionTv.setMovementMethod(new ClickOnlyMovementMethod());
                    setPostToHolder(holder, item);

                    holder.nameTv.setTag(item);
                    holder.profileIv.setTag(item);
                    holder.buildSpeakTv.setTag(item);
                    holder.likeBt.setTag(item);
                    holder.likedBt.setTag(item);
                    holder.commentBt.setTag(item);
                    holder.readMoreTv.setTag(item);
                    holder.menuBt.setTag(item);
                    holder.topMore.setTag(item);

                    // Binding the last row of this final section loads more, using getCount() as
                    // the offset. This only happens on the full-bind path and only while
                    // mAllLoaded is false.
                    if (row == getNumRows(section) - 1 && !mAllLoaded) {
                        loadShares(getCount(), 0, "");
                    }
                } else {
                    SharePostContainer holder = (SharePostContainer) v.getTag();
                    Share prevShare = holder.share;
                    Share share = (Share) item;
                    if (share.equals(prevShare) && !share.diffCounts(prevShare)) {
                        if (share.isUserLikedPost()) {
                            holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                        } else {
                            holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                        }
                        if (share.getLikeCount() == 0) {
                            holder.likedBt.setText("LIKED");
                        } else {
                            holder.likedBt.setText("" + share.getLikeCount());
                        }
                        if (share.getReviewCount() == 0) {
                            holder.commentBt.setText("COMMENT");
                        } else {
                            holder.commentBt.setText("" + share.getReviewCount());
                        }
                    }
                }

            }
            return v;
        }

    }

}
