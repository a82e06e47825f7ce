package com.wellanex.onthego.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.cstlex.sectionedlistadapter.SectionedAdapter;
import com.danikula.videocache.HttpProxyCacheServer;
import com.leocardz.link.preview.library.SourceContent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.general.VideoPlayingActivity;
import com.wellanex.onthego.general.YoutubePlayerActivity;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.share.PanoDetailActivity;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.share.views.guide.UpdateInformationGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionGuideHolder;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ShareUploadCache;
import com.wellanex.onthego.utils.ui.CancelableTarget;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.LinkPreview;
import com.wellanex.onthego.utils.ui.PanoLoaderAsyncTask;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.wellanex.onthego.utils.ui.movement.ClickOnlyMovementMethod;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

public class ShareListFragment extends ScrollsToTopFragment implements Share.ShareUploadingListener, SharePostContainer.SharePostDelegate,
        UsefulExpressionGuideHolder.OnLevelSelectClickListener, UpdateInformationGuideHolder.OnUpdateInformationClickListener {

    private Build build;
    private ShareListAdapter mAdapter;

    private ImageView mPlayBut;
    private TextView mCurrentTimeTv;
    private TextView mTotalTimeTv;
    private ProgressBar mSeekbar;
    private ProgressBar mSeekBarProgressBar;
    private ImageView mSpictIv;
    private Share playingShare;
    private Share share;

    private boolean boolMusicPlaying = false;
    private boolean boolMusicPaused = false;
    private boolean isLoading = false;

    private Share uploadingShare;
    private ProgressBar uploadingProgressbar;

    private YouTubePlayer recentlyPlayedYoutubePlayer = null;

    class ShareListAdapter extends SectionedAdapter {

        private void setPostToHolder(SharePostContainer holder, Object object) {
            if (object.getClass() == Share.class) {
                final Share b = (Share) object;
                holder.share = b;

                //Upload cover if uploading
                if (b.getShareId() < 0) {
                    holder.uploadingCover.setVisibility(View.VISIBLE);
                    holder.uploadingCover.bringToFront();

                    //If uploading, show uploading message. Otherwise show reuploadCt
                    if (b.getShareId() == -1) {
                        holder.uploadingCt.setVisibility(View.VISIBLE);
                        holder.reuploadCt.setVisibility(View.GONE);

                        //Blink the uploading text
                        Animation a = new AlphaAnimation(0.0f , 1.0f);
                        a.setDuration(500); // You can manage the time of the blink with this parameter
                        a.setStartOffset(20);
                        a.setRepeatMode(Animation.REVERSE);
                        a.setRepeatCount(Animation.INFINITE);
                        holder.uploadingTv.startAnimation(a);
                    }
                    //Has error, leave it be
                    else {
                        holder.reuploadCt.setVisibility(View.VISIBLE);
                        holder.uploadingCt.setVisibility(View.GONE);

                        holder.uploadingTv.clearAnimation();
                        holder.reuploadTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    ShareUploadCache cache = new ShareUploadCache(activity);
                                    if (!cache.isCacheUploading()) {
                                        cache.reuploadShare();
                                    }
                                }
                            }
                        });

                        //On Cancel click for uploading error, popup alert to confirm if they want it deleted
                        //otherwise retry to upload it again
                        holder.cancelReuploadIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SpannableString spannableString = new SpannableString("Stop Posting?\n\nWhen connected to internet again, we’ll post it for you.");
                                spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 13,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                spannableString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 13,
                                        spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                View alertLayout = Utils.createInfoDialog(getActivity(), spannableString);
                                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getActivity());

                                alert.setView(alertLayout);
                                final android.support.v7.app.AlertDialog dialog = alert.create();
                                dialog.show();

                                Button okButton = (Button) alertLayout.findViewById(R.id.dai_ok_button);
                                okButton.setText("Stop");
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();

                                        mAdapter.removeUploading();
                                        uploadingShare = null;
                                        mAdapter.notifyDataSetChanged();

                                        //Clear the share cache
                                        ShareUploadCache cache = new ShareUploadCache(getActivity());
                                        cache.clear();

                                        //Clear the bundle
                                        ShareAddDetailActivity.setUploadingBundle(null);
                                    }
                                });
                                alertLayout.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

                                //Handle cancel
                                Button cancelButton = (Button) alertLayout.findViewById(R.id.dai_cancel_button);
                                cancelButton.setVisibility(View.VISIBLE);
                                cancelButton.setText("Keeping Trying");
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    }

                    //Keep the progress bar of the uploading row
                    uploadingProgressbar = holder.uploadingProgressbar;
                }
                //Not uploading? We might want to hide uploading cover
                else {
                    holder.uploadingCover.setVisibility(View.GONE);
                    holder.uploadingCt.setVisibility(View.GONE);
                    holder.uploadingTv.clearAnimation();
                    holder.reuploadCt.setVisibility(View.GONE);
                }

                // HIDE BUILDs UI
                holder.buildSpeakTv.setVisibility(View.GONE);

                //Hide top more if the content has been shared before
                holder.topMore.setVisibility(View.VISIBLE);
                if(b.isShared()) { // If shared: hide the ...
                    holder.topMore.setVisibility(View.GONE);
                }

                //Set profile, name,
                if(b.getProfileImage().equals("")) {
                    Picasso.with(getActivity()).load(R.mipmap.ic_placeholder).transform(new CircleTransform()).into(holder.profileIv);
                }
                else {
                    Picasso.with(getActivity()).load(b.getProfileImage()).placeholder(R.mipmap.ic_placeholder).transform(new CircleTransform()).into(holder.profileIv);
                }

                SpannableString nameString;
                if (b.isUserInstructor()) {
                    nameString = new SpannableString("" + b.getUsername());
                } else {
                    nameString = new SpannableString(b.getUsername());
                }

                //Set click on name to go to profile
                nameString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        //Open the poster's profile
                        Intent i = new Intent(getActivity(), MeActivity.class);
                        i.putExtra("user_id", b.getUserId());
                        startActivity(i);
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, 0, nameString.length(), SPAN_EXCLUSIVE_EXCLUSIVE);


                String verifiedString = "";
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.info_blue));
                nameString.setSpan(span, 0, verifiedString.length(), SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
                nameString.setSpan(blackSpan, verifiedString.length(), nameString.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                nameString.setSpan(new StyleSpan(Typeface.BOLD), 0, nameString.length(), SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.nameTv.setText(nameString);

                if (b.isSoundForLecture()) {
                    holder.nameTv.append(" posted a lecture");
                }


                if (b.getClasses().size() > 0) {

                    if (b.isSoundForLecture())
                        holder.nameTv.append(" via ");
                    else
                        holder.nameTv.append(" posted via ");

                    if (b.isPublic()) {
                        SpannableString publicSpan = new SpannableString("Public");
                        publicSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, publicSpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);

                        publicSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, publicSpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.nameTv.append(publicSpan);

                    }

                    if (b.getClasses().size() > 0) {
                        if (b.isPublic()) {
                            holder.nameTv.append(" and ");
                        }

                        final ArrayList<OTGClass> classes = b.getClasses();
                        for (int i = 0; i < classes.size(); i++) {
                            final OTGClass cls = classes.get(i);
                            SpannableString classSpan = new SpannableString(cls.getName());

                            classSpan.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    //Open the class
                                    Intent i = new Intent(getActivity(), ClassDetailActivity.class);
                                    i.putExtra("class", cls);
                                    startActivity(i);
                                }
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            }, 0, classSpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);

                            classSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, classSpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                            classSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, classSpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);

                            holder.nameTv.append(classSpan);
                            if (holder.nameTv.getMaxLines() < holder.nameTv.getLineCount()) // if number of rows > maxline: cancel adding
                                break;
                            if (i < classes.size() - 1)
                                holder.nameTv.append(" and ");
                        }
                    }

                }

                // Type
                holder.typeTv.setVisibility(View.VISIBLE);
                String typeText = "";
                if (b.getPostType() == Constants.SharePostType.EXPRESSION) {
                    typeText = "EXP";
                } else if (b.getPostType() == Constants.SharePostType.QUESTION) {
                    typeText = "QUE";
                }
                else if (b.getPostType() == Constants.SharePostType.JUST_TALK) {
                    typeText = "Just Talk";
                }

                holder.typeTv.setText(typeText);
                holder.titleTv.setText(b.getTitle());
                holder.dateTv.setText(b.getDate());

                //Update tag
                holder.tagTv.setVisibility(View.VISIBLE);
                if (b.getHashtag().equals("") || b.getHashtag().equals("Other")) {
                    holder.tagTv.setText("");
                } else {
                    holder.tagTv.setText("#" + b.getHashtag());
                }

                //Set comment to the textview
                SpannableString mainSpan = stringToSpannable(b, b.getContent());

                int mulVal;
                if (!b.getTitle().equals("")) {
                    mulVal = b.getTitle().length() + 1;
                } else {
                    mulVal = 0;
                }

                //Handle tag names
                for (int i = 0; i < b.getTaggedUsers().size(); i++) {
                    final User user = b.getTaggedUsers().get(i);
                    MSRange range = b.getTaggedUserRanges().get(i);

                    mainSpan.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View view) {

                            //Enter user profile
                            Intent intent = new Intent(getActivity(), MeActivity.class);
                            intent.putExtra("user_id", user.getId());
                            startActivity(intent);
                        }
                    }, range.getLower() + mulVal, range.getUpper() + mulVal, SPAN_EXCLUSIVE_EXCLUSIVE);

                    mainSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower() + mulVal, range.getUpper() + mulVal, SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //Handle class names
                for (int i = 0; i < b.getTaggedClasses().size(); i++) {
                    final OTGClass cls = b.getTaggedClasses().get(i);
                    MSRange range = b.getTaggedClassRanges().get(i);
                    mainSpan.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View view) {
                            // Start class detail activity here
                            Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                            intent.putExtra("class", cls);
                            startActivity(intent);
                        }
                    }, range.getLower() + mulVal, range.getUpper() + mulVal, SPAN_EXCLUSIVE_EXCLUSIVE);
                    mainSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower() + mulVal, range.getUpper() + mulVal, SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //Handle text after double enter
                SpannableString wordToSpan = mainSpan;
                Matcher spanRex = Pattern.compile("\n\n").matcher(wordToSpan);
                while (spanRex.find()) {
                    wordToSpan.setSpan(new RelativeSizeSpan(0.5f), spanRex.start(),spanRex.end(), SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //Highlight emails
                final ArrayList<MSRange> emailRanges = new ArrayList<MSRange>();
                Pattern pattern = Pattern.compile(Utils.emailRegex(), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(mainSpan);
                while (matcher.find()) {
                    final String url = matcher.group();
                    emailRanges.add(new MSRange(matcher.start(), matcher.end()));
                    mainSpan.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", url, null));
                            startActivity(Intent.createChooser(mailIntent, "Send email..."));
                        }
                    }, matcher.start(), matcher.end(), SPAN_EXCLUSIVE_EXCLUSIVE);
                    mainSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), matcher.start(), matcher.end(), SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //Highlight URL
                Pattern urlPattern = Pattern.compile(Utils.urlRegex(), Pattern.CASE_INSENSITIVE);
                matcher = urlPattern.matcher(mainSpan);
                while (matcher.find()) {

                    //Check if we need to pass in the URL or not
                    final String url = matcher.group();

                    //Check if located in email or not
                    MSRange range = new MSRange(matcher.start(), matcher.end());

                    //If has email in any part, then cancel the handling
                    boolean lol = false;
                    for (MSRange emailRange : emailRanges) {
                        if (emailRange.intersects(range)) {
                            lol = true;
                            break;
                        }
                    }
                    if (lol) {
                        continue;
                    }

                    mainSpan.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            // Handling clicks on url
                            Intent intent = new Intent(getActivity(), TutorialActivity.class);
                            if (url.toLowerCase().startsWith("http")) {
                                intent.putExtra("url", url);
                            } else {
                                intent.putExtra("url", "http://" + url);
                            }
                            startActivity(intent);
                        }
                    }, matcher.start(), matcher.end(), SPAN_EXCLUSIVE_EXCLUSIVE);

                    mainSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), matcher.start(), matcher.end(), SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //Set the text and show it
                holder.descriptionTv.setText(mainSpan);
                holder.descriptionTv.setMovementMethod(new ClickOnlyMovementMethod());
                holder.descriptionTv.setLinksClickable(true);
                holder.descriptionTv.setMaxLines(b.getMaxCommentLines());
                holder.descriptionTv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.descriptionTv.getLineCount() > holder.descriptionTv.getMaxLines()) {
                            holder.readMoreTv.setVisibility(View.VISIBLE);
                        } else {
                            holder.readMoreTv.setVisibility(View.GONE);
                        }
                    }
                });

                //Sound profile
                holder.loopingIv.setVisibility(View.GONE);
                if (!b.getSound().equals("")) {

                    //Set looping profile
                    if (b.getSound().equals("")) {
                        holder.soundLayout.setVisibility(View.GONE);
                        holder.spictIv.setVisibility(View.VISIBLE);
                        holder.spictIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (b.getShareId() < 0) {
                                    return;
                                }

                                if (mPlayBut != null) {
                                    stopPlayingAudio();
                                }

                                if (mSpictIv != null && !mSpictIv.equals(v)) {
                                    stopPlayingAudio();
                                }

                                playingShare = b;
                                mSpictIv = holder.spictIv;

                                mSeekBarProgressBar = null;

                                //Hide all previously playing sound and show the one we are pressing
                                onSoundButtonPressed(b);
                            }
                        });

                        if (playingShare != null && playingShare.equals(b)) {
                            mSpictIv = holder.spictIv;
                            if (boolMusicPlaying && !boolMusicPaused) {
                                mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);
                            }
                            else {
                                mSpictIv.setImageResource(R.mipmap.ic_spict_large_play);
                            }
                        }

                        holder.loopingIv.setVisibility(View.VISIBLE);
                        holder.loopingIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                b.setLooping(!b.isLooping());

                                if (b.isLooping()) {
                                    holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                                } else {
                                    holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);
                                }
                            }
                        });

                        if (b.isLooping()) {
                            holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                        } else {
                            holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);
                        }
                    }
                    else {
                        holder.spictIv.setVisibility(View.GONE);
                        holder.soundLayout.setVisibility(View.VISIBLE);

                        holder.currentTimeTv.setText("00:00");
                        holder.totalTimeTv.setText("00:00");
                        holder.progressBar.setOnSeekBarChangeListener(null);
                        holder.playButon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Pause video
                                holder.videoV.pause();

                                if (b.getShareId() < 0) {
                                    return;
                                }

                                if (mSpictIv != null) {
                                    stopPlayingAudio();
                                }

                                if (mPlayBut != null && !mPlayBut.equals(v)) {
                                    stopPlayingAudio();
                                }

                                playingShare = b;
                                mPlayBut = holder.playButon;
                                mSeekbar = holder.progressBar;
                                mSeekBarProgressBar = holder.seekBarProgressBar;
                                mCurrentTimeTv = holder.currentTimeTv;
                                mTotalTimeTv = holder.totalTimeTv;

                                final SeekBar computedSeekBar = holder.progressBar;
                                holder.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                        //Broadcast the seek position to the player
                                        if(fromUser) {
                                            Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                                            intent.putExtra("seek", computedSeekBar.getProgress());
                                            getActivity().sendBroadcast(intent);
                                        }
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                    }
                                });

                                //Hide all previously playing sound and show the one we are pressing
                                onSoundButtonPressed(b);
                            }
                        });

                        //Seekbar progress stuffs
                        holder.progressBar.setProgress(0);

                        if(playingShare != null)
                            if(playingShare.equals(b)) {
                                mPlayBut = holder.playButon;
                                if (boolMusicPlaying && !boolMusicPaused) {
                                    mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                                }
                                else {
                                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                                }
                            }
                        holder.loopingBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Handle click, stop the audio
                                stopPlayingAudio();
                            }
                        });
                    }

                }
                else {
                    holder.soundLayout.setVisibility(View.GONE);
                    holder.spictIv.setVisibility(View.GONE);
                    holder.loopingIv.setVisibility(View.GONE);
                }

                if(!b.isPano()) {
                    holder.panoCt.setVisibility(View.GONE);
                    holder.panoIv.setVisibility(View.GONE);
                    holder.mVrLibrary.onPause(getActivity());
                }


                //Youtube VIDEO
                if(b.getYoutubeId().equals("")) {
                    holder.youtubeCt.setVisibility(View.GONE);

                    if(holder.youTubePlayer != null) {
                        holder.youTubePlayer.pause();
                    }
                }
                else {
                    holder.youtubeCt.setVisibility(View.VISIBLE);

                    //PUT THE YOUTUBE ID IN HERE
                    holder.setYoutubeId(b.getYoutubeId(), b.getCurrentYoutubeTime());

                    //To prevent memory leak on fragment
                    final WeakReference<ShareListFragment> context = new WeakReference<ShareListFragment>(ShareListFragment.this);
                    holder.youtubeOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.get().recentlyPlayedYoutubePlayer = holder.youTubePlayer;

                            //Open youtube player activity
                            Intent i = new Intent(context.get().getActivity(), YoutubePlayerActivity.class);
                            i.putExtra("share", b);
                            context.get().startActivityForResult(i, 2);
                        }
                    });
                }
                //Video profile
                holder.panoVideoPlayerIv.setVisibility(View.GONE);
                if(!b.getVideo().equals("")) {
                    if (b.isPano()) {

                        // Show play small icon
                        holder.panoVideoPlayerIv.setVisibility(View.VISIBLE);

                        holder.stopVideo();
                        holder.panoIv.setVisibility(View.VISIBLE);
                        holder.panoCt.setVisibility(View.VISIBLE);

                        holder.panoClickOverlay.setBackgroundColor(Color.BLACK);
                        holder.panoProgressIv.setVisibility(View.VISIBLE);
                        ((GifDrawable) holder.panoProgressIv.getDrawable()).start();
                        holder.panoWatermarkIv.setVisibility(View.GONE);

                        //Cancel any async task previously
                        if (holder.target != null) {
                            holder.target.canceled = true;
                        }

                        if (holder.asyncTask != null)
                            holder.asyncTask.cancel(true);

                        //Asynchronously show the video instead
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            //Run in async task
                            final PanoLoaderAsyncTask.PanoTaskParam param = new PanoLoaderAsyncTask.PanoTaskParam();
                            param.activity = activity;
                            param.library = holder.mVrLibrary;
                            param.callback = holder.callback;
                            param.clickOverlay = holder.panoClickOverlay;
                            param.panoIv = holder.panoIv;
                            param.share = b;
                            param.progressIv = holder.panoProgressIv;
                            param.watermarkIv = holder.panoWatermarkIv;

                            //Asynchronously load callback when it is up
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (param.callback == null) {
                                        param.callback = holder.callback;
                                    }
                                }
                            }, 500);

                            PanoLoaderAsyncTask task = new PanoLoaderAsyncTask();
                            task.execute(param);

                            holder.asyncTask = task;
                        }

                        holder.panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //Open pano detail activity if not null
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    Intent intent = new Intent(activity, PanoDetailActivity.class);
                                    intent.putExtra("isPhoto", false);
                                    intent.putExtra("url", b.getVideo());
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        HttpProxyCacheServer proxy = Application.getProxy(); // replace the raw url
                        Uri parse = holder.videoV.getVideoUri();
                        holder.videoV.setVisibility(View.VISIBLE);
                        if (parse != null && parse.equals(Uri.parse(proxy.getProxyUrl(b.getVideo())))) {   // if same link: skip creating new videoplayer
                            holder.videoV.setVolume(0.0f);
                            holder.videoV.start();
                            holder.videoPlayIv.setVisibility(View.GONE);

                        } else {
                            // Start videoplayer
                            holder.setVideo(b.getVideo());

                            holder.videoV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (b.getShareId() < 0)
                                        return;
                                    Intent intent = new Intent(getActivity(), VideoPlayingActivity.class);
                                    intent.putExtra("link", b.getVideo());
                                    intent.putExtra("position", holder.videoV.getCurrentPosition());
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
                else {
                    holder.stopVideo();
                    if(!b.isPano()) {
                        holder.panoCt.setVisibility(View.GONE);
                        holder.panoIv.setVisibility(View.GONE);
                        holder.mVrLibrary.onPause(getActivity());
                    }
                }

                //Main IMAGE profile of the image
                if(b.getPhotos().size() != 0) {
                    if (b.isPano()) {
                        holder.mainIv.setVisibility(View.GONE);
                        holder.mainIvCt.setVisibility(View.GONE);

                        holder.panoCt.setVisibility(View.VISIBLE);
                        holder.panoIv.setVisibility(View.VISIBLE);

                        holder.panoClickOverlay.setBackgroundColor(Color.BLACK);
                        holder.panoProgressIv.setVisibility(View.VISIBLE);
                        ((GifDrawable) holder.panoProgressIv.getDrawable()).start();
                        holder.panoWatermarkIv.setVisibility(View.GONE);

                        final CancelableTarget target = new CancelableTarget() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                if(canceled) {
                                    return;
                                }

                                final FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    holder.mVrLibrary.onResume(activity);

                                    //Check if callback is null or not
                                    if (holder.callback != null) {
                                        holder.panoClickOverlay.setBackgroundColor(Color.TRANSPARENT);
                                        holder.panoIv.setVisibility(View.VISIBLE);

                                        holder.callback.texture(bitmap);

                                        holder.panoProgressIv.setVisibility(View.GONE);
                                        ((GifDrawable) holder.panoProgressIv.getDrawable()).stop();
                                        holder.panoWatermarkIv.setVisibility(View.VISIBLE);
                                    }
                                    // Run in delay to load bitmap in at the border
                                    else {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (holder.callback != null) {
                                                    holder.panoClickOverlay.setBackgroundColor(Color.TRANSPARENT);
                                                    holder.panoIv.setVisibility(View.VISIBLE);

                                                    holder.callback.texture(bitmap);

                                                    holder.panoProgressIv.setVisibility(View.GONE);
                                                    ((GifDrawable) holder.panoProgressIv.getDrawable()).stop();
                                                    holder.panoWatermarkIv.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }, 500);
                                    }

                                }
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        };

                        //Cancel any async task previously
                        if (holder.target != null) {
                            holder.target.canceled = true;
                        }

                        if (holder.asyncTask != null)
                            holder.asyncTask.cancel(true);

                        holder.target = target;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Picasso.with(getContext()).load(b.getPhotos().get(0)).into(target);
                                holder.panoIv.onResume();
                            }
                        }, 500);

                        holder.panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //Open pano detail activity if not null
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    Intent intent = new Intent(activity, PanoDetailActivity.class);
                                    intent.putExtra("isPhoto", true);
                                    intent.putExtra("url", b.getPhotos().get(0));
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    //Not pano, we will just load the image normally
                    else {
                        if(b.getVideo().equals("")) {
                            //Stop panoiv
                            holder.panoCt.setVisibility(View.GONE);
                            holder.panoIv.setVisibility(View.GONE);
                            holder.mVrLibrary.onPause(getActivity());
                        }

                        holder.mainIvCt.setVisibility(View.VISIBLE);
                        holder.mainIv.setVisibility(View.VISIBLE);
                        holder.mainIv.setPhotos(b);

                        if(b.getShareId() < 0) {
                            holder.mainIv.setClickable(false);
                        }
                        else {
                            holder.mainIv.setClickable(true);
                        }
                    }
                }
                else {
                    holder.mainIv.setVisibility(View.GONE);
                    holder.mainIvCt.setVisibility(View.GONE);
                    if(b.getVideo().equals("")) {
                        //Stop panoiv
                        holder.panoCt.setVisibility(View.GONE);
                        holder.panoIv.setVisibility(View.GONE);
                        holder.mVrLibrary.onPause(getActivity());
                    }
                }

                //Preview the link
                if(!b.getUrl().equals("")) {
                    holder.linkPreview.setVisibility(View.VISIBLE);

                    holder.linkPreview.resetPreview();
                    if(b.getPreview() != null) {
                        holder.linkPreview.setPreview(b.getPreview());
                    }
                    else {
                        //Keep the loaded preview on the share
                        holder.linkPreview.setOnLinkLoaded(new LinkPreview.OnLinkLoaded() {
                            @Override
                            public void linkLoaded(SourceContent sourceContent) {
                                if (b.getShareId() < 0)
                                    return;

                                //RESET THE SHARE PREVIEW
                                b.setPreview(sourceContent);
                            }
                        });
                        holder.linkPreview.setUrl(b.getUrl());
                    }

                    //Set click to open tutorial activity
                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (b.getShareId() < 0) {
                                return;
                            }
                            Intent i = new Intent(getActivity(), TutorialActivity.class);
                            i.putExtra("url", b.getUrl());
                            startActivity(i);
                        }
                    });
                }
                else if (b.getSharedShare() != null) {
                    holder.linkPreview.setVisibility(View.VISIBLE);
                    holder.linkPreview.resetPreview();
                    holder.linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);

                    String title = b.getSharedShare().getTitle();
                    String text = title.equals("") ? b.getSharedShare().getComment() : title + "\n" + b.getSharedShare().getComment();
                    holder.linkPreview.titleTv.setText(text);
                    holder.linkPreview.domainTv.setText(b.getSharedShare().getUsername());

                    //Set click lisetner
                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        private boolean isLoading = false;

                        @Override
                        public void onClick(View view) {

                            if (b.getShareId() < 0) {
                                return;
                            }

                            if (isLoading)
                                return;

                            if (getActivity() != null && !getActivity().isTaskRoot()) {
                                return;
                            }

                            isLoading = true;

                            //Load the share post of the request shared post id
                            //And start the activity
                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("share_post_id", String.valueOf(b.getSharedShare().getShareId()));

                            client.get(getActivity(), "http://api.service.example:5000/get_share_by_post_id", params, new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    isLoading = false;
                                    ((BaseActivity)getActivity()).showNetworkError();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    isLoading = false;
                                    ((BaseActivity)getActivity()).hideNetworkError();

                                    String[] succOrFalse = JsonUtils.getResultCode(response);
                                    if (succOrFalse[1].equals("00")) {
                                        JSONObject data = JsonUtils.getJsonObject(response, "data");
                                        Share share = new Share(data);

                                        //Start Share detail with SHARE object
                                        Intent detailIntent = new Intent(getActivity(), ShareDetailActivity.class);
                                        detailIntent.putExtra("share", share);
                                        startActivity(detailIntent);
                                    }
                                }
                            });
                        }
                    });
                }
                //Preview of lecture instead
                else if (b.getSharedLecture() != null) {
                    holder.linkPreview.setVisibility(View.VISIBLE);
                    holder.linkPreview.resetPreview();
                    holder.linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);

                    holder.linkPreview.titleTv.setText(b.getSharedLecture().getTitle());
                    holder.linkPreview.domainTv.setText(b.getSharedLecture().getInstructorName());

                    //Set click lisetner
                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (b.getShareId() < 0) {
                                return;
                            }

                            //Load the lecture of the request lecture id
                            //And start the activity
                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("num_of_posts", "1");
                            params.put("last_lecture_id", String.valueOf(b.getSharedLecture().getLectureId() + 1));

                            client.get(getActivity(), "http://api.service.example:5000/get_new_lecture", params, new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    ((BaseActivity)getActivity()).showNetworkError();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    ((BaseActivity)getActivity()).hideNetworkError();
                                    String[] succOrFalse = JsonUtils.getResultCode(response);
                                    if (succOrFalse[1].equals("00")) {
                                        JSONArray data = JsonUtils.getJSONArray(response, "data");
                                        JSONObject lectureObj = JsonUtils.getJSONObjectFromArray(data, 0);
                                        Lecture lecture = new Lecture(lectureObj);

                                        //Start Lecture detail intent
                                        Intent detailIntent = new Intent(getActivity(), LectureDetailActivity.class);
                                        detailIntent.putExtra("lecture", lecture);
                                        startActivity(detailIntent);
                                    }
                                }
                            });
                        }
                    });
                }
                else if (b.getSharedTopic() != null) {
                    holder.linkPreview.setVisibility(View.VISIBLE);
                    holder.linkPreview.resetPreview();

                    //Set the profile image
                    Picasso.with(getActivity()).load(b.getSharedTopic().getProfileImage()).transform(new RoundedCornerTransform())
                            .into(holder.linkPreview.imageView);

                    holder.linkPreview.titleTv.setText("Lingobot: " + b.getSharedTopic().getTopic());
                    holder.linkPreview.domainTv.setText("Provided by " + b.getSharedTopic().getOrganization());

                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        private boolean isLoading = false;

                        @Override
                        public void onClick(View view) {
                            if (isLoading)
                                return;

                            if (getActivity() != null && !getActivity().isTaskRoot()) {
                                return;
                            }

                            isLoading = true;
                            Topic.loadTopic(getActivity(), b.getSharedTopic().getId(), new Topic.OnTopicLoaded() {
                                @Override
                                public void loaded(List<Topic> topic) {
                                    isLoading = false;
                                    if (topic != null) {

                                        ((BaseActivity)getActivity()).hideNetworkError();
                                        //Start the activity
                                        Intent theIntent = new Intent(getActivity(), LingoBotSelectionActivity.class);
                                        theIntent.putExtra("topic", topic.get(0));
                                        startActivity(theIntent);
                                    }
                                    else {
                                        ((BaseActivity)getActivity()).showNetworkError();
                                    }
                                }
                            });
                        }
                    });
                }
                else if (b.getSharedFlow() != null) {
                    holder.linkPreview.setVisibility(View.VISIBLE);
                    holder.linkPreview.resetPreview();
                    Picasso.with(getActivity()).load(R.mipmap.ic_studyflow_icon).transform(new RoundedCornerTransform())
                            .into(holder.linkPreview.imageView);

                    String title = b.getSharedFlow().getTitle();
                    SpannableString spannableString = new SpannableString(title);
                    if (title.contains("\u2063")) {
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.indexOf("\u2063"),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.linkPreview.titleTv.setText(spannableString);

                    holder.linkPreview.domainTv.setText("Provided by " + b.getSharedFlow().getUsername());

                    holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                        private boolean isLoading = false;

                        @Override
                        public void onClick(View view) {
                            if (isLoading)
                                return;

                            if (getActivity() != null && !getActivity().isTaskRoot()) {
                                return;
                            }

                            isLoading = true;
                            AsyncHttpClient client = new OTGHttpClient();
                            RequestParams params = Macros.createParams(getActivity());

                            client.get("http://api.service.example:5000/study_flow/" + b.getSharedFlow().getId(), params, new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    isLoading = false;
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    throwable.printStackTrace();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    isLoading = false;
                                    super.onSuccess(statusCode, headers, response);
                                    String[] succOrFalse = JsonUtils.getResultCode(response);
                                    if (succOrFalse[1].equals("00")) {
                                        JSONObject data = JsonUtils.getJsonObject(response, "data");
                                        Studyflow studyflow = new Studyflow(data);
                                        Intent detailIntent;
                                        if (studyflow.isAdded() || studyflow.isMyFlow(getContext()) || studyflow.isSharedToMe(getContext())) {
                                            detailIntent = new Intent(getActivity(), StudyflowContentActivity.class);
                                        }
                                        else {
                                            detailIntent = new Intent(getActivity(), StudyflowDetailActivity.class);
                                        }
                                        detailIntent.putExtra("flow", studyflow);
                                        startActivity(detailIntent);
                                    }
                                }
                            });
                        }
                    });
                }
                else {
                    holder.linkPreview.resetPreview();
                    holder.linkPreview.setVisibility(View.GONE);
                }

                //Like button
                if(b.isUserLikedPost()) {
                    holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_like_blue,0,0);
                }
                else {
                    holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_like_grey,0,0);
                }

                if(b.getLikeCount() == 0) {
                    holder.likedBt.setText("LIKED");
                }
                else {
                    holder.likedBt.setText("" + b.getLikeCount());
                }

                if(b.getReviewCount() == 0) {
                    holder.commentBt.setText("COMMENT");
                }
                else {
                    holder.commentBt.setText("" + b.getReviewCount());
                }
            }

            //Handle build updated information
            else {


                Build b = (Build) object;
                holder.buildSpeakTv.setVisibility(View.VISIBLE);
                holder.soundLayout.setVisibility(View.GONE);

                holder.topMore.setVisibility(View.GONE);
                holder.spictIv.setVisibility(View.GONE);
                holder.linkPreview.setVisibility(View.GONE);
                holder.stopVideo();

                holder.uploadingCover.setVisibility(View.GONE);

                holder.readMoreTv.setVisibility(View.GONE);


                Picasso.with(getActivity()).load(Build.getProfileUrl()).placeholder(R.mipmap.ic_placeholder).into(holder.profileIv);
                holder.typeTv.setVisibility(View.GONE);
                holder.tagTv.setVisibility(View.GONE);
                holder.mainIv.setVisibility(View.GONE);
                holder.mainIvCt.setVisibility(View.GONE);

                holder.nameTv.setText(Build.getUserName());
                holder.titleTv.setText(b.getTheme()); // for time being, this theme string is the message
                holder.dateTv.setText(b.getTheme());
                holder.descriptionTv.setText(b.getContent(getActivity()));

                if(b.isCheckLike()) {
                    holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_like_blue,0,0);
                }
                else {
                    holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.ic_like_grey,0,0);
                }

                if(b.getLikeCount() == 0) {
                    holder.likedBt.setText("LIKED");
                }
                else {
                    holder.likedBt.setText("" + b.getLikeCount());
                }

                if(b.getReplyCount() == 0) {
                    holder.commentBt.setText("COMMENT");
                }
                else {
                    holder.commentBt.setText("" + b.getReplyCount());
                }
            }
        }

        @Override
        public int getNumSections() {
            return 9;
        }

    }
}
