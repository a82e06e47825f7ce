package com.wellanex.onthego.lingo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.lingo.Expression;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.CircleTransform;

import java.util.ArrayList;

/**
 * Information page of a Lingo bot: picture, name, provider, kind, level, theme, tags and the
 * sentences it drills. Extra "topic" (Topic, with its expressions set by the caller when they
 * were loaded). The provider name opens MeActivity.
 */
public class BotInfoActivity extends BaseActivity {

    private Topic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bot_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        topic = (Topic) getIntent().getSerializableExtra("topic");
        if (topic == null) {
            finish();
            return;
        }
        setTitle(topic.getTopic());

        ImageView profileIv = (ImageView) findViewById(R.id.abi_profile_imageview);
        if (topic.getProfileImage() != null && !topic.getProfileImage().equals("")) {
            Picasso.with(this).load(topic.getProfileImage()).placeholder(R.mipmap.ic_placeholder)
                    .transform(new CircleTransform()).into(profileIv);
        }

        ((TextView) findViewById(R.id.abi_name_textview)).setText(topic.getTopic());

        TextView providerTv = (TextView) findViewById(R.id.abi_provider_textview);
        providerTv.setText("by " + topic.getOrganization());
        providerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BotInfoActivity.this, MeActivity.class);
                intent.putExtra("user_id", topic.getOwnerId());
                startActivity(intent);
            }
        });

        ArrayList<String> details = new ArrayList<>();
        if (topic.getType() != null) details.add(topic.getType().name());
        details.add(topic.getLevelString());
        if (topic.getTheme() != null && !topic.getTheme().equals("")) details.add(topic.getTheme());
        if (topic.getLanguage() != null && !topic.getLanguage().equals("")) details.add(topic.getLanguage());
        ((TextView) findViewById(R.id.abi_detail_textview)).setText(TextUtils.join(" · ", details));

        TextView tagsTv = (TextView) findViewById(R.id.abi_tags_textview);
        ArrayList<String> tags = topic.getTags();
        if (tags != null && tags.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String tag : tags) {
                if (sb.length() > 0) sb.append(' ');
                sb.append('#').append(tag);
            }
            tagsTv.setText(sb.toString());
        } else {
            tagsTv.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.abi_review_textview))
                .setText("Reviews " + topic.getReviewCount());

        LinearLayout expressionsLo = (LinearLayout) findViewById(R.id.abi_expressions_layout);
        ArrayList<Expression> expressions = topic.getExpressions();
        TextView expressionsTitleTv = (TextView) findViewById(R.id.abi_expressions_title_textview);
        if (expressions == null || expressions.size() == 0) {
            expressionsTitleTv.setVisibility(View.GONE);
        } else {
            expressionsTitleTv.setText("Sentences (" + expressions.size() + ")");
            int padding = Utils.dpToPx2(this, 8);
            for (Expression expression : expressions) {
                TextView tv = new TextView(this);
                tv.setText(expression.totalExpression());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setTextColor(0xFF4A4A4A);
                tv.setPadding(0, padding, 0, padding);
                expressionsLo.addView(tv);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
