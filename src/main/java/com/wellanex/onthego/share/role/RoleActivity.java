/*
 * Base screen for a paged guide. Each tap on the okay view advances a counter and asks the
 * subclass to show the next page. Subclasses supply each page through the abstract show methods.
 */
package com.wellanex.onthego.share.role;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;

public abstract class RoleActivity extends BaseActivity {

    @Bind(R.id.ar_content_imageview)
    ImageView contentIv;

    @Bind(R.id.ar_highlight_oval)
    View highlightOval;

    @Bind(R.id.ar_count_textview)
    TextView countTv;

    /**
     * Number of okay taps since onCreate; 0 means the first page is showing.
     */
    private int repeatCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role);
        getSupportActionBar().hide();
        ButterKnife.bind(this);

        // Reset before showFirst so that the first tap leads to showSecond.
        repeatCount = 0;
        showFirst();
    }

    @OnClick(R.id.ar_okay_textview)
    void onOkayClick() {
        repeatCount++;
        // Tap 1 shows page two, tap 2 page three, tap 3 page four, and tap 4 returns RESULT_OK and
        // finishes.
        if (repeatCount == 1)
            showSecond();
        else if (repeatCount == 2)
            showThird();
        else if (repeatCount == 3)
            showFourth();
        else if (repeatCount == 4) {
            setResult(RESULT_OK);
            finish();
        }
        else if (repeatCount == 5) {
            setResult(RESULT_OK);
            finish();
        }
        else if (repeatCount == 6)
            showSeventh();
        else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

    }

    public abstract void showFirst();
    public abstract void showSecond();
    public abstract void showThird();
    public abstract void showFourth();
    public abstract void showFifth();
    public abstract void showSixth();
    public abstract void showSeventh();
}
