/*
 * Shows notifications as a paged list behind a fixed header row and routes a tap on a row to a
 * screen chosen by its noti_type. Pages come from get_notifications through
 * NotificationResponseHandler, which fills NotificationAdapter's list of maps; binding the last
 * row asks for the next 20 rows until an empty page sets allLoaded. loadingPage stops that trigger
 * from sending a second page request while one is pending, loadingData drops taps while a tap's
 * work is pending, and commentId carries a tapped row's comment id to the response handled later.
 * Type 21 rows carry a follow button whose state lives in the row's map.
 */
package com.wellanex.onthego.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.build.BuildDetailActivity;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ScrollableImageActivity;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.glass.GlassActivity;
import com.wellanex.onthego.glass.GlassDetailActivity;
import com.wellanex.onthego.glass.GlassPermissionActivity;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.lingo.ReviewActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.notebook.MySentenceActivity;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.glass.GlassNote;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.otg_class.ClassListActivity;
import com.wellanex.onthego.otg_class.ClassMemberActivity;
import com.wellanex.onthego.settings.HtmlShowerActivity;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.studyflow.StudyflowCommentActivity;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs a TabActivity host: loadNotifications and the response handlers cast getActivity() to
 * TabActivity, and other paths cast it to BaseActivity.
 */
public class NotificationFragment extends ScrollsToTopFragment {
    private ListView mListView;
    private NotificationAdapter mAdapter;
    /**
     * Tap guard: set by each accepted item click and cleared when that click's work ends (mostly
     * 200 ms later), so taps in between are dropped.
     */
    private boolean loadingData = false;
    /**
     * True once a page response holds no rows; it stops getView from asking for more pages until a
     * later response has rows again.
     */
    private boolean allLoaded;
    /**
     * True from sending a page request until its handler (built with the boolean constructor)
     * answers, so binding the last row again does not request the same page twice.
     */
    private boolean loadingPage = false;
    /**
     * Comment id of the last tapped share or lecture row; written before the request and read by
     * NotificationResponseHandler when the answer arrives, while the loadingData guard blocks
     * other taps.
     */
    private int commentId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        mAdapter = new NotificationAdapter();
        mListView = (ListView) view.findViewById(R.id.fn_main_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnNotificationItemClickListener());
        mListView.setOnItemLongClickListener(new OnNotificationItemLongClickListener());

        ((NotificationManager)getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // Reset with each new view so a recreated view can page again.
        allLoaded = false;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so rows opened or deleted elsewhere show their current state;
        // the first resume finds only the header (count 1) and so asks for the default 20 rows.
        reloadNotifications();
    }

    @Override
    public void scrollToTop() {
        // Position 0 is the header row, so this shows the list from its very top.
        mListView.setSelectionFromTop(0, 0);
    }

    /**
     * Refetches from offset 0 as many rows as the adapter reports, keeping the loaded depth: with
     * 20 rows getCount() is 21 and limit_posts 21 is sent; with none it is 1 and the default 20 is
     * used. The response clears the list before adding.
     */
    public void reloadNotifications(){
        loadNotifications(0, mAdapter.getCount());
    }

    /**
     * numOfPosts is the offset sent to the server and limitPosts the page size; an offset of 0
     * makes the response replace the list rather than append to it.
     */
    private void loadNotifications(int numOfPosts, int limitPosts){
        TabActivity activity = (TabActivity) getActivity();

        if(activity != null) {
            // Offline, only the activity's network error is shown and loadingPage stays as it was.
            if (Utils.isOnline(activity)) {
                AsyncHttpClient client = new AsyncHttpClient();

                RequestParams params = Macros.createParams(getActivity());
                params.put("num_of_posts", numOfPosts);
                // A limit of 0 or 1 falls back to 20; the scroll trigger passes 0 and a reload of
                // an empty list passes 1.
                if (limitPosts > 1)
                    params.put("limit_posts", limitPosts);
                else
                    params.put("limit_posts", 20);

                // Set before sending; the boolean handler constructor marks the request as a page,
                // so each of its callbacks clears this again.
                loadingPage = true;
                // numOfPosts == 0 picks a clearing handler: the first page replaces the list,
                // later pages append.
                client.get(getActivity(), "https://api.service.example:5000/v1.4/get_notifications", params, new NotificationResponseHandler(numOfPosts == 0));
            } else {
                if (activity != null) {
                    activity.showNetworkError();
                }
            }
        }
    }

    /**
     * Marks one notification opened on the server and, on success, reloads the list so the row is
     * drawn with its is_open background.
     */
    private void openNotification(int notiId){
        FragmentActivity activity = getActivity();
        if(activity != null){
            AsyncHttpClient client = new AsyncHttpClient();

            RequestParams params = Macros.createParams(activity);
            params.put("noti_id", String.valueOf(notiId));

            client.put(activity, "https://api.service.example:5000/v1.5/open_notification", params, new OTGJsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    reloadNotifications();
                }
            });
        }
    }

    /**
     * Shows an info dialog with the rationale; its OK button closes the dialog and then asks for
     * the camera permission, so the system prompt follows the explanation.
     */
    private void showRequestPermissionRationale(String rationale, final int requestCode) {
        View view = Utils.createInfoDialog(getContext(), rationale);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();
        Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                requestCameraPermission();
            }
        });
    }

    /**
     * Asks for CAMERA alone with request code 0; ActivityCompat delivers the result to the host
     * activity, not to this fragment.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(
                getActivity(),
                new String[] {Manifest.permission.CAMERA},
                0);
    }

    /**
     * Holds one map per notification and presents them behind a fixed header, so list position p
     * shows items index p - 1 for every p of 1 or more.
     */
    class NotificationAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, Object>> items = new ArrayList<>();

        public NotificationAdapter() {}

        /**
         * Appends without notifying; the page handler calls notifyDataSetChanged once after the
         * whole batch.
         */
        public void addItem(HashMap<String, Object> noti){
            items.add(noti);
        }

        /**
         * Clears without notifying; the page handler adds the fresh rows and then notifies once.
         */
        public void clear(){
            items.clear();
        }

        @Override
        public int getViewTypeCount() {
            // Two row kinds, the header as type 0 and notifications as type 1, so the list never
            // offers a recycled notification view for the header slot or the reverse.
            return 2;
        }

        @Override
        public int getCount() {
            // The extra 1 is the header row, so an empty list still has one row and
            // reloadNotifications sees a count of 1.
            return items.size() + 1;
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            // Takes an items index, not a list position; callers subtract 1 for the header first.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public int getItemViewType(int position) {
            if (position == 0) return 0;
            else return 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View resultView = null;
            // The header is inflated anew on each call and convertView is ignored, so its label,
            // colour and click action always follow the current preferences.
            if (position == 0) {
                resultView = LayoutInflater.from(getActivity()).inflate(R.layout.container_show_message, parent, false);
                TextView titleTv = (TextView) resultView.findViewById(R.id.csm_textview);
                View aboutView = resultView.findViewById(R.id.csm_about_container);

                UserPref pref = new UserPref(getContext());
                // isHashUpdate chooses between the update prompt and the about link, both for the
                // label here and for the click action below.
                if (pref.isHashUpdate()) {
                    titleTv.setText("UPDATE YOUR APP");
                    aboutView.setBackgroundColor(Color.parseColor("#FFE6F6FD"));
                } else {
                    titleTv.setText("KNOW ABOUT SCHOOOL");
                    aboutView.setBackgroundColor(0xffffffff);
                }

                aboutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The preference is read again at click time, so the action matches the
                        // current value even if the header was drawn before it changed.
                        UserPref pref = new UserPref(getActivity());
                        if (pref.isHashUpdate()) {
                            final String appPackageName = getContext().getPackageName();
                            // The market: URI opens the store app; if no activity can handle it,
                            // ActivityNotFoundException falls back to the store web page for the
                            // same package.
                            try {
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        } else {
                            // Hides the about view only when hosted by a TabActivity, records
                            // setShareInfo(true), then shows the about image full screen.
                            if (getContext() instanceof TabActivity) {
                                TabActivity tabActivity = (TabActivity) getContext();
                                tabActivity.hideAboutView();
                            }
                            (new UserPref(getContext())).setShareInfo(true);

                            Intent intent = new Intent(getContext(), ScrollableImageActivity.class);
                            intent.putExtra("image", R.mipmap.ic_quick_link_about);
                            getContext().startActivity(intent);
                        }
                    }
                });
                View teacherView = resultView.findViewById(R.id.csm_teacher_container);
                teacherView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), HtmlShowerActivity.class);
                        intent.putExtra("type", 3);
                        startActivity(intent);
                    }
                });
            } else {
                // Shifts past the header: list position 1 is items index 0.
                int index = position - 1;
                NotificationHolder holder;
                // Holder reuse: a new row view stores a NotificationHolder in its tag and a
                // recycled view hands it back, so every view property below is set on each call to
                // wipe the previous row's state.
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.container_notification, null);
                    holder = new NotificationHolder(convertView);

                    convertView.setTag(holder);
                } else {
                    holder = (NotificationHolder) convertView.getTag();
                }

                HashMap<String, Object> notification = getItem(index);
                String profileUrl = (String) notification.get("profile_image_dir");
                // An empty profile_image_dir loads the placeholder; a URL is fitted and
                // centre-cropped first, and both paths are cut to a circle.
                if (profileUrl.equals("")) {
                    Picasso.with(getActivity())
                            .load(R.mipmap.ic_placeholder)
                            .transform(new CircleTransform())
                            .into(holder.profileIv);
                } else {
                    Picasso.with(getActivity())
                            .load(profileUrl)
                            .fit()
                            .centerCrop()
                            .transform(new CircleTransform())
                            .into(holder.profileIv);
                }

                // Cleared first because the text is built with append and a recycled row would
                // still hold the previous row's text.
                holder.contentTv.setText("");

                // The sender's name goes first, black and bold across its whole length.
                String name = (String) notification.get("name");
                Spannable span = new SpannableString(name);
                span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contentTv.append(span);
                String msg = (String) notification.get("noti_msg");
                // The message is appended after one space, so msg index i is span index i + 1;
                // only the first matching branch below applies, and each bolds one part of the
                // message.
                span = new SpannableString(" " + msg);
                span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 24 is this phrase's length; with the leading space, span index 24 is the
                // phrase's last space, so when msg begins with the phrase that space and
                // everything after it are bold.
                if (msg.contains("You are invited to join ")) {
                    span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 24, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (msg.contains("requested to join your ")) {
                    span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 23, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (msg.contains("You are approved to join ")) {
                    span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 25, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (msg.contains(" was removed and closed.")) {
                    int end = msg.indexOf(" was removed and closed.");
                    span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 0, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (msg.contains("You are dismissed from ")) {
                    span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 23, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (msg.contains("Your request to join ") && msg.contains(" was rejected")) {
                    span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 21, span.length() - 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (msg.contains(" is scheduled to be deleted on ") && msg.contains(" by the reuqest of ")){
                    int start1 = msg.indexOf(" is scheduled to be deleted on ");
                    int end1 = start1 + " is scheduled to be deleted on ".length();
                    span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 0, start1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int from = msg.indexOf(" by the reuqest of ");
                    span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), end1, from + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (msg.contains("Deleting ") && msg.contains(" is cancelled.")){
                    int to = msg.indexOf(" is cancelled.");
                    span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 9, to + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (msg.contains("posted a new story via ")) {
                    span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 23, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (msg.contains("posted a new lecture via ")) {
                    span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 25, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (msg.contains("liked your Glass Notes.")) {
                    span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 12, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (msg.contains("newly opened the class, ")) {
                    int end = msg.indexOf(". Go and check.");
                    span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 25, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (msg.contains(", ")) {
                    List<String> contentStrings = Arrays.asList(
                            "shared the Glass Notes, ",
                            "shared the Notebook, ",
                            "shared the Lingobot, ",
                            "updated the Glass Notes, ",
                            "updated the Notebook, ",
                            "updated the Lingobot, "
                    );

                    boolean contains = false;
                    for (String text : contentStrings) {
                        if (msg.contains(text)) {
                            contains = true;
                            break;
                        }
                    }
                    // The bold starts at span index end + 1, which is the comma of the first ", "
                    // in msg: "shared the Notebook, Verbs" has end 19 and bolds ", Verbs".
                    if (contains) {
                        int end = msg.indexOf(", ");
                        span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), end + 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                holder.contentTv.append(span);

                String dateString = Utils.getDateStringWithTimeZone((String) notification.get("created_date"));
                holder.dateTv.setText(dateString);

                // is_open == 1 counts as read; both branches set the background so a recycled row
                // never keeps another row's colour.
                boolean read = (Integer) notification.get("is_open") == 1;
                if (read){
                    holder.holder.setBackgroundColor(Color.WHITE);
                } else {
                    holder.holder.setBackgroundColor(Color.parseColor("#1906ACEE"));
                }

                // Only noti_type 21 rows show the follow button, styled from is_following; every
                // other row hides it, again because views are recycled.
                int notiType = (int) notification.get("noti_type");
                if (notiType == 21){
                    holder.followTv.setVisibility(View.VISIBLE);
                    boolean isFollowing = (int) notification.get("is_following") == 1;
                    if (isFollowing) {
                        holder.followTv.setText("Following");
                        holder.followTv.setTextColor(Color.BLACK);
                        holder.followTv.setBackgroundResource(R.drawable.background_rounded_black);
                    } else {
                        holder.followTv.setText("Follow");
                        holder.followTv.setTextColor(Color.WHITE);
                        holder.followTv.setBackgroundResource(R.drawable.background_rounded_info_blue);
                    }
                    // The tag is the row's own map object from items, so followUser's change to
                    // is_following is what the next bind of this row reads.
                    holder.followTv.setTag(notification);
                } else {
                    holder.followTv.setVisibility(View.GONE);
                }

                // Binding the last row requests the next 20 rows from offset items.size(): with 20
                // rows, binding index 19 sends num_of_posts 20 and limit 20. loadingPage and
                // allLoaded stop repeats while a page is pending or after an empty page.
                if (index == items.size() - 1 && !allLoaded && !loadingPage) {
                    loadNotifications(items.size(), 0);
                }

                resultView = convertView;
            }
            return resultView;
        }
    }

    class NotificationHolder {
        View holder;
        @Bind(R.id.cn_profile_imageview) ImageView profileIv;
        @Bind(R.id.cn_content_textview) TextView contentTv;
        @Bind(R.id.cn_date_textview) TextView dateTv;
        @Bind(R.id.cn_follow_textview) TextView followTv;

        public NotificationHolder(View holder) {
            ButterKnife.bind(this, holder);

            // Keeps the row root so getView can set the row's background.
            this.holder = holder;
        }

        @OnClick(R.id.cn_follow_textview)
        void onFollowClick(){
            // The state comes from the map in followTv's tag, which getView sets for type 21 rows,
            // the only rows where this view is visible.
            boolean isFollowing = (Integer) ((HashMap)followTv.getTag()).get("is_following") == 1;
            if (isFollowing) {
                // Unfollowing asks first: the dialog's cancel button is relabelled "Yes" in red
                // and runs followUser, and the OK button becomes "No" and only closes the dialog.
                final View view = Utils.createInfoDialog(getActivity(), "Unfollow This User?");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(view);

                final AlertDialog dialog = builder.create();
                dialog.show();
                Button cancelButton = (Button) view.findViewById(R.id.dai_cancel_button);
                cancelButton.setText("Yes");
                cancelButton.setTextColor(Color.RED);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        followUser();
                    }
                });
                view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
                okButton.setText("No");
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            } else {
                // Following a user needs no confirmation.
                followUser();
            }
        }

        /**
         * Changes the follow state optimistically: picks the endpoint from the button's current
         * label, flips is_following in the row map and asks for a redraw before the request
         * returns, then reloads the list when the server answers with code 00.
         */
        void followUser() {
            HashMap<String, Object> tag = (HashMap<String, Object>) NotificationHolder.this.followTv.getTag();

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(getActivity());
            // The request names the notification's created_by user as follower_id.
            params.put("follower_id", String.valueOf((int) tag.get("created_by")));

            String url;
            // A "Following" label means the user is followed now, so the unfollow endpoint is
            // chosen; any other label follows.
            if (NotificationHolder.this.followTv.getText().toString().equals("Following")) {
                url = "https://api.service.example:5000/unfollow_user";
            } else {
                url = "https://api.service.example:5000/follow_user";
            }
            // The flip: "Following" stores 0 and any other label 1; the redraw from
            // notifyDataSetChanged runs getView on a later layout pass and restyles the button
            // from this value.
            tag.put("is_following", NotificationHolder.this.followTv.getText().toString().equals("Following") ? 0 : 1);
            mAdapter.notifyDataSetChanged();
            if (NotificationHolder.this.followTv.getText().toString().equals("Following")){
                NotificationHolder.this.followTv.setText("Following");
                NotificationHolder.this.followTv.setTextColor(Color.BLACK);
                NotificationHolder.this.followTv.setBackgroundResource(R.drawable.background_rounded_black);
            } else {
                NotificationHolder.this.followTv.setText("Follow");
                NotificationHolder.this.followTv.setTextColor(Color.WHITE);
                NotificationHolder.this.followTv.setBackgroundResource(R.drawable.background_rounded_info_blue);
            }
            // Sent as GET for both endpoints; the code in codes[1] decides whether to reload.
            client.get(url, params, new OTGJsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                    throwable.printStackTrace();
                    BaseActivity activity = (BaseActivity) getActivity();
                    if(activity != null) {
                        activity.showNetworkError();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    if(activity != null) {
                        activity.hideNetworkError();
                    }
                    String[] codes = JsonUtils.getResultCode(json);
                    // Only code 00 reloads, and the reload replaces the row maps with the server's
                    // values.
                    if (codes[1].equals("00")) {
                        reloadNotifications();
                    }
                }
            });
        }
    }

    /**
     * Turns a tap into navigation by noti_type. Header taps are ignored; otherwise the loadingData
     * guard drops further taps, openNotification marks the row opened, and each branch either
     * starts an activity at once or fetches the post and decides in its callback.
     */
    class OnNotificationItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) return;

            final int index = position - 1;

            // The branches below clear loadingData, either 200 ms after starting a screen or in
            // their request callbacks, so a tap in that window is dropped.
            if (loadingData) {
                return;
            }
            loadingData = true;

            final HashMap<String, Object> item = mAdapter.getItem(index);

            final int notiType = (Integer) item.get("noti_type");

            int notiId = (Integer) item.get("noti_id");

            // Sent before any branch runs, so the row is marked opened even when the post later
            // proves removed.
            openNotification(notiId);
            // Branch order matters: type 1 is taken before the notiType < 4 test further down, so
            // only 0, 2, 3, 8 and negative types reach the lecture path.
            if (notiType == 10) {
                // The guard is released 200 ms after the activity starts rather than at once,
                // which keeps a quick second tap from starting a second screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingData = false;
                    }
                }, 200);

                Intent intent = new Intent(getActivity(), MessageActivity.class);
                intent.putExtra("room_id", (int) item.get("post_id"));
                intent.putExtra("name", (String) item.get("name"));
                startActivity(intent);
            } else if (notiType == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingData = false;
                    }
                }, 200);

                Intent intent = new Intent(getActivity(), MeActivity.class);
                intent.putExtra("user_id", (int) item.get("created_by"));
                startActivity(intent);
            } else if ((notiType >= 4 && notiType < 6) || notiType == 7 || notiType == 9 || notiType == 23) {
                commentId = (int) item.get("comment_id");
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(getActivity());
                params.put("share_post_id", item.get("post_id"));

                client.get(getActivity(), "https://api.service.example:5000/get_share_by_post_id", params, new NotificationResponseHandler());
            } else if (notiType < 4 || notiType == 8) {
                // The request sends lectureId + 1 as last_lecture_id with num_of_posts 1, and the
                // handler opens the result only if its id equals lectureId: post_id 57 sends "58",
                // and a returned id of 55 shows the removed alert.
                int lectureId = Integer.parseInt(item.get("post_id").toString());
                commentId = (int) item.get("comment_id");

                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(getActivity());
                params.put("num_of_posts", "1");
                params.put("last_lecture_id", String.valueOf(lectureId + 1));

                client.get(getActivity(), "https://api.service.example:5000/get_new_lecture", params, new NotificationResponseHandler(lectureId));
            } else if (notiType == 12 || notiType == 14 || notiType == 18 || notiType == 19){
                // Only the id is known here, so a JSON object holding just the id seeds the
                // OTGClass and loadDetail fills in the rest.
                JSONObject build = new JSONObject();
                try {
                    build.put("id", (int) item.get("post_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final OTGClass otgBuild = new OTGClass(build);
                otgBuild.loadDetail(getActivity(), new OTGClass.ClassProccessListener() {
                    @Override
                    public void onDone(final boolean isMember, boolean error) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingData = false;
                            }
                        }, 200);
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (error) {
                            activity.showNetworkError();
                        } else {
                            activity.hideNetworkError();
                            // A class whose loaded status is Deleted gets an alert instead of the
                            // detail screen.
                            if (otgBuild.getStatus() == OTGClass.ClassOwningStatus.Deleted) {
                                Utils.createAlert(activity, "This class is removed by the owner.");
                                return;
                            }

                            Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                            intent.putExtra("class", otgBuild);
                            startActivity(intent);
                        }
                    }
                });
            } else if (notiType == 13) {
                JSONObject buildJson = new JSONObject();
                try {
                    buildJson.put("id", (int) item.get("post_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final OTGClass build = new OTGClass(buildJson);

                // A cached class matched by contains and indexOf is preferred: only when its
                // status is None is its detail loaded first, and any other status opens the member
                // screen at once.
                ClassCacheManager manager = new ClassCacheManager(getActivity());
                ArrayList<OTGClass> classes = manager.getallCachedClasses();
                if (classes.contains(build)) {
                    final OTGClass realClass = classes.get(classes.indexOf(build));
                    if (realClass.getStatus() == OTGClass.ClassOwningStatus.None) {
                        realClass.loadDetail(getActivity(), new OTGClass.ClassProccessListener() {
                            @Override
                            public void onDone(final boolean isMember, boolean error) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingData = false;
                                    }
                                }, 200);
                                if (getActivity() == null) {
                                    return;
                                }
                                if (error) {
                                    BaseActivity baseActivity = (BaseActivity) getActivity();
                                    baseActivity.showNetworkError();
                                } else {
                                    BaseActivity baseActivity = (BaseActivity) getActivity();
                                    baseActivity.hideNetworkError();
                                    // The member screen opens only for members; for a non-member
                                    // only the guard is released.
                                    if (isMember) {
                                        Intent intent = new Intent(getActivity(), ClassMemberActivity.class);
                                        intent.putExtra("class", realClass);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingData = false;
                            }
                        }, 200);

                        Intent intent = new Intent(getActivity(), ClassMemberActivity.class);
                        intent.putExtra("class", realClass);
                        startActivity(intent);

                    }
                } else {
                    // Not in the cache: the bare object is loaded, and opens the member screen for
                    // members as above.
                    build.loadDetail(getActivity(), new OTGClass.ClassProccessListener() {
                        @Override
                        public void onDone(final boolean isMember, boolean error) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingData = false;
                                }
                            }, 200);
                            BaseActivity activity = (BaseActivity) getActivity();
                            if (activity == null) {
                                return;
                            }
                            if (error) {
                                activity.showNetworkError();
                            } else {
                                activity.hideNetworkError();
                                if (isMember) {
                                    Intent intent = new Intent(getActivity(), ClassMemberActivity.class);
                                    intent.putExtra("class", build);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                }
            } else if (notiType == 15 || notiType == 16 || notiType == 17){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingData = false;
                    }
                }, 200);

                Intent intent = new Intent(getActivity(), ClassListActivity.class);
                startActivity(intent);
            } else if (notiType == 20) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingData = false;
                    }
                }, 200);

                Intent intent = new Intent(getActivity(), ReviewActivity.class);
                Topic topic = new Topic();
                // Type 20 passes a Topic holding only the post id to the review screen.
                topic.setId((int) item.get("post_id"));
                intent.putExtra("topic", topic);
                startActivity(intent);
            } else if (notiType == 21){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingData = false;
                    }
                }, 200);
                // Type 21 opens the sender's profile, the same screen as type 1.
                Intent intent = new Intent(getActivity(), MeActivity.class);
                intent.putExtra("user_id", (int) item.get("created_by"));
                startActivity(intent);
            } else if (notiType == 22 || notiType == 26) {
                // Types 22 and 26 both fetch glass/<post_id> first, so a removed pad (code 01)
                // gets an alert instead of a screen; 26 then goes to the camera screen and 22 to
                // the pad detail.
                final AsyncHttpClient client = new OTGHttpClient();

                RequestParams params = Macros.createParams(getActivity());
                final int postId = (int) item.get("post_id");
                // Locale.US keeps the %d digits ASCII whatever the device locale; post 42 requests
                // glass/42.
                client.get(getActivity(), "https://api.service.example:5000/" + String.format(Locale.US, "glass/%d", postId), params, new OTGJsonHttpResponseHandler(){
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingData = false;
                            }
                        }, 200);
                        super.onFailure(statusCode, headers, throwable, json);
                        throwable.printStackTrace();

                        TabActivity activity = (TabActivity) getActivity();
                        if(activity != null) {
                            activity.showNetworkError();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingData = false;
                            }
                        }, 200);
                        TabActivity activity = (TabActivity) getActivity();
                        if(activity != null) {
                            activity.hideNetworkError();
                        }
                        String[] codes = JsonUtils.getResultCode(json);
                        if (codes[1].equals("00")) {
                            if (notiType == 26) {
                                // With CAMERA and both location permissions granted, GlassActivity
                                // opens on this pad through initial_show_pad_id.
                                if (Utils.isPermissionsGranted(
                                        getContext(), new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
                                    Intent intent = new Intent(getContext(), GlassActivity.class);
                                    intent.putExtra("initial_show_pad_id", postId);
                                    getContext().startActivity(intent);
                                    ((BaseActivity) getContext()).overridePendingTransition(R.anim.righttoleft, R.anim.stable);
                                } else {
                                    UserPref pref = new UserPref(getContext());
                                    // Without all three: once the location message has been seen,
                                    // camera alone opens GlassActivity without the pad id and no
                                    // camera permission leads to the rationale or straight to the
                                    // request; before that, GlassPermissionActivity is shown.
                                    if (pref.isLocationMessageSeen()) {
                                        if (Utils.isPermissionsGranted(getContext(), new String[]{Manifest.permission.CAMERA})) {
                                            Intent intent = new Intent(getContext(), GlassActivity.class);
                                            getContext().startActivity(intent);
                                            ((Activity) getContext()).overridePendingTransition(R.anim.righttoleft, R.anim.stable);
                                        } else {
                                            // shouldShowPermissionRationale decides whether to
                                            // explain first; either way the request uses code 0.
                                            if (Utils.shouldShowPermissionRationale(((Activity) getContext()), new String[]{Manifest.permission.CAMERA})) {
                                                showRequestPermissionRationale("SCHOOOL needs permission to access your camera.", 0);
                                            } else {
                                                requestCameraPermission();
                                            }
                                        }
                                    } else {
                                        Intent intent = new Intent(getContext(), GlassPermissionActivity.class);
                                        getContext().startActivity(intent);
                                    }
                                }
                            } else {
                                // Builds the GlassPad and adds a GlassNote for each entry of
                                // data.notes before handing the pad to the detail screen.
                                JSONObject dataJson = JsonUtils.getJsonObject(json, "data");
                                GlassPad glass = new GlassPad(dataJson);
                                JSONArray notesJson = JsonUtils.getJSONArray(dataJson, "notes");
                                for (int i = 0; i < notesJson.length(); i++) {
                                    glass.getNotes().add(new GlassNote(JsonUtils.getJSONObjectFromArray(notesJson, i)));
                                }

                                Intent intent = new Intent(getActivity(), GlassDetailActivity.class);
                                intent.putExtra("glass", glass);
                                startActivity(intent);
                            }
                        } else if (codes[1].equals("01")) {
                            Utils.createAlert(getActivity(), "Oops, the post was removed.");
                        } else {
                            if (activity != null) {
                                activity.showNetworkError();
                            }
                        }
                    }
                });
            } else if (notiType == 25) {
                final AsyncHttpClient client = new OTGHttpClient();

                RequestParams params = Macros.createParams(getActivity());
                // Type 25 fetches lingo/<post_id>; a 00 answer with a data object opens bot
                // selection for that Topic, and a 00 answer without one counts as removed.
                client.get(getActivity(), "https://api.service.example:5000/" + String.format(Locale.US, "lingo/%d", (int) item.get("post_id")), params, new OTGJsonHttpResponseHandler(){
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingData = false;
                            }
                        }, 200);
                        super.onFailure(statusCode, headers, throwable, json);
                        throwable.printStackTrace();

                        TabActivity activity = (TabActivity) getActivity();
                        if(activity != null) {
                            activity.showNetworkError();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingData = false;
                            }
                        }, 200);
                        TabActivity activity = (TabActivity) getActivity();
                        if(activity != null) {
                            activity.hideNetworkError();
                        }
                        String[] codes = JsonUtils.getResultCode(json);
                        if (codes[1].equals("00")) {
                            JSONObject dataObject = JsonUtils.getJsonObject(json, "data");
                            if (dataObject != null) {
                                Topic topic = new Topic(dataObject);
                                Intent intent = new Intent(getActivity(), LingoBotSelectionActivity.class);
                                intent.putExtra("topic", topic);
                                startActivity(intent);
                            } else {
                                Utils.createAlert(getActivity(), "Oops, the post was removed.");
                            }
                        } else {
                            if (activity != null) {
                                activity.showNetworkError();
                            }
                        }
                    }
                });
            } else if (notiType == 27) {
                final AsyncHttpClient client = new OTGHttpClient();

                RequestParams params = Macros.createParams(getActivity());
                final int postId = (int) item.get("post_id");
                // Type 27 fetches notebook/<post_id> only to tell a removed post apart; the
                // sentence screen gets just the id.
                client.get(getActivity(), "https://api.service.example:5000/" + String.format(Locale.US, "notebook/%d", postId), params, new OTGJsonHttpResponseHandler(){
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingData = false;
                            }
                        }, 200);
                        super.onFailure(statusCode, headers, throwable, json);
                        throwable.printStackTrace();

                        TabActivity activity = (TabActivity) getActivity();
                        if(activity != null) {
                            activity.showNetworkError();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingData = false;
                            }
                        }, 200);
                        TabActivity activity = (TabActivity) getActivity();
                        if(activity != null) {
                            activity.hideNetworkError();
                        }
                        String[] codes = JsonUtils.getResultCode(json);
                        if (codes[1].equals("00")) {
                            JSONObject dataObject = JsonUtils.getJsonObject(json, "data");
                            if (dataObject != null) {
                                Intent intent = new Intent(getActivity(), MySentenceActivity.class);
                                intent.putExtra("id_from_noti", postId);
                                startActivity(intent);
                            } else {
                                Utils.createAlert(getActivity(), "Oops, the post was removed.");
                            }
                        } else {
                            if (activity != null) {
                                activity.showNetworkError();
                            }
                        }
                    }
                });
            } else if (notiType == 28 || notiType == 29) {
                final AsyncHttpClient client = new OTGHttpClient();

                RequestParams params = Macros.createParams(getActivity());
                final int postId = (int) item.get("post_id");
                // Types 28 and 29 fetch the study flow; 29 opens its comments, while 28 opens the
                // content for a flow that is added, the user's own or shared with them, and the
                // detail page otherwise.
                client.get(getActivity(), "https://api.service.example:5000/study_flow/" + postId, params, new OTGJsonHttpResponseHandler(){
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingData = false;
                            }
                        }, 200);
                        super.onFailure(statusCode, headers, throwable, json);
                        throwable.printStackTrace();

                        TabActivity activity = (TabActivity) getActivity();
                        if(activity != null) {
                            activity.showNetworkError();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingData = false;
                            }
                        }, 200);
                        TabActivity activity = (TabActivity) getActivity();
                        if(activity != null) {
                            activity.hideNetworkError();
                        }
                        String[] codes = JsonUtils.getResultCode(json);
                        if (codes[1].equals("00")) {
                            JSONObject dataObject = JsonUtils.getJsonObject(json, "data");
                            Studyflow flow = new Studyflow(dataObject);
                            if (notiType == 29) {
                                Intent intent = new Intent(getActivity(), StudyflowCommentActivity.class);
                                intent.putExtra("flow", flow);
                                startActivity(intent);
                            } else {
                                if (flow.isAdded() || flow.isMyFlow(getActivity()) || flow.isSharedToMe(getActivity())) {
                                    Intent intent = new Intent(getActivity(), StudyflowContentActivity.class);
                                    intent.putExtra("flow", flow);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), StudyflowDetailActivity.class);
                                    intent.putExtra("flow", flow);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            if (activity != null) {
                                // Here any failing code is shown as a removed post rather than as
                                // a network error.
                                Utils.createAlert(getActivity(), "Oops, the post was removed.");
                            }
                        }
                    }
                });
            } else {
                // A type that opens no screen (6, 11, 24, 30 and up) releases the tap guard at once
                loadingData = false;
            }
        }
    }

    /**
     * Long press offers a single Delete item; returning true consumes the press so the row's click
     * does not also fire, and the header returns false so nothing happens for it.
     */
    class OnNotificationItemLongClickListener implements ListView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            if (position == 0) return false;
            new android.support.v7.app.AlertDialog
                    .Builder(getActivity())
                    .setItems(new String[]{"Delete"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams param = Macros.createParams(getActivity());
                            // position is a list position, so position - 1 is the items index; the
                            // map is read when Delete is chosen, not when the dialog opens.
                            param.put("notification_id", mAdapter.getItem(position - 1).get("noti_id").toString());
                            // Failures are ignored; success reloads as many rows as the list
                            // shows, so the deleted row disappears without losing depth.
                            client.get("https://api.service.example:5000/delete_notification", param, new OTGJsonHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                                    loadNotifications(0, mAdapter.getCount());
                                }
                            });
                        }
                    })
                    .create()
                    .show();
            return true;
        }
    }

    /**
     * Handles both list pages and single-post lookups: the response type in codes[0] decides
     * which, and codes[1] must be 00 for anything to happen. Each callback clears loadingPage only
     * for page requests and releases the tap guard 200 ms later.
     */
    class NotificationResponseHandler extends OTGJsonHttpResponseHandler {

        /**
         * Response type codes compared with codes[0]; each names the kind of data the answer
         * carries.
         */
        private final static String GET = "38";
        private final static String SHARE = "23";
        private final static String LECTURE = "05";

        private final static String BUILD = "31";

        private final static String SUCCESS = "00";

        /**
         * clear and page are set only by the boolean constructor, and lastLectureId only by the
         * int one, as the id a lecture answer must match.
         */
        private boolean clear = false;
        private int lastLectureId;
        private boolean page = false;

        public NotificationResponseHandler() {
        }

        /**
         * For page requests, clear is true for offset 0, so the first page replaces the list and
         * later pages append.
         */
        public NotificationResponseHandler(boolean clear) {
            this.clear = clear;
            this.page = true;
        }

        public NotificationResponseHandler(int lastLectureId) {
            this.lastLectureId = lastLectureId;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
            // A failed page still clears loadingPage, so the next bind of the last row can try
            // again.
            if (page) {
                loadingPage = false;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingData = false;
                }
            }, 200);
            super.onFailure(statusCode, headers, throwable, json);
            throwable.printStackTrace();

            TabActivity activity = (TabActivity) getActivity();
            if(activity != null) {
                activity.showNetworkError();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
            if (page) {
                loadingPage = false;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingData = false;
                }
            }, 200);
            TabActivity activity = (TabActivity) getActivity();
            if(activity != null) {
                activity.showNetworkError();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
            if (page) {
                loadingPage = false;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingData = false;
                }
            }, 200);
            // If the fragment has left its activity, the answer is dropped, page rows included.
            TabActivity activity = (TabActivity) getActivity();
            if(activity != null) {
                activity.hideNetworkError();

                String[] codes = (JsonUtils.getResultCode(json));

                if (codes[1].equals(SUCCESS)) {
                    if (codes[0].equals(GET)) {
                        // Clearing just before adding keeps the old rows on screen until the new
                        // page has arrived.
                        if (clear){
                            mAdapter.clear();
                        }

                        JSONArray notificationsJson = JsonUtils.getJSONArray(json, "data");
                        // An empty page means there is nothing more to load
                        allLoaded = notificationsJson.length() == 0;
                        for (int i = 0; i < notificationsJson.length(); i++) {
                            JSONObject notiObject = JsonUtils.getJSONObjectFromArray(notificationsJson, i);
                            // Each row becomes a map of its JSON fields; getView and the click
                            // listener read keys such as noti_type, post_id and is_open from it.
                            HashMap<String, Object> item = (HashMap<String, Object>) JsonUtils.jsonToMap(notiObject);
                            mAdapter.addItem(item);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (codes[0].equals(SHARE)) {
                        JSONObject dataObj = JsonUtils.getJsonObject(json, "data");
                        // The share opens with commentId, set by the tap that sent this request,
                        // as its initial comment; a missing data object means the post is gone.
                        if (dataObj != null) {
                            Share inItem = new Share(dataObj);

                            Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
                            intent.putExtra("share", inItem);
                            intent.putExtra("initial_comment_id", commentId);
                            startActivity(intent);
                        } else {
                            Utils.createAlert(getActivity(), "Oops, the post was removed.");
                        }
                    } else if (codes[0].equals(LECTURE)) {
                        JSONArray lectureJarray = JsonUtils.getJSONArray(json, "data");
                        // Only the first element is read, as the request asked for one lecture;
                        // its id must equal lastLectureId or the lecture counts as removed.
                        JSONObject item = JsonUtils.getJSONObjectFromArray(lectureJarray, 0);
                        Lecture clickedLecture = new Lecture(item);
                        if (clickedLecture.getLectureId() == lastLectureId) {
                            Intent intent = new Intent(getActivity(), LectureDetailActivity.class);
                            intent.putExtra("lecture", clickedLecture);
                            intent.putExtra("initial_comment_id", commentId);
                            startActivity(intent);
                        } else {
                            Utils.createAlert(getActivity(), "Oops, the post was removed.");
                        }
                    } else if (codes[0].equals(BUILD)) {
                        Build build = new Build(JsonUtils.getJsonObject(json, "data"));
                        Intent intent = new Intent(getActivity(), BuildDetailActivity.class);
                        intent.putExtra("build", build);
                        startActivity(intent);
                    }
                }
            }
        }
    }
}
