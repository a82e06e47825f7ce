package com.wellanex.onthego.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.glass.GlassActivity;
import com.wellanex.onthego.glass.GlassPermissionActivity;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.notebook.MySentenceActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.ShareReview;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.api.YoutubeTitleRetriever;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

import cz.msebera.android.httpclient.Header;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class ShareDetailActivity extends BaseActivity {

    private ProgressBar mProgressBar;
    private ProgressBar mSeekBarProgressBar;
    private ImageView mPlayBut;
    private TextView mTotalTimeTv;
    private TextView mCurrentTimeTv;
    private SeekBar mSeekbar;
    private int mSeekMax;
    private Share share;
    private YouTubePlayerView youtubePlayerView;
    private YouTubePlayer youtubePlayer;
    private ShareReview playingReview = null;

    private SpannableString stringToSpannable(Share share, CharSequence text) {
        SpannableString spannableString = new SpannableString(text);
        final Pattern hash_pattern = Pattern.compile("#\\w+");
        final Matcher hash_matcher = hash_pattern.matcher(text);

        while (hash_matcher.find()) {
            int start = hash_matcher.start();
            int end = hash_matcher.end();

            if (start < 0) continue;
            final String temp = hash_matcher.group();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showTags(temp);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.tag_color)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!share.getTitle().equals("")) {
            int start_content = share.getContent().toString().indexOf("NOTEBOOK SENTENCE\n");
            int length;
            if (!share.getTranslatedTitle().equals("")) {
                length = share.getTitle().length() + 1 + share.getTranslatedTitle().length()
                        + "NOTEBOOK SENTENCE\n".length();
            } else {
                length = share.getTitle().length() + "NOTEBOOK SENTENCE\n".length();
            }
            spannableString.setSpan(new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(ShareDetailActivity.this, AddMySentenceActivity.class);
                    if (share.getTitle().equals("")) {
                        intent.putExtra("original", share.getComment());
                    } else {
                        intent.putExtra("original", share.getTitle());
                        intent.putExtra("translated", share.getTranslatedTitle());
                    }
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, start_content, start_content + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (share.getSharedNotebookId() != 0 && text.toString().contains("Notebook")) {
            int sAuthorIndex = text.toString().indexOf(share.getUsername());
            if (sAuthorIndex >= 0) {
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        sAuthorIndex,
                        sAuthorIndex + share.getUsername().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            final int nIndex = text.toString().indexOf("Notebook");
            if (nIndex >= 0) {
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        nIndex,
                        nIndex + 8,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                final int nID = share.getSharedNotebookId();
                spannableString.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                AsyncHttpClient client = new OTGHttpClient();
                                RequestParams params = Macros.createParams(ShareDetailActivity.this);
                                String url = "http://api-balancer.example:5000/" + String.format("notebook/%d", nID);
                                client.get(ShareDetailActivity.this, url, params, new OTGJsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        hideNetworkError();

                                        String[] codes = JsonUtils.getResultCode(response);
                                        if (codes[1].equals("00")) {
                                            JSONObject data = JsonUtils.getJsonObject(response, "data");
                                            if (data != null) {
                                                Intent intent = new Intent(ShareDetailActivity.this, MySentenceActivity.class);
                                                intent.putExtra("id_from_noti", nID);
                                                startActivity(intent);
                                            } else {
                                                Utils.createAlert(ShareDetailActivity.this, "Oops, the post was removed.");
                                            }
                                        } else {
                                            showNetworkError();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        super.onFailure(statusCode, headers, throwable, errorResponse);
                                        throwable.printStackTrace();
                                        showNetworkError();
                                    }
                                });
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        },
                        nIndex, nIndex + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                spannableString.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                        nIndex, nIndex + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (text.toString().contains("\n")) {
                int nStartIndex = text.toString().indexOf(",") + 1, nEndIndex = text.toString().indexOf("\n");
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        nStartIndex, nEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            } else {
                int nStartIndex = text.toString().indexOf(",") + 1;
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        nStartIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            if (text.toString().contains("Only the sharer, " + share.getUsername())) {
                int nSAuthorIndex = text.toString().indexOf("Only the sharer, " + share.getUsername()) + 17,
                        nEnIndex = nSAuthorIndex + share.getUsername().length();
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        nSAuthorIndex, nEnIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }


        } else if (share.getSharedLingoCommentId() != 0 && text.toString().contains("Lingobot")) {

            int aIndex = text.toString().indexOf(share.getUsername());
            if (aIndex >= 0) {
                //First user name bold
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        aIndex,
                        aIndex + share.getUsername().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            //Keyword "Lingobot" bold
            final int bIndex = text.toString().indexOf("Lingobot");
            if (bIndex >= 0) {
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        bIndex,
                        bIndex + 8,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );


                final int nLingoBotID = share.getSharedLingoCommentId();
                spannableString.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                AsyncHttpClient client = new OTGHttpClient();
                                RequestParams params = Macros.createParams(ShareDetailActivity.this);
                                String url = "http://api-balancer.example:5000/" + String.format("lingo/%d", nLingoBotID);
                                client.get(ShareDetailActivity.this, url, params, new OTGJsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        hideNetworkError();

                                        String[] codes = JsonUtils.getResultCode(response);
                                        if (codes[1].equals("00")) {

                                            JSONObject data = JsonUtils.getJsonObject(response, "data");
                                            if (data != null) {
                                                Topic lingoBot = new Topic(data);

                                                Intent intent = new Intent(ShareDetailActivity.this, LingoBotSelectionActivity.class);
                                                intent.putExtra("topic", lingoBot);
                                                startActivity(intent);
                                            } else {
                                                Utils.createAlert(ShareDetailActivity.this, "Oops, the post was removed.");
                                            }
                                        } else {
                                            showNetworkError();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        super.onFailure(statusCode, headers, throwable, errorResponse);
                                        throwable.printStackTrace();
                                        showNetworkError();
                                    }
                                });

                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        },
                        bIndex, bIndex + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                //Lingobot color
                spannableString.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                        bIndex, bIndex + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (text.toString().contains("\n")) {
                int startIndex = text.toString().indexOf(",") + 1, endIndex = text.toString().indexOf("\n");
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            } else {
                int startIndex = text.toString().indexOf(",") + 1;
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        startIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            if (text.toString().contains("Only the sharer, " + share.getUsername())) {
                int sAuthorIndex = text.toString().indexOf("Only the sharer, " + share.getUsername()) + 17,
                        enIndex = sAuthorIndex + share.getUsername().length();
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        sAuthorIndex, enIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

        } else if (share.getSharedGlassId() != 0 && text.toString().contains("Glass Notes")) {

            int sAuthorIndex = text.toString().indexOf(share.getUsername());
            if (sAuthorIndex >= 0) {
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        sAuthorIndex,
                        sAuthorIndex + share.getUsername().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            final int nIndex = text.toString().indexOf("Glass Notes");
            if (nIndex >= 0) {
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        nIndex,
                        nIndex + 11,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                final int glassId = share.getSharedGlassId();
                spannableString.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                AsyncHttpClient client = new OTGHttpClient();
                                RequestParams params = Macros.createParams(ShareDetailActivity.this);
                                String url = "http://api-balancer.example:5000/" + String.format("glass/%d", glassId);
                                client.get(ShareDetailActivity.this, url, params, new OTGJsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        hideNetworkError();

                                        String[] codes = JsonUtils.getResultCode(response);
                                        if (codes[1].equals("00")) {
                                            showUser();

                                        } else {
                                            showNetworkError();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        super.onFailure(statusCode, headers, throwable, errorResponse);
                                        throwable.printStackTrace();
                                        showNetworkError();
                                    }
                                });

                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        },
                        nIndex, nIndex + 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                spannableString.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                        nIndex, nIndex + 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (text.toString().contains("\n")) {
                int startIndex = text.toString().indexOf(",") + 1, endIndex = text.toString().indexOf("\n");
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            } else {
                int startIndex = text.toString().indexOf(",") + 1;
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        startIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            if (text.toString().contains("Only the sharer, " + share.getUsername())) {
                int sharerIndex = text.toString().indexOf("Only the sharer, " + share.getUsername()) + 17,
                        enIndex = sharerIndex + share.getUsername().length();
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        sharerIndex, enIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

        } else if (share.getSharedFlowCommentId() != 0 && text.toString().contains("StudyFlow")) {

            int sAuthorIndex = text.toString().indexOf(share.getUsername());
            if (sAuthorIndex >= 0) {
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        sAuthorIndex,
                        sAuthorIndex + share.getUsername().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            final int nIndex = text.toString().indexOf("StudyFlow");
            if (nIndex >= 0) {
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        nIndex,
                        nIndex + 9,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                final int nFlowID = share.getSharedFlowCommentId();
                spannableString.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                AsyncHttpClient client = new OTGHttpClient();
                                RequestParams params = Macros.createParams(ShareDetailActivity.this);
                                String url = "http://api-balancer.example:5000/" + "study_flow/" + nFlowID;
                                client.get(ShareDetailActivity.this, url, params, new OTGJsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        hideNetworkError();

                                        String[] codes = JsonUtils.getResultCode(response);
                                        if (codes[1].equals("00")) {

                                            JSONObject data = JsonUtils.getJsonObject(response, "data");

                                            Studyflow flow = new Studyflow(data);

                                            if (flow.isAdded() || flow.isMyFlow(ShareDetailActivity.this) || flow.isSharedToMe(ShareDetailActivity.this)) {
                                                Intent intent = new Intent(ShareDetailActivity.this, StudyflowContentActivity.class);
                                                intent.putExtra("flow", flow);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(ShareDetailActivity.this, StudyflowDetailActivity.class);
                                                intent.putExtra("flow", flow);
                                                startActivity(intent);
                                            }
                                        } else {
                                            Utils.createAlert(ShareDetailActivity.this, "Oops, the post was removed.");
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        super.onFailure(statusCode, headers, throwable, errorResponse);
                                        throwable.printStackTrace();
                                        showNetworkError();
                                    }
                                });

                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        },
                        nIndex, nIndex + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                spannableString.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                        nIndex, nIndex + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (text.toString().contains("\n")) {
                int startIndex = text.toString().indexOf(",") + 1, endIndex = text.toString().indexOf("\n");
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            } else {
                int startIndex = text.toString().indexOf(",") + 1;
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        startIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            if (text.toString().contains("Only the sharer, " + share.getUsername())) {
                int sharerIndex = text.toString().indexOf("Only the sharer, " + share.getUsername()) + 17,
                        enIndex = sharerIndex + share.getUsername().length();
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        sharerIndex, enIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

        }

        return spannableString;
    }

    private void showTags(String tags) {
        if (!tags.equals("") && tags.startsWith("#")) {
            tags = tags.replace("#", "");
            Intent intent = new Intent(this, TagSearchActivity.class);
            intent.putExtra("tag", tags);
            startActivity(intent);
        }
    }

    public void showUser() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utils.createAlert(this, "Your OS version is not compatible with this feature.");
            return;
        }
        if (Utils.isPermissionsGranted(ShareDetailActivity.this,
                new String[]{"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
            startActivity(new Intent(this, GlassActivity.class));
            overridePendingTransition(R.anim.righttoleft, R.anim.stable);
        } else {
            UserPref pref = new UserPref(ShareDetailActivity.this);
            if (!pref.isLocationMessageSeen()) {
                startActivity(new Intent(this, GlassPermissionActivity.class));
                return;
            }
            if (!Utils.isPermissionsGranted(ShareDetailActivity.this, new String[]{"android.permission.CAMERA"})) {
                if (Utils.shouldShowPermissionRationale(ShareDetailActivity.this, new String[]{"android.permission.CAMERA"}))
                    showRequestPermissionRationale("SCHOOOL needs permission to access your camera.", 0);
                else requestCameraPermission();
            } else {
                startActivity(new Intent(this, GlassActivity.class));
                overridePendingTransition(R.anim.righttoleft, R.anim.stable);
            }
        }
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(ShareDetailActivity.this,
                new String[]{"android.permission.CAMERA"}, 2);
    }

    private void initializeYoutubePlayer() {
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(ShareDetailActivity.this);

        youtubePlayerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull YouTubePlayer initializedYouTubePlayer) {
                youtubePlayer = initializedYouTubePlayer;
                youtubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        super.onReady();
                        try {
                            youtubePlayer.cueVideo(share.getYoutubeId(), share.getCurrentYoutubeTime());

                            YoutubeTitleRetriever titleRetriever = new YoutubeTitleRetriever(activityRef.get());

                            titleRetriever.getYoutubeTitle(share.getYoutubeId(), new YoutubeTitleRetriever.YoutubeTitleLoadListener() {
                                @Override
                                public void titleLoaded(String title) {
                                    try {
                                        youtubePlayerView.getPlayerUIController().setVideoTitle(title);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, true);
    }

    private void updateUI(Intent serviceIntent) {
        String counter = serviceIntent.getStringExtra("counter");
        String mediamax = serviceIntent.getStringExtra("mediamax");

        int seekProgress = Integer.parseInt(counter);
        mSeekMax = Integer.parseInt(mediamax);

        int mediaMaxSec = mSeekMax / 1000;
        int mediaMaxMin = mediaMaxSec / 60;
        mediaMaxSec = mediaMaxSec % 60;


        if (null != mTotalTimeTv){
            mTotalTimeTv.setText(String.format("%02d:%02d", mediaMaxMin, mediaMaxSec));
        }

        int counterSec = seekProgress / 1000;
        int counterMin = counterSec / 60;
        counterSec = counterSec % 60;

        if (null != mCurrentTimeTv){
            mCurrentTimeTv.setText(String.format("%02d:%02d", counterMin, counterSec));
        }

        if (mSeekbar != null) {
            mSeekbar.setMax(mSeekMax);
            mSeekbar.setProgress(seekProgress);
        } else if (mProgressBar != null) {
            mProgressBar.setMax(mSeekMax);
            mProgressBar.setProgress(seekProgress);
        }
        if (null != mSeekBarProgressBar) {
            mSeekBarProgressBar.setVisibility(View.GONE);
        }
        if (mSeekMax - seekProgress < 100) {
            if (playingReview != null && playingReview.isLooping()) {
                Intent sendIntent = new Intent("com.wellanex.onthego.PAUSE");
                sendIntent.putExtra("seek", 0);
                sendBroadcast(sendIntent);
                return;
            }
            if (playingReview == null && share.isLooping()) {
                Intent sendIntent = new Intent("com.wellanex.onthego.PAUSE");
                sendIntent.putExtra("seek", 0);
                sendBroadcast(sendIntent);
                return;
            }

            if (mSeekbar != null) {
                mSeekbar.setProgress(0);
            } else if (mProgressBar != null) {
                mProgressBar.setProgress(0);
            }
            if (mPlayBut != null) {
                if (mPlayBut.getId() == R.id.csp_play_button)
                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                else
                    mPlayBut.setImageResource(R.mipmap.ic_play_blue);
            }
            stopButtonPressed();
            stopAudioService();
        }

    }
}
