/*
 * Shows one useful expression as a guide row with pulsing hints, sentence/translation toggling and
 * repeated speech. setExpression fills the row, or shows a loading gif when the expression is
 * null, and picks a hint from UserPref flags. Tapping the sentence toggles to the translation
 * after 200 ms, and a second tap inside that window speaks it instead. The speak button plays the
 * sentence up to three times, 500 ms apart. repeatCount, repeatInterval and stoppedSpeaking
 * coordinate that cycle with cancelRepeat, which the level and notebook actions call. Every
 * handler except the icon info returns early while no expression is set.
 */
package com.wellanex.onthego.share.views.guide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.objects.useful_expression.UsefulExpressionTranslation;
import com.wellanex.onthego.useful_expression.UsefulExpressionDetailActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class UsefulExpressionGuideHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.cueg_info_textview) TextView infoTv;
    @Bind(R.id.cueg_sentence_textview) TextView sentenceTv;
    @Bind(R.id.cueg_expression_alert_imageview) ImageView expressionAlertIv;

    @Bind(R.id.cueg_process_imageview) GifImageView processIv;
    @Bind(R.id.cueg_speak_imageview) ImageView speakIv;
    @Bind(R.id.cueg_notebook_tap_imageview) ImageView notebookTapIv;

    private boolean animate;
    private UsefulExpression expression;
    /**
     * Static, so one listener serves every holder; setListener replaces it for all instances, and
     * while it is null a level click only stops speech.
     */
    private static OnLevelSelectClickListener listener;
    private Context context;

    /**
     * One speak cycle plays the sentence this many times before repeatCount returns to 0.
     */
    private static final int MAX_REPEAT_COUNT = 3;
    /**
     * Plays finished in the current cycle; 0 means the next onSpeakClick begins a fresh cycle.
     */
    private int repeatCount;
    /**
     * Non-null only while the 500 ms pause before the next repeat is pending; onSpeakClick treats
     * that state like playback and stops instead of starting.
     */
    private Handler repeatInterval;
    /**
     * Set true by every stop path; the pending repeat reads it before re-entering onSpeakClick, so
     * a stop during the pause prevents the next play.
     */
    private boolean stoppedSpeaking;

    public UsefulExpressionGuideHolder(View view, Context context) {
        super(view);
        this.context = context;
        ButterKnife.bind(this, view);

        Typeface fontMS = Typeface.createFromAsset(context.getAssets(), "fonts/MuliSemiBold.ttf");
        infoTv.setTypeface(fontMS);

        // A new holder starts with no speak cycle running.
        animate = true;
        stoppedSpeaking = true;
    }

    public static void setListener(OnLevelSelectClickListener l) {
        listener = l;
    }

    public static interface OnLevelSelectClickListener {
        void selectEnglishLevel();
    }

    public void setAnimate(boolean movable) {
        animate = movable;
    }

    /**
     * Resets the row each time it is bound. A null expression shows the loading gif, whose
     * drawable is cast to GifDrawable and started, and blanks the text.
     */
    public void setExpression(UsefulExpression expr) {
        expression = expr;

        if (expr != null) {
            sentenceTv.setText(expr.getSentence());
            processIv.setVisibility(View.GONE);

        } else {
            sentenceTv.setText("");
            processIv.setVisibility(View.VISIBLE);
            GifDrawable mGifDrawable = (GifDrawable)processIv.getDrawable();
            mGifDrawable.start();
        }
        // Back to 26 sp, because a toggled translation may have left the text at 24 sp.
        sentenceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);

        // Both hints are cleared first so that a reused holder does not keep a hint from a
        // previous binding.
        notebookTapIv.setVisibility(View.GONE);
        notebookTapIv.clearAnimation();

        expressionAlertIv.setVisibility(View.GONE);
        expressionAlertIv.clearAnimation();

        UserPref userPref = new UserPref(context);
        // The notebook hint needs the toggle hint to have been seen, and the toggle hint below
        // needs it unseen, so at most one hint shows at a time.
        if (!userPref.isUsefulExpressionNotebookTapSeen() && userPref.isUsefulExpressionToggleSentenceSeen()) {
            notebookTapIv.setVisibility(View.VISIBLE);

            // Fades from opaque to transparent over 2 s and reverses forever, so one full pulse
            // takes 4 s.
            AlphaAnimation botAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            botAlphaAnimation.setDuration(2000);
            botAlphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
            botAlphaAnimation.setRepeatCount(Animation.INFINITE);
            notebookTapIv.setAnimation(botAlphaAnimation);
        }

        if (!userPref.isUsefulExpressionToggleSentenceSeen()) {
            expressionAlertIv.setVisibility(View.VISIBLE);

            AlphaAnimation botAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            botAlphaAnimation.setDuration(2000);
            botAlphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
            botAlphaAnimation.setRepeatCount(Animation.INFINITE);
            expressionAlertIv.setAnimation(botAlphaAnimation);
        }
    }

    /**
     * Marks the toggle hint as seen, moves on to the notebook hint, and then tells a single tap
     * from a double tap.
     */
    @OnClick({R.id.cueg_sentence_textview, R.id.cueg_expression_alert_imageview})
    void onToggleSentence() {
        if (expression == null) return;

        new UserPref(context).setUsefulExpressionToggleSentenceSeen(true);
        expressionAlertIv.clearAnimation();
        expressionAlertIv.setVisibility(View.GONE);

        // The visibility check keeps an animation that is already pulsing from being replaced and
        // restarted.
        if (!new UserPref(context).isUsefulExpressionNotebookTapSeen() && notebookTapIv.getVisibility() != View.VISIBLE) {
            notebookTapIv.setVisibility(View.VISIBLE);

            AlphaAnimation botAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            botAlphaAnimation.setDuration(2000);
            botAlphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
            botAlphaAnimation.setRepeatCount(Animation.INFINITE);
            notebookTapIv.setAnimation(botAlphaAnimation);
        }

        // A single tap toggles the translation after 200 ms; a second tap within that time speaks the sentence
        if (tapCount == 0) {
            // First tap: the toggle waits 200 ms for a second tap. The runnable holds the holder
            // only through a weak reference.
            tapCount = 1;
            final WeakReference<UsefulExpressionGuideHolder> holderRef = new WeakReference<UsefulExpressionGuideHolder>(this);
            tapHandler = new Handler();
            tapHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UsefulExpressionGuideHolder holder = holderRef.get();
                    holder.resetTapCountAndToggleSentence();
                }
            }, 200);
        } else {
            // Second tap inside the window: the pending toggle is cancelled and the sentence is
            // spoken at 0.3 alpha until the synthesizer is ready. With taps at 0 and 150 ms there
            // is speech and no toggle. With taps at 0 and 250 ms the toggle fires at 200 ms, and
            // the later tap opens a new window.
            tapCount = 0;
            tapHandler.removeCallbacksAndMessages(null);
            sentenceTv.setAlpha(0.3f);

            WeakReference<TextView> sentenceHolderRef = new WeakReference<TextView>(sentenceTv);
            OTGSpeechSynthesizer.getSharedInstances().speakSentence(context, expression.getSentence(), new OTGSpeechSynthesizer.OnSpeechDone() {
                @Override
                public void onReady() {
                    sentenceHolderRef.get().setAlpha(1.0f);
                }

                @Override
                public void onDone() {
                }
            });
        }
    }

    /**
     * tapCount is 1 while a first tap waits on tapHandler and 0 otherwise.
     */
    Handler tapHandler;
    int tapCount = 0;
    /**
     * The side shown is found by comparing the current text with the sentence: a match switches to
     * the translation, anything else switches back to the sentence.
     */
    private void resetTapCountAndToggleSentence() {
        tapCount = 0;
        if (expression == null) return;

        if (sentenceTv.getText().toString().equals(expression.getSentence())) {
            String baseLanguage = new UserPref(context).getBaseLanguage();

            // English speakers have no translation to show, so an explanation is displayed on the
            // translation side instead.
            if (baseLanguage.equals("English")) {
                sentenceTv.setText("This side is to show the translation of English " +
                        "sentences in the user’s native language. As your native language " +
                        "is English, there’s no translation to show.");
            } else {
                sentenceTv.setText(expression.getTranslation());
            }

            // Korean, Japanese and Chinese translations use 24 sp; all other languages stay at 26
            // sp.
            List<String> smallFonts = Arrays.asList(new String[] {"Korean", "Japanese", "Chinese"});
            if (smallFonts.contains(baseLanguage)) {
                sentenceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            } else {
                sentenceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            }

        } else {
            sentenceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            sentenceTv.setText(expression.getSentence());
        }
    }

    /**
     * Opens the icon legend. A 280×239 dp image becomes the second child of the info dialog's
     * root, which the cast requires to be a LinearLayout.
     */
    @OnClick(R.id.cueg_icon_alert_imageview)
    void onIconClick() {
        final View dialogView = Utils.createInfoDialog(context, "ICONS");

        final ImageView iconIv = new ImageView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dpToPx2(context, 280), Utils.dpToPx2(context, 239));
        params.gravity = Gravity.CENTER;
        params.topMargin = Utils.dpToPx2(context, 10);
        params.leftMargin = Utils.dpToPx2(context, 15);
        params.rightMargin = Utils.dpToPx2(context, 15);
        params.bottomMargin = Utils.dpToPx2(context, 10);
        iconIv.setLayoutParams(params);
        iconIv.setImageResource(R.mipmap.ic_useful_expression_icon_info);

        ((LinearLayout) dialogView).addView(iconIv, 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The OK button is looked up in dialogView itself, and its listener dismisses this dialog.
        Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Speech and any queued repeat are stopped before the listener is called, so playback does not
     * carry on behind level selection.
     */
    @OnClick(R.id.cueg_level_imageview)
    void onLevelClick() {
        if (expression != null) {
            OTGSpeechSynthesizer.getSharedInstances().stop();
            cancelRepeat();

            if (listener != null) {
                listener.selectEnglishLevel();
            }
        }
    }

    /**
     * The detail screen is not opened again when the context is already exactly
     * UsefulExpressionDetailActivity; a subclass would not match this class comparison.
     */
    @OnClick(R.id.cueg_comment_imageview)
    void onCommentClick() {
        if (expression != null) {
            if (context.getClass() != UsefulExpressionDetailActivity.class) {
                Intent questionIntent = new Intent(context, UsefulExpressionDetailActivity.class);
                questionIntent.putExtra("expression", expression);
                context.startActivity(questionIntent);
            }
        }

    }

    /**
     * A tap while playing or between repeats stops speech and cancels queued repeats. Otherwise it starts or
     * continues a cycle. Repeats re-enter here with repeatCount above 0.
     */
    @OnClick(R.id.cueg_speak_imageview)
    void onSpeakClick() {
        if (expression == null) return;
        OTGSpeechSynthesizer speech = OTGSpeechSynthesizer.getSharedInstances();

        // A pending repeat counts as active, so a tap during the 500 ms pause stops the cycle
        // rather than starting a new one.
        if (speech.isPlaying() || repeatInterval != null) {
            speech.stop();
            repeatCount = 0;
            stoppedSpeaking = true;
            if (repeatInterval != null) {
                repeatInterval.removeCallbacksAndMessages(null);
                repeatInterval = null;
            }
        } else {
            stoppedSpeaking = false;
            // The button is disabled only for the first play of a cycle, until onReady. Repeats
            // leave it clickable so the user can stop them.
            if (repeatCount == 0) {
                speakIv.setAlpha(0.3f);
                speakIv.setClickable(false);
            }

            OTGSpeechSynthesizer.OnSpeechDone speechDone = new OTGSpeechSynthesizer.OnSpeechDone() {
                @Override
                public void onReady() {
                    speakIv.setAlpha(1f);
                    speakIv.setClickable(true);
                }

                @Override
                public void onDone() {
                    // Trace: the first play ends with count 1 and the second play is queued; the
                    // second ends with 2 and the third is queued; the third reaches 3, which
                    // resets the count to 0 and ends the cycle.
                    repeatCount++;

                    if (repeatCount < MAX_REPEAT_COUNT) {
                        repeatInterval = new Handler();
                        repeatInterval.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared before re-entering, otherwise onSpeakClick would read
                                // the pending handler as a stop request.
                                repeatInterval = null;
                                if (!stoppedSpeaking) {
                                    onSpeakClick();
                                }
                            }
                        }, 500);

                    } else {
                        repeatCount = 0;
                    }

                    speakIv.setAlpha(1f);
                    speakIv.setClickable(true);
                }
            };

            String sentence = expression.getSentence();
            // Bullet markers are removed before speaking; the toggle's double-tap speech uses the
            // sentence unchanged.
            sentence = sentence.replaceAll("• ", "");
            OTGSpeechSynthesizer.getSharedInstances().speakSentence(context, sentence, speechDone);
        }
    }

    /**
     * Does the same as the stop branch of onSpeakClick except stopping the synthesizer, which
     * callers do themselves.
     */
    private void cancelRepeat() {
        repeatCount = 0;
        stoppedSpeaking = true;
        if (repeatInterval != null) {
            repeatInterval.removeCallbacksAndMessages(null);
            repeatInterval = null;
        }
    }

    /**
     * Dismisses the notebook hint at once, then waits for the comments to load before opening
     * AddMySentenceActivity.
     */
    @OnClick({R.id.cueg_notebook_imageview, R.id.cueg_notebook_tap_imageview})
    void onNotebookClick() {
        if (expression == null) return;

        new UserPref(context).setUsefulExpressionNotebookTapSeen(true);
        notebookTapIv.clearAnimation();
        notebookTapIv.setVisibility(View.GONE);

        expression.loadComments(context, new UsefulExpression.OnCommentsLoaded() {
            @Override
            public void onLoaded(ArrayList comments) {
                // With null comments nothing opens, although the hint has already been marked
                // seen.
                if (comments == null) return;

                String str = "English";
                // The lookup falls back to "English" when reading the base language throws.
                try {
                    str = new UserPref(context).getBaseLanguage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UsefulExpressionTranslation translation = null;
                // Entries that are not translations are skipped, and the first translation whose
                // language matches wins.
                for (Object obj : comments) {
                    if (!(obj instanceof UsefulExpressionTranslation)) continue;
                    UsefulExpressionTranslation trans = (UsefulExpressionTranslation)obj;

                    String lang = trans.getLanguage();
                    if (lang.equals(str)) {
                        translation = trans;
                        break;
                    }
                }

                Intent addMyNoteIntent = new Intent(context, AddMySentenceActivity.class);
                addMyNoteIntent.putExtra("original", expression.getSentence());
                // The "translated" extra is left out entirely when no translation matches the base
                // language.
                if (translation != null) {
                    addMyNoteIntent.putExtra("translated", translation.getComment());
                }
                context.startActivity(addMyNoteIntent);
                OTGSpeechSynthesizer.getSharedInstances().stop();
                cancelRepeat();

                UserPref userPref = new UserPref(context);
                userPref.setGuideStartIndex(1);
            }
        });
    }
}
