/*
 * Runs a one-time, three-stage tutorial that teaches the user to tap a sentence to see its
 * translation. onCreate reads the UsefulExpression from the intent and, in a Runnable posted to
 * the sentence view, picks the stage from three UserPref flags. The stages are an overlay with a
 * blinking alert icon, then a blinking sentence with a hint, then the get-started button.
 * onOverlayClick moves from the first stage to the second, onToggleSentence from the second to the
 * third, and onGetStartedClick sets the last flag and closes the screen. In this code, each flag
 * is set only by the handler for its own stage.
 */
package com.wellanex.onthego.share.initial_info;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.utils.UserPref;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class UsefulExpressionInitialInfoActivity extends BaseActivity {

    @Bind(R.id.aueii_tap_sentence_textview)
    TextView tapSentenceTv;

    @Bind(R.id.vsg_useful_expression_container)
    LinearLayout usefulExpressionOverlay;

    @Bind(R.id.vsg_expression_alert_imageview)
    ImageView expressionAlertIv;

    @Bind(R.id.cueg_info_textview)
    TextView infoTv;

    @Bind(R.id.cueg_sentence_textview)
    TextView sentenceTv;

    @Bind(R.id.aueii_tap_content_textview)
    TextView contentTv;

    @Bind(R.id.aueii_get_started_textview)
    ImageView getStartedTv;

    /**
     * Read from the launching intent's "expression" extra. onToggleSentence checks it for null,
     * but the posted runnable reads it directly, so the intent must carry it.
     */
    private UsefulExpression expression;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_useful_expression_initial_info);
        // Binding must follow setContentView because the binder looks up each view in the inflated
        // layout.
        ButterKnife.bind(this);

        expression = (UsefulExpression) getIntent().getSerializableExtra("expression");

        // The posted runnable reaches the context for UserPref through this weak reference.
        final WeakReference<Context> activityWeakReference = new WeakReference<Context>(this);

        // Posting defers the setup until the view's message queue runs it, after onCreate has
        // returned.
        sentenceTv.post(new Runnable() {
            @Override
            public void run() {
                Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf");
                infoTv.setTypeface(tfBold);
                sentenceTv.setText(expression.getSentence());
                sentenceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                tapSentenceTv.setTypeface(tfBold);

                UserPref pref = new UserPref(activityWeakReference.get());
                String baseLanguage = pref.getBaseLanguage();

                String contentText;

                // Any base language other than the four listed, including "English", gets the
                // English hint; baseLanguage must be non-null because equals is called on it.
                if (baseLanguage.equals("Korean"))
                    contentText = "영어 문장을 터치하면 번역을 볼 수 있습니다.";
                else if (baseLanguage.equals("Chinese"))
                    contentText = "点按句子查看翻译。";
                else if (baseLanguage.equals("Japanese"))
                    contentText = "文章をタップすると翻訳が表示されます。";
                else if (baseLanguage.equals("Portuguese"))
                    contentText = "Toque frase para ver a tradução.";
                else
                    contentText = "Tap sentence to see the translation.";
                contentTv.setText(contentText);

                // The first unset flag picks the stage, and if all three are set nothing extra is
                // shown. Example: tap info shown true and toggle seen false selects the second
                // branch, which shows the hint and makes the sentence blink.
                if (!pref.isUsefulExpressionTapInfoShown()) {
                    usefulExpressionOverlay.setVisibility(View.VISIBLE);

                    // Fading from 1 to 0 over 500 ms, reversing and repeating forever, gives a
                    // steady blink until clearAnimation is called.
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(500);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);
                    expressionAlertIv.startAnimation(animation);
                }
                else if (!pref.isUsefulExpressionToggleSentenceSeen()) {
                    tapSentenceTv.setVisibility(View.VISIBLE);
                    contentTv.setVisibility(View.VISIBLE);

                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(500);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);
                    sentenceTv.startAnimation(animation);
                }
                else if (!pref.isUsefulExpressionGetStartedSeen()) {
                    tapSentenceTv.setVisibility(View.VISIBLE);
                    contentTv.setVisibility(View.VISIBLE);
                    getStartedTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick(R.id.cueg_sentence_textview)
    void onToggleSentence() {
        // Without an expression the whole handler does nothing, and no flag is set.
        if (expression != null) {
            UserPref pref = new UserPref(this);
            pref.setUsefulExpressionToggleSentenceSeen(true);

            // The current text decides the direction. If it equals the sentence, the translation
            // is shown; anything else, whether the translation or the English note, switches back
            // to the sentence.
            if (sentenceTv.getText().toString().equals(expression.getSentence())) {
                //Show translation
                String baseLanguage = pref.getBaseLanguage();
                if (baseLanguage.equals("English")) {
                    sentenceTv.setText("This side is to show the translation of English sentences in the user’s native language. As your native language is English, there’s no translation to show.");
                } else {
                    sentenceTv.setText(expression.getTranslation());
                }

                // Korean, Japanese and Chinese text is drawn at 24 sp; other languages use the
                // sentence's 26 sp.
                if (Arrays.asList("Korean", "Japanese", "Chinese").contains(baseLanguage))
                    sentenceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                else
                    sentenceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            }
            else {
                //Show sentence
                sentenceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                sentenceTv.setText(expression.getSentence());
            }

            sentenceTv.clearAnimation();

            // After any toggle, in either direction, the hint hides and the get-started button
            // appears.
            tapSentenceTv.setVisibility(View.GONE);
            getStartedTv.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.vsg_useful_expression_container)
    void onOverlayClick() {
        expressionAlertIv.clearAnimation();
        usefulExpressionOverlay.setVisibility(View.GONE);

        // Leaves the screen in the same state as the second branch in onCreate, without
        // relaunching.
        tapSentenceTv.setVisibility(View.VISIBLE);

        UserPref pref = new UserPref(this);
        pref.setUsefulExpressionTapInfoShown(true);

        contentTv.setVisibility(View.VISIBLE);

        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        sentenceTv.startAnimation(animation);
    }

    @OnClick(R.id.aueii_get_started_textview)
    void onGetStartedClick() {
        UserPref pref = new UserPref(this);
        // Once this last flag is set, onCreate shows none of the three stages.
        pref.setUsefulExpressionGetStartedSeen(true);

        finish();
    }
}
