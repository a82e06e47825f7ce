package com.wellanex.onthego.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.build.BuildDetailActivity;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.otg_class.StudyNote;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.share.views.guide.UpdateInformationGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionGuideHolder;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.ui.OTGActionSheet;
import com.wellanex.onthego.utils.ui.OTGActionSheetListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONObject;

public class ShareListFragment extends ScrollsToTopFragment implements Share.ShareUploadingListener,
                 SharePostContainer.SharePostDelegate,
                 UsefulExpressionGuideHolder.OnLevelSelectClickListener,
                 UpdateInformationGuideHolder.OnUpdateInformationClickListener {
    //This is the variable for setting below menu for build to add notebook or to remove notebook
    private Build build;
    private ShareListAdapter mAdapter;
    private Build mBuild;
    private LinearLayout mBuildRemoveNotebookMenu;
    private LinearLayout mBuildToNotebookMenu;

    TextToSpeech speech;
    private Share share;
    private boolean boolMusicPlaying = false;

    // Opens the square cropper for the image file at the given path.
    private void cropImage(String path) {
        CropImageView.CropShape shape = CropImageView.CropShape.RECTANGLE;
        // The image is cropped to a square (1:1) with guidelines shown. The result goes back to
        // the hosting activity, not to this fragment.
        CropImage.activity(Uri.fromFile(new File(path)))
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(shape)
                .setAspectRatio(1, 1)
                .start(getActivity());
    }

    class OnUserClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();

            if (tag.getClass() == Share.class) {
                Share share = (Share) tag;

                // Shares with an id of zero or less do not open a profile.
                if (share.getShareId() > 0) {
                    Intent intent = new Intent(getActivity(), MeActivity.class);
                    intent.putExtra("user_id", share.getUserId());
                    startActivity(intent);
                }
            }
        }
    }

    class OnAddMySentenceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag.getClass() == Share.class) {
                Share share = (Share) tag;

                if (share.getShareId() > 0) {
                    Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
                    // With an empty title, the comment becomes the sentence and no translation is
                    // passed. Otherwise the title and its translation are passed together.
                    if(share.getTitle().equals("")) {
                        intent.putExtra("original", share.getComment());
                    }
                    else {
                        intent.putExtra("original", share.getTitle());
                        intent.putExtra("translated", share.getTranslatedTitle());

                    }
                    startActivity(intent);
                }
            } else {
                Build build = (Build) tag;
                Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
                intent.putExtra("original", build.getRawContent());
                startActivity(intent);
            }
        }
    }


    class OnCommentClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Audio from an audio post is stopped before leaving for the detail screen.
            if (boolMusicPlaying)
                stopPlayingAudio();

            Object tag = v.getTag();
            if (tag.getClass() == Share.class) {
                Share share = (Share) tag;

                if (share.getShareId() > 0) {
                    // Members of the post's class can open any post; everyone else can open only
                    // public posts. Non-members get an alert instead of the detail screen.
                    if (share.isJoinedToClass(getActivity()) || share.isPublic()) {
                    Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
                    intent.putExtra("share", share);
                    startActivity(intent);
                    } else {

                        Utils.createAlert(getActivity(),"This post is only for class members. If you want to see this post more, please join this class.");

                    }
                }
            } else {
                Build build = (Build) tag;
                Intent intent = new Intent(getActivity(), BuildDetailActivity.class);
                intent.putExtra("build", build);
                startActivity(intent);
            }
        }
    }

    class OnLikeClickedListener implements View.OnClickListener {
        /**
         * Holds the activity that hosted the fragment when this listener was created. Vibration
         * uses that activity, not the current one.
         */
        WeakReference<FragmentActivity> wr = new WeakReference<>(getActivity());

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag.getClass() == Share.class) {
                Vibrator vibrator1 = (Vibrator) wr.get().getSystemService(Context.VIBRATOR_SERVICE);
                // A 50 ms vibration gives feedback on every like tap on a share, before the share
                // id is checked.
                vibrator1.vibrate(50);

                Share share = (Share) tag;

                if (share.getShareId() > 0) {
                    // The pre-tap state is captured first. The request URL, the local flip and the
                    // icon choice below must all use this state, not the value after
                    // setUserLikedPost changes it.
                    boolean mustUnlike = share.isUserLikedPost();
                    Answers.getInstance().logCustom(new CustomEvent("Whiteboard Like")
                            .putCustomAttribute("id", share.getShareId()));

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(getActivity());
                    params.put("share_post_id", String.valueOf(share.getShareId()));
                    client.get(share.isUserLikedPost() ? "http://service.example:5000/set_share_unlike"
                            : "http://service.example:5000/set_share_like"
                            , params
                            , new ShareResponseHandler(mAdapter.getIndex(share)));

                    // The like is applied locally right away, without waiting for the server
                    // response. The count changes by exactly one in either direction.
                    if (mustUnlike) {
                        share.setUserLikedPost(false);
                        share.setLikeCount(share.getLikeCount() - 1);
                    } else {
                        share.setUserLikedPost(true);
                        share.setLikeCount(share.getLikeCount() + 1);
                    }

                    //update the like button after changing like counting
                    LinearLayout parent = (LinearLayout) v.getParent();
                    Button commentButton = (Button) parent.findViewById(R.id.csp_liked_button);
                    // Shows the new count, or the text "LIKED" when the count is zero.
                    commentButton.setText(String.valueOf(share.getLikeCount() == 0 ? "LIKED" : share.getLikeCount()));

                    if (mustUnlike) {
                        ((Button) (v)).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                    } else {
                        ((Button) (v)).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                    }
                }
            } else {
                Build build = (Build) tag;
                // Unlike shares, a build's like flag and count are not changed here.
                // BuildResponseHandler updates them only when the server reports success, so only
                // the icon changes at once.
                boolean mustUnlike = build.isCheckLike();

                Answers.getInstance().logCustom(new CustomEvent("Build Like")
                        .putCustomAttribute("id", build.getBuildId()));

                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(getActivity());
                params.put("build_id", String.valueOf(build.getBuildId()));
                client.get(build.isCheckLike() ? "http://service.example:5000/unset_build_like"
                        : "http://service.example:5000/set_build_like"
                        , params
                        , new BuildResponseHandler(build));

                if (mustUnlike) {
                    ((Button) (v)).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                } else {
                    ((Button) (v)).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                }


            }
        }
    }
    class OnLikedClikedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag.getClass() == Share.class) {
                Share share = (Share) tag;

                if (share.getShareId() > 0) {
                    Intent intent = new Intent(getActivity(), WhoLikedActivity.class);
                    intent.putExtra("postId", share.getShareId());
                    // The key names the request parameter the id belongs to. It uses the same
                    // names as the like requests, share_post_id and build_id.
                    intent.putExtra("key", "share_post_id");
                    startActivity(intent);
                }
            } else {
                Build build = (Build) tag;
                Intent intent = new Intent(getActivity(), WhoLikedActivity.class);
                intent.putExtra("postId", build.getBuildId());
                intent.putExtra("key", "build_id");
                startActivity(intent);
            }
        }
    }
    class OnSpeakClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            Build build = null;
            if (tag.getClass() == Build.class) {
                build = (Build) tag;
            } else {
                // Any tag that is not a Build falls back to mBuild.
                build = mBuild;
            }

            // QUEUE_FLUSH drops any speech still playing, so only the latest tap is heard.
            speech.speak(build.getRawContent(), TextToSpeech.QUEUE_FLUSH, null);
        }

    }



    class OnMoreClickedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag.getClass() == Share.class) {
                // The share is kept in a field because the action sheet callbacks read it later.
                // Opening the sheet again for another post replaces it before any pending callback
                // runs.
                share = (Share) tag;

                // Only negative ids are ignored here. Other listeners also skip an id of zero.
                if (share.getShareId() < 0)
                    return;

                // Get the index of selected share post correctly.
                ArrayList<Object> adapterItems = mAdapter.getItems();
                // This swaps the tapped share for the equal element held in the adapter's list.
                // Edit, delete and the save or follow toggles then act on the adapter's own
                // instance, which keeps remove(share) and the redraw consistent. The lookup
                // depends on Share's equals.
                if (adapterItems.contains(share)) {
                    int idx = adapterItems.indexOf(share);
                    if (idx >= 0 && idx < adapterItems.size()) {
                        share = (Share)adapterItems.get(idx);
                    }
                }

                final ArrayList<String> titles;

                OTGActionSheet.Builder builder = OTGActionSheet.createBuilder(getActivity()
                        , getActivity().getSupportFragmentManager())
                        .setCancelButtonTitle("Cancel")
                        .setCancelableOnTouchOutside(true);

                UserPref pref = new UserPref(getActivity());

                // Owners get Save, Edit, Delete and Share. Everyone else gets Message, Follow,
                // Save, Share and Report. The Save and Follow labels follow the post's current
                // state.
                if (share.getUserId() == pref.getUserId()) {
                    titles = new ArrayList<>(Arrays.asList(
                            share.isUserAddedNotebook() ? "UnSave Post" : "Save Post"
                            , "Edit"
                            , "Delete"
                            , "Share This Post"

                    ));
                } else {
                    titles = new ArrayList<>(Arrays.asList(
                             "Send Message"
                            , share.isFollowing() ? "Unfollow" : "Follow"
                            , share.isUserAddedNotebook() ? "UnSave Post" : "Save Post"
                            , "Share This Post"
                            , "Report"
                    ));
                }

                // add "Send To Study Notes" to the list if the share has only one class tag and that class is cached
                if (share.getClasses().size() == 1 && !share.getContent().toString().equals("")) {
                    OTGClass clss = (OTGClass) share.getClasses().get(0);
                    ClassCacheManager classCacheManager = new ClassCacheManager(getActivity());
                    ArrayList<OTGClass> classes = classCacheManager.getallCachedClasses();
                    if (classes.contains(clss)) {
                        titles.add(0, "Send To Study Notes");
                    }
                }

                builder.setOtherButtonTitles(titles.toArray(new String[0]))
                        .setTextDecorator(new OTGActionSheet.TextViewDecorator() {
                            @Override
                            public void decorateTextView(Button buttonView, String value, int index) {
                                if (value.equals("Delete")) {
                                    buttonView.setTextColor(Color.RED);
                                } else if (value.equals("Share This Post")
                                        || value.equals("Send Message")) {
                                    buttonView.setTextColor(Color.BLACK);
                                }
                            }
                        })
                        .setListener(new OTGActionSheetListener() {
                            @Override
                            public void onOtherButtonClick(OTGActionSheet actionSheet, int index) {
                                // The index from the action sheet maps straight into titles, so
                                // every entry, including "Send To Study Notes" inserted at
                                // position 0, must be added before setOtherButtonTitles and never
                                // changed afterwards. Each branch below matches on the exact title
                                // text, so any wording change must be made in both places.
                                String title = titles.get(index);
                                if (title.equals("Edit")) {
                                    // Stop playing audio of 'Audio' post.
                                    if (boolMusicPlaying)
                                        stopPlayingAudio();

                                    Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                                    intent.putExtra("type", Constants.ShareAddType.EDIT);
                                    intent.putExtra("share", share);
                                    intent.putExtra("PostType", share.getPostType());
                                    startActivity(intent);
                                } else if (title.equals("Delete")) {
                                    // Show confirm dialog.
                                    View root = Utils.createInfoDialog(getActivity()
                                            , getResources().getString(R.string.sure));
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setView(root);
                                    final AlertDialog dialog = builder.create();
                                    dialog.show();

                                    root.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                                    Button okButton = (Button)root.findViewById(R.id.dai_ok_button);
                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Delete the share post.
                                            dialog.dismiss();

                                            share.delete(getActivity(), new Share.ShareProcessListener() {
                                                @Override
                                                public void onDone(boolean success, boolean hasConnectionError) {
                                                    if (hasConnectionError) {
                                                        ((BaseActivity) getActivity()).showNetworkError();
                                                    } else {
                                                        ((BaseActivity) getActivity()).hideNetworkError();
                                                        // The post leaves the list only after a confirmed
                                                        // delete with no connection error. A failed delete
                                                        // leaves the list as it was.
                                                        if (success) {
                                                            mAdapter.getItems().remove(share);
                                                            mAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    Button cancelButton = (Button)root.findViewById(R.id.dai_cancel_button);
                                    cancelButton.setVisibility(View.VISIBLE);
                                    cancelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                } else if (title.equals("Save Post") || title.equals("UnSave Post")) {
                                    share.toggleSave(getActivity(), new Share.ShareProcessListener() {
                                        @Override
                                        public void onDone(boolean success, boolean hasConnectionError) {
                                            if (hasConnectionError) {
                                                ((BaseActivity) getActivity()).showNetworkError();
                                            } else {
                                                ((BaseActivity) getActivity()).hideNetworkError();
                                            }
                                        }
                                    });
                                } else if (title.equals("Report")) {
                                    // Show report complete alert.
                                    View root = Utils.createInfoDialog(getActivity()
                                            , getResources().getString(R.string.report_success));
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setView(root);
                                    final AlertDialog dialog = builder.create();
                                    dialog.show();

                                    Button okButton = (Button)root.findViewById(R.id.dai_ok_button);
                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                } else if (title.equals("Send Message")) {
                                    // Stop playing audio of 'Audio' post.
                                    if (boolMusicPlaying)
                                        stopPlayingAudio();

                                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                                    intent.putExtra("user_id", share.getUserId());
                                    intent.putExtra("name", share.getUsername());
                                    startActivity(intent);
                                } else if (title.equals("Follow") || title.equals("Unfollow")) {
                                    share.toggleFollow(getActivity(), new Share.ShareProcessListener() {
                                        @Override
                                        public void onDone(boolean success, boolean hasConnectionError) {
                                            if (hasConnectionError) {
                                                ((BaseActivity) getActivity()).showNetworkError();
                                            } else {
                                                ((BaseActivity) getActivity()).hideNetworkError();
                                            }
                                        }
                                    });
                                } else if (title.equals("Share This Post")) {
                                    Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
                                    intent.putExtra("sharingShare", share);
                                    intent.putExtra("PostType", Constants.SharePostType.EXPRESSION);
                                    intent.putExtra("type", Constants.ShareAddType.ADD);
                                    startActivity(intent);

                                } else if (title.equals("Send To Study Notes")) {
                                    StudyNote.createNote(getActivity(), (OTGClass) share.getClasses().get(0), share.getContent().toString(), new StudyNote.StudyNoteProcessListener() {
                                        @Override
                                        public void onDone(boolean success, boolean hasConnectionError) {
                                            if (hasConnectionError) {
                                                ((BaseActivity) getActivity()).showNetworkError();
                                            } else {
                                                ((BaseActivity) getActivity()).hideNetworkError();
                                                if (success) {
                                                    Toast.makeText(getActivity(), "Successfully Sent", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }).show();

            }
            else {
                // This is for more button of build
                build = (Build) tag;
                // If build is already checked notebook, that mean we need remove notebook
                if (build.isCheckNotebook()) {
                    slideMenuUp(mBuildRemoveNotebookMenu);
                }
                // Otherwise, we need to add notebook
                else {
                    slideMenuUp(mBuildToNotebookMenu);
                }
            }
        }
    }

    public void showInformation(Activity activity) {
    }

    /**
     * Handles like, unlike and notebook responses for one build. The build is held so the matching
     * item can be updated when the response arrives.
     */
    class BuildResponseHandler extends OTGJsonHttpResponseHandler {
        private static final String SUCCESS = "00";
        private static final String LIKE = "31";
        private static final String UNLIKE = "32";
        private static final String SETNOTEBOOK = "38";
        private static final String UNSETNOTEBOOK = "39";
        private Build build;

        public BuildResponseHandler(Build build) {
            this.build = build;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject obj) {
            super.onFailure(statusCode, headers, t, obj);
            t.printStackTrace();
            // The response body is logged only when the server sent one.
            if (obj != null)
                Log.e("Share List Fragment", obj.toString());


            ((TabActivity) getActivity()).showNetworkError();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
            String[] resultCode = JsonUtils.getResultCode(obj);

            // Element 1 of the result code is the status and element 0 is the action. Nothing
            // changes unless the status equals SUCCESS, and unknown action codes are ignored.
            if (resultCode[1].equals(SUCCESS)) {
                if (resultCode[0].equals(LIKE)) {
                    build.setLikeCount(build.getLikeCount() + 1);
                    build.setCheckLike(true);

                    // Only like changes refresh the list. Notebook changes only update the flag,
                    // which the More button reads the next time it is tapped.
                    mAdapter.notifyDataSetChanged();

                } else if (resultCode[0].equals(UNLIKE)) {
                    build.setLikeCount(build.getLikeCount() - 1);
                    build.setCheckLike(false);

                    mAdapter.notifyDataSetChanged();
                } else if (resultCode[0].equals(SETNOTEBOOK)) {
                    build.setCheckNotebook(true);
                } else if (resultCode[0].equals(UNSETNOTEBOOK)) {
                    build.setCheckNotebook(false);
                }
            }
        }
    }

}
