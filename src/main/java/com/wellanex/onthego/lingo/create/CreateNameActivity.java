/*
 * First step of creating a bot. The user types a name, and the Next label is shown only while that
 * name is non-empty. Clicking Next writes the name into a Topic and starts SelectImageActivity
 * with request code 0, passing the Topic as the "topic" extra. A RESULT_OK answer replaces the
 * local Topic with the returned one, while result code 1 is passed on and this screen closes.
 */
package com.wellanex.onthego.lingo.create;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.lingo.Topic;

public class CreateNameActivity extends BaseActivity {

    @Bind(R.id.acn_bot_name_edittext) EditText botNameEt;
    @Bind(R.id.acn_next_textview) TextView nextTv;

    /**
     * Created in onNextClick on the first click, or replaced by the Topic returned from
     * SelectImageActivity.
     */
    private Topic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_name);
        ButterKnife.bind(this);
        setTitle("Create your bot");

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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            // Keeping the returned Topic means a later Next click sends the choices made on the
            // next screen back to it, with only the name overwritten.
            topic = (Topic) data.getSerializableExtra("topic");
        } else if (resultCode == 1 && requestCode == 0) {
            // Result code 1 from the next screen is forwarded unchanged before finishing, so the
            // caller of this screen sees the same code.
            setResult(1);
            finish();
        }
    }

    @OnTextChanged(R.id.acn_bot_name_edittext) void onBotNameChange() {
        // Example: typing "a" shows Next, and deleting back to "" hides it with GONE, so the label
        // takes no space.
        if (this.botNameEt.getText().toString().equals("")) nextTv.setVisibility(View.GONE);
        else nextTv.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.acn_next_textview) void onNextClick() {
        // The existing Topic is reused if one came back earlier, so only its name changes here.
        if (topic == null) topic = new Topic();
        this.topic.setTopic(this.botNameEt.getText().toString());

        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra("topic", this.topic);
        startActivityForResult(intent, 0);
    }
}
