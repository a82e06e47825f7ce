/*
 * Shows a studyflow screen for one Lingo topic: bot and user images, a drill label, a language
 * label, random/in-order toggles and entry points to ask, user-ask and repetition sessions. The
 * host passes data in through setTopic and setExpressions, which may arrive before or after
 * onCreateView; both paths apply the topic to the views, and onCreateView also asks for the
 * RECORD_AUDIO permission. Click handlers read the shared topic and expressions fields and launch
 * other activities with them, and showInitialAlert relies on preference flags so the title alert
 * and tutorial appear only on first visits.
 */
package com.wellanex.onthego.studyflow.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.lingo.BotInfoActivity;
import com.wellanex.onthego.lingo.LingoAskActivity;
import com.wellanex.onthego.lingo.LingoRepetitionActivity;
import com.wellanex.onthego.lingo.LingoUserAskActivity;
import com.wellanex.onthego.lingo.create.AddRepetitionActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.lingo.Expression;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LingoFragment extends Fragment
{
    /**
     * Passed with every RECORD_AUDIO request, including the one made from the rationale dialog,
     * and matched in onRequestPermissionsResult to tell this request apart from others.
     */
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 1;
    
    /**
     * These fields are null until ButterKnife.bind runs in onCreateView and again after unbind;
     * setTopic uses botProfileIv being null to tell whether the views exist yet.
     */
    @Bind(R.id.albs_lingo_profile_imageview)
    ImageView botProfileIv;
    @Bind(R.id.albs_info_textview)
    TextView botInfoTv;
    @Bind(R.id.albs_studyflow_lingo_indicator)
    ImageView studyflowLingoIndicatorIv;
    @Bind(R.id.albs_info_alert_imageview)
    ImageView infoAlertIv;
    @Bind(R.id.albs_profile_imageview)
    ImageView profileIv;
    @Bind(R.id.albs_drill_textview)
    TextView drillTv;
    @Bind(R.id.albs_center_container)
    LinearLayout centerCt;
    @Bind(R.id.albs_lingo_ask_container)
    LinearLayout lingoAskCt;
    @Bind(R.id.albs_lingo_ask_textview)
    TextView lingoAskTv;
    @Bind(R.id.albs_lingo_ask_imageview)
    GifImageView lingoIv;
    @Bind(R.id.albs_lingo_repeatition_container)
    LinearLayout repeatCt;
    @Bind(R.id.albs_lingo_repeat_imageview)
    GifImageView repeatIv;
    @Bind(R.id.albs_user_ask_container)
    LinearLayout userAskCt;
    @Bind(R.id.albs_user_ask_textview)
    TextView userAskTv;
    @Bind(R.id.albs_randomness_container)
    LinearLayout randomnessCt;
    @Bind(R.id.albs_random_imageview)
    ImageView randomIv;
    @Bind(R.id.albs_in_order_imageview)
    ImageView inOrderIv;
    @Bind(R.id.albs_media_container)
    RelativeLayout mediaCt;
    @Bind(R.id.albs_language_textview)
    TextView languageTv;
    @Bind(R.id.albs_lingo_initial_alert_textview)
    TextView lingoTitleAlertTv;
    @Bind(R.id.albs_lingo_tutorial_container)
    RelativeLayout tutorialCt;
    
    /**
     * Null until setTopic is called; every click handler except onLingoAskClick, onUserAskClick
     * and onRepeatClick, which check expressions first, dereferences it without a check.
     */
    private Topic topic;
    /**
     * Stays null until setExpressions; the three session launchers do nothing while it is null.
     */
    private List<Expression> expressions;
    
    /**
     * Inflates and binds the layout, adjusts margins and visibility for the studyflow variant,
     * applies any topic already set, then starts the audio permission flow.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.activity_lingo_bot_selection, container, false);
        // Must come before any field access below, since every view field is null until the binder
        // fills it.
        ButterKnife.bind(this, v);
        final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) botProfileIv.getLayoutParams();
        lp.topMargin = Utils.dpToPx2(getContext(), 70);
        botProfileIv.setLayoutParams(lp);
        infoAlertIv.setVisibility(View.VISIBLE);
        infoAlertIv.setColorFilter(Color.WHITE);
        studyflowLingoIndicatorIv.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams)drillTv.getLayoutParams();
        lp3.topMargin = Utils.dpToPx2(getActivity(), 90);
        drillTv.setLayoutParams(lp3);
        
        // Covers the case where setTopic ran before the view existed, when setTopic could only
        // store the topic.
        if(topic != null)
        {
            if(topic.getProfileImage()!= null && !topic.getProfileImage().equals(""))
            {
                Picasso.with(getActivity())
                        .load(topic.getProfileImage())
                        .centerCrop()
                        .fit()
                        .transform(new RoundedCornerTransform())
                        .into(botProfileIv);
            }
    
            // A Repetition topic hides the ask and user-ask containers and shows the repetition
            // one, so only the repeat entry point is tappable.
            if(topic.getType() == Topic.LingoType.Repetition)
            {
                drillTv.setText("REPETITION DRILL");
                lingoAskCt.setVisibility(View.GONE);
                userAskCt.setVisibility(View.GONE);
                repeatCt.setVisibility(View.VISIBLE);
            }
        }
        
        UserPref pref = new UserPref(getActivity());
        String img = pref.getProfileImage();
        if(img != null && !img.equals(""))
        {
            Picasso.with(getActivity())
                    .load(pref.getProfileImage())
                    .transform(new CircleTransform())
                    .fit()
                    .centerCrop()
                    .into(profileIv);
        }
        
        lp3 = (LinearLayout.LayoutParams)randomnessCt.getLayoutParams();
        lp3.topMargin = Utils.dpToPx2(getActivity(), 75);
        randomnessCt.setLayoutParams(lp3);
        mediaCt.setVisibility(View.GONE);
        languageTv.setVisibility(View.VISIBLE);
        
        // The cast assumes the layout gives both ImageViews GIF drawables, otherwise it throws
        // ClassCastException; in the GIF library a loop count of 0 means loop forever.
        GifDrawable gd = (GifDrawable)lingoIv.getDrawable();
        gd.setLoopCount(0);
        gd = (GifDrawable)repeatIv.getDrawable();
        gd.setLoopCount(0);
        
        if(topic != null)
        {
            // getLanguage() must be non-null here; "English" maps to the "AI Translation" label,
            // any other value is shown as is.
            if(topic.getLanguage().equals("English"))
                languageTv.setText("AI Translation");
            else
                languageTv.setText(topic.getLanguage());
        }
        
        // Runs even when topic is null; setRandomness absorbs the resulting exception and leaves
        // both toggles at their layout alpha.
        setRandomness();
        
        // Three outcomes: already granted does nothing; if the platform says a rationale should be
        // shown, an info dialog appears and its OK button makes the request; otherwise the request
        // is made straight away.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.RECORD_AUDIO))
                showRequestPermissionRationale("AcmeLearn needs permission to access your media.", AUDIO_PERMISSION_REQUEST_CODE);
            // No explanation needed, we can request the permission.
            else
                ActivityCompat.requestPermissions(getActivity(),
                                                  new String[]{Manifest.permission.RECORD_AUDIO},
                                                  AUDIO_PERMISSION_REQUEST_CODE);
        
        // Set title typeface
        lingoTitleAlertTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliBlack.ttf"));
        return v;
    }
    
    /**
     * Stores the topic and, only when the views are already bound, applies image, drill label,
     * visibility and language label right away; otherwise onCreateView applies them later.
     */
    public void setTopic(Topic topic)
    {
        this.topic = topic;
    
        if(botProfileIv != null)
        {
            if(topic.getProfileImage() != null && !topic.getProfileImage().equals(""))
            {
                Picasso.with(getActivity())
                        .load(topic.getProfileImage())
                        .centerCrop()
                        .fit()
                        .transform(new RoundedCornerTransform())
                        .into(botProfileIv);
            }
            
            // This path sets the label "REPETITION DRILL WITH LINGO", while onCreateView sets
            // "REPETITION DRILL", so the text a user sees depends on whether the topic arrived
            // before or after the view was created.
            if(topic.getType() == Topic.LingoType.Repetition)
            {
                drillTv.setText("REPETITION DRILL WITH LINGO");
                lingoAskCt.setVisibility(View.GONE);
                userAskCt.setVisibility(View.GONE);
                repeatCt.setVisibility(View.VISIBLE);
            }
    
            if(topic.getLanguage().equals("English"))
                languageTv.setText("AI Translation");
            else
                languageTv.setText(topic.getLanguage());
        }
    }
    
    /**
     * Holds the caller's list as is; onLingoInfoClick copies it, while the session launchers pass
     * this same list object on.
     */
    public void setExpressions(List<Expression> expressions)
    {
        this.expressions = expressions;
    }
    
    /**
     * Needs bound views, so it is meant for after onCreateView; with no activity attached it does
     * nothing.
     */
    public void showInitialAlert()
    {
        if(getActivity() != null)
        {
            final UserPref pref = new UserPref(getActivity());
            // The title alert appears until its flag is set, and that flag is set only when the
            // delayed runnable runs, so leaving within 2 seconds shows it again next time.
            if(!pref.isStudyflowLingoTitleAlertSeen())
            {
                lingoTitleAlertTv.setVisibility(View.VISIBLE);
                // A no-argument Handler binds to the calling thread's Looper, so this must be
                // called on a thread that has one, normally the main thread; the runnable hides
                // the alert after 2000 ms.
                new Handler().postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        lingoTitleAlertTv.setVisibility(View.GONE);
                        pref.setStudyflowLingoTitleAlertSeen(true);
                    }
                }, 2000);
            
                // The tutorial is checked only inside the unseen-title branch, and its flag is set
                // at once when shown, so it appears at most once and never after the title alert
                // was marked seen.
                if(!pref.isStudyflowLingoTutorialSeen())
                {
                    tutorialCt.setVisibility(View.VISIBLE);
                    pref.setStudyflowLingoTutorialSeen(true);
                }
            }
        }
    }
    
    public RelativeLayout getTutorialCt()
    {
        return tutorialCt;
    }
    
    /**
     * Dims the unselected order toggle: the selected toggle gets full alpha and the other 0.6. Any
     * exception, such as topic being null, is printed and both alphas stay unchanged.
     */
    private void setRandomness()
    {
        try
        {
            // Example: isInOrder() true gives randomIv 0.6 and inOrderIv 1.0; false gives the
            // reverse.
            randomIv.setAlpha(topic.isInOrder()?0.6f:1f);
            inOrderIv.setAlpha(topic.isInOrder()?1f:0.6f);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The request is deferred to the OK button, so the permission prompt appears only after the
     * user has read the message and dismissed the dialog.
     */
    private void showRequestPermissionRationale(String message, final int requestCode)
    {
        View v = Utils.createInfoDialog(getActivity(), message);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        dialog.show();
        
        Button ok = (Button)v.findViewById(R.id.dai_ok_button);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                // Reuses the caller's request code so the result reaches the same branch in
                // onRequestPermissionsResult as a direct request.
                ActivityCompat.requestPermissions(getActivity(),
                                                  new String[]{Manifest.permission.RECORD_AUDIO},
                                                  requestCode);
            }
        });
    }
    
    /**
     * Any outcome other than exactly one granted result for the audio request shows a dialog whose
     * OK button finishes the host activity, so the screen cannot be used without recording
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if(requestCode == AUDIO_PERMISSION_REQUEST_CODE)
        {
            // The length check also treats an empty result array, as returned for an interrupted
            // request, as a denial.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                View v = Utils.createInfoDialog(getActivity(), "Recording audio will not work without permission");
        
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(v);
                final AlertDialog dialog = builder.create();
                dialog.show();
        
                Button ok = (Button)v.findViewById(R.id.dai_ok_button);
                ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        }
    }
    
    /**
     * Shows a non-cancelable consent dialog until the user accepts; OK stores acceptance so the
     * dialog never returns, and Go Back finishes the host activity without storing anything.
     */
    private void checkPermission()
    {
        final UserPref pref = new UserPref(getActivity());
        if(!pref.getLingoAccepted())
        {
            View v = Utils.createInfoDialog(getActivity(), "Speech data from this app will be sent to AcmeLearn to help improve answers and its Artifical Intelligence.");
            TextView info = (TextView)v.findViewById(R.id.dai_info_textview);
            info.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
    
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(v);
            final AlertDialog dialog = builder.create();
            // Not cancelable, so back or an outside tap cannot dismiss it; the user must choose
            // one of the two buttons.
            dialog.setCancelable(false);
            dialog.show();
    
            Button ok = (Button)v.findViewById(R.id.dai_ok_button);
            ok.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                    pref.setLingoAccepted(true);
                }
            });
    
            Button back = (Button)v.findViewById(R.id.dai_cancel_button);
            back.setText("Go Back");
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    getActivity().finish();
                }
            });
    
            // The border is shown because the layout starts with a single OK button; with the
            // cancel button made visible it separates the two.
            View vertical = v.findViewById(R.id.dai_vertical_border);
            vertical.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Builds a four-part styled text in the user's base language, shows it in an info dialog with
     * the bot image above it, and lets OK dismiss it.
     */
    @OnClick(R.id.albs_info_alert_imageview)
    void onAlertClick()
    {
        SpannableString title;
        SpannableString info1;
        SpannableString info2;
        SpannableString info3;
        
        // getBaseLanguage() must return non-null; any value other than the four named languages
        // falls back to the English texts.
        String lang = new UserPref(getContext()).getBaseLanguage();
        if(lang.equals("Korean"))
        {
            title = new SpannableString("링고봇과 스피킹 연습을 해보세요\n");
            info1 = new SpannableString("Lingobot은 영어 스피킹 연습에 최적화된 지도형 인공지능 챗봇입니다. 언제 어디서든 스피킹 연습을 할 수 있습니다.\n\n");
            info2 = new SpannableString("대화형 링고봇 • 리핏 타입 링고봇\n");
            info3 = new SpannableString("주제별 대화 연습을 위한 Conversation Type과 링고봇의 발음을 듣고 영어 문장을 따라하며 표현을 익히는 Repetition Type이 있습니다.");
        }
        else if(lang.equals("Portuguese"))
        {
            title = new SpannableString("Pratique Falando Com Lingobot\n");
            info1 = new SpannableString("Lingo Bot é um chatbot da IA projetado para ajudar os alunos de inglês a praticar o inglês.\n\n");
            info2 = new SpannableString("Converse ou Repita \n");
            info3 = new SpannableString("Existem dois tipos diferentes de Lingobot: Tipo de Conversa e Tipo de Repetição. Com o tipo de conversa, você pode praticar o inglês de conversação, enquanto os Lingobots do tipo Repetição treinam você para repetir e praticar expressões em inglês.");
        }
        else if(lang.equals("Chinese"))
        {
            title = new SpannableString("与Lingobot练习口语\n");
            info1 = new SpannableString("Lingo Bot，我们的人工智能聊天机器（chatbot），是一个用来帮助学生 练习口语的新工具。\n\n");
            info2 = new SpannableString("2 Lingobot Types\n");
            info3 = new SpannableString("有两种不同类型的Lingobot：会话类型和重复类型。 使用会话类型，您可以练习会话英语，而重复类型Lingobots训练您重复和练习英语表达。");
        }
        else if(lang.equals("Japanese"))
        {
            title = new SpannableString(".チャットボットと話そう\n");
            info1 = new SpannableString("Lingo Botは、英語学習者が英語を話すのを助けるためのAIチャットボットです。\n\n");
            info2 = new SpannableString("2 Lingobot Types\n");
            info3 = new SpannableString("LingobotsにはCoversationタイプとRepetitionタイプがあります。カテゴリごとの会話練習のためのConversationタイプとLingobotの発音を聞いて英語表現を繰り返し言いながら表現を学ぶRepetitionタイプです。");
        }
        else
        {
            title = new SpannableString("Practice Speaking With Lingobot\n");
            info1 = new SpannableString("Lingo Bot is an AI chatbot designed to help English language learners practice speaking English.\n\n");
            info2 = new SpannableString("Converse or Repeat\n");
            info3 = new SpannableString("There are 2 different types of Lingobots: Conversation Type and Repetition Type. With the conversation type, you can practice conversational English, while the Repetition type Lingobots train you to repeat and practice English expressions.");
        }
    
        // Each part ends in a newline and info1 in two, so when concatenated the parts stack as
        // separate lines with a blank line after the intro.
        title.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Scales text to about 0.89 of its size, for example 18px text renders at 16px; all four
        // parts use the same factor.
        title.setSpan(new RelativeSizeSpan(0.88888888888f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    
        info1.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, info1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info1.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info1.setSpan(new RelativeSizeSpan(0.88888888888f), 0, info1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    
        info2.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, info2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info2.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info2.setSpan(new RelativeSizeSpan(0.88888888888f), 0, info2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    
        info3.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, info3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info3.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info3.setSpan(new RelativeSizeSpan(0.88888888888f), 0, info3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    
        // TextUtils.concat keeps the spans of each part, so fonts and sizes survive into the
        // combined text.
        View v = Utils.createInfoDialog(getActivity(), TextUtils.concat(title, info1, info2, info3));
        // Add the lingo profile image above the text
        int diameter = Utils.dpToPx2(getActivity(), 70);
        // The cast on the next line assumes createInfoDialog returns a LinearLayout; inserting at
        // index 0 puts the 70dp square image before the text.
        ImageView profile = new ImageView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(diameter, diameter);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        lp.topMargin = Utils.dpToPx2(getActivity(), 10);
        profile.setLayoutParams(lp);
        profile.setImageResource(R.mipmap.ic_lingo_grey_profile);
        ((LinearLayout)v).addView(profile, 0);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        dialog.show();
    
        Button ok = (Button)v.findViewById(R.id.dai_ok_button);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }
    
    /**
     * Opens the bot info screen with the topic; when expressions are loaded they are copied into
     * the topic first so the info screen can show them.
     */
    @OnClick(R.id.albs_lingo_profile_imageview)
    void onLingoInfoClick()
    {
        // A fresh ArrayList is stored, so later changes to the fragment's list do not alter the
        // topic's copy.
        if(expressions != null)
            topic.setExpressions(new ArrayList<>(expressions));
        
        Intent intent = new Intent(getActivity(), BotInfoActivity.class);
        intent.putExtra("topic", topic);
        startActivity(intent);
    }
    
    /**
     * No-op until expressions are set; otherwise launches the ask session for request code 0 with
     * the topic, the expressions and a studyflow marker.
     */
    @OnClick(R.id.albs_lingo_ask_imageview)
    void onLingoAskClick()
    {
        if(expressions != null)
        {
            Intent intent = new Intent(getActivity(), LingoAskActivity.class);
            intent.putExtra("topic", topic);
            // The raw cast requires the held list to be an ArrayList, otherwise it throws
            // ClassCastException before the activity starts.
            intent.putExtra("expressions", (ArrayList)expressions);
            intent.putExtra("fromStudyflow", true);
            // With SINGLE_TOP and CLEAR_TOP together, an existing instance of the target activity
            // in the task is brought forward with this intent and activities above it are closed,
            // rather than stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 0);
        }
    }
    
    /**
     * Same launch rules as onLingoAskClick, but opens the user-ask session.
     */
    @OnClick(R.id.albs_profile_imageview)
    void onUserAskClick()
    {
        if(expressions != null)
        {
            Intent intent = new Intent(getActivity(), LingoUserAskActivity.class);
            intent.putExtra("topic", topic);
            intent.putExtra("expressions", (ArrayList)expressions);
            intent.putExtra("fromStudyflow", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 0);
        }
    }
    
    /**
     * Same launch rules as onLingoAskClick, but opens the repetition session.
     */
    @OnClick(R.id.albs_lingo_repeat_imageview)
    void onRepeatClick()
    {
        if(expressions != null)
        {
            Intent intent = new Intent(getActivity(), LingoRepetitionActivity.class);
            intent.putExtra("topic", topic);
            intent.putExtra("expressions", (ArrayList)expressions);
            intent.putExtra("fromStudyflow", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 0);
        }
    }
    
    /**
     * Opens the repetition editor in edit mode with the topic's expressions replaced by one blank
     * Expression.
     */
    @OnClick(R.id.albs_archive_overlay)
    void onEditArchive()
    {
        // The list is created empty on this line, so the branch below always runs and the editor
        // receives a single Expression whose answers list has been cleared.
        List<Expression> templates = new ArrayList<>();
        if(templates.size() == 0)
        {
            templates.add(new Expression());
            templates.get(0).getAnswers().clear();
        }
    
        topic.setExpressions(new ArrayList<>(templates));
        Intent intent = new Intent(getActivity(), AddRepetitionActivity.class);
        intent.putExtra("edit", true);
        intent.putExtra("topic", topic);
        startActivity(intent);
    }
    
    /**
     * Opens the profile screen of the topic's owner, passing the id under the "user_id" key; topic
     * must be set.
     */
    @OnClick(R.id.albs_info_textview)
    void onProvidorClick()
    {
        Intent intent = new Intent(getActivity(), MeActivity.class);
        intent.putExtra("user_id", topic.getOwnerId());
        startActivity(intent);
    }
    
    /**
     * Updates the shared topic first so setRandomness reads the new value; topic must be non-null
     * or this throws before the refresh.
     */
    @OnClick(R.id.albs_random_imageview)
    void onRandomClick()
    {
        topic.setInOrder(false);
        setRandomness();
    }
    
    /**
     * Mirror of onRandomClick: marks the topic in order and refreshes both toggle alphas.
     */
    @OnClick(R.id.albs_in_order_imageview)
    void onInOrderClick()
    {
        topic.setInOrder(true);
        setRandomness();
    }
}
