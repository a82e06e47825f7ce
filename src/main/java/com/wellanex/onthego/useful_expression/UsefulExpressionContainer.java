/*
 * Fills one expression row with the author's picture, name, level, sentence and comment count, and
 * handles the row's four buttons. The context, text-to-speech and level callback are static and
 * shared by every row; the constructor takes the context from the first bound view if none is set.
 * The speak button plays the sentence up to MAX_REPEAT_COUNT times through the shared
 * OTGSpeechSynthesizer. The notebook button loads comments to find a translation in the user's
 * base language. toBlack and toGray alternate, guarded by pulseAnimator.
 */
package com.wellanex.onthego.useful_expression;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.objects.useful_expression.UsefulExpressionTranslation;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Holder for one expression row. The sentence color pulses while the row is shown, and buttons speak,
 * comment, pick a level or save to the notebook.
 */
public class UsefulExpressionContainer {
    /**
     * The number of plays per tap. Trace: after each play onDone raises repeatCount to 1, then 2,
     * then 3. At 1 and 2 it plays again; at 3 it resets to 0, giving three plays in all.
     */
    private static final int MAX_REPEAT_COUNT = 3;

    @Bind(R.id.cue_profile_imageview)
    ImageView profileIv;
    @Bind(R.id.cue_name_textview)
    TextView nameTv;
    @Bind(R.id.cue_level_textview)
    TextView levelTv;
    @Bind(R.id.cue_sentence_textview)
    TextView sentenceTv;
    @Bind(R.id.cue_comment_button)
    Button commentBt;
    @Bind(R.id.cue_speak_button)
    Button speakBt;

    /**
     * Shared by every row. The constructor fills it only while it is null, and setContext replaces
     * it for all rows.
     */
    private static Context context;
    private static TextToSpeech speech;
    private static OnSelectLevelClick onClick;

    public static void setSpeech(TextToSpeech speech) {
        UsefulExpressionContainer.speech = speech;
    }

    public static void setContext(Context context) {
        UsefulExpressionContainer.context = context;
    }

    private UsefulExpression expression;

    /**
     * Counts completed plays in the current series. Stopping playback and setExpression both reset
     * it to 0.
     */
    private int repeatCount;

    /**
     * The animator currently driving the pulse, or null when none runs. End listeners compare
     * against it, so a cancelled or replaced animator never starts the next leg.
     */
    private ValueAnimator pulseAnimator;

    public static void setOnLevelClick(OnSelectLevelClick onClick) {
        UsefulExpressionContainer.onClick = onClick;
    }

    public UsefulExpressionContainer(View view) {
        ButterKnife.bind(this, view);
        // Keeps an existing context and only falls back to the view's context when none has been
        // set.
        if (context == null) context = view.getContext();

        // toBlack and toGray start each other when they end, so the pulse runs while the sentence
        // view is attached to a window.
        sentenceTv.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The null check stops a second chain from starting when the pulse is already
                // running, for example the one the constructor starts below.
                if (pulseAnimator == null) toBlack();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The field is cleared before cancel, because cancel also fires onAnimationEnd.
                // Since the field no longer matches the animator, the identity check fails there
                // and no new leg starts.
                ValueAnimator animator = pulseAnimator;
                pulseAnimator = null;
                if (animator != null) animator.cancel();
            }
        });
        // Starts the pulse right away. When the view attaches later, pulseAnimator is already set,
        // so no duplicate starts.
        toBlack();
    }

    public void setExpression(UsefulExpression expression) {
        this.expression = expression;

        try {
            // Any exception while setting up the image load is printed, and the remaining views
            // are still filled.
            Picasso.with(context).load(expression.getProfileImage())
                    .transform(new CircleTransform())
                    .into(profileIv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        nameTv.setText(expression.getName());
        // getLevel must not be null; "Beginner", for example, is shown as "LEVEL: BEGINNER".
        levelTv.setText("LEVEL: " + expression.getLevel().toUpperCase());
        sentenceTv.setText(expression.getSentence());
        commentBt.setText(expression.getCommentCount() + "");

        // A row given a new expression starts its next speak series from the first play.
        repeatCount = 0;
    }

    @OnClick(R.id.cue_level_button)
    void onLevelClick() {
        // The callback is optional, but the speech is stopped either way.
        if (onClick != null) onClick.onClick();

        OTGSpeechSynthesizer.getSharedInstances().stop();
    }

    @OnClick(R.id.cue_speak_button)
    void onSpeakClick() {
        OTGSpeechSynthesizer speechSynthesizer = OTGSpeechSynthesizer.getSharedInstances();
        // A tap during playback stops it and resets the count, so the button works as a toggle.
        if (speechSynthesizer.isPlaying()) {
            speechSynthesizer.stop();
            repeatCount = 0;
        } else {
            // Only the first play of a series dims and disables the button. The replays started
            // from onDone see repeatCount 1 or 2 and skip this.
            if(repeatCount == 0) {
                speakBt.setAlpha(0.3f);
                speakBt.setClickable(false);
            }
            OTGSpeechSynthesizer.OnSpeechDone onSpeechDone = new OTGSpeechSynthesizer.OnSpeechDone() {
                @Override
                public void onDone() {
                    repeatCount++;
                    if(repeatCount < MAX_REPEAT_COUNT) {
                        onSpeakClick();
                    } else {
                        repeatCount = 0;
                    }
                }

                @Override
                public void onReady() {
                    // Restores full opacity and clickability once the synthesizer reports ready,
                    // and that is what makes the stop tap above reachable.
                    speakBt.setAlpha(1.0f);
                    speakBt.setClickable(true);
                }
            };
            speechSynthesizer.speakSentence(context,
                    expression.getSentence().replaceAll("\u2022 ", ""), onSpeechDone);
        }
    }

    @OnClick(R.id.cue_comment_button)
    void onCommentClick() {
        // Compares the exact class, so inside the detail screen the tap does nothing; a subclass
        // of that screen would not match.
        if (context.getClass() != UsefulExpressionDetailActivity.class) {
            Intent intent = new Intent(context, UsefulExpressionDetailActivity.class);
            intent.putExtra("expression", expression);
            context.startActivity(intent);
        }
    }

    @OnClick(R.id.cue_notebook_button)
    void onNotebookClick() {
        expression.loadComments(context, new UsefulExpression.OnCommentsLoaded() {
            @Override
            public void onLoaded(ArrayList comments) {
                // A null result means nothing opens.
                if (comments == null) return;

                UsefulExpressionTranslation translation = null;
                String baseLanguage = new UserPref(context).getBaseLanguage();
                // Takes the first translation whose language equals the user's base language and
                // skips entries that are not translations. If none matches, the notebook screen
                // does not open.
                for (Object object : comments) {
                    if (!(object instanceof UsefulExpressionTranslation)) continue;
                    UsefulExpressionTranslation temp = (UsefulExpressionTranslation) object;
                    if (temp.getLanguage().equals(baseLanguage)) {
                        translation = temp;
                        break;
                    }
                }
                if (translation != null) {
                    Intent intent = new Intent(context, AddMySentenceActivity.class);
                    intent.putExtra("original", expression.getSentence());
                    intent.putExtra("translated", translation.getComment());
                    context.startActivity(intent);

                    // Speech stops only when the notebook screen is actually opened.
                    OTGSpeechSynthesizer.getSharedInstances().stop();
                }
            }
        });
    }

    private void toBlack() {
        // Without a context no animator is created and pulseAnimator keeps its old value.
        if(context == null) return;

        Integer from = context.getResources().getColor(R.color.useful_expression_sentence_black);
        Integer to = context.getResources().getColor(R.color.useful_expression_sentence_gray);
        // Interpolates each color channel from the black resource to the gray one over the 1000 ms
        // set below.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        pulseAnimator = valueAnimator;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sentenceTv.setTextColor(((Integer) animation.getAnimatedValue()));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the current animator continues the chain; a cancelled or replaced one ends
                // it here.
                if (pulseAnimator == animation) toGray();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.setDuration(1000);
        valueAnimator.start();
    }

    private void toGray() {
        if(context == null) return;

        Integer from = context.getResources().getColor(R.color.useful_expression_sentence_black);
        Integer to = context.getResources().getColor(R.color.useful_expression_sentence_gray);
        // The same two colors in reverse order, animating gray back to black.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), to, from);
        pulseAnimator = valueAnimator;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sentenceTv.setTextColor(((Integer) animation.getAnimatedValue()));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (pulseAnimator == animation) toBlack();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.setDuration(1000);
        valueAnimator.start();
    }

    public static interface OnSelectLevelClick {
        void onClick();
    }
}
