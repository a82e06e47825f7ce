/*
 * Shows one user's activity report for a class. onCreate sets the layout and binds the views, then
 * reads the class and user from the launching Intent's "class" and "user" extras. The user fills
 * the photo and name at once, while the counts arrive later through the class's report listener.
 * The options menu offers a home action back to the tab screen, and tapping the photo opens that
 * user's profile page.
 */
package com.wellanex.onthego.otg_class;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

public class ReportActivity extends BaseActivity {

    @Bind(R.id.ar_profile_imageview)
    ImageView profileIv;
    @Bind(R.id.ar_name_textview)
    TextView nameTv;
    @Bind(R.id.ar_attendance_textview)
    TextView attendanceTv;
    @Bind(R.id.ar_posts_textview)
    TextView postsTv;
    @Bind(R.id.ar_comments_textview)
    TextView commentsTv;
    @Bind(R.id.ar_likes_textview)
    TextView likesTv;
    @Bind(R.id.ar_received_likes_textview)
    TextView receivedLikesTv;

    private OTGClass otgClass;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);
        ButterKnife.bind(this);

        setTitle("Report");

        // Callers such as the roll book must put both a serializable "class" and "user" object,
        // since both are used right away below.
        Intent i = getIntent();
        otgClass = (OTGClass) i.getSerializableExtra("class");
        user = (User) i.getSerializableExtra("user");

        // A failure while loading the photo is only printed, so the name and report still load.
        try {
            Picasso.with(this).load(user.getProfileImage()).fit().centerCrop().transform(new CircleTransform()).
                    into(profileIv);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        nameTv.setText(user.getName());

        otgClass.loadReport(this, user.getId(), new OTGClass.ClassReportListener() {
            @Override
            public void onDone(int totalAvailableDays, int attendDays, int totalNumPosts, int totalNumComments,
                               int totalNumLikes, int totalNumReceivedLikes, boolean available) {
                // For example, 3 attended days out of 20 available shows "3/20 posting days"; the
                // other counts are shown as bare numbers.
                attendanceTv.setText(String.format("%d/%d posting days", attendDays, totalAvailableDays));
                postsTv.setText("" + totalNumPosts);
                commentsTv.setText("" + totalNumComments);
                likesTv.setText("" + totalNumLikes);
                receivedLikesTv.setText("" + totalNumReceivedLikes);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // CLEAR_TOP with SINGLE_TOP returns to a tab screen already in the back stack, removing
        // the screens above it instead of stacking a new copy.
        if (item.getItemId() == R.id.msd_home) {
            Intent i = new Intent(this, TabActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bound to the photo by the view binder; it sends the user's id under "user_id".
     */
    @OnClick(R.id.ar_profile_imageview)
    void onUserClick() {
        Intent i = new Intent(this, MeActivity.class);
        i.putExtra("user_id", user.getId());
        startActivity(i);
    }
}
