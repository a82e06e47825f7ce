package com.wellanex.onthego.share;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.ShareReview;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.share.views.ShareRecordingView;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.RecordingView;
import com.squareup.picasso.Target;

import cz.msebera.android.httpclient.Header;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This screen shows a share with its reviews and the compose state for a new review, including
 * photo, recording, reply target and tagged users and classes.
 */
public class ShareDetailActivity extends BaseActivity {

    private Share share;
    private ShareReviewAdapter mAdapter;
    /**
     * This is a one-shot flag that the next review load consumes and clears.
     */
    private boolean mScrollToBottom;
    private ShareReview replyingReview = null;

    private int highlightCommentId;
    private MSRange replyUserRange;
    private boolean addedComment;
    /**
     * 0 means no comment is waiting to be highlighted after the next load.
     */
    private int initialCommentId;

    private String mRecordingFilepath;
    private boolean mRecorded;
    private boolean mPhotoAdded;

    private boolean mPhotoFromCamera;
    private String mImagePath;
    /**
     * 0 means no uploaded review is waiting to be scrolled to.
     */
    private int uploadedId;

    private ArrayList<User> taggedUsers;
    private ArrayList<MSRange> taggedUserRanges;
    private ArrayList<OTGClass> taggedClasses;
    private ArrayList<MSRange> taggedClassRanges;
    private ArrayList<Target> targets;
    private ShareRecordingView mRecordingView;
    private ProgressDialog mProgressDialog;

    class ShareReviewAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            // The id is the position, so it changes whenever the list is reloaded.
            return position;
        }
    }

    class ShareResponseHandler extends OTGJsonHttpResponseHandler {

        /**
         * These codes are for the post itself; review likes and deletes use different codes in
         * ShareReviewResponseHandler (18/19 and 09).
         */
        private static final String LIKE = "05";
        private static final String UNLIKE = "06";
        private static final String DELETE = "03";
        private static final String SETNOTEBOOK = "15";
        private static final String UNSETNOTEBOOK = "16";
        private static final String REPORT = "14";
        private static final String FOLLOW = "12";
        private static final String UNFOLLOW = "13";
        private static final String SUCCESS = "00";
        private static final String LOGOUT = "98";

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // resultCode[0] holds the operation code and resultCode[1] the status; every branch
            // below matches the operation against this handler's own code table.
            String[] resultCode = JsonUtils.getResultCode(response);
            // The progress dialog is closed before any branching, so it also goes away on LOGOUT
            // and on status codes that no branch handles. It is nulled so later handlers don't
            // dismiss it twice.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            if (resultCode[1].equals(SUCCESS)) {
                if (resultCode[0].equals(LIKE)) {
                    // The count moves only when the flag actually flips, so a repeated LIKE
                    // response can't add a second like.
                    if (!share.isUserLikedPost()) {
                        share.setUserLikedPost(true);
                        share.setLikeCount(share.getLikeCount() + 1);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (resultCode[0].equals(UNLIKE)) {
                    // This mirrors LIKE, so a repeated UNLIKE can't push the count below what the
                    // flag allows.
                    if (share.isUserLikedPost()) {
                        share.setUserLikedPost(false);
                        share.setLikeCount(share.getLikeCount() - 1);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (resultCode[0].equals(DELETE)) {
                    // A successful delete closes the screen, since the share it showed is gone.
                    finish();
                } else if (resultCode[0].equals(SETNOTEBOOK)) {
                    share.setUserAddedNotebook(true);
                } else if (resultCode[0].equals(UNSETNOTEBOOK)) {
                    share.setUserAddedNotebook(false);
                } else if (resultCode[0].equals(REPORT)) {
                    // The info dialog has its own OK button, which must be wired to dismiss it by
                    // hand.
                    View dialogView = Utils.createInfoDialog(ShareDetailActivity.this, getResources().getString(R.string.report_success));
                    AlertDialog.Builder builder = new  AlertDialog.Builder(ShareDetailActivity.this);
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    Button btn = (Button) dialogView.findViewById (R.id.dai_ok_button);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                } else if (resultCode[0].equals(FOLLOW)) {
                    share.setFollowing(true);
                } else if (resultCode[0].equals(UNFOLLOW)) {
                    share.setFollowing(false);
                }
            } else if (resultCode[1].equals(LOGOUT)) {
                Utils.forceLogout(ShareDetailActivity.this);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            throwable.printStackTrace();
            if (response != null) {
                Log.e("Share Detail Activity", response.toString());
            }

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    class ShareReviewResponseHandler extends JsonHttpResponseHandler {

        private boolean isAdding;
        private int index;
        private static final String GETREVIEW = "10";
        private static final String ADD = "07";
        private static final String DELETE = "09";
        private static final String LIKE = "18";
        private static final String UNLIKE = "19";
        private static final String SUCCESS = "00";
        private static final String LOGOUT = "98";
        private ShareDetailActivity activity;

        public ShareReviewResponseHandler() {
            super();
            activity = new WeakReference<>(ShareDetailActivity.this).get();
        }

        /**
         * index is an adapter position used only by LIKE/UNLIKE. It must still point at the same
         * review when the response arrives, because a reload in between would shift positions. The
         * other constructors leave it at 0.
         */
        public ShareReviewResponseHandler(int index) {
            super();
            activity = new WeakReference<>(ShareDetailActivity.this).get();
            this.index = index;
        }

        /**
         * Only handlers built with true offer the retry dialog when a request fails.
         */
        public ShareReviewResponseHandler(boolean addReview) {
            super();
            activity = new WeakReference<>(ShareDetailActivity.this).get();
            isAdding = addReview;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String throwable, Throwable response) {
            showNetworkError();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (isAdding) {
                showRecordingViewAgain();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            throwable.printStackTrace();
            if (response != null) {
                Log.e("Share Detail Activity", response.toString());
            }
            showNetworkError();
            if (isAdding) {
                showRecordingViewAgain();
            }
        }

        /**
         * mRecordingFilepath must be non-null. An empty path means a text review, so "Try Again"
         * resends text and "Wait" does not reopen the recorder.
         */
        private void showRecordingViewAgain() {
            // Any failure to build or show the dialog is only logged, so a failed add then ends
            // with no prompt.
            try {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage("Network not available")
                        .setNegativeButton("Wait", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (!mRecordingFilepath.equals("")) {
                                    mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
                                    slideMenuUp(mRecordingView.container);
                                }
                            }
                        })
                        .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (!mRecordingFilepath.equals("")) {
                                    addAudioReview();
                                } else {
                                    addReview();
                                }
                            }
                        })
                        .create();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // The network error is cleared on any HTTP success, before the result code is checked.
            hideNetworkError();
            String[] resultCode = JsonUtils.getResultCode(response);

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            if (resultCode[1].equals(SUCCESS)) {
                if (resultCode[0].equals(GETREVIEW)) {
                    // Each load replaces the whole list. Adapter positions and the position-based
                    // item ids are not stable across loads.
                    mAdapter.clear();
                    JSONArray reviews = JsonUtils.getJSONArray(response, "data");
                    for (int i = 0; i < reviews.length(); i++) {
                        JSONObject eachObject = JsonUtils.getJSONObjectFromArray(reviews, i);
                        mAdapter.addItem(new ShareReview(eachObject));
                    }

                    // Held image targets belong to the rows just replaced, so they are dropped
                    // with them.
                    targets.clear();
                    mAdapter.notifyDataSetChanged();
                    if (mScrollToBottom) {
                        mScrollToBottom = false;

                        final ListView mainList = (ListView) findViewById(R.id.asd_main_list);
                        int i = 0;
                        // Index 0 doubles as "not found", so an upload that sits at position 0
                        // scrolls to the end instead.
                        if (uploadedId != 0) {
                            for (ShareReview s: mAdapter.getItems()) {
                                if (s.getReviewId() == uploadedId) {
                                    i = mAdapter.getItems().indexOf(s);
                                    break;
                                }
                            }
                        }
                        // uploadedId is reset so a later reload doesn't jump to this upload again.
                        uploadedId = 0;
                        final int finalIndex = i;
                        // This is posted so the scroll runs after the ListView has taken the new
                        // data.
                        mainList.post(new Runnable() {
                            @Override
                            public void run() {
                                // Without a located upload, scroll to the end of the list
                                if (finalIndex == 0) {
                                    mainList.smoothScrollToPosition(mAdapter.getCount() + 1);
                                } else {
                                    mainList.smoothScrollToPosition(finalIndex + 1);
                                }
                            }
                        });
                    }
                    if (initialCommentId != 0) {
                        highlightCommentId = initialCommentId;
                        int highlightIndex = 0;
                        // There is no break here, so if ids repeated the last match would win.
                        for (ShareReview s: mAdapter.getItems()) {
                            if (s.getReviewId() == initialCommentId) {
                                highlightIndex = mAdapter.getItems().indexOf(s);
                            }
                        }

                        try {
                            // Index 0 is ambiguous, so item 0's id tells "found first" from "not
                            // found". The return ends onSuccess, which skips the highlight scroll.
                            // On an empty list getItem(0) throws; the error is only logged, and
                            // the code still selects position 0.
                            if (highlightIndex == 0 && mAdapter.getItem(0).getReviewId() != initialCommentId) {
                                initialCommentId = 0;
                                Utils.createAlert(ShareDetailActivity.this, "Oops, the post was removed.");
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.log(e.toString());
                        }

                        final ListView mainList = (ListView) findViewById(R.id.asd_main_list);
                        final int finalIndex1 = highlightIndex;
                        mainList.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mainList.setSelection(finalIndex1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.log(e.toString());
                                }
                            }
                        });
                        // This is cleared so later reloads don't highlight the same comment again.
                        // The removed-comment path clears it before returning.
                        initialCommentId = 0;

                    }
                }
                else if (resultCode[0].equals(LIKE)) {
                    ShareReview review = mAdapter.getItem(index);
                    if (!review.isUserLikedPost()) {
                        review.setUserLikedPost(true);
                        review.setLikeCount(review.getLikeCount() + 1);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                else if (resultCode[0].equals(UNLIKE)) {
                    ShareReview review = mAdapter.getItem(index);
                    if (review.isUserLikedPost()) {
                        review.setUserLikedPost(false);
                        review.setLikeCount(review.getLikeCount() - 1);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                else if (resultCode[0].equals(DELETE)) {
                    // A deleted review is not removed locally; the list is reloaded from the
                    // server.
                    loadShareReviews();
                }
                else if (resultCode[0].equals(ADD)) {

                    // After a successful add, all compose state is reset: photo, recording, reply
                    // target and tags.
                    mPhotoAdded = false;
                    mPhotoFromCamera = false;
                    mImagePath = "";
                    deleteFiles();

                    mRecorded = false;
                    addedComment = true;
                    replyingReview = null;
                    replyUserRange = null;
                    taggedUsers.clear();
                    taggedUserRanges.clear();
                    taggedClasses.clear();
                    taggedClassRanges.clear();

                    ((EditText)findViewById(R.id.asd_msg_edittext)).setText("");
                    JSONObject mainObject = JsonUtils.getJsonObject(response, "data");
                    // The new comment's id must be stored before loadShareReviews, because the
                    // GETREVIEW branch reads it to jump to and highlight the comment.
                    initialCommentId = JsonUtils.getJSONInt(mainObject, "reply_id");
                    loadShareReviews();

                    ((ImageView)findViewById(R.id.asd_camera_button)).setImageResource(R.mipmap.ic_camera_grey);
                }
            } else if (resultCode[1].equals(LOGOUT)) {
                Utils.forceLogout(ShareDetailActivity.this);
            }
        }
    }

}
