package com.wellanex.onthego.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.lingo.LingoTopicActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.objects.useful_expression.UsefulExpressionTranslation;
import com.wellanex.onthego.otg_class.ClassListActivity;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.views.guide.UpdateInformationGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionGuideHolder;
import com.wellanex.onthego.studyflow.notebook.StudyflowNotebookActivity;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import java.util.ArrayList;

// Share list screen: uploading progress, info dialogs, English level selection and
// navigation to the Lingo, class and notebook screens.
public class ShareListFragment extends ScrollsToTopFragment implements Share.ShareUploadingListener,
        SharePostContainer.SharePostDelegate,
        UsefulExpressionGuideHolder.OnLevelSelectClickListener,
        UpdateInformationGuideHolder.OnUpdateInformationClickListener {
    @Bind(R.id.fsl_english_level_selector) LinearLayout englishLevelCt;
    @Bind(R.id.fsl_beginner_textview) TextView beginnerTv;
    @Bind(R.id.fsl_intermediate_textview) TextView intermediateTv;
    @Bind(R.id.fsl_advanced_textview) TextView advancedTv;

    @Bind(R.id.fsl_quick_link)
    public LinearLayout quickLink;

    private ShareListAdapter mAdapter;

    private Share uploadingShare;
    private ProgressBar uploadingProgressbar;

    private boolean isSelectingLevelForExpressionToNotebook;
    private String selectedEnglishLevel;

    public ShareListAdapter getAdapter() {
        return this.mAdapter;
    }

    /**
     * Polls every 100 ms while uploadingShare is non-null and stops on the first tick after it
     * becomes null. Each tick builds a new Handler, so this must run on a thread with a Looper,
     * normally the main thread.
     */
    private void updateUploadingProgress() {
        if (this.uploadingShare == null) {
            return;
        }
        // The bar may not exist yet; polling carries on anyway so the bar picks up the current
        // value once it appears.
        if (this.uploadingProgressbar != null) {
            this.uploadingProgressbar.setProgress(Share.getUploadingProgress());
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUploadingProgress();
            }
        }, 100);
    }

    /**
     * Shows a one-button dialog with the given message. Any exception while building or showing it
     * is printed and dropped, so the caller is never told whether it appeared.
     */
    private void displayInfoDialog(String message) {
        try {
            final View infoDialogView = Utils.createInfoDialog(this.getActivity(), message);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setView(infoDialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // The OK button lives inside the custom view, so it is wired after show() and only
            // dismisses.
            Button okButton = (Button) infoDialogView.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first visit this shows an intro dialog in the user's base language before opening
     * LingoTopicActivity; later visits open it directly.
     */
    public void showLingo() {
        final UserPref userPref = new UserPref(this.getActivity());
        // The seen flag is set only from the OK button. Closing the dialog any other way leaves it
        // unset, opens nothing, and the intro shows again next time.
        if (!userPref.isLingoMainAlertSeen()) {
            String baseLanguage = userPref.getBaseLanguage();
            SpannableString firstString, secondString, thirdString, fourthString;

            // Any base language not listed here, including "English", falls through to the English
            // text.
            if (baseLanguage.equals("Korean")) {
                // Every part ends in "\n", so after concatenation each one is its own paragraph
                // for the alignment span. The second part ends in "\n\n" to leave a blank line
                // before the second heading.
                firstString = new SpannableString("링고봇과 스피킹 연습하세요\n");
                secondString = new SpannableString("Lingobot은 영어 스피킹 연습에 최적화된 인공지능 챗봇입니다. 마음에드는 링고봇을 선택하면 바로 스피킹 연습을 시작 할 수 있습니다.\n\n");
                thirdString = new SpannableString("나만의 링고봇을 만들어보세요\n");
                fourthString = new SpannableString("자신의 필요에 맞춘 나만의 링고봇을 간단히 만들어 사용할 수 있습니다.");
            } else if (baseLanguage.equals("Portuguese")) {
                firstString = new SpannableString("Pratique Falando Inglês\n");
                secondString = new SpannableString("Lingo Bot é um chatbot da IA projetado para ajudar os alunos de inglês a praticar o inglês.\n\n");
                thirdString = new SpannableString("Crie Seu Próprio\n");
                fourthString = new SpannableString("Você também pode criar seus próprios bots personalizados de acordo com suas necessidades.");
            } else if (baseLanguage.equals("Chinese")) {
                firstString = new SpannableString("与Lingobot练习口语\n");
                secondString = new SpannableString("Lingo Bot，我们的人工智能聊天机器（chatbot），是一个用来帮助学生 练习口语的新工具。选择最适合您的Lingobot并立即开始练习。\n\n");
                thirdString = new SpannableString("创建自己的Lingobot\n");
                fourthString = new SpannableString("您还可以根据自己的需要创建自己的机器人。");
            } else if (baseLanguage.equals("Japanese")) {
                firstString = new SpannableString(".チャットボットと話そう\n");
                secondString = new SpannableString("Lingo Botは、英語学習者が英語を話すのを助けるためのAIチャットボットです。あなたに一番適しているものを選び、直ちに勉強が始められます。\n\n");
                thirdString = new SpannableString("あなたのLingobotを作成する\n");
                fourthString = new SpannableString("あなたのニーズに合わせて独自のLingo Botを作成することも可能です。");
            } else {
                firstString = new SpannableString("Practice Speaking\n");
                secondString = new SpannableString("Lingo Bot is an AI chatbot that helps you to practice speaking English. Choose a Lingobot and start right away.\n\n");
                thirdString = new SpannableString("Create Your Own\n");
                fourthString = new SpannableString("You can also create your own bot customized to your needs.");
            }

            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the span does not grow if text is
            // inserted at either end. Headings use the bold face and body parts the regular face.
            firstString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, firstString.length(), 33);
            firstString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, firstString.length(), 33);

            secondString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, secondString.length(), 33);
            secondString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, secondString.length(), 33);

            thirdString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, thirdString.length(), 33);
            thirdString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, thirdString.length(), 33);

            fourthString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, fourthString.length(), 33);
            fourthString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, fourthString.length(), 33);

            final View infoDialogView = Utils.createInfoDialog(this.getActivity(), TextUtils.concat(firstString, secondString, thirdString, fourthString));

            // 52 dp square icon; the notebook intro uses 50 dp.
            int pixelForDensity = Utils.dpToPx2(this.getActivity(), 52);
            ImageView iv = new ImageView(this.getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixelForDensity, pixelForDensity);
            // 17 is Gravity.CENTER, which centres the icon horizontally within the vertical dialog
            // layout.
            layoutParams.gravity = 17;
            layoutParams.topMargin = Utils.dpToPx2(this.getActivity(), 10);
            iv.setLayoutParams(layoutParams);
            iv.setImageResource(R.mipmap.ic_lingo_grey_profile);
            ((LinearLayout) infoDialogView).addView(iv, 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setView(infoDialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Button okButton = (Button) infoDialogView.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    userPref.setLingoMainAlertSeen(true);
                    Intent intent = new Intent(getActivity(), LingoTopicActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            Intent intent = new Intent(this.getActivity(), LingoTopicActivity.class);
            startActivity(intent);
        }
    }

    public void showClass() {
        Intent intent = new Intent(this.getActivity(), ClassListActivity.class);
        startActivity(intent);
    }

    /**
     * Same first-visit intro flow as showLingo, with notebook text and StudyflowNotebookActivity
     * as the target.
     */
    public void showNotebook() {
        final UserPref userPref = new UserPref(this.getActivity());
        // As with Lingo, only tapping OK marks the intro as seen.
        if (!userPref.isNotebookMainAlertSeen()) {
            String baseLanguage = userPref.getBaseLanguage();
            SpannableString firstString, secondString, thirdString, fourthString;

            if (baseLanguage.equals("Korean")) {
                firstString = new SpannableString("Notebook\n");
                secondString = new SpannableString("Notebook은 당신의 영어 표현 저장고입니다. 영어 표현을 모아두고 매일 연습하세요.\n\n");
                thirdString = new SpannableString("반복 연습\n");
                fourthString = new SpannableString("PLAY 버튼을 눌러 원하는 횟수만큼 영어 표현을 반복 연습할 수 있습니다. ");
            } else if (baseLanguage.equals("Portuguese")) {
                firstString = new SpannableString("Notebook\n");
                secondString = new SpannableString("Notebook é o seu armazenamento de expressão em inglês.\n\n");
                thirdString = new SpannableString("Ouça e repita\n");
                fourthString = new SpannableString("Ouça e repita as expressões em inglês arquivadas tocando no botão \"PLAY\".");
            } else if (baseLanguage.equals("Chinese")) {
                firstString = new SpannableString("Notebook\n");
                secondString = new SpannableString("Notebook是您的英文表达库。存档您在此处接触到的所有英语短语和句子。\n\n");
                thirdString = new SpannableString("倾听并重复\n");
                fourthString = new SpannableString("点按“PLAY”按钮，您可以收听并跟读存档的英语表达。");
            } else if (baseLanguage.equals("Japanese")) {
                firstString = new SpannableString("Notebook\n");
                secondString = new SpannableString("Notebookはあなたの英語表現を保存する箱です。学んだ表現を箱に入れ、保管しましょう。\n\n");
                thirdString = new SpannableString("Listen and Repeat\n");
                fourthString = new SpannableString("Playボタンをクリックすると箱に入れた表現が繰り返し再生されます。");
            } else {
                firstString = new SpannableString("Notebook\n");
                secondString = new SpannableString("Notebook is your English expression storage. Archive English phrases and sentences you get to know.\n\n");
                thirdString = new SpannableString("Listen and Repeat\n");
                fourthString = new SpannableString("Tap ‘Play’ button to listen and repeat archived English expressions.");
            }

            firstString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, firstString.length(), 33);
            firstString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, firstString.length(), 33);

            secondString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, secondString.length(), 33);
            secondString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, secondString.length(), 33);

            thirdString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, thirdString.length(), 33);
            thirdString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, thirdString.length(), 33);

            fourthString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, fourthString.length(), 33);
            fourthString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, fourthString.length(), 33);

            final View infoDialogView = Utils.createInfoDialog(this.getActivity(), TextUtils.concat(firstString, secondString, thirdString, fourthString));

            int pixelForDensity = Utils.dpToPx2(this.getActivity(), 50);
            ImageView iv = new ImageView(this.getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixelForDensity, pixelForDensity);
            layoutParams.gravity = 17;
            layoutParams.topMargin = Utils.dpToPx2(this.getActivity(), 10);
            iv.setLayoutParams(layoutParams);
            iv.setImageResource(R.mipmap.ic_archive_info);
            ((LinearLayout) infoDialogView).addView(iv, 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setView(infoDialogView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Button okButton = (Button) infoDialogView.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    userPref.setNotebookMainAlertSeen(true);
                    Intent intent = new Intent(getActivity(), StudyflowNotebookActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            Intent intent = new Intent(this.getActivity(), StudyflowNotebookActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The host must be a TabActivity with a support action bar, or the cast or the title call
     * fails.
     */
    public void showQuickLink() {
        TabActivity activity = (TabActivity) this.getActivity();
        activity.getSupportActionBar().setTitle("Quick Menu");
        quickLink.setVisibility(View.VISIBLE);
    }

    /**
     * Opens AddMySentenceActivity with the first loaded expression. With no expressions loaded, it
     * shows the level selector and returns early, leaving isSelectingLevelForExpressionToNotebook
     * unchanged.
     */
    public void expressionToNotebook() {
        if (this.mAdapter.getExpressions().size() == 0) {
            this.englishLevelCt.setVisibility(View.VISIBLE);
            return;
        }
        final UsefulExpression expression = ((UsefulExpression) this.mAdapter.getExpressions().get(0));
        UserPref userPref = new UserPref(this.getActivity());
        final String baseLanguage = userPref.getBaseLanguage();

        final Intent intent = new Intent(this.getActivity(), AddMySentenceActivity.class);
        intent.putExtra("original", expression.getSentence());
        // Non-English users, or a pending level selection, need a translation from the comments.
        // English users otherwise go straight in with an empty translation and no alert.
        if (!baseLanguage.equals("English") || isSelectingLevelForExpressionToNotebook) {
            // The activity starts only once a translation whose language equals baseLanguage is
            // found. With null comments or no match, nothing opens.
            expression.loadComments(getActivity(), new UsefulExpression.OnCommentsLoaded() {
                @Override
                public void onLoaded(ArrayList comments) {
                    if (comments != null) {
                        for (Object objComment : comments) {
                            if (objComment instanceof UsefulExpressionTranslation) {
                                UsefulExpressionTranslation comment = (UsefulExpressionTranslation) objComment;
                                if (comment.getLanguage().equals(baseLanguage)) {
                                    intent.putExtra("translated", comment.getComment());
                                    startActivity(intent);
                                    // Stops at the first matching translation so only one activity
                                    // is started.
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        } else {
            intent.putExtra("translated", "");
            intent.putExtra("show_alert", false);
            startActivity(intent);
        }

        // Cleared right after the request is made, not when the comments arrive, so the flag
        // affects only this one call.
        isSelectingLevelForExpressionToNotebook = false;
    }

    /**
     * Exactly one of the three tabs ends up highlighted; the other two are reset to the outlined
     * style.
     */
    @OnClick({R.id.fsl_beginner_textview, R.id.fsl_intermediate_textview, R.id.fsl_advanced_textview})
    void onEnglishLevelChanged(View view) {
        if (view.getId() == R.id.fsl_beginner_textview) {
            this.selectedEnglishLevel = "Beginner";
        } else if (view.getId() == R.id.fsl_intermediate_textview) {
            this.selectedEnglishLevel = "Intermediate";
        } else {
            this.selectedEnglishLevel = "Advanced";
        }

        if (this.selectedEnglishLevel.equals("Beginner")) {
            this.beginnerTv.setBackgroundResource(R.drawable.selector_left_filled_gray);
            this.beginnerTv.setTextColor(Color.WHITE);
        } else {
            this.beginnerTv.setBackgroundResource(R.drawable.selector_left_gray);
            this.beginnerTv.setTextColor(Color.parseColor("#FFA5A5A5"));
        }

        if (this.selectedEnglishLevel.equals("Intermediate")) {
            this.intermediateTv.setBackgroundResource(R.drawable.selector_middle_filled_gray);
            this.intermediateTv.setTextColor(Color.WHITE);
        } else {
            this.intermediateTv.setBackgroundResource(R.drawable.selector_middle_gray);
            this.intermediateTv.setTextColor(Color.parseColor("#FFA5A5A5"));
        }

        if (this.selectedEnglishLevel.equals("Advanced")) {
            this.advancedTv.setBackgroundResource(R.drawable.selector_right_filled_gray);
            this.advancedTv.setTextColor(Color.WHITE);
        } else {
            this.advancedTv.setBackgroundResource(R.drawable.selector_right_gray);
            this.advancedTv.setTextColor(Color.parseColor("#FFA5A5A5"));
        }
    }
}
