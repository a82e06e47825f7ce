/*
 * Tags step of bot creation. It reads the Topic passed in the "topic" extra, and on the Next menu
 * item it splits the typed comma-separated text into a list stored on that Topic. It then starts
 * CreateVisibilityActivity with request code 0 and the updated Topic. A result code of 1 from that
 * screen is passed back with setResult(1) and this screen finishes; any other result leaves it
 * open with its text intact.
 */
package com.wellanex.onthego.lingo.create;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.lingo.Topic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreateTagActivity extends AppCompatActivity {

    @Bind(R.id.act_tag_edittext) EditText tagEt;

    private Topic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_tag);
        ButterKnife.bind(this);
        setTitle("Tags");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF6A7B8A")));
            actionBar.setElevation(0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF6A7B8A"));
        }

        // This Topic comes from the launching intent, and the Next handler writes tags into it, so
        // callers must supply the "topic" extra.
        this.topic = (Topic) getIntent().getSerializableExtra("topic");

        this.tagEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each finished edit invalidates the options menu, so the framework rebuilds it
                // through onCreateOptionsMenu with the current text in place.
                supportInvalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu holds the Next item, mln_next, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_lingo_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mln_next) {
            // Example: "a, b,c" becomes "a,b,c", then [a, b, c]. Only one space after a comma is
            // removed, so "a,  b" keeps " b". Trailing empty pieces are dropped by split, so
            // "a,b," gives [a, b]. Empty text gives no tags.
            String tags = this.tagEt.getText().toString();
            // Collapse ", " (comma followed by space) into ","
            tags = tags.replaceAll(", ", ",");
            // Split
            List<String> tagList = Arrays.asList(tags.split(","));
            // Make ArrayList
            ArrayList<String> tagArray = tags.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(tagList);
            // Set tags
            this.topic.setTags(tagArray);
            // The next screen receives the Topic, with these tags set, under the same "topic" key
            // that this screen reads.
            Intent intent = new Intent(this, CreateVisibilityActivity.class);
            intent.putExtra("topic", this.topic);
            startActivityForResult(intent, 0);
        }
        // Every item, including Next after the work above, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 0 with result code 1 closes this screen. Any other answer leaves it
        // showing, so the tags can be edited and sent again.
        if (requestCode == 0 && resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    @SuppressWarnings("unused")
    private boolean onAvailabilityChange() {
        String tags = this.tagEt.getText().toString();
        return !tags.equals("");
    }
}
