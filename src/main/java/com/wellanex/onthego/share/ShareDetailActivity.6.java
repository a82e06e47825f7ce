package com.wellanex.onthego.share;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.lecture.ImageFragment;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.ShareReview;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.otg_class.StudyNote;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.ui.OTGActionSheet;
import com.wellanex.onthego.utils.ui.OTGActionSheetListener;
import com.squareup.picasso.Picasso;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareDetailActivity extends BaseActivity {
    private ShareReviewAdapter mAdapter;
    private ListView mListView;
    private ProgressDialog mProgressDialog;
    private Share share;

    class ShareMoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            List<String> job;

            final UserPref pref = new UserPref(ShareDetailActivity.this);
            if (share.getUserId() == pref.getUserId()) {
                if (share.isUserAddedNotebook()) {
                    job = new ArrayList<>(Arrays.asList("UnSave Post", "Edit", "Delete", "Share This Post"));
                } else {
                    job = new ArrayList<>(Arrays.asList("Save Post", "Edit", "Delete", "Share This Post"));
                }
            } else {
                if (share.isUserAddedNotebook()) {
                    job = new ArrayList<>(Arrays.asList("Send Message",
                            share.isFollowing() ? "Unfollow" : "Follow", "UnSave Post", "Share This Post", "Report"));

                } else {
                    job = new ArrayList<>(Arrays.asList("Send Message",
                            share.isFollowing() ? "Unfollow" : "Follow", "Save Post", "Share This Post", "Report"));
                }
            }

            OTGActionSheetListener otgActionSheetListener;
            final List<String> titlesList;

            if (share.getUserId() == pref.getUserId()) {
                titlesList = job;

                otgActionSheetListener = new OTGActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(OTGActionSheet actionSheet, int i) {
                        String title = titlesList.get(i);
                        if(title.equals("Send To Study Notes")) {
                            StudyNote.createNote(ShareDetailActivity.this, (OTGClass) share.getClasses().get(0), share.getContent().toString(),
                                    new StudyNote.StudyNoteProcessListener() {
                                        @Override
                                        public void onDone(boolean success, boolean hasError) {
                                            if(hasError) {
                                                showNetworkError();
                                            } else {
                                                hideNetworkError();
                                                if(success) {
                                                    Toast.makeText(ShareDetailActivity.this, "Successfully Sent",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                        } else if (title.equals("Edit")) {
                            Intent i2 = new Intent(ShareDetailActivity.this,
                                    ShareAddDetailActivity.class);
                            i2.putExtra("type", com.wellanex.onthego.utils.Constants.ShareAddType.EDIT);
                            i2.putExtra("share", share);
                            i2.putExtra("PostType", share.getPostType());
                            startActivityForResult(i2, 2);
                        } else if (title.equals("Delete")) {
                            View alertLayout = Utils.createInfoDialog(ShareDetailActivity.this,
                                    getResources().getString(R.string.sure));
                            AlertDialog.Builder alert = new AlertDialog.Builder(ShareDetailActivity.this);

                            alert.setView(alertLayout);
                            final AlertDialog dialog = alert.create();
                            dialog.show();

                            alertLayout.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

                            alertLayout.findViewById(R.id.dai_ok_button)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            dialog.dismiss();
                                            mProgressDialog = ProgressDialog.show(ShareDetailActivity.this, "",
                                                    "Deleting");
                                            AsyncHttpClient client = new AsyncHttpClient();
                                            RequestParams params = Macros.createParams(ShareDetailActivity.this);
                                            params.put("share_post_id", String.valueOf(share.getShareId()));
                                            params.put("post_type", String.valueOf(share.getPostType()));
                                            client.get("http://api.service.example:5000/delete_share_post", params,
                                                    new ShareResponseHandler());


                                        }
                                    });

                            final Button cancelButton = (Button) alertLayout.findViewById(R.id.dai_cancel_button);
                            cancelButton.setVisibility(View.VISIBLE);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        } else if (title.equals("Save Post")) {
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(ShareDetailActivity.this);
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            client.get("http://api.service.example:5000/set_share_notebook", params,
                                    new ShareResponseHandler());
                        } else if (title.equals("UnSave Post")) {
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(ShareDetailActivity.this);
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            client.get("http://api.service.example:5000/unset_share_notebook", params,
                                    new ShareResponseHandler());
                        } else if (title.equals("Share This Post")) {
                            Intent i2 = new Intent(ShareDetailActivity.this, ShareAddDetailActivity.class);
                            i2.putExtra("sharingShare", share);
                            i2.putExtra("PostType", com.wellanex.onthego.utils.Constants.SharePostType.EXPRESSION);
                            i2.putExtra("type", com.wellanex.onthego.utils.Constants.ShareAddType.ADD);
                            startActivity(i2);
                        }
                    }
                };
            } else {
                titlesList = job;

                otgActionSheetListener = new OTGActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(OTGActionSheet actionSheet, int i) {
                        String title = titlesList.get(i);

                        if(title.equals("Send To Study Notes")) {
                            StudyNote.createNote(ShareDetailActivity.this, (OTGClass) share.getClasses().get(0), share.getContent().toString(),
                                    new StudyNote.StudyNoteProcessListener() {
                                        @Override
                                        public void onDone(boolean success, boolean hasError) {
                                            if(hasError) {
                                                showNetworkError();
                                            } else {
                                                hideNetworkError();
                                                if(success) {
                                                    Toast.makeText(ShareDetailActivity.this, "Successfully Sent",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                        } else if (title.equals("Send Message")) {
                            showMessage();
                        } else if (title.equals("Save Post")) {
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(ShareDetailActivity.this);
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            client.get("http://api.service.example:5000/set_share_notebook", params,
                                    new ShareResponseHandler());
                        } else if (title.equals("UnSave Post")) {
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(ShareDetailActivity.this);
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            client.get("http://api.service.example:5000/unset_share_notebook", params,
                                    new ShareResponseHandler());
                        } else if (title.equals("Report")) {
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(ShareDetailActivity.this);
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            client.get("http://api.service.example:5000/report_share", params,
                                    new ShareResponseHandler());
                        } else if (title.equals("Follow")) {
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(ShareDetailActivity.this);
                            params.put("follower_id", String.valueOf(share.getUserId()));
                            client.get("http://api.service.example:5000/follow_user", params,
                                    new ShareResponseHandler());
                        } else if (title.equals("Unfollow")) {
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(ShareDetailActivity.this);
                            params.put("follower_id", String.valueOf(share.getUserId()));
                            client.get("http://api.service.example:5000/unfollow_user", params,
                                    new ShareResponseHandler());
                        } else if (title.equals("Share This Post")) {
                            Intent i2 = new Intent(ShareDetailActivity.this, ShareAddDetailActivity.class);
                            i2.putExtra("sharingShare", share);
                            i2.putExtra("PostType", com.wellanex.onthego.utils.Constants.SharePostType.EXPRESSION);
                            i2.putExtra("type", com.wellanex.onthego.utils.Constants.ShareAddType.ADD);
                            startActivity(i2);
                        }
                    }
                };
            }

            boolean isClassMyClass = false;

            if (share.getClasses().size() == 1 && !share.getContent().toString().equals("")) {
                OTGClass cls = (OTGClass) share.getClasses().get(0);
                ArrayList<OTGClass> classes = new ClassCacheManager(ShareDetailActivity.this).getallCachedClasses();
                isClassMyClass = false;

                if (classes.contains(cls)) {
                    isClassMyClass = true;
                }
            }

            if(isClassMyClass) {
                titlesList.add(0, "Send To Study Notes");
            }

            OTGActionSheet.Builder builder = OTGActionSheet
                    .createBuilder(ShareDetailActivity.this, getSupportFragmentManager())
                    .setCancelableOnTouchOutside(true).setCancelButtonTitle("Cancel")
                    .setOtherButtonTitles((String[]) job.toArray(new String[0]))
                    .setTextDecorator(new OTGActionSheet.TextViewDecorator() {
                        @Override
                        public void decorateTextView(Button button, String title, int position) {
                            if (title.equals("Delete")) {
                                button.setTextColor(Color.RED);
                            } else if (title.equals("Share This Post")
                                    || title.equals("Send Message")) {
                                button.setTextColor(Color.BLACK);
                            }
                        }
                    }).setListener(otgActionSheetListener);

            builder.show();
        }
    }

    class ShareLikeClickListener implements View.OnClickListener {
        WeakReference<ShareDetailActivity> wr = new WeakReference<>(ShareDetailActivity.this);
        @Override
        public void onClick(final View v) {
            Vibrator v1 = (Vibrator) wr.get().getSystemService(Context.VIBRATOR_SERVICE);
            v1.vibrate(50);
            CustomEvent event = new CustomEvent("Whiteboard Like");
            event.putCustomAttribute("id", share.getShareId());
            Answers.getInstance().logCustom(event);

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(ShareDetailActivity.this);
            params.put("share_post_id", String.valueOf(share.getShareId()));
            String url;
            url = share.isUserLikedPost() ? "http://api.service.example:5000/set_share_unlike"
                    : "http://api.service.example:5000/set_share_like";
            client.get(url, params, new ShareResponseHandler());

            if (share.isUserLikedPost()) {
                share.setUserLikedPost(false);
                share.setLikeCount(share.getLikeCount() - 1);
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
            } else {
                share.setUserLikedPost(true);
                share.setLikeCount(share.getLikeCount() + 1);
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
            }

            Button likedButton = (Button) ((LinearLayout) v.getParent()).findViewById(R.id.csp_liked_button);

            likedButton.setText(share.getLikeCount() == 0 ? "LIKED" : share.getLikeCount() + "");
        }
    }

    class ShareUserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(ShareDetailActivity.this, MeActivity.class);
            i.putExtra("user_id", share.getUserId());
            startActivity(i);
        }
    }

    class ShareLikedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(ShareDetailActivity.this, WhoLikedActivity.class);
            i.putExtra("postId", share.getShareId());
            i.putExtra("key", "share_post_id");
            startActivity(i);
        }
    }

    class ShareReviewAdapter extends BaseAdapter {
        private ArrayList<ShareReview> reviews;
        private LayoutInflater inflater;

        public ShareReviewAdapter() {
            this.reviews = new ArrayList<>();
            this.inflater = LayoutInflater.from(ShareDetailActivity.this);
        }

        public void addItem(ShareReview review) {
            this.reviews.add(review);
        }

        public void clear() {
            this.reviews.clear();
        }

        public ArrayList<ShareReview> getItems() {
            return this.reviews;
        }

        @Override
        public int getCount() {
            return this.reviews.size()  + 1;
        }

        @Override
        public ShareReview getItem(int pos) {
            if(pos < reviews.size()) return reviews.get(pos);
            else {
                if (reviews.size() > 0)
                    return reviews.get(0);
                else
                    return null;
            }
        }
    }

    class ShareReviewUserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ShareReview review = mAdapter.getItem((int) v.getTag());

            Intent i = new Intent(ShareDetailActivity.this, MeActivity.class);
            i.putExtra("user_id", review.getUserId());
            startActivity(i);
        }
    }

    class ShareReviewLikedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ShareReview review = mAdapter.getItem((int) v.getTag());

            Intent i = new Intent(ShareDetailActivity.this,
                    WhoLikedActivity.class);
            i.putExtra("postId", review.getReviewId());
            i.putExtra("key", "share_reply_id");
            startActivity(i);
        }
    }

    class ShareReviewLikeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ShareReview review = mAdapter.getItem((int) v.getTag());
            if (review.isUserLikedPost()) {
                review.setUserLikedPost(false);
                review.setLikeCount(review.getLikeCount() - 1);
                ((ImageView) v).setImageResource(R.mipmap.ic_useful_like_grey);
            } else {
                review.setUserLikedPost(true);
                review.setLikeCount(review.getLikeCount() + 1);
                ((ImageView) v).setImageResource(R.mipmap.ic_useful_like_blue);
            }

            TextView likedTextView = (TextView) ((LinearLayout) v.getParent())
                    .findViewById(R.id.cr_liked_textview);

            likedTextView.setText("Liked " + review.getLikeCount());

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(ShareDetailActivity.this);
            params.put("share_reply_id", String.valueOf(review.getReviewId()));
            params.put("post_owner_id", String.valueOf(share.getUserId()));
            String url;
            if (review.isUserLikedPost()) {
                url = "http://api.service.example:5000/set_share_reply_like";
            } else {
                url = "http://api.service.example:5000/unset_share_reply_like";
            }

            client.get(url, params,
                    new ShareReviewResponseHandler((int) v.getTag()));
        }
    }

    class ShareReviewEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = (int) v.getTag();

            ShareReview review = mAdapter.getItem(id);

            Intent intent;
            if (review.getEmoticon() == null) {
                intent = new Intent(ShareDetailActivity.this,
                        ShareAddReviewActivity.class);
                intent.putExtra("share", share);
                intent.putExtra("review", review);
                intent.putExtra("type", com.wellanex.onthego.utils.Constants.ShareAddReviewType.EDIT);
            } else {
                intent = new Intent(ShareDetailActivity.this,
                        ShareReviewEditActivity.class);
                intent.putExtra("review", review);
            }

            startActivityForResult(intent, 10101);
        }
    }

    class ShareReviewDeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = (int) v.getTag();

            final ShareReview review = mAdapter.getItem(id);

            View alertLayout = Utils.createInfoDialog(ShareDetailActivity.this,
                    getResources().getString(R.string.sure));
            AlertDialog.Builder alert = new AlertDialog.Builder(ShareDetailActivity.this);

            alert.setView(alertLayout);
            final AlertDialog dialog = alert.create();
            dialog.show();

            alertLayout.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

            alertLayout.findViewById(R.id.dai_ok_button)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            mProgressDialog = ProgressDialog.show(ShareDetailActivity.this, "",
                                    "Deleting");
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = Macros.createParams(ShareDetailActivity.this);
                            params.put("reply_id",
                                    String.valueOf(review.getReviewId()));
                            params.put("post_owner_id", String.valueOf(share.getUserId()));
                            params.put("share_post_id", String.valueOf(share.getShareId()));
                            client.get("http://api.service.example:5000/delete_share_reply", params,
                                    new ShareReviewResponseHandler());
                        }
                    });

            final Button cancelButton = (Button) alertLayout.findViewById(R.id.dai_cancel_button);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    private class ImageAdapter extends PagerAdapter {
        ArrayList<String> photos;
        private LayoutInflater inflater;

        public ImageAdapter(FragmentManager fm, ArrayList<String> photos,
                            ViewPager viewPager) {
            this.photos = photos;
            inflater = LayoutInflater.from(ShareDetailActivity.this);
            if (photos.size() > 0) {
                Utils.Slider slider = new Utils.Slider(this.photos.size(),
                        viewPager, this, ShareDetailActivity.this);
                Utils.Checker checker = new Utils.Checker(slider,
                        mListView, viewPager);
                checker.start();
            }
        }

        public Fragment getItem(int position) {
            Fragment fragment = new ImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("image_link", photos.get(position));
            fragment.setArguments(bundle);
            return fragment;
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
        public Object instantiateItem(View collection, int position) {
            String url = photos.get(position);

            View view = inflater.inflate(R.layout.container_imageview, null, false);

            final ImageView mainImageView = (ImageView) view.findViewById(R.id.ci_main_imageview);

            Picasso.with(collection.getContext()).load(url).placeholder(R.mipmap.empty_photo).into(mainImageView);
            mainImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(ShareDetailActivity.this, ShowImagesActivity.class);
                    i.putExtra("photos", photos);
                    startActivity(i);
                }
            });

            ((ViewPager) collection).addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

}
