/*
 * Shows one school that arrives in the launching intent under "school": its name, a "city,
 * country" location, its website, and an add toggle image. onCreate binds the views, closes the
 * screen if no school arrived, then builds a custom action bar with a title and either an edit or
 * a claim icon, chosen by isMine. Edit opens EditSchoolActivity with request code 0, and an OK
 * result for that code closes this screen. Claim opens SelectClaimActivity. Tapping the add image
 * calls School.toggleAdd and redraws the icon when the callback reports success.
 */
package com.wellanex.onthego.school;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.School;
import com.wellanex.onthego.utils.Utils;

import java.lang.ref.WeakReference;

public class SchoolDetailActivity extends BaseActivity {

    @Bind(R.id.asd_name_textview) TextView nameTv;
    @Bind(R.id.asd_location_textview) TextView locationTv;
    @Bind(R.id.asd_website_textview) TextView websiteTv;
    @Bind(R.id.asd_add_imageview) ImageView addIv;

    private School school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_detail);

        setTitle("School");
        // Binding must follow setContentView because the binder looks its views up in the inflated
        // layout; the fields stay null until then.
        ButterKnife.bind(this);

        school = getIntent().getParcelableExtra("school");
        // Returning right after finish keeps the code below from calling methods on a null school.
        if (school == null) { finish(); return; }

        nameTv.setText(school.getName());
        // For example, city "Lyon" and country "France" give "Lyon, France".
        locationTv.setText(school.getCity() + ", " + school.getCountry());

        // equals is called on the website itself, so getWebsite must not return null here; an
        // empty string shows "Not Specified" instead.
        if (school.getWebsite().equals(""))
            websiteTv.setText("Not Specified");
        else
            websiteTv.setText(school.getWebsite());

        // A school that isMine has no add toggle; for any other school the icon reflects isAdded.
        if (school.isMine()) {
            addIv.setVisibility(View.GONE);
        } else {
            if (school.isAdded())
                addIv.setImageResource(R.mipmap.ic_school_long_added);
            else
                addIv.setImageResource(R.mipmap.ic_school_long_add);
        }

        ActionBar actionBar = getSupportActionBar();

        if ( actionBar != null ) {
            LinearLayout actionbarLayout = new LinearLayout(this);
            actionbarLayout.setOrientation(LinearLayout.HORIZONTAL);
            actionbarLayout.setGravity(Gravity.CENTER_VERTICAL);

            TextView titleTv = new TextView(this);
            titleTv.setText("School");
            titleTv.setTextColor(Color.WHITE);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleTv.setTypeface(null, Typeface.BOLD);
            titleTv.setGravity(Gravity.LEFT);
            // A weight of 1 lets the title take the remaining width, which pushes the action icon
            // to the right end.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            titleTv.setLayoutParams(params);

            actionbarLayout.addView(titleTv);

            ImageView actionIv = new ImageView(this);

            if (school.isMine())
                actionIv.setImageResource(R.mipmap.ic_edit_school);
            else
                actionIv.setImageResource(R.mipmap.ic_claim_school);


            LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(Utils.dpToPx2(this, 54), Utils.dpToPx2(this, 22));
            actionIv.setLayoutParams(ivParams);
            actionbarLayout.addView(actionIv);

            // The listener holds the activity only weakly and does nothing once the reference is
            // cleared.
            final WeakReference<SchoolDetailActivity> wr = new WeakReference<>(this);
            actionIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wr.get() == null) return;

                    // isMine is read again at click time rather than taken from the icon chosen
                    // above.
                    if (wr.get().school.isMine()) {
                        wr.get().onEditClick();
                    } else {
                        wr.get().onClaimClick();
                    }
                }
            });

            actionBar.setCustomView(actionbarLayout, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.FILL_PARENT,
                    ActionBar.LayoutParams.FILL_PARENT));

            // Without this flag the action bar does not display the custom view set just above.
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    private void onEditClick() {
        if (school == null) { finish(); return; }

        Intent intent = new Intent(this, EditSchoolActivity.class);
        intent.putExtra("school", school);
        // Request code 0 is the value onActivityResult checks before closing this screen.
        startActivityForResult(intent, 0);
    }

    private void onClaimClick() {
        if (school == null) { finish(); return; }

        Intent intent = new Intent(this, SelectClaimActivity.class);
        intent.putExtra("school", school);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or any other request code leaves the screen open.
        if (requestCode == 0 && resultCode == RESULT_OK)
            finish();
    }

    /**
     * The generated binder calls this method from a debouncing click listener on the add image.
     */
    @OnClick(R.id.asd_add_imageview) void onAddClick() {
        if (school == null) return;
        final WeakReference<SchoolDetailActivity> wr = new WeakReference<>(this);
        school.toggleAdd(this, new School.SchoolProcessedListener() {
            @Override
            public void onDone(boolean hasError) {
                // The activity may already be gone when the request finishes
                if (wr.get() == null) return;

                // On error the icon keeps its old image and only the network error is shown.
                if (hasError) {
                    wr.get().showNetworkError();
                    return;
                }

                // After a successful toggle the icon is re-read from the school's isAdded state.
                wr.get().hideNetworkError();
                if (wr.get().school.isAdded())
                    wr.get().addIv.setImageResource(R.mipmap.ic_school_long_added);
                else
                    wr.get().addIv.setImageResource(R.mipmap.ic_school_long_add);
            }
        });
    }
}
