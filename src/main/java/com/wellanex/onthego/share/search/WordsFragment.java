/*
 * Shows search results as one scrolling list that mixes share posts, Build entries and useful
 * expressions. Results arrive a page at a time from the backend for the current query, and the
 * whole list is fetched again from the start whenever the host calls onTextChange. WordsAdapter
 * binds each row and calls back into the fragment for clicks, audio and paging. The click listener
 * classes find their item through the adapter position stored in each clicked view's tag.
 * WordsResponseHandler and BuildResponseHandler apply server result codes to the adapter's items
 * and redraw the list. Audio plays through a started service steered by broadcasts, while the
 * fragment tracks one playing share and the row controls that show its progress.
 */
package com.wellanex.onthego.share.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.leocardz.link.preview.library.SourceContent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.build.BuildDetailActivity;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.general.VideoPlayingActivity;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.general.YoutubePlayerActivity;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.otg_class.StudyNote;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.share.PanoDetailActivity;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.TagSearchActivity;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.useful_expression.UsefulExpressionContainer;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.wellanex.onthego.utils.ui.CancelableTarget;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.LinkPreview;
import com.wellanex.onthego.utils.ui.OTGActionSheet;
import com.wellanex.onthego.utils.ui.OTGActionSheetListener;
import com.wellanex.onthego.utils.ui.PanoLoaderAsyncTask;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the search listener so the hosting search screen can push query text in. onCreateView
 * must have run before the first onTextChange, because the response handler that loadShare creates
 * writes into mAdapter and reads the activity-owned menus and views.
 */
public class WordsFragment extends Fragment implements TotalSearchActivity.OnSearchListener {
    /**
     * The one adapter instance, created in onCreateView. The response handlers, the click
     * listeners and onActivityResult all read and change items through it, so replacing it would
     * leave in-flight handlers writing to the old list.
     */
    private WordsAdapter mAdapter;

    /**
     * Holds items of mixed kinds in arrival order: Share, Build and UsefulExpression objects, as
     * WordsResponseHandler decodes them from each entry's post_type. getView picks a layout and
     * binding path from the runtime class of each item.
     */
    class WordsAdapter extends BaseAdapter {

        /**
         * Typed as Object so one list can carry all three item kinds; callers cast after checking
         * the class, as getView and the listeners do.
         */
        ArrayList<Object> items;

        public WordsAdapter() {
            items = new ArrayList<>();
        }

        public void clear() {
            items.clear();
        }

        public void addItem(Object item) {
            items.add(item);
        }

        public ArrayList<Object> getItems() {
            return items;
        }

        /**
         * Looks the object up with equals, so a Share held by a menu or listener maps back to its
         * current row. Returns -1 when the object is no longer in the list, for example after a
         * delete has cleared the adapter.
         */
        public int getIndex(Object obj) {
            return items.indexOf(obj);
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
            // The row id is just the position, so ids are not stable across clears, reloads or
            // inserts.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two recycling pools: type 1 for UsefulExpression rows and type 0 for both Share and
            // Build rows, which share the container_share_post layout and the same holder class.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Must agree with the branch taken in getView. A view recycled from the other pool
            // would carry the wrong holder class in its tag and fail the cast there.
            if (items.get(position) instanceof UsefulExpression) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binds one row. UsefulExpression rows hand their item to their own container. Share
            // and Build rows use one holder type, so each branch resets the parts the other kind
            // may have shown. At the end, every branch writes the position into the button tags
            // and may trigger the next page when the last row is bound.
            View v = convertView;
            Object item = getItem(position);

            SharePostContainer holder = null;
            UsefulExpressionContainer holder2 = null;
            // Expression rows keep their own holder in the view tag and reuse any view the
            // ListView hands back for type 1.
            if(item instanceof UsefulExpression) {
                if (v == null) {
                    v = View.inflate(getActivity(), R.layout.container_useful_expression, null);
                    holder2 = new UsefulExpressionContainer(v);

                    v.setTag(holder2);
                } else {
                    holder2 = (UsefulExpressionContainer)v.getTag();
                }

                holder2.setExpression((UsefulExpression) item);
            } else {
                // From API 24 on, share rows are always inflated fresh instead of recycled
                if (v == null || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    // Click listeners are attached only when a view is inflated. They keep no row
                    // of their own and read the row from the clicked view's tag, which is
                    // rewritten on every bind near the end of this method.
                    v = View.inflate(getActivity(), R.layout.container_share_post, null);
                    holder = new SharePostContainer(v, getActivity());
                    v.setTag(holder);

                    final SharePostContainer finalHolder = holder;
                    OnUserClickedListener onUserClicked = new OnUserClickedListener();
                    holder.profileIv.setOnClickListener(onUserClicked);

                    holder.tagTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag text is either '#name' or empty. showTags ignores text
                            // without a leading '#', so tapping a blank tag does nothing.
                            showTags(finalHolder.tagTv.getText().toString());
                        }
                    });
                    // One listener object per control per inflated row. Each one resolves its item
                    // through mAdapter.getItem on the position tag of the view that was clicked.
                    holder.buildSpeakTv.setOnClickListener(new OnSpeakClickedListener());
                    holder.likeBt.setOnClickListener(new OnLikeClickedListener());
                    holder.likedBt.setOnClickListener(new OnLikedClikedListener());
                    holder.commentBt.setOnClickListener(new OnCommentClickedListener());
                    holder.readMoreTv.setOnClickListener(new OnCommentClickedListener());
                    holder.menuBt.setOnClickListener(new OnAddMySentenceClickListener());
                    holder.topMore.setOnClickListener(new OnMoreClickedListener());
                } else {
                    // A reused holder keeps the listeners it got at inflation; only content that
                    // depends on the item is rebound below.
                    holder = (SharePostContainer) v.getTag();
                }

                // Exact class comparison. An item that is not exactly a Share falls to the else
                // branch and is cast to Build. UsefulExpression items never get here because the
                // outer branch handled them.
                if (item.getClass() == Share.class) {
                    final Share share = (Share) item;
                    final SharePostContainer finalHolder1 = holder;

                    // Share rows hide the speak control that Build rows use, and show the overflow
                    // button that opens the action sheet in OnMoreClickedListener.
                    holder.buildSpeakTv.setVisibility(View.GONE);

                    holder.topMore.setVisibility(View.VISIBLE);

                    // An empty profile URL loads the placeholder drawable itself. A non-empty URL
                    // loads the remote image and shows the placeholder until it arrives. Both
                    // paths crop the image to a circle.
                    if (share.getProfileImage().equals("")) {
                        Picasso.with(getActivity())
                                .load(R.mipmap.ic_placeholder)
                                .transform(new CircleTransform())
                                .into(holder.profileIv);
                    } else {
                        Picasso.with(getActivity())
                                .load(share.getProfileImage())
                                .placeholder(R.mipmap.ic_placeholder)
                                .transform(new CircleTransform())
                                .into(holder.profileIv);
                    }

                    SpannableString sText;
                    if (share.isUserInstructor()) {
                        sText = new SpannableString("" + share.getUsername());
                    } else {
                        sText = new SpannableString(share.getUsername());
                    }
                    // The whole name is one clickable span that opens the poster's profile by user
                    // id. updateDrawState turns the underline off, so the name reads as bold black
                    // text rather than a link.
                    sText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(getActivity(), MeActivity.class);
                            intent.putExtra("user_id", share.getUserId());
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);

                            ds.setUnderlineText(false);
                        }
                    }, 0, sText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sText.setSpan(new ForegroundColorSpan(
                                    getResources().getColor(R.color.info_blue)),
                            0, "".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sText.setSpan(new ForegroundColorSpan(
                                    Color.BLACK),
                            "".length(), sText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // setText replaces the header of whatever item the recycled view showed
                    // before; the appends below build the rest of the header onto this span.
                    holder.nameTv.setText(sText);

                    // Header wording: a lecture adds ' posted a lecture', and with classes it
                    // continues ' via ...'; other posts with classes read ' posted via ...'. For
                    // example, a public non-lecture post in classes A and B gives 'name posted via
                    // Public and A and B'.
                    if (share.isSoundForLecture()) {
                        holder.nameTv.append(" posted a lecture");
                    }
                    if (share.getClasses().size() > 0) {
                        if (share.isSoundForLecture()) {
                            holder.nameTv.append(" via ");
                        } else {
                            holder.nameTv.append(" posted via ");
                        }
                        // 'Public' is written only inside the block guarded by the class count. A
                        // public post with no classes therefore shows just the name.
                        if (share.isPublic()) {
                            SpannableString classNameSt = new SpannableString("Public");
                            classNameSt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, classNameSt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            classNameSt.setSpan(new ForegroundColorSpan(Color.BLACK), 0, classNameSt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.nameTv.append(classNameSt);
                        }
                        if (share.getClasses().size() > 0) {
                            if (share.isPublic()) {
                                holder.nameTv.append(" and ");
                            }
                            final ArrayList<OTGClass> classes = share.getClasses();
                            // Each class name becomes its own bold clickable span that opens that
                            // class's detail screen. Names are joined by ' and ', with none after
                            // the last one.
                            for (int j = 0; j < classes.size(); j++) {
                                final OTGClass otgClass = classes.get(j);
                                SpannableString sText1 = new SpannableString(otgClass.getName());
                                sText1.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                                        intent.putExtra("class", otgClass);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setUnderlineText(false);
                                    }
                                }, 0, sText1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                sText1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sText1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                sText1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, sText1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                holder.nameTv.append(sText1);
                                if (j < classes.size() - 1) {
                                    holder.nameTv.append(" and ");
                                }
                            }
                        }
                    }

                    // The type label comes from the post type: EXP, QUE or Just Talk. Any other
                    // type leaves the label empty but still visible.
                    holder.typeTv.setVisibility(View.VISIBLE);
                    String type = "";
                    if (share.getPostType() == Constants.SharePostType.EXPRESSION) {
                        type = "EXP";
                    } else if (share.getPostType() == Constants.SharePostType.QUESTION) {
                        type = "QUE";
                    } else if (share.getPostType() == Constants.SharePostType.JUST_TALK) {
                        type = "Just Talk";
                    }

                    holder.typeTv.setText(type);
                    holder.titleTv.setText(share.getTitle());

                    holder.dateTv.setText(share.getDate());

                    holder.tagTv.setVisibility(View.VISIBLE);
                    // Empty and 'Other' hashtags both render as blank text, which the tag click
                    // then ignores.
                    if (share.getHashtag().equals("") || share.getHashtag().equals("Other")) {
                        holder.tagTv.setText("");
                    } else {
                        holder.tagTv.setText("#" + share.getHashtag());
                    }

                    // The content is styled in layers on one SpannableString. stringToSpannable
                    // adds hashtags, the notebook block and search highlights. The code below adds
                    // tagged users, tagged classes, half-height paragraph gaps, emails and URLs on
                    // top.
                    CharSequence orinalString = share.getContent();

                    SpannableString ss = stringToSpannable(orinalString, share);

                    // Tagged ranges are shifted by the title length plus one when a title exists.
                    // For example, title 'Hi' gives an offset of 3, so a stored range 0..4 is
                    // applied at 3..7 in the content.
                    int offset = 0;
                    if (!share.getTitle().equals("")) {
                        offset = share.getTitle().length() + 1;
                    }

                    // Tagged users and tagged user ranges are parallel lists read at the same
                    // index. They must be the same length, and every shifted range must fit inside
                    // the content, or get or setSpan throws.
                    for (int i = 0; i < share.getTaggedUsers().size(); i++) {
                        final User user = share.getTaggedUsers().get(i);
                        MSRange range = share.getTaggedUserRanges().get(i);

                        ss.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(getActivity(), MeActivity.class);
                                intent.putExtra("user_id", user.getId());
                                startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        }, offset + range.getLower(), offset + range.getUpper(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                                offset + range.getLower(), offset + range.getUpper(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // Tagged classes follow the same parallel-list and offset scheme as users, but
                    // a tap opens the class detail screen instead of a profile.
                    for (int i = 0; i < share.getTaggedClasses().size(); i++) {
                        final OTGClass otgClass = share.getTaggedClasses().get(i);
                        MSRange range = share.getTaggedClassRanges().get(i);

                        ss.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                                intent.putExtra("class", otgClass);
                                startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        }, offset + range.getLower(), offset + range.getUpper(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                                offset + range.getLower(), offset + range.getUpper(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // Each double newline is drawn at half size, which shortens the blank line
                    // between paragraphs. In a run of three newlines only the first pair matches,
                    // because find resumes after the end of each match.
                    Matcher m = Pattern.compile("\n\n").matcher(ss);
                    while (m.find()) {
                        ss.setSpan(new RelativeSizeSpan(0.5f), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // Collects the ranges of email matches so the URL pass can leave that text
                    // alone.
                    ArrayList<MSRange> itemRanges = new ArrayList<>();

                    // An email match opens a mail chooser with a mailto URI built from the matched
                    // text. It is colored and has no underline, like the other links.
                    Matcher matcher = Pattern.compile(Utils.emailRegex(), Pattern.CASE_INSENSITIVE).matcher(ss);
                    while (matcher.find()) {
                        final String email = matcher.group();
                        MSRange range = new MSRange(matcher.start(), matcher.end());
                        itemRanges.add(range);

                        ss.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_SENDTO,
                                        Uri.fromParts("mailto", email, null));
                                startActivity(Intent.createChooser(intent, "Send email..."));
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(
                                        Color.parseColor("#FF06ACEE")),
                                matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    matcher = Pattern.compile(Utils.urlRegex(), Pattern.CASE_INSENSITIVE).matcher(ss);
                    while (matcher.find()) {
                        final String url = matcher.group();
                        Boolean isEmail = false;
                        MSRange range = new MSRange(matcher.start(), matcher.end());
                        // A URL match that overlaps any recorded email range is not linked. This
                        // stops part of an address from getting a second click span over the email
                        // span.
                        for (MSRange r : itemRanges) {
                            if (r.intersects(range)) {
                                isEmail = true;
                                break;
                            }
                        }

                        if (!isEmail) {
                            ss.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), TutorialActivity.class);
                                    if (url.toLowerCase().startsWith("http")) {
                                        intent.putExtra("url", url);
                                    } else {
                                        intent.putExtra("url", "http://" + url);
                                    }
                                    startActivity(intent);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setUnderlineText(false);
                                }
                            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ss.setSpan(new ForegroundColorSpan(
                                            Color.parseColor("#FF06ACEE")),
                                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // LinkMovementMethod is what lets the ClickableSpans set above react to taps
                    // in this TextView.
                    holder.descriptionTv.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.descriptionTv.setText(ss);
                    holder.descriptionTv.setLinksClickable(true);
                    // The collapsed height comes from the share object, so each share decides how
                    // many lines show before 'read more'.
                    holder.descriptionTv.setMaxLines(share.getMaxCommentLines());

                    final SharePostContainer holder1 = holder;
                    // The line count is only known after layout, so the comparison runs in a
                    // posted Runnable. It shows 'read more' when the text needs more lines than
                    // the maximum. The Runnable captures the holder, so if the row is rebound
                    // before it runs, it measures whatever text the holder has by then.
                    holder.descriptionTv.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder1.descriptionTv.getLineCount() > holder1.descriptionTv.getMaxLines()) {
                                holder1.readMoreTv.setVisibility(View.VISIBLE);
                            } else {
                                holder1.readMoreTv.setVisibility(View.GONE);
                            }
                        }
                    });

                    // The looping icon is hidden by default. It is shown again only for sound
                    // posts that also have photos.
                    holder.loopingIv.setVisibility(View.GONE);

                    // Sound posts get one of two controls. With photos, an icon sits over the
                    // image (the mSpictIv mode, which has no seek bar). Without photos, there is a
                    // play button with a seek bar, a spinner and time labels.
                    if (!share.getSound().equals("")) {
                        if (share.getPhotos().size() != 0) {
                            holder.soundLayout.setVisibility(View.GONE);
                            holder.spictIv.setVisibility(View.VISIBLE);
                            holder.spictIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Before this row takes over, stop anything playing in
                                    // play-button mode, or through a different spict icon, so that
                                    // only one row drives the shared audio fields.
                                    if (mPlayBut != null) {
                                        stopPlayingAudio();
                                    }
                                    if (mSpictIv != null && !mSpictIv.equals(v)) {
                                        stopPlayingAudio();
                                    }
                                    // These fields direct later progress broadcasts and stop
                                    // handling to this row. mSeekBarProgressBar is cleared because
                                    // spict mode has no spinner to hide.
                                    playingShare = share;
                                    mSpictIv = finalHolder1.spictIv;
                                    mSeekBarProgressBar = null;
                                    onSoundButtonPressed(share);
                                }
                            });

                            holder.loopingIv.setVisibility(View.VISIBLE);
                            holder.loopingIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The looping flag lives on the Share object. It therefore
                                    // survives row recycling, and updateUI reads it near the end
                                    // of the track.
                                    share.setLooping(!share.isLooping());
                                    if (share.isLooping()) {
                                        finalHolder1.loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                                    } else {
                                        finalHolder1.loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);
                                    }
                                }
                            });
                            // The icon is set from the stored flag on every bind, so a recycled
                            // row shows the state of the share it now holds.
                            if (share.isLooping()) {
                                holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                            } else {
                                holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);
                            }
                        } else {
                            holder.spictIv.setVisibility(View.GONE);
                            holder.soundLayout.setVisibility(View.VISIBLE);
                            // Removes any seek listener left over from a recycled row, so dragging
                            // before play is pressed sends no broadcast.
                            holder.progressBar.setOnSeekBarChangeListener(null);
                            holder.playButon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Pauses this row's inline video before its audio starts.
                                    finalHolder1.videoV.pause();
                                    if (mSpictIv != null) {
                                        stopPlayingAudio();
                                    }
                                    if (mPlayBut != null && !mPlayBut.equals(v)) {
                                        stopPlayingAudio();
                                    }

                                    playingShare = share;
                                    mPlayBut = finalHolder1.playButon;
                                    mSeekbar = finalHolder1.progressBar;
                                    mSeekBarProgressBar = finalHolder1.seekBarProgressBar;
                                    mCurrentTimeTv = finalHolder1.currentTimeTv;
                                    mTotalTimeTv = finalHolder1.totalTimeTv;

                                    // The seek listener is attached only once playback starts from
                                    // this row. Only user drags (fromUser true) broadcast the
                                    // PAUSE action with a 'seek' extra, so the setProgress calls
                                    // made by updateUI do not echo back as seeks.
                                    finalHolder1.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                            if (fromUser) {
                                                Intent broadcastIntent = new Intent("com.wellanex.onthego.PAUSE");
                                                broadcastIntent.putExtra("seek", seekBar.getProgress());
                                                getActivity().sendBroadcast(broadcastIntent);
                                            }
                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {

                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {

                                        }
                                    });

                                    onSoundButtonPressed(share);
                                }
                            });
                            // A freshly bound sound row starts with an empty seek bar; progress
                            // appears only after broadcasts arrive for the playing row.
                            holder.progressBar.setProgress(0);
                            // In sound-only mode the loopingBt stops playback rather than toggling
                            // the looping flag.
                            holder.loopingBt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    stopPlayingAudio();
                                }
                            });
                        }
                    } else {
                        holder.soundLayout.setVisibility(View.GONE);
                        holder.spictIv.setVisibility(View.GONE);
                        holder.loopingIv.setVisibility(View.GONE);
                    }

                    // Attachment preview priority is URL, then shared share, shared lecture,
                    // shared topic and shared study flow. The first one present wins; with none,
                    // the preview is hidden. resetPreview clears whatever a recycled row last
                    // showed.
                    if (!share.getUrl().equals("")) {
                        holder.linkPreview.setVisibility(View.VISIBLE);
                        holder.linkPreview.resetPreview();

                        // A preview that was already fetched is stored on the Share and reused.
                        // Otherwise the view loads the URL, and the listener stores the result
                        // back on the Share unless its id is -1.
                        if (share.getPreview() != null) {
                            holder.linkPreview.setPreview(share.getPreview());
                        } else {
                            holder.linkPreview.setOnLinkLoaded(new LinkPreview.OnLinkLoaded() {
                                @Override
                                public void linkLoaded(SourceContent sourceContent) {
                                    // Shares with id -1 store no fetched preview, and the preview
                                    // click handlers below ignore taps on them.
                                    if (share.getShareId() == -1) return;
                                    share.setPreview(sourceContent);
                                }
                            });
                            holder.linkPreview.setUrl(share.getUrl());
                        }

                        holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (share.getShareId() == -1) return;

                                Intent intent = new Intent(getActivity(), TutorialActivity.class);
                                intent.putExtra("url", share.getUrl());
                                startActivity(intent);
                            }
                        });
                    } else if (share.getSharedShare() != null) {
                        holder.linkPreview.setVisibility(View.VISIBLE);
                        holder.linkPreview.resetPreview();
                        holder.linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);
                        String title = share.getSharedShare().getTitle();
                        String description;
                        // The shared post's description is its comment, preceded by its title and
                        // a newline when the title is not empty.
                        if (title.equals("")) {
                            description = share.getSharedShare().getComment();
                        } else {
                            description = title + "\n" + share.getSharedShare().getComment();
                        }
                        holder.linkPreview.titleTv.setText(description);
                        holder.linkPreview.domainTv.setText(share.getSharedShare().getUsername());

                        holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                            // A flag for each listener blocks repeated taps while a request is in
                            // flight. It is reset on both failure and success, so a failed load
                            // can be retried.
                            private boolean isLoading = false;

                            @Override
                            public void onClick(View v) {
                                if (share.getShareId() == -1) return;

                                if (isLoading) return;
                                isLoading = true;

                                AsyncHttpClient client = new OTGHttpClient();
                                RequestParams params = Macros.createParams(getActivity());
                                params.put("share_post_id", String.valueOf(share.getSharedShare().getShareId()));

                                // Fetches the shared post by id. Only a result whose second
                                // element is '00' builds a Share from 'data' and opens its detail
                                // screen; any other result just clears the network error.
                                client.get(getActivity(), "https://backend.example:5000/get_share_by_post_id", params, new OTGJsonHttpResponseHandler() {
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        isLoading = false;
                                        ((BaseActivity)getActivity()).showNetworkError();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        isLoading = false;

                                        ((BaseActivity)getActivity()).hideNetworkError();
                                        String[] result = JsonUtils.getResultCode(response);
                                        if (result[1].equals("00")) {
                                            JSONObject jsonObject = JsonUtils.getJsonObject(response, "data");
                                            Share share = new Share(jsonObject);
                                            Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
                                            intent.putExtra("share", share);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        });
                    } else if (share.getSharedLecture() != null) {
                        holder.linkPreview.setVisibility(View.VISIBLE);
                        holder.linkPreview.resetPreview();
                        holder.linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);
                        String title = share.getSharedLecture().getTitle();
                        holder.linkPreview.titleTv.setText(title);
                        holder.linkPreview.domainTv.setText(share.getSharedLecture().getInstructorName());

                        holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (share.getShareId() == -1) return;

                                AsyncHttpClient client = new OTGHttpClient();
                                RequestParams params = Macros.createParams(getActivity());
                                params.put("num_of_posts", "1");
                                // Asks for one post with last_lecture_id set one above the shared
                                // lecture's id, so id 41 is sent as 42. The first element of the
                                // returned array then opens the lecture detail screen.
                                params.put("last_lecture_id", String.valueOf(share.getSharedLecture().getLectureId() + 1));

                                client.get(getActivity(), "https://backend.example:5000/get_new_lecture", params, new OTGJsonHttpResponseHandler() {
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        ((BaseActivity)getActivity()).showNetworkError();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        ((BaseActivity)getActivity()).hideNetworkError();
                                        String[] result = JsonUtils.getResultCode(response);
                                        if (result[1].equals("00")) {
                                            JSONArray lectureList = JsonUtils.getJSONArray(response, "data");
                                            JSONObject jsonObjectFromArray = JsonUtils.getJSONObjectFromArray(lectureList, 0);
                                            Lecture lecture = new Lecture(jsonObjectFromArray);
                                            Intent intent = new Intent(getActivity(), LectureDetailActivity.class);
                                            intent.putExtra("lecture", lecture);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        });
                    } else if (share.getSharedTopic() != null) {
                        holder.linkPreview.setVisibility(View.VISIBLE);
                        holder.linkPreview.resetPreview();
                        Picasso.with(getActivity())
                                .load(share.getSharedTopic().getProfileImage())
                                .transform(new RoundedCornerTransform())
                                .into(holder.linkPreview.imageView);

                        holder.linkPreview.titleTv.setText("Lingobot: " + share.getSharedTopic().getTopic());
                        holder.linkPreview.domainTv.setText("Provided by " + share.getSharedTopic().getOrganization());

                        holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                            private boolean isLoading = false;

                            @Override
                            public void onClick(View v) {
                                // A null topic list shows the network error. Otherwise the first
                                // topic opens the Lingobot selection screen.
                                if (isLoading) return;
                                isLoading = true;

                                Topic.loadTopic(getActivity(), share.getSharedTopic().getId(), new Topic.OnTopicLoaded() {
                                    @Override
                                    public void loaded(List<Topic> topics) {
                                        isLoading = false;

                                        if (topics != null) {
                                            ((BaseActivity)getActivity()).hideNetworkError();
                                            Intent intent = new Intent(getActivity(), LingoBotSelectionActivity.class);
                                            intent.putExtra("topic", topics.get(0));
                                            startActivity(intent);
                                        } else {
                                            ((BaseActivity)getActivity()).showNetworkError();
                                        }
                                    }
                                });
                            }
                        });
                    } else if (share.getSharedFlow() != null) {
                        holder.linkPreview.setVisibility(View.VISIBLE);
                        holder.linkPreview.resetPreview();
                        Picasso.with(getActivity())
                                .load(R.mipmap.ic_studyflow_icon)
                                .transform(new RoundedCornerTransform())
                                .into(holder.linkPreview.imageView);

                        String title = share.getSharedFlow().getTitle();
                        Spannable titleSpan = new SpannableString(title);
                        // Bold covers the title up to its first U+2063 character; a title without
                        // that character stays plain.
                        if (title.contains("\u2063")) {
                            titleSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, title.indexOf("\u2063"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.linkPreview.titleTv.setText(titleSpan);
                        holder.linkPreview.domainTv.setText("Provided by " + share.getSharedFlow().getUsername());

                        holder.linkPreview.setOnClickListener(new View.OnClickListener() {
                            private boolean isLoading = false;

                            @Override
                            public void onClick(View v) {
                                if (isLoading) return;
                                isLoading = true;

                                AsyncHttpClient client = new OTGHttpClient();
                                RequestParams params = Macros.createParams(getActivity());
                                // Unlike the other preview branches, a failure here only calls the
                                // parent handler and prints the stack trace. isLoading is still
                                // reset so the user can tap again.
                                client.get("https://backend.example:5000/study_flow/" + share.getSharedFlow().getId(), params, new OTGJsonHttpResponseHandler() {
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

                                        String[] result = JsonUtils.getResultCode(response);
                                        if (result[1].equals("00")) {
                                            JSONObject data = JsonUtils.getJsonObject(response, "data");
                                            Studyflow flow = new Studyflow(data);

                                            Intent intent = null;
                                            // Flows the user has added, owns or received open
                                            // straight into their content screen; all others open
                                            // the detail screen.
                                            if (flow.isAdded() || flow.isMyFlow(getContext()) || flow.isSharedToMe(getContext())) {
                                                intent = new Intent(getActivity(), StudyflowContentActivity.class);
                                            } else {
                                                intent = new Intent(getActivity(), StudyflowDetailActivity.class);
                                            }
                                            intent.putExtra("flow", flow);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        holder.linkPreview.resetPreview();
                        holder.linkPreview.setVisibility(View.GONE);
                    }

                    // Rows that are not panoramas hide the pano views and pause the VR library, so
                    // a recycled pano row stops rendering.
                    if (!share.isPano()) {
                        holder.panoCt.setVisibility(View.GONE);
                        holder.panoIv.setVisibility(View.GONE);
                        holder.mVrLibrary.onPause(getActivity());
                    }

                    // The pano video icon is hidden by default and shown again only in the pano
                    // video branch.
                    holder.panoVideoPlayerIv.setVisibility(View.GONE);

                    if (!share.getVideo().equals("")) {
                        // Video panoramas stop the inline video and show the pano views under a
                        // black overlay with a loading animation. Loading the pano is then handed
                        // to PanoLoaderAsyncTask.
                        if (share.isPano()) {
                            holder.stopVideo();
                            holder.panoVideoPlayerIv.setVisibility(View.VISIBLE);

                            holder.stopVideo();
                            holder.panoIv.setVisibility(View.VISIBLE);
                            holder.panoCt.setVisibility(View.VISIBLE);

                            holder.panoClickOverlay.setBackgroundColor(Color.BLACK);
                            holder.panoProgressIv.setVisibility(View.VISIBLE);

                            Glide.with(getActivity())
                                    .load(R.drawable.glass_loading_white)
                                    .into(holder.panoProgressIv);

                            // Cancels the image target and loader task this holder started for an
                            // earlier item, so that work cannot paint into the row after it has
                            // been recycled for this share.
                            if (holder.target != null) {
                                holder.target.canceled = true;
                            }
                            if (holder.asyncTask != null) {
                                holder.asyncTask.cancel(true);
                            }

                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                final PanoLoaderAsyncTask.PanoTaskParam param = new PanoLoaderAsyncTask.PanoTaskParam();
                                param.activity = activity;
                                param.library = holder.mVrLibrary;
                                param.callback = holder.callback;
                                param.clickOverlay = holder.panoClickOverlay;
                                param.panoIv = holder.panoIv;
                                param.share = share;
                                param.progressIv = holder.panoProgressIv;

                                // The callback is copied into the param now and may still be null.
                                // This single check 500 ms later fills it in from the holder if
                                // one has appeared by then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (param.callback == null) {
                                            param.callback = finalHolder1.callback;
                                        }
                                    }
                                }, 500);

                                PanoLoaderAsyncTask task = new PanoLoaderAsyncTask();
                                task.execute(param);
                                // Stored on the holder so the next bind of this row can cancel the
                                // task.
                                holder.asyncTask = task;
                            }

                            holder.panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FragmentActivity activity = getActivity();

                                    if (activity != null) {
                                        Intent intent = new Intent(activity, PanoDetailActivity.class);
                                        intent.putExtra("isPhoto", false);
                                        intent.putExtra("url", share.getVideo());
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            // A non-pano video plays inline. Tapping it opens the full player at
                            // the inline player's current position.
                            holder.setVideo(share.getVideo());

                            holder.videoV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), VideoPlayingActivity.class);
                                    intent.putExtra("link", share.getVideo());
                                    intent.putExtra("position", finalHolder1.videoV.getCurrentPosition());
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        // With no video, the inline player stops. The pano views are hidden unless
                        // the post is a panorama, because a photo pano below still needs them.
                        holder.stopVideo();
                        if (!share.isPano()) {
                            holder.panoCt.setVisibility(View.GONE);
                            holder.panoIv.setVisibility(View.GONE);
                            holder.mVrLibrary.onPause(getActivity());
                        }
                    }

                    // Photo panoramas load the first photo as a bitmap through a CancelableTarget
                    // and pass it to the holder's pano callback as a texture. The overlay tap
                    // opens the pano detail screen for that photo.
                    if (share.getPhotos().size() != 0) {
                        if (share.isPano()) {
                            holder.mainIv.setVisibility(View.GONE);
                            holder.mainIvCt.setVisibility(View.GONE);
                            holder.panoCt.setVisibility(View.VISIBLE);
                            holder.panoIv.setVisibility(View.VISIBLE);
                            holder.panoClickOverlay.setBackgroundColor(Color.BLACK);
                            holder.panoProgressIv.setVisibility(View.VISIBLE);

                            Glide.with(getActivity())
                                    .load(R.drawable.glass_loading_white)
                                    .into(holder.panoProgressIv);

                            CancelableTarget target = new CancelableTarget() {
                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                    // A canceled target belongs to an earlier bind of this row and
                                    // must not touch its views.
                                    if (this.canceled) return;

                                    FragmentActivity activity = getActivity();

                                    if (activity != null) {
                                        // The VR library is resumed before texturing. If the
                                        // holder's callback is not ready yet, one retry runs after
                                        // 500 ms; if it is still null then, the bitmap is dropped
                                        // and the loading animation stays.
                                        finalHolder1.mVrLibrary.onResume(activity);

                                        if (finalHolder1.callback != null) {
                                            finalHolder1.panoClickOverlay.setBackgroundColor(Color.TRANSPARENT);
                                            finalHolder1.panoIv.setVisibility(View.VISIBLE);

                                            finalHolder1.callback.texture(bitmap);
                                            finalHolder1.panoProgressIv.setVisibility(View.GONE);
                                        } else {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (finalHolder1.callback != null) {
                                                        finalHolder1.panoClickOverlay.setBackgroundColor(Color.TRANSPARENT);
                                                        finalHolder1.panoIv.setVisibility(View.VISIBLE);

                                                        finalHolder1.callback.texture(bitmap);
                                                        finalHolder1.panoProgressIv.setVisibility(View.GONE);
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

                            // Cancels this holder's earlier target and task, the same way as the
                            // pano video path, before this target becomes the holder's current
                            // one.
                            if (holder.target != null) {
                                holder.target.canceled = true;
                            }
                            if (holder.asyncTask != null) {
                                holder.asyncTask.cancel(true);
                            }
                            holder.target = target;

                            Picasso.with(getContext()).load(share.getPhotos().get(0)).into(target);
                            holder.panoIv.onResume();

                            holder.panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FragmentActivity activity = getActivity();

                                    if (activity != null) {
                                        Intent intent = new Intent(activity, PanoDetailActivity.class);
                                        intent.putExtra("isPhoto", true);
                                        intent.putExtra("url", share.getPhotos().get(0));
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            // Ordinary photos go to the holder's main image view. The pano views
                            // are hidden only when there is no video, since a video pano may
                            // already be showing in them.
                            holder.mainIv.setVisibility(View.VISIBLE);
                            holder.mainIv.setPhotos(share);
                            holder.mainIvCt.setVisibility(View.VISIBLE);
                            if (share.getVideo().equals("")) {
                                holder.panoCt.setVisibility(View.GONE);
                                holder.panoIv.setVisibility(View.GONE);
                                holder.mVrLibrary.onPause(getActivity());
                            }
                        }
                    } else {
                        holder.mainIv.setVisibility(View.GONE);
                        holder.mainIvCt.setVisibility(View.GONE);
                        if (share.getVideo().equals("")) {
                            holder.panoCt.setVisibility(View.GONE);
                            holder.panoIv.setVisibility(View.GONE);
                            holder.mVrLibrary.onPause(getActivity());
                        }
                    }

                    // Without a YouTube id, the container is hidden and any player the recycled
                    // holder created is paused. Otherwise the holder is given the id and the
                    // share's saved playback time.
                    if (share.getYoutubeId().equals("")) {
                        holder.youtubeCt.setVisibility(View.GONE);
                        if (holder.youTubePlayer != null) {
                            holder.youTubePlayer.pause();
                        }
                    } else {
                        holder.youtubeCt.setVisibility(View.VISIBLE);
                        holder.setYoutubeId(share.getYoutubeId(), share.getCurrentYoutubeTime());
                        // The overlay listener reaches the fragment through a WeakReference. It
                        // records which player was tapped, so onActivityResult can cue it, then
                        // starts the full player for a result.
                        final WeakReference<WordsFragment> wr = new WeakReference<>(WordsFragment.this);

                        holder.youtubeOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                wr.get().recentlyPlayedYoutubePlayer = finalHolder1.youTubePlayer;

                                Intent intent = new Intent(wr.get().getActivity(), YoutubePlayerActivity.class);
                                intent.putExtra("share", share);
                                wr.get().startActivityForResult(intent, INTENT_YOUTUBE_PLAYER);
                            }
                        });
                    }

                    // Like icon and counters. A count of zero shows the words LIKED or COMMENT
                    // instead of a number.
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
                } else {
                    // Build rows reuse the share layout. They hide the type label, tag, photos,
                    // read-more, overflow and sound controls, and stop any video a recycled share
                    // row left running.
                    Build build = (Build) item;

                    holder.buildSpeakTv.setVisibility(View.VISIBLE);
                    holder.soundLayout.setVisibility(View.GONE);

                    holder.topMore.setVisibility(View.GONE);

                    holder.readMoreTv.setVisibility(View.GONE);

                    holder.stopVideo();

                    // The profile image and name come from static Build methods that take no item
                    // argument, so they do not change from one Build row to the next.
                    Picasso.with(getActivity())
                            .load(Build.getProfileUrl())
                            .placeholder(R.mipmap.ic_placeholder)
                            .into(holder.profileIv);

                    holder.typeTv.setVisibility(View.GONE);

                    holder.tagTv.setVisibility(View.GONE);
                    holder.mainIv.setVisibility(View.GONE);
                    holder.mainIvCt.setVisibility(View.GONE);

                    holder.nameTv.setText(Build.getUserName());
                    holder.titleTv.setText(build.getTheme());

                    // The date slot shows a fixed string resource instead of a date.
                    holder.dateTv.setText(R.string.build);

                    // Matches are found in rawContent but the spans are placed on the styled
                    // Spannable. The positions line up only if getContent keeps the raw text's
                    // characters at the same offsets.
                    String rawContent = build.getRawContent();
                    Spannable copy = build.getContent(getActivity());

                    // Queries of three or more characters highlight each case-insensitive match of
                    // the whole query, without splitting it into words as Share rows do. Each
                    // search restarts one character past the previous hit, so in 'xabcabc' the
                    // query 'abc' colors 1..4 and then 4..7.
                    if (searchQuery.length() > 2) {
                        for (int index = rawContent.toLowerCase().indexOf(searchQuery.toLowerCase());
                             index > -1; index = rawContent.toLowerCase().indexOf(searchQuery.toLowerCase(), index + 1)) {
                            copy.setSpan(new ForegroundColorSpan(
                                            getActivity().getResources().getColor(R.color.info_blue)),
                                    index, index + searchQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    holder.descriptionTv.setText(copy);

                    if (build.isCheckLike()) {
                        holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                    } else {
                        holder.likeBt.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                    }
                    if (build.getLikeCount() == 0) {
                        holder.likedBt.setText("LIKED");
                    } else {
                        holder.likedBt.setText("" + build.getLikeCount());
                    }
                    if (build.getReplyCount() == 0) {
                        holder.commentBt.setText("COMMENT");
                    } else {
                        holder.commentBt.setText("" + build.getReplyCount());
                    }
                }

                // Every shared listener finds its item from these tags, so they must be rewritten
                // on each bind. Otherwise a recycled view would act on the position it showed
                // before.
                holder.nameTv.setTag(position);
                holder.profileIv.setTag(position);

                holder.buildSpeakTv.setTag(position);
                holder.likeBt.setTag(position);
                holder.likedBt.setTag(position);
                holder.commentBt.setTag(position);
                holder.readMoreTv.setTag(position);
                holder.menuBt.setTag(position);
                holder.topMore.setTag(position);

                // Infinite scroll. Binding the last row while more pages may exist and none is in
                // flight requests the next page, passing the current count as the num_of_posts
                // offset. For example, with 20 items, binding row 19 calls loadShare(20, 0).
                if (position == getCount() - 1 && !mAllLoaded && !mLoadingMore) {
                    mLoadingMore = true;
                    loadShare(getCount(), 0);
                }
            }

            return v;
        }
    }

    private ListView mListView;
    /**
     * The slide-up overflow menus belong to the host activity's layout and are looked up there in
     * onCreateView. The host activity must provide every one of these ids.
     */
    private LinearLayout mOverflowUserAddMenu;
    private LinearLayout mOverflowUserRemoveMenu;
    private LinearLayout mOverflowAddNotebookMenu;
    private LinearLayout mOverflowAddNotebookUnfollowMenu;
    private LinearLayout mOverflowRemoveNotebookMenu;
    private LinearLayout mOverflowRemoveNotebookUnfollowMenu;
    private LinearLayout mBuildToNotebookMenu;
    private LinearLayout mBuildRemoveNotebookMenu;

    private Animation mSlideUpAni;
    private Animation mSlideDownAni;
    /**
     * True between slideMenuUp and slideMenuDown; the host reads it through isIsOverflowMenuUp.
     */
    private boolean mIsOverflowMenuUp;
    /**
     * Dimming view from the host activity, shown with a menu and hidden at once when it slides
     * down.
     */
    private View mFadeBg;

    /**
     * The Share that the overflow menus and the action sheet act on. OnMoreClickedListener sets it
     * before a menu opens, and the menu buttons read it at tap time.
     */
    private Share share;
    /**
     * The Build that the build notebook menus act on. It is set by the more and speak listeners.
     */
    private Build build;
    /**
     * The last intent built for AudioPlayService. stopPlayingAudio stops the service with it.
     */
    private Intent mServiceIntent;
    /**
     * Stays true while paused. Together with boolMusicPaused it gives the three states
     * onSoundButtonPressed cycles through: idle, playing and paused.
     */
    private boolean boolMusicPlaying = false;
    private boolean boolMusicPaused = false;
    /**
     * Track length in milliseconds, as last reported by a progress broadcast.
     */
    private int mSeekMax;

    /**
     * Play-button mode sets mPlayBut together with the seek views and time labels; spict mode sets
     * mSpictIv. These references pick which controls updateUI and stopPlayingAudio update, and
     * stopPlayingAudio clears them.
     */
    private ImageView mPlayBut;
    private ImageView mSpictIv;
    private ProgressBar mSeekbar;
    /**
     * Loading spinner, shown from service start until the first progress broadcast arrives.
     */
    private ProgressBar mSeekBarProgressBar;

    private TextView mCurrentTimeTv;
    private TextView mTotalTimeTv;

    /**
     * Set when a page comes back empty. It stops the last-row trigger in getView until a DELETE
     * result sets it false again.
     */
    private boolean mAllLoaded;
    /**
     * Blocks a second page request while one is pending. The response handler clears it only for
     * paged requests.
     */
    private boolean mLoadingMore;

    /**
     * Current query text, empty before the first onTextChange. Responses that were requested for a
     * different query are dropped.
     */
    private String searchQuery;

    //Share that currently playing music. If it's null, no music is playing.
    private Share playingShare;

    TextToSpeech speech;

    /**
     * Records whether broadcastReceiver is registered, so stopPlayingAudio unregisters it only
     * once.
     */
    private boolean mBroadcastIsRegistered;

    /**
     * The player whose overlay was tapped last. onActivityResult cues it at the time the full
     * player returns.
     */
    private YouTubePlayer recentlyPlayedYoutubePlayer = null;

    /**
     * Request code that onActivityResult matches for the YouTube player screen.
     */
    private static final int INTENT_YOUTUBE_PLAYER = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_words, container, false);

        mAdapter = new WordsAdapter();

        mListView = (ListView)view.findViewById(R.id.fw_main_list);
        mListView.setAdapter(mAdapter);

        mOverflowUserAddMenu = (LinearLayout)getActivity().findViewById(R.id.at_user_add_menu);
        mOverflowUserRemoveMenu = (LinearLayout)getActivity().findViewById(R.id.at_user_remove_menu);
        mOverflowAddNotebookMenu = (LinearLayout)getActivity().findViewById(R.id.at_add_notebook_menu);
        mOverflowAddNotebookUnfollowMenu = (LinearLayout)getActivity().findViewById(R.id.at_add_notebook_unfollow_menu);
        mOverflowRemoveNotebookMenu = (LinearLayout)getActivity().findViewById(R.id.at_remove_notebook_menu);
        mOverflowRemoveNotebookUnfollowMenu = (LinearLayout)getActivity().findViewById(R.id.at_remove_unfollow_notebook_menu);

        mBuildToNotebookMenu = (LinearLayout)getActivity().findViewById(R.id.at_to_notebook_menu);
        mBuildRemoveNotebookMenu = (LinearLayout)getActivity().findViewById(R.id.at_remove_from_notebook_menu);

        mSlideDownAni = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_slide_down);
        // When a slide-down finishes, all eight menus are hidden, not only the one animated. That
        // lets this one animation and listener serve every menu.
        mSlideDownAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mOverflowUserAddMenu.setVisibility(View.GONE);
                mOverflowUserRemoveMenu.setVisibility(View.GONE);
                mOverflowAddNotebookMenu.setVisibility(View.GONE);
                mOverflowAddNotebookUnfollowMenu.setVisibility(View.GONE);
                mOverflowRemoveNotebookMenu.setVisibility(View.GONE);
                mOverflowRemoveNotebookUnfollowMenu.setVisibility(View.GONE);
                mBuildToNotebookMenu.setVisibility(View.GONE);
                mBuildRemoveNotebookMenu.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSlideUpAni = AnimationUtils.loadAnimation(getActivity(), R.anim.ani_slide_up);

        mIsOverflowMenuUp = false;

        mFadeBg = getActivity().findViewById(R.id.at_fade_bg_view);

        // Starts empty rather than null, so the length checks in getView and stringToSpannable
        // have a string to test.
        searchQuery = "";

        return view;
    }

    @Override
    public void onTextChange(String str) {
        searchQuery = str;

        loadShare(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (boolMusicPlaying) {
            stopPlayingAudio();
        }
    }

    /**
     * Shows one menu and wires its buttons to the current share or build field. Listeners are set
     * again each time a menu opens, and each reads the field as it is at tap time.
     */
    private void slideMenuUp(final LinearLayout menu) {
        mIsOverflowMenuUp = true;

        menu.startAnimation(mSlideUpAni);
        menu.setVisibility(View.VISIBLE);
        mFadeBg.setVisibility(View.VISIBLE);

        if (menu.equals(mOverflowUserAddMenu)) {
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

                    // Edit leaves the screen, so any playing audio is stopped first.
                    if (boolMusicPlaying)   stopPlayingAudio();

                    Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                    intent.putExtra("type", Constants.ShareAddType.EDIT);
                    intent.putExtra("share", share);
                    intent.putExtra("PostType", share.getPostType());
                    startActivity(intent);
                }
            });

            menu.findViewById(R.id.at_ua_delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);

                    View dialogView = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.sure));
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

                    Button okBt = (Button) dialogView.findViewById(R.id.dai_ok_button);
                    okBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // The list is cleared before the delete request. The DELETE result
                            // then calls loadShare(0, 0), because the cleared adapter counts zero,
                            // so no limit_posts is sent and the first page reloads.
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            params.put("post_type", String.valueOf(share.getPostType()));
                            mAdapter.clear();
                            client.get("https://backend.example:5000/delete_share_post", params, new WordsResponseHandler());
                        }
                    });

                    Button cancelBt = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                    cancelBt.setVisibility(View.VISIBLE);
                    cancelBt.setOnClickListener(new View.OnClickListener() {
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
        } else if (menu.equals(mOverflowUserRemoveMenu)) {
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

                    if (boolMusicPlaying)   stopPlayingAudio();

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

                    View dialogView = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.sure));
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    Button okBt = (Button) dialogView.findViewById(R.id.dai_ok_button);
                    okBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Same delete flow as the owner menu above: clear, send the delete
                            // request, and let the DELETE result reload the list.
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(getActivity());
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            params.put("post_type", String.valueOf(share.getPostType()));
                            mAdapter.clear();
                            client.get("https://backend.example:5000/delete_share_post", params, new WordsResponseHandler());
                        }
                    });

                    Button cancelBt = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                    cancelBt.setVisibility(View.VISIBLE);
                    cancelBt.setOnClickListener(new View.OnClickListener() {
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
        } else if (menu.equals(mOverflowAddNotebookMenu)) {
            menu.findViewById(R.id.at_add_follow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);

                    // Follow request. The handler gets the share's row position so that a FOLLOW
                    // result sets isFollowing on that Share.
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    client.get("https://backend.example:5000/follow_user", params, new WordsResponseHandler(mAdapter.getIndex(share)));
                }
            });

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
        } else if (menu.equals(mOverflowRemoveNotebookMenu)) {
            menu.findViewById(R.id.at_remove_follow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);

                    // This menu sends the same follow request as the add-notebook menu. The
                    // handler updates the row according to whichever result code comes back.
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    client.get("https://backend.example:5000/follow_user", params, new WordsResponseHandler(mAdapter.getIndex(share)));
                }
            });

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
        } else if (menu.equals(mBuildToNotebookMenu)) {
            menu.findViewById(R.id.at_to_notebook_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);

                    // Notebook changes for Builds go through BuildResponseHandler, which changes
                    // the Build it was given rather than looking one up by position.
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
        } else if (menu.equals(mBuildRemoveNotebookMenu)) {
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
        } else if (menu.equals(mOverflowAddNotebookUnfollowMenu)) {
            menu.findViewById(R.id.at_add_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);

                    // Unfollow request. The handler gets the row position, so an UNFOLLOW result
                    // sets isFollowing to false on that Share.
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    client.get("https://backend.example:5000/unfollow_user", params, new WordsResponseHandler(mAdapter.getIndex(share)));
                }
            });

            menu.findViewById(R.id.at_add_notebook_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);

                    addNotebook(share);
                }
            });

            menu.findViewById(R.id.at_an_report_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    reportShare(share);
                }
            });

            menu.findViewById(R.id.at_an_cancel_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                }
            });
        } else if (menu.equals(mOverflowRemoveNotebookUnfollowMenu)) {
            menu.findViewById(R.id.at_remove_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("follower_id", String.valueOf(share.getUserId()));
                    client.get("https://backend.example:5000/unfollow_user", params, new WordsResponseHandler(mAdapter.getIndex(share)));
                }
            });

            menu.findViewById(R.id.at_remove_notebook_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);

                    removeNotebook(share);
                }
            });

            menu.findViewById(R.id.at_rn_report_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                    reportShare(share);
                }
            });

            menu.findViewById(R.id.at_rn_cancel_unfollow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideMenuDown(menu);
                }
            });
        }
    }

    /**
     * Only the fade background hides at once. The menu itself is hidden by the animation listener
     * when the slide ends.
     */
    private void slideMenuDown(LinearLayout menu) {
        mIsOverflowMenuUp = false;

        menu.startAnimation(mSlideDownAni);
        mFadeBg.setVisibility(View.GONE);
    }

    /**
     * Slides down at most one menu, the first visible one in this order; another visible menu
     * would stay up.
     */
    public void slideAllMenuDown() {
        if (mOverflowUserAddMenu.getVisibility() == View.VISIBLE)    slideMenuDown(mOverflowUserAddMenu);
        else if (mOverflowUserRemoveMenu.getVisibility() == View.VISIBLE)    slideMenuDown(mOverflowUserRemoveMenu);
        else if (mOverflowAddNotebookMenu.getVisibility() == View.VISIBLE)   slideMenuDown(mOverflowAddNotebookMenu);
        else if (mOverflowRemoveNotebookMenu.getVisibility() == View.VISIBLE)    slideMenuDown(mOverflowRemoveNotebookMenu);
        else if (mBuildToNotebookMenu.getVisibility() == View.VISIBLE)   slideMenuDown(mBuildToNotebookMenu);
        else if (mBuildRemoveNotebookMenu.getVisibility() == View.VISIBLE)   slideMenuDown(mBuildRemoveNotebookMenu);
        else if (mOverflowAddNotebookUnfollowMenu.getVisibility() == View.VISIBLE)   slideMenuDown(mOverflowAddNotebookUnfollowMenu);
        else if (mOverflowRemoveNotebookUnfollowMenu.getVisibility() == View.VISIBLE)   slideMenuDown(mOverflowRemoveNotebookUnfollowMenu);
    }

    public boolean isIsOverflowMenuUp() {
        return mIsOverflowMenuUp;
    }

    /**
     * Saving to the notebook passes the share's row position, so a SETNOTEBOOK result can set the
     * flag on that Share.
     */
    private void addNotebook(Share share) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        params.put("share_post_id", String.valueOf(share.getShareId()));
        client.get("https://backend.example:5000/set_share_notebook", params, new WordsResponseHandler(mAdapter.getIndex(share)));
    }

    private void removeNotebook(Share share) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        params.put("share_post_id", String.valueOf(share.getShareId()));
        client.get("https://backend.example:5000/unset_share_notebook", params, new WordsResponseHandler(mAdapter.getIndex(share)));
    }

    /**
     * A report needs no row index, because the REPORT result only shows a confirmation dialog.
     */
    private void reportShare(Share share) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        params.put("share_post_id", String.valueOf(share.getShareId()));
        client.get("https://backend.example:5000/report_share", params, new WordsResponseHandler());
    }

    /**
     * Any exception while building or showing the dialog is printed and swallowed.
     */
    private void displayInfoDialog(String msg) {
        try {
            View dialogView = Utils.createInfoDialog(getActivity(), msg);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();

            dialog.show();

            Button okBt = (Button) dialogView.findViewById(R.id.dai_ok_button);
            okBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * refresh is an offset, not a flag. A value of 0 starts over and makes the handler clear the
     * list; a positive value is sent as num_of_posts and the results are appended. numOfPosts is
     * sent as limit_posts, so loadShare(0, 15) reloads from the start capped at 15. An empty query
     * sends no search_key.
     */
    private void loadShare(int refresh, int numOfPosts) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        if (refresh > 0) {
            params.put("num_of_posts", String.valueOf(refresh));
        }
        if (numOfPosts > 0) {
            params.put("limit_posts", String.valueOf(numOfPosts));
        }
        if (searchQuery != null && !searchQuery.equals("")) {
            params.put("search_key", searchQuery);
        }

        // The handler is built here, so it captures searchQuery at request time. Its page mode
        // follows from refresh being non-zero.
        client.get(getActivity(), "https://backend.example:5000/v1.4/search_in_words", params, new WordsResponseHandler(refresh == 0));
    }

    /**
     * Steps the playback state for the row that set mPlayBut or mSpictIv: idle starts the service,
     * playing pauses and paused resumes. A tap on a different share stops the current one first;
     * with playingShare cleared, the recursive call takes the else branch.
     */
    public void onSoundButtonPressed(Share share) {
        if (playingShare != null && !share.equals(playingShare)) {
            stopPlayingAudio();
            onSoundButtonPressed(share);
        } else {
            // Play-button mode is checked first, so it wins when both references happen to be set.
            if (mPlayBut != null) {
                // A new service intent carrying the sound path is built on every press, and
                // stopPlayingAudio later stops the service with it.
                mServiceIntent = new Intent(getActivity(), AudioPlayService.class);
                mServiceIntent.putExtra("sound_dir", share.getSound());

                if (!boolMusicPlaying && !boolMusicPaused) {
                    boolMusicPlaying = true;
                    mPlayBut.setImageResource(R.mipmap.ic_share_pause);

                    playAudioService();

                } else if (!boolMusicPaused) {
                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                    pauseAudioService();

                } else {
                    mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                    resumeAudioService();
                }

            } else if (mSpictIv != null) {

                mServiceIntent = new Intent(getActivity(), AudioPlayService.class);
                mServiceIntent.putExtra("sound_dir", share.getSound());

                if (!boolMusicPlaying && !boolMusicPaused) {
                    boolMusicPlaying = true;

                    mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);

                    playAudioService();

                } else if (!boolMusicPaused) {
                    mSpictIv.setImageResource(R.mipmap.ic_spict_play);
                    pauseAudioService();

                } else {
                    mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);
                    resumeAudioService();

                }
            }
        }
    }

    /**
     * Tears playback down in order: unregister the progress receiver, stop the service, reset the
     * active control, zero the time labels, then clear the state flags and playingShare. The first
     * two steps catch any exception, so a missing receiver or activity does not stop the rest.
     */
    public void stopPlayingAudio() {
        if (mBroadcastIsRegistered) {
            try {
                if (mSeekBarProgressBar != null) {
                    mSeekBarProgressBar.setVisibility(View.GONE);
                }
                getActivity().unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            getActivity().stopService(mServiceIntent);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Only one control is reset: the play button and seek bar if set, otherwise the spict
        // icon.
        if (mPlayBut != null) {
            mPlayBut.setImageResource(R.mipmap.ic_share_play);
            mSeekbar.setProgress(0);

            mPlayBut = null;
            mSeekbar = null;
        } else if (mSpictIv != null) {
            mSpictIv.setImageResource(R.mipmap.ic_spict_play);

            // Moves the spict icon back to the center. addRule with 0 removes the bottom and right
            // alignment rules.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSpictIv.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            mSpictIv.setLayoutParams(params);

            mSpictIv = null;
        }

        // The time labels are zeroed but the references are kept, so they still point at the last
        // row that played.
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText("00:00");
        }
        if (mTotalTimeTv != null) {
            mTotalTimeTv.setText("00:00");
        }

        // Both flags cleared puts onSoundButtonPressed back in its idle state, so the next press
        // starts the service again.
        boolMusicPlaying = false;
        boolMusicPaused  = false;
        playingShare = null;
    }

    /**
     * Profile tap on the avatar. Only Share rows react; Build rows ignore it. Audio is stopped
     * before leaving the screen.
     */
    class OnUserClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The position comes from the tag written in getView; the -1 check skips a tag that
            // does not hold a real position.
            int position = (int)v.getTag();
            if (position > -1) {
                Object object = mAdapter.getItem(position);

                if (object.getClass() == Share.class) {
                    if (boolMusicPlaying)   stopPlayingAudio();
                    Share share = (Share)object;

                    Intent intent = new Intent(getActivity(), MeActivity.class);
                    intent.putExtra("user_id", share.getUserId());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Records the Build at the tapped position in the build field and does nothing else.
     */
    class OnSpeakClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();

            build = (Build)mAdapter.getItem(position);

        }
    }

    class OnLikeClickedListener implements View.OnClickListener {

        /**
         * Holds the activity that existed when this listener was created, which happens when the
         * row is inflated.
         */
        WeakReference<FragmentActivity> wr = new WeakReference<FragmentActivity>(getActivity());

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();

            if (position > -1) {
                Object object = mAdapter.getItem(position);

                // Vibrates for 50 ms, logs an analytics event with the share id, then sends like
                // or unlike depending on the current liked flag. The counter and icon change only
                // after the server's result comes back.
                if (object.getClass() == Share.class) {
                    ((Vibrator)wr.get().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);

                    Share share = (Share) object;
                    Answers.getInstance().logCustom(new CustomEvent("Whiteboard Like").putCustomAttribute("id", share.getShareId()));

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("share_post_id", String.valueOf(share.getShareId()));

                    String url;

                    if (share.isUserLikedPost()) {
                        url = "https://backend.example:5000/set_share_unlike";
                    } else {
                        url = "https://backend.example:5000/set_share_like";
                    }

                    // The row position is passed so that a LIKE or UNLIKE result updates this
                    // Share in the adapter and redraws.
                    client.get(url, params, new WordsResponseHandler((int) v.getTag()));
                } else {
                    Build build = (Build) object;
                    Answers.getInstance().logCustom(new CustomEvent("Build Like").putCustomAttribute("id", build.getBuildId()));

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("build_id", String.valueOf(build.getBuildId()));

                    String url;
                    if (build.isCheckLike()) {
                        url = "https://backend.example:5000/unset_build_like";
                    } else {
                        url = "https://backend.example:5000/set_build_like";
                    }

                    // Builds hand the Build object itself to their handler, which updates its
                    // count and flag on success.
                    client.get(url, params, new BuildResponseHandler(build));
                }
            }
        }
    }

    /**
     * Opens the who-liked list. The key extra names the id parameter that belongs to a share or a
     * build.
     */
    class OnLikedClikedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();

            if (position > -1) {
                Object object = mAdapter.getItem(position);

                if (boolMusicPlaying)   stopPlayingAudio();

                if (object.getClass() == Share.class) {
                    Share share = (Share)object;

                    Intent intent = new Intent(getActivity(), WhoLikedActivity.class);
                    intent.putExtra("postId", share.getShareId());
                    intent.putExtra("key", "share_post_id");
                    startActivity(intent);
                } else {
                    Build build = (Build)object;

                    Intent intent = new Intent(getActivity(), WhoLikedActivity.class);
                    intent.putExtra("postId", build.getBuildId());
                    intent.putExtra("key", "build_id");
                    startActivity(intent);
                }
            }
        }
    }

    class OnCommentClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();

            if (position > -1) {
                Object object = mAdapter.getItem(position);

                if (boolMusicPlaying)   stopPlayingAudio();

                if (object.getClass() == Share.class) {
                    Share share = (Share)object;

                    // A post that is not public opens only for members of one of its classes.
                    // Anyone else gets an alert.
                    if (!share.isJoinedToClass(getActivity()) && ! share.isPublic()) {
                        Utils.createAlert(getActivity(), "This post is only for class members. If you want to see this post more, please join this class.");
                    } else {
                        Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
                        intent.putExtra("share", share);
                        startActivity(intent);
                    }
                } else {
                    Build build = (Build)object;
                    Intent intent = new Intent(getActivity(), BuildDetailActivity.class);
                    intent.putExtra("build", build);
                    startActivity(intent);
                }
            }
        }
    }

    class OnMoreClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Share rows open an action sheet built from the share's current state. Build rows
            // slide up one of the two build notebook menus, depending on whether the build is
            // already in the notebook.
            final int position = (int)v.getTag();

            if (position > -1) {

                Object object = mAdapter.getItem(position);

                if (object.getClass() == Share.class) {
                    share = (Share)object;
                    OTGActionSheet.Builder actionSheetBuilder = OTGActionSheet.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                            .setCancelButtonTitle("Cancel")
                            .setCancelableOnTouchOutside(true);

                    ArrayList<String> titles;
                    // The owner sees save, edit, delete and share; other users see message, follow
                    // or unfollow, save, share and report. The save and follow labels follow the
                    // share's current flags.
                    if (share.getUserId() == new UserPref(getActivity()).getUserId()) {
                        titles = new ArrayList<String>(Arrays.asList(
                                share.isUserAddedNotebook() ? "UnSave Post" : "Save Post",
                                "Edit",
                                "Delete",
                                "Share This Post"
                        ));
                    } else{
                        titles = new ArrayList<String>(Arrays.asList(
                                "Send Message",
                                share.isFollowing() ? "Unfollow" : "Follow",
                                share.isUserAddedNotebook() ? "UnSave Post" : "Save Post",
                                "Share This Post",
                                "Report"
                        ));
                    }

                    // 'Send To Study Notes' is inserted first when the post has exactly one class,
                    // non-empty content, and that class is among the locally cached classes.
                    if (share.getClasses().size() == 1 && !share.getContent().toString().equals("")) {
                        OTGClass otgClass = share.getClasses().get(0);
                        ClassCacheManager manager = new ClassCacheManager(getActivity());
                        if (manager.getallCachedClasses().contains(otgClass)) {
                            titles.add(0, "Send To Study Notes");
                        }
                    }

                    // Button presses are matched back by their title string rather than their
                    // index, so inserting the study-notes entry at the front does not shift the
                    // actions.
                    final ArrayList<String> finalTitles = titles;
                    actionSheetBuilder.setOtherButtonTitles(titles.toArray(new String[0]))
                            .setTextDecorator(new OTGActionSheet.TextViewDecorator() {
                                @Override
                                public void decorateTextView(Button tv, String title, int index) {
                                    // Delete is shown in red, and share and message in black;
                                    // other titles keep the sheet's default color.
                                    if (title.equals("Delete")) {
                                        tv.setTextColor(Color.RED);
                                    } else if (title.equals("Share This Post") || title.equals("Send Message")) {
                                        tv.setTextColor(Color.BLACK);
                                    }
                                }
                            })
                            .setListener(new OTGActionSheetListener() {
                                @Override
                                public void onOtherButtonClick(OTGActionSheet actionSheet, int index) {
                                    String title = finalTitles.get(index);
                                    if (title.equals("Send To Study Notes")) {
                                        // Creates a study note in the post's single class from the
                                        // post content. A toast confirms success, and network
                                        // failures show the network error.
                                        StudyNote.createNote(getActivity(), share.getClasses().get(0), share.getContent().toString(), new StudyNote.StudyNoteProcessListener() {
                                            @Override
                                            public void onDone(boolean success, boolean network) {
                                                if (network) {
                                                    ((BaseActivity)getActivity()).showNetworkError();
                                                } else {
                                                    ((BaseActivity)getActivity()).hideNetworkError();
                                                    if (success) {
                                                        Toast.makeText(getActivity(), "Successfully Sent", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        });
                                    } else if (title.equals("Edit")) {
                                        if (boolMusicPlaying)
                                            stopPlayingAudio();
                                        Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                                        intent.putExtra("type", Constants.ShareAddType.EDIT);
                                        intent.putExtra("share", share);
                                        intent.putExtra("PostType", share.getPostType());
                                        startActivity(intent);

                                    } else if (title.equals("Delete")) {
                                        View dialogView = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.sure));
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setView(dialogView);
                                        final AlertDialog dialog = builder.create();
                                        dialog.show();

                                        dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

                                        Button okBt = (Button) dialogView.findViewById(R.id.dai_ok_button);
                                        okBt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();

                                                share.delete(getActivity(), new Share.ShareProcessListener() {
                                                    @Override
                                                    public void onDone(boolean success, boolean network) {
                                                        if (network) {
                                                            ((BaseActivity)getActivity()).showNetworkError();
                                                        } else {
                                                            ((BaseActivity)getActivity()).hideNetworkError();
                                                            if (success) {
                                                                // After a delete, the list reloads from the start
                                                                // capped at the current row count, so the list comes
                                                                // back no longer than it was.
                                                                loadShare(0, mAdapter.getCount());
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                        Button cancelBt = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                                        cancelBt.setVisibility(View.VISIBLE);
                                        cancelBt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                    } else if (title.equals("Save Post") || title.equals("UnSave Post")) {
                                        // Save, follow and report call Share methods whose
                                        // listeners report success and a network flag; here the
                                        // flag only toggles the network error banner.
                                        share.toggleSave(getActivity(), new Share.ShareProcessListener() {
                                            @Override
                                            public void onDone(boolean success, boolean network) {
                                                if (network) {
                                                    ((BaseActivity)getActivity()).showNetworkError();
                                                } else {
                                                    ((BaseActivity)getActivity()).hideNetworkError();
                                                }
                                            }
                                        });
                                    } else if (title.equals("Report")) {
                                        share.report(getActivity(), new Share.ShareProcessListener() {
                                            @Override
                                            public void onDone(boolean success, boolean networkError) {
                                                if (networkError) {
                                                    ((BaseActivity)getActivity()).showNetworkError();
                                                    return;
                                                }
                                                ((BaseActivity)getActivity()).hideNetworkError();
                                                // The success dialog appears only when there was no
                                                // network error and the report succeeded.
                                                if (!success)
                                                    return;
                                                View dialogView = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.report_success));
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                builder.setView(dialogView);
                                                final AlertDialog dialog = builder.create();
                                                dialog.show();

                                                Button okBt = (Button) dialogView.findViewById(R.id.dai_ok_button);
                                                okBt.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                                    } else if (title.equals("Send Message")) {
                                        if (boolMusicPlaying)
                                            stopPlayingAudio();
                                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                                        intent.putExtra("user_id", share.getUserId());
                                        intent.putExtra("name", share.getUsername());
                                        startActivity(intent);
                                    } else if (title.equals("Follow") || title.equals("Unfollow")) {
                                        share.toggleFollow(getActivity(), new Share.ShareProcessListener() {
                                            @Override
                                            public void onDone(boolean success, boolean network) {
                                                if (network) {
                                                    ((BaseActivity)getActivity()).showNetworkError();
                                                } else {
                                                    ((BaseActivity)getActivity()).hideNetworkError();
                                                }
                                            }
                                        });
                                    } else if (title.equals("Share This Post")) {
                                        // Opens the composer in ADD mode with this share attached
                                        // as sharingShare and EXPRESSION as the post type.
                                        Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                                        intent.putExtra("sharingShare", share);
                                        intent.putExtra("PostType", Constants.SharePostType.EXPRESSION);
                                        intent.putExtra("type", Constants.ShareAddType.ADD);
                                        startActivity(intent);
                                    }
                                }
                            }).show();
                } else {
                    build = (Build)object;
                    if (build.isCheckNotebook()) {
                        slideMenuUp(mBuildRemoveNotebookMenu);
                    } else {
                        slideMenuUp(mBuildToNotebookMenu);
                    }
                }
            }
        }
    }

    class OnAddMySentenceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Prefills the notebook sentence screen. Builds send their raw content; Shares send
            // the title with its translation, or the comment when the title is empty.
            int position = (Integer) v.getTag();
            Object obj = mAdapter.getItem(position);

            if (boolMusicPlaying) {
                stopPlayingAudio();
            }

            if (obj.getClass() == Build.class) {
                Build build = (Build)obj;
                Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
                intent.putExtra("original", build.getRawContent());
                startActivity(intent);
            } else {
                final Share share = (Share)obj;

                Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
                if(share.getTitle().equals("")) {
                    intent.putExtra("original", share.getComment());
                } else {
                    intent.putExtra("original", share.getTitle());
                    intent.putExtra("translated", share.getTranslatedTitle());
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Receives the service's seek-progress broadcasts while it is registered by playAudioService.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only OK results for the YouTube request are handled. The returned share is matched by
        // equals against the adapter, its time is stored, and the last-tapped player is cued
        // there. The loop stops at the first match.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case INTENT_YOUTUBE_PLAYER:
                        Share playerShare = intent.getParcelableExtra("share");
                        float startTime = intent.getFloatExtra("time", 0f);
                        for (Object o: mAdapter.getItems()) {
                            if (o instanceof Share) {
                                Share s = (Share) o;
                                if (s.equals(playerShare)) {
                                    s.setCurrentYoutubeTime(startTime);
                                    if (recentlyPlayedYoutubePlayer != null) {
                                        recentlyPlayedYoutubePlayer.cueVideo(s.getYoutubeId(), startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Turns the service's millisecond strings into mm:ss labels and seek progress, and handles the
     * end of the track. Both extras must be decimal integer strings, or Integer.parseInt throws.
     */
    private void updateUI(Intent intent) {
        String counter = intent.getStringExtra("counter");
        String mediamax = intent.getStringExtra("mediamax");

        int seconds = Integer.parseInt(counter)/1000;
        mSeekMax = Integer.parseInt(mediamax);

        // For example, mediamax '125000' gives 125 s, shown as 02:05, and counter '61500' gives 61
        // s, shown as 01:01, since integer division drops the remainder.
        int seconds2 = mSeekMax/1000;
        int minute2 = seconds2 / 60;
        seconds2 = seconds2 % 60;
        if (mTotalTimeTv != null) {
            mTotalTimeTv.setText(String.format("%02d", minute2) + ":" + String.format("%02d", seconds2));
        }

        int minutes = seconds / 60;
        seconds = seconds % 60;
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
        }

        if (mSeekbar != null) {
            mSeekbar.setMax(mSeekMax);
            mSeekbar.setProgress(Integer.parseInt(counter));

            // Within 100 ms of the end counts as finished. A looping share gets a seek-to-0
            // broadcast and the method returns early, leaving the spinner as it is; otherwise
            // playback stops. For example, a max of 125000 and a counter of 124950 differ by 50.
            if (mSeekMax - Integer.parseInt(counter) < 100 ) {
                if(playingShare.isLooping()) {
                    Intent broadcastIntent = new Intent("com.wellanex.onthego.PAUSE");
                    broadcastIntent.putExtra("seek", 0);
                    getActivity().sendBroadcast(broadcastIntent);
                    return;
                } else {
                    mSeekbar.setProgress(0);
                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                    stopPlayingAudio();
                }
            }
        } else if (mSpictIv != null) {
            // Spict mode has no seek bar but applies the same end-of-track rule.
            if(mSeekMax - Integer.parseInt(counter) < 100 ) {
                if(playingShare.isLooping()) {
                    Intent broadcastIntent = new Intent("com.wellanex.onthego.PAUSE");
                    broadcastIntent.putExtra("seek", 0);
                    getActivity().sendBroadcast(broadcastIntent);
                    return;
                } else {
                    stopPlayingAudio();
                }
            }
        }

        // The first progress broadcast after start hides the loading spinner.
        if (mSeekBarProgressBar != null) {
            mSeekBarProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner, starts the service and registers for progress broadcasts. The receiver is
     * registered even if startService threw, and the flag is set so stopPlayingAudio undoes it.
     */
    private void playAudioService() {
        try {
            if (mSeekBarProgressBar != null) {
                mSeekBarProgressBar.setVisibility(View.VISIBLE);
            }
            getActivity().startService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.wellanex.onthego.lectures.seekprogress"));
        mBroadcastIsRegistered = true;
    }

    /**
     * In the broadcasts this fragment sends, pause and resume share the PAUSE action: a 'pause'
     * extra marks a pause, no extra marks a resume, and a 'seek' extra marks a seek.
     */
    private void pauseAudioService() {
        boolMusicPaused = true;
        Intent broadcastIntent = new Intent("com.wellanex.onthego.PAUSE");
        broadcastIntent.putExtra("pause", "");
        getActivity().sendBroadcast(broadcastIntent);
    }

    private void resumeAudioService() {
        boolMusicPaused = false;
        Intent broadcastIntent = new Intent("com.wellanex.onthego.PAUSE");
        getActivity().sendBroadcast(broadcastIntent);
    }

    /**
     * Builds the base content span: clickable hashtags, a clickable notebook sentence block when
     * the share has a title, and blue search highlights. getView adds the remaining spans to the
     * object returned.
     */
    private SpannableString stringToSpannable(CharSequence orinalString, final Share share) {
        SpannableString ss = new SpannableString(orinalString);

        // A hashtag is '#' followed by word characters, so '#go_now!' matches '#go_now', and a tap
        // passes that text to showTags.
        final Matcher m = Pattern.compile("#\\w+").matcher(orinalString);

        while (m.find()){
            final int start = m.start();
            final int end = m.end();
            final String group = m.group();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showTags(group);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };

            ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(
                            getResources().getColor(R.color.tag_color)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Notebook block length is the header 'NOTEBOOK SENTENCE\n' (18 characters) plus the
        // title, plus the translation and one separator when a translation exists. Title 'Hello'
        // with translation 'Hola' gives 18 + 5 + 4 + 1 = 28, so a header at 0 spans 0..28.
        if (!share.getTitle().equals("")) {
            int originalPosition = share.getContent().toString().indexOf("NOTEBOOK SENTENCE\n");
            int noteBookLength = "NOTEBOOK SENTENCE\n".length() + share.getTitle().length();
            if (!share.getTranslatedTitle().equals("")) {
                noteBookLength += share.getTranslatedTitle().length() + 1;
            }

            // If the header is not in the content, indexOf returns -1 and setSpan throws. The
            // catch prints the error, passes it to Crashlytics.log, and the text stays without the
            // notebook link.
            try {
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
                        if (share.getTitle().equals("")) {
                            intent.putExtra("original", share.getComment());
                        } else {
                            intent.putExtra("original", share.getTitle());
                            intent.putExtra("translated", share.getTranslatedTitle());
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, originalPosition, originalPosition + noteBookLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(e.toString());
            }
        }

        // Queries longer than two characters are split on spaces, and each non-empty word is
        // highlighted on its own. So 'go to it' colors every 'go', 'to' and 'it', even though each
        // word is shorter than three characters. The positions come from the same text ss was
        // built from, so they line up.
        if (searchQuery.length() > 2) {
            for (String sQ : searchQuery.split(" ")) {
                if (sQ.isEmpty()) continue;
                // Every occurrence of each single word is highlighted
                for (int index = orinalString.toString().toLowerCase().indexOf(sQ.toLowerCase());
                     index > -1; index = orinalString.toString().toLowerCase().indexOf(sQ.toLowerCase(), index + 1)) {
                    ss.setSpan(new ForegroundColorSpan(
                                    getActivity().getResources().getColor(R.color.info_blue)),
                            index, index + sQ.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return ss;
    }

    /**
     * Removes every '#' from the text and opens tag search with the rest. Empty text, or text
     * without a leading '#', does nothing.
     */
    private void showTags(String group) {
        if (!group.equals("")) {
            if (group.startsWith("#")) {
                group = group.replace("#", "");

                Intent intent = new Intent(getActivity(), TagSearchActivity.class);
                intent.putExtra("tag", group);
                startActivity(intent);
            }
        }
    }

    /**
     * Handles the fragment's list, like, delete, report, notebook and follow requests. It reads
     * the two-part result code: the second element must equal SUCCESS, and the first is compared
     * with the operation constants below.
     */
    class WordsResponseHandler extends OTGJsonHttpResponseHandler {

        /**
         * Adapter position for operations on one row. It stays 0 for handlers built without one.
         */
        private int index;
        /**
         * True only for loadShare with offset 0, meaning the list is cleared before new items are
         * added.
         */
        private boolean refresh;
        /**
         * True for paged loads; only these reset mLoadingMore on success or failure.
         */
        private boolean page;
        /**
         * Field initializers run as part of every constructor, so this holds the query at request
         * time. WORDS results are dropped when it no longer matches the current query.
         */
        private String query = searchQuery;

        private static final String SUCCESS = "00";

        private static final String WORDS = "29";
        private static final String LIKE = "05";
        private static final String UNLIKE = "06";
        private static final String DELETE = "03";
        private static final String REPORT = "14";
        private static final String SETNOTEBOOK = "15";
        private static final String UNSETNOTEBOOK = "16";
        private static final String FOLLOW = "12";
        private static final String UNFOLLOW = "13";

        /**
         * Used for delete and report, where no row index is needed.
         */
        public WordsResponseHandler() {
        }

        public WordsResponseHandler(boolean refresh) {
            this.refresh = refresh;
            this.page = !refresh;
        }

        public WordsResponseHandler(int ind) {
            index = ind;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // A failed page request re-enables the last-row trigger, so binding the last row again
            // retries.
            if (page) {
                mLoadingMore = false;
            }
            throwable.printStackTrace();

            if (errorResponse != null) {
                Log.e("", errorResponse.toString());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (page) {
                mLoadingMore = false;
            }
            String[] result = JsonUtils.getResultCode(response);

            if (result[1].equals(SUCCESS)) {
                if (result[0].equals(WORDS)) {
                    // A result for an older query is ignored without touching the list;
                    // mLoadingMore was already cleared above.
                    if (query != null && !query.equals(searchQuery)) {
                        return;
                    }
                    JSONArray array = JsonUtils.getJSONArray(response, "data");

                    if (refresh) {
                        mAdapter.clear();
                    }

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(array, i);
                        // post_type 3 becomes a UsefulExpression, 2 a Build, and anything else a
                        // Share.
                        if (JsonUtils.getJSONInt(jsonObject, "post_type") == 3) {
                            UsefulExpression expression = new UsefulExpression(jsonObject);
                            mAdapter.addItem(expression);
                        } else if (JsonUtils.getJSONInt(jsonObject, "post_type") == 2) {
                            Build build = new Build(jsonObject);
                            mAdapter.addItem(build);
                        } else {
                            Share share = new Share(jsonObject);
                            mAdapter.addItem(share);
                        }
                    }

                    // An empty page marks everything as loaded, and so does a refresh that returns
                    // no results.
                    mAllLoaded = array.length() == 0;

                    mAdapter.notifyDataSetChanged();
                } else if (result[0].equals(LIKE)) {
                    // index is the row position taken from the tag at click time.
                    Share share = (Share) mAdapter.getItem(index);
                    share.setUserLikedPost(true);
                    share.setLikeCount(share.getLikeCount() + 1);
                    mAdapter.notifyDataSetChanged();
                } else if (result[0].equals(UNLIKE)) {
                    Share share = (Share) mAdapter.getItem(index);
                    share.setUserLikedPost(false);
                    share.setLikeCount(share.getLikeCount() - 1);
                    mAdapter.notifyDataSetChanged();
                } else if (result[0].equals(DELETE)) {
                    if (getActivity() != null) {
                        // Reloads from the start capped at the current row count and allows paging
                        // again; the activity check skips this once the fragment is detached.
                        int numberOfPosts = mAdapter.getCount();
                        mAllLoaded = false;
                        loadShare(0, numberOfPosts);
                    }
                } else if (result[0].equals(REPORT)) {
                    View dialogView = Utils.createInfoDialog(getActivity(), getResources().getString(R.string.report_success));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    Button okBt = (Button) dialogView.findViewById(R.id.dai_ok_button);
                    okBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else if (result[0].equals(SETNOTEBOOK)) {
                    // The notebook and follow flags change without notifyDataSetChanged, since
                    // they only affect menus that are built when tapped.
                    Share share = (Share)mAdapter.getItem(index);
                    share.setUserAddedNotebook(true);
                } else if (result[0].equals(UNSETNOTEBOOK)) {
                    Share share = (Share)mAdapter.getItem(index);
                    share.setUserAddedNotebook(false);
                } else if (result[0].equals(FOLLOW)) {
                    Share share = (Share)mAdapter.getItem(index);
                    share.setFollowing(true);
                } else if (result[0].equals(UNFOLLOW)) {
                    Share share = (Share)mAdapter.getItem(index);
                    share.setFollowing(false);
                }
            }
        }

    }


    /**
     * Applies build like and notebook results to the Build captured at construction.
     */
    class BuildResponseHandler extends OTGJsonHttpResponseHandler {

        private Build build;

        private static final String SUCCESS = "00";

        private static final String LIKE = "31";
        private static final String UNLIKE = "32";
        private static final String SETNOTEBOOK = "38";
        private static final String UNSETNOTEBOOK = "39";


        public BuildResponseHandler(Build build) {
            this.build = build;
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            throwable.printStackTrace();

            if (errorResponse != null) {
                Log.e("", errorResponse.toString());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] result = JsonUtils.getResultCode(response);

            if (result[1].equals(SUCCESS)) {
                if (result[0].equals(LIKE)) {
                    // Counts move by one on a confirmed result, and the list is redrawn so the
                    // icon and number update.
                    build.setLikeCount(build.getLikeCount() + 1);
                    build.setCheckLike(true);
                    mAdapter.notifyDataSetChanged();
                } else if (result[0].equals(UNLIKE)) {
                    build.setLikeCount(build.getLikeCount() - 1);
                    build.setCheckLike(false);
                    mAdapter.notifyDataSetChanged();
                } else if (result[0].equals(SETNOTEBOOK)) {
                    build.setCheckNotebook(true);
                } else if (result[0].equals(UNSETNOTEBOOK)) {
                    build.setCheckNotebook(false);
                }
            }
        }
    }


    /**
     * PagerAdapter over photo URLs. Each page is an image that opens the full image viewer with
     * the whole list.
     */
    private class ImageAdapter extends PagerAdapter {
        private ArrayList<String> photos;

        private LayoutInflater inflater;

        public ImageAdapter(ArrayList<String> photos, ViewPager viewPager) {
            this.photos = photos;
            inflater = LayoutInflater.from(getActivity());

            // A Utils.Slider and a Utils.Checker are created and started with this adapter, the
            // pager and the list view, but only when there is at least one photo.
            if (photos.size() > 0) {
                Utils.Slider slider = new Utils.Slider(this.photos.size(), viewPager, this, getActivity());
                Utils.Checker checker = new Utils.Checker(slider, mListView, viewPager);
                checker.start();
            }
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        /**
         * Inflates a page, loads the URL with Picasso and a placeholder, and inserts the page at
         * index 0 of the pager. The returned view is the key that isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            String link = photos.get(position);
            View itemViewList = inflater.inflate(R.layout.container_imageview, null, false);
            ImageView imageView = (ImageView) itemViewList.findViewById(R.id.ci_main_imageview);

            Picasso.with(container.getContext()).load(link).placeholder(R.mipmap.empty_photo).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), ShowImagesActivity.class);
                    intent.putExtra("photos", photos);
                    startActivity(intent);
                }
            });

            ((ViewPager) container).addView(itemViewList, 0);

            return itemViewList;
        }

        /**
         * Removes the page view that instantiateItem returned as the key.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
