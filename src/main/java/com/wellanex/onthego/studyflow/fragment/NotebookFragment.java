/*
 * Shows one notebook's saved sentences as a list inside the study-flow screen. The user can play
 * the sentences aloud in order, flip a row between original and translation, switch on a test mode
 * that swaps the two texts, choose how many times playback repeats, and edit or delete entries.
 * Views are bound in onCreateView. The host then pushes data in through setNotebook, setFlow,
 * setBackgroundImage and sentenceLoaded, and the adapter reads notebook's sentence list on every
 * redraw. mTesting, playingIndex and editSentence decide how rows are drawn, so changes to them
 * are followed by notifyDataSetChanged. One-time hints and the default repeat count are kept in
 * UserPref.
 */
package com.wellanex.onthego.studyflow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.MySentence;
import com.wellanex.onthego.objects.Notebook;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.utils.MySentencePlayer;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NotebookFragment extends Fragment {

    @Bind(R.id.fsn_background_imageview) ImageView backgroundIv;

    @Bind(R.id.fsn_title_textview)
    TextView titleTv;

    @Bind(R.id.fsn_username_textview)
    TextView usernameTv;

    @Bind(R.id.fsn_info_alert_imageview)
    ImageView alertIv;

    @Bind(R.id.fsn_main_list)
    ListView mainLv;

    /**
     * Created in onCreateView. sentenceLoaded and the playback callbacks notify it, so they rely
     * on onCreateView having already run.
     */
    private MySentencesAdapter mAdapter;

    @Bind(R.id.fsn_add_imageview)
    ImageView addIv;

    @Bind(R.id.fsn_play_imageview)
    ImageView playIv;

    @Bind(R.id.fsn_test_imageview)
    ImageView testIv;

    @Bind(R.id.fsn_repeat_imageview)
    ImageView repeatIv;

    @Bind(R.id.fsn_repeat_count_textview)
    TextView repeatCountTv;

    @Bind(R.id.fsn_initial_info_imageview)
    LinearLayout initialInfoIv;

    @Bind(R.id.fsn_notebook_initial_alert_textview)
    TextView initialAlertTv;

    @Bind(R.id.fsn_tutorial_container)
    RelativeLayout tutorialCt;

    /**
     * When true, each row shows the translation on its front face and the original on its back.
     * test() toggles it.
     */
    private boolean mTesting = false;
    /**
     * Loaded from UserPref in onCreateView and set to 1 through 5 by onRepeatClick. It is passed
     * to each new MySentencePlayer, so a change applies only to the next player created.
     */
    private int mRepeatCount;
    /**
     * The sentence whose row shows the edit panel. getView compares it by reference, and any row
     * tap clears it.
     */
    private MySentence editSentence;
    private Notebook notebook;
    private Studyflow flow;

    /**
     * Non-null only while a playback run exists. playAll creates it, and both the stop branch and
     * onDone reset it to null, so the next run starts from a new player with the current list and
     * repeat count.
     */
    private MySentencePlayer player;
    /**
     * Adapter position of the sentence being spoken, which getView highlights in grey. -1 means no
     * row is highlighted.
     */
    private int playingIndex = -1;

    /**
     * With this constructor notebook stays null and the list shows zero rows until setNotebook
     * supplies a notebook.
     */
    public NotebookFragment(){}

    /**
     * The notebook is held only in a field, not in the fragment arguments. A fragment recreated
     * through the empty constructor therefore starts without it until setNotebook is called.
     */
    @SuppressLint("ValidFragment")
    public NotebookFragment(Notebook notebook) {
        this.notebook = notebook;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_studyflow_notebook, container, false);
        // Must run before any bound field is used below. It fills the fields and wires the click
        // handlers through NotebookFragment$$ViewBinder.
        ButterKnife.bind(this, view);

        titleTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/"
                + "MuliExtraBold.ttf"));

        alertIv.setColorFilter(Color.WHITE);

        // notebook may still be null when the empty constructor was used. setNotebook fills these
        // texts once the views exist.
        if (notebook != null) {
            titleTv.setText(notebook.getTitle());
            usernameTv.setText(notebook.getUsername());
        }

        mAdapter = new MySentencesAdapter();
        mainLv.setAdapter(mAdapter);

        // Only a daily-archive notebook gets this add icon, which matches onAddClick: the editor
        // opens only for that kind of notebook.
        if (notebook != null && notebook.isDailyArchive()) {
            addIv.setImageResource(R.mipmap.ic_add_study_flow);
        }

        // The stored default repeat count is shown on the label next to the repeat button.
        mRepeatCount = new UserPref(getActivity()).getNotebookDefaultRepeat();
        repeatCountTv.setText("" + mRepeatCount);

        // The first-visit overlay stays up until hideInitialOverlay records it as seen.
        if (!new UserPref(getActivity()).isStudyflowNotebookInitialInfoSeen()) {
            initialInfoIv.setVisibility(View.VISIBLE);
        }
        initialAlertTv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" +
                "MuliBlack.ttf"));

        return view;
    }

    @Override
    public void onDestroy() {

        // Speech still running is stopped so playback does not continue after the fragment is
        // destroyed.
        if (player != null) {
            if (player.isSpeaking()) {
                player.stop();
            }
        }

        super.onDestroy();
    }

    /**
     * Works before or after onCreateView: unbound text views are skipped, and onCreateView later
     * reads the stored notebook. The argument must be non-null because its getters are called
     * whenever the views exist.
     */
    public void setNotebook(Notebook notebook) {
        this.notebook = notebook;

        if (titleTv != null) {
            titleTv.setText(notebook.getTitle());
        }
        if (usernameTv != null) {
            usernameTv.setText(notebook.getUsername());
        }
    }

    /**
     * Returns without doing anything when the view is unbound, the fragment has no context, or url
     * is null or empty. Otherwise Picasso loads the image asynchronously into the background view.
     */
    public void setBackgroundImage(String url) {
        Context context = getContext();
        if (backgroundIv == null || context == null || url == null || url.equals("")) {
            return;
        }
        Picasso.with(context)
                .load(url)
                .into(backgroundIv);
    }

    public ImageView getBackgroundIv() {
        return backgroundIv;
    }

    public void setFlow(Studyflow flow) {
        this.flow = flow;
    }

    /**
     * Redraws the list after the notebook's sentences arrive. It is skipped when the fragment is
     * detached, and it needs mAdapter from onCreateView.
     */
    public void sentenceLoaded() {
        if (getActivity() != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when the overlay is unbound or not visible, so repeated calls are harmless. The
     * seen flag is stored only when an activity is attached.
     */
    public void hideInitialOverlay() {

        if (initialInfoIv != null && initialInfoIv.getVisibility() == View.VISIBLE) {
            initialInfoIv.setVisibility(View.GONE);

            if (getActivity() != null) {
                new UserPref(getActivity()).setStudyflowNotebookInitialInfoSeen(true);
            }

        }
    }

    /**
     * Shows hints only after the first-visit overlay is GONE; while the overlay is showing,
     * neither hint appears. The title alert stays for 1500 ms and is marked seen only when it
     * hides. The tutorial is marked seen as soon as it is shown.
     */
    public void showInitialAlert() {

        if (getActivity() == null) return;

        final UserPref pref = new UserPref(getActivity());

        if (initialInfoIv.getVisibility() != View.GONE) return;

        if (!pref.isStudyflowNotebookTitleAlertSeen()) {
            initialAlertTv.setVisibility(View.VISIBLE);

            // A Handler built this way uses the calling thread's looper, so this method must be
            // called on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initialAlertTv.setVisibility(View.GONE);

                    pref.setStudyflowNotebookTitleAlertSeen(true);
                }
            }, 1500);
        }

        if (!pref.isStudyflowNotebookTutorialSeen()) {
            tutorialCt.setVisibility(View.VISIBLE);

            pref.setStudyflowNotebookTutorialSeen(true);
        }
    }

    public RelativeLayout getTutorialCt() {
        return tutorialCt;
    }

    /**
     * A tap anywhere on the tutorial overlay dismisses it.
     */
    @OnClick(R.id.fsn_tutorial_container)
    void onTutorialClick() {
        tutorialCt.setVisibility(View.GONE);
    }

    /**
     * Builds the help text in the user's base language, with English for any language not matched
     * below. Each of the eight pieces is styled separately, then the pieces are joined in order
     * into one info dialog topped with an icon.
     */
    @OnClick(R.id.fsn_info_alert_imageview)
    void onAlertClick() {

        String language = new UserPref(getContext()).getBaseLanguage();
        SpannableString title = new SpannableString("Notebook\n");
        SpannableString description;

        SpannableString listenTitle;
        SpannableString listenDesc;

        SpannableString testTitle;
        SpannableString testDesc;

        SpannableString tapTitle;
        SpannableString tapDesc;

        // The base language must be non-null because equals is called on it.
        if (language.equals("Korean")) {
            title = new SpannableString("Notebook\n");
            description = new SpannableString("Notebook은 영어 표현 저장고입니다.\n\n");

            listenTitle = new SpannableString("반복 연습\n");
            listenDesc = new SpannableString("PLAY 버튼을 눌러 원하는 횟수만큼 영어 표현을 반복 연습할 수 있습니다.\n\n");

            testTitle = new SpannableString("테스트\n");
            testDesc = new SpannableString("‘Test’ 버튼을 누르면 모든 문장의 한국어 해석을 볼 수 있습니다. 한국어 뜻을 보고 영어 표현이 암기되었는지 테스트하세요.\n\n");

            tapTitle = new SpannableString("탭 ∙ 더블 탭\n");
            tapDesc = new SpannableString("영어 표현을 한번 탭하면 한국어 해석을 볼 수 있고, 더블 탭하면 문장을 영어로 읽어줍니다.");
        } else if (language.equals("Chinese")) {
            title = new SpannableString("Notebook\n");
            description = new SpannableString("Notebook是您的英文表达库。\n\n");

            listenTitle = new SpannableString("倾听并重复\n");
            listenDesc = new SpannableString("点按“PLAY”按钮，您可以收听并跟读存档的英语表达。\n\n");

            testTitle = new SpannableString("Test\n");
            testDesc = new SpannableString("点击“Test”按钮查看所有句子的翻译。测试句子是否被记忆。\n\n");

            tapTitle = new SpannableString("点击∙双击\n");
            tapDesc = new SpannableString("点按英语句子查看翻译。双击句子听取发音。");
        } else if (language.equals("Portuguese")) {
            title = new SpannableString("Notebook\n");
            description = new SpannableString("Notebook é o seu armazenamento de expressão em inglês.\n\n");

            listenTitle = new SpannableString("Ouça e repita\n");
            listenDesc = new SpannableString("Ouça e repita as expressões em inglês arquivadas tocando no botão \"PLAY\".\n\n");

            testTitle = new SpannableString("Test\n");
            testDesc = new SpannableString("Toque no botão \"Test\" para ver as traduções de todas as frases. Teste se as sentenças são memorizadas.\n\n");

            tapTitle = new SpannableString("Toque∙Toque Duplo\n");
            tapDesc = new SpannableString("Toque em frase em inglês para ver a tradução. Toque duas vezes na frase para ouvir a pronúncia.");
        } else if (language.equals("Japanese")) {
            title = new SpannableString("Notebook\n");
            description = new SpannableString("Notebookはあなたの英語表現を保存する箱です。\n\n");

            listenTitle = new SpannableString("Listen and Repeat\n");
            listenDesc = new SpannableString("Playボタンをクリックすると箱に入れた表現が繰り返し再生されます。\n\n");

            testTitle = new SpannableString("Test\n");
            testDesc = new SpannableString("Test」ボタンを押すと、すべての文の日本語の解釈を見ることができます。日本語の意味を見て、英語表現が暗記されたテストします。\n\n");

            tapTitle = new SpannableString("Tap ∙ Double Tap\n");
            tapDesc = new SpannableString("英語の表現を一度タップすると、日本語の解釈を見ることができ、ダブルタップすると、文章を英語で読んでいます。");
        } else {
            title = new SpannableString("Notebook\n");
            description = new SpannableString("Notebook is your English expression storage.\n\n");

            listenTitle = new SpannableString("Play\n");
            listenDesc = new SpannableString("Tap ‘Play’ button and you can listen and repeat archived English expressions.\n\n");

            testTitle = new SpannableString("Test\n");
            testDesc = new SpannableString("Tap the ‘Test’ button to see the translations of all sentences. Test whether the sentences are memorized.\n\n");

            tapTitle = new SpannableString("Tap ∙ Double Tap\n");
            tapDesc = new SpannableString("Tap English sentence to see the translation. Double-tap the sentence to listen to the pronunciation.");
        }

        // Titles get the bold font and descriptions the regular one. All eight pieces get normal
        // alignment and the same relative size, each over its full length.
        title.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, title.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, title.length
                (), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new RelativeSizeSpan(0.8888889f), 0, title.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        description.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, description.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        description.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0,
                description.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        description.setSpan(new RelativeSizeSpan(0.8888889f), 0, description.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        listenTitle.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, listenTitle.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        listenTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, listenTitle
                .length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        listenTitle.setSpan(new RelativeSizeSpan(0.8888889f), 0, listenTitle.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        listenDesc.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, listenDesc.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        listenDesc.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0,
                listenDesc.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        listenDesc.setSpan(new RelativeSizeSpan(0.8888889f), 0, listenDesc.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        testTitle.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, testTitle.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        testTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, testTitle
                .length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        testTitle.setSpan(new RelativeSizeSpan(0.8888889f), 0, testTitle.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        testDesc.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, testDesc.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        testDesc.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, testDesc
                .length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        testDesc.setSpan(new RelativeSizeSpan(0.8888889f), 0, testDesc.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        tapTitle.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, tapTitle.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        tapTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, tapTitle
                .length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        tapTitle.setSpan(new RelativeSizeSpan(0.8888889f), 0, tapTitle.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        tapDesc.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, tapDesc.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        tapDesc.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, tapDesc
                .length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        tapDesc.setSpan(new RelativeSizeSpan(0.8888889f), 0, tapDesc.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        // The returned layout is cast to LinearLayout below so the icon can be inserted as its
        // first child at index 0.
        View layout = Utils.createInfoDialog(getActivity(),
                TextUtils.concat(title, description, listenTitle, listenDesc, testTitle, testDesc,
                        tapTitle, tapDesc));
        // A 60 dp square icon with a 10 dp top margin, converted to pixels for the current screen.
        int iconSize = Utils.dpToPx2(getActivity(), 60);
        ImageView icon = new ImageView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = Utils.dpToPx2(getActivity(), 10);
        icon.setLayoutParams(lp);
        icon.setImageResource(R.mipmap.ic_archive_info);
        ((LinearLayout) layout).addView(icon, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // The OK button is looked up in the layout passed to setView, and it dismisses the dialog
        // captured above.
        Button okButton = (Button) layout.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the editor with empty texts to add a sentence, and only for a daily-archive notebook.
     * It starts through the activity with request code 1, so the result goes to the activity.
     * onEditClick instead starts from the fragment with code 0.
     */
    @OnClick(R.id.fsn_add_imageview)
    void onAddClick() {
        if (notebook != null && notebook.isDailyArchive()) {
            Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
            intent.putExtra("original", "");
            intent.putExtra("translated", "");
            intent.putExtra("fromNotebook", true);
            intent.putExtra("notebook", notebook.getId());
            getActivity().startActivityForResult(intent, 1);
        }
    }

    /**
     * Works as a play/stop toggle. A tap while speaking stops and drops the player, restores the
     * play icon, re-enables the repeat button and tells a StudyflowContentActivity host to stop
     * media. Otherwise it starts playback, greys out the repeat button so the count cannot change
     * mid-run, and tells the host to start media.
     */
    @OnClick(R.id.fsn_play_imageview)
    void playAll() {

        if (player != null && player.isSpeaking()) {
            player.stop();
            player = null;
            playIv.setImageResource(R.mipmap.ic_studyflow_play);
            repeatIv.setClickable(true);
            repeatIv.setAlpha(1f);

            Activity activity = getActivity();
            if (activity instanceof StudyflowContentActivity) {
                ((StudyflowContentActivity) activity).stopMedia();
            }
            return;
        }

        // A player that exists but is not speaking is reused, and play is called on it again.
        if (player == null) {

            // With no sentences, the user gets a message and nothing starts.
            if (mAdapter.getItems().size() == 0) {
                displayInfoDialog("You have no expressions yet.");

                return;
            }

            final WeakReference<NotebookFragment> fragmentRef = new WeakReference<>(this);

            player = new MySentencePlayer(getActivity(), mAdapter.getItems(), mRepeatCount,
                    new MySentencePlayer.MySentencePlayerProgressListener() {
                @Override
                public void onPlayNext(MySentence item) {
                    // indexOf gives the first position whose item equals the spoken one. That
                    // position becomes the highlighted row, and the list scrolls to it.
                    int index = mAdapter.getItems().indexOf(item);
                    playingIndex = index;
                    mainLv.smoothScrollToPosition(index);

                    if (fragmentRef.get().getActivity() == null) return;
                    fragmentRef.get().mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onDone() {

                    if (getActivity() == null) return;

                    // The reset touches views, so it is posted to the UI thread. Clearing player
                    // and playingIndex makes the next playAll start fresh and removes the
                    // highlight.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            repeatIv.setClickable(true);
                            repeatIv.setAlpha(1f);
                            playIv.setImageResource(R.mipmap.ic_studyflow_play);

                            player = null;
                            playingIndex = -1;
                            if (fragmentRef.get().getActivity() == null) return;
                            fragmentRef.get().mAdapter.notifyDataSetChanged();

                            Activity activity = fragmentRef.get().getActivity();
                            if (activity instanceof StudyflowContentActivity) {
                                ((StudyflowContentActivity) activity).stopMedia();
                            }
                        }
                    });
                }
            });

            player.setGender(0);
        }

        repeatIv.setClickable(false);
        repeatIv.setAlpha(0.3f);
        player.play();
        playIv.setImageResource(R.mipmap.ic_studyflow_stop);

        Activity activity = getActivity();
        if (activity instanceof StudyflowContentActivity) {
            ((StudyflowContentActivity) activity).startMedia();
        }
    }

    /**
     * Toggles test mode. The redraw makes getView swap original and translation in every row and
     * puts every row back on its front face.
     */
    @OnClick(R.id.fsn_test_imageview)
    void test() {
        mTesting = !mTesting;
        if (mTesting) {
            testIv.setImageResource(R.mipmap.ic_studyflow_test_flipped);
        } else {
            testIv.setImageResource(R.mipmap.ic_studyflow_test);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a picker of five counters labelled 1 to 5 in one row. Tapping one dismisses the
     * dialog, sets mRepeatCount, updates the label and stores the value as the default.
     */
    @OnClick(R.id.fsn_repeat_imageview)
    void onRepeatClick() {

        LinearLayout internalLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Utils.dpToPx2(getActivity(), 22);
        lp.rightMargin = Utils.dpToPx2(getActivity(), 22);
        lp.bottomMargin = Utils.dpToPx2(getActivity(), 15);
        internalLayout.setLayoutParams(lp);
        internalLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The counter row is inserted at index 1, after the info layout's first child.
        View layout = Utils.createInfoDialog(getActivity(), "Repetition Frequency");
        ((LinearLayout) layout).addView(internalLayout, 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();

        for (int i = 0; i < 5; i++) {

            TextView counter = new TextView(getActivity());
            counter.setText("" + (i + 1));
            counter.setTextColor(Color.BLACK);
            counter.setGravity(Gravity.CENTER);
            counter.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" +
                            "MuliSemiBold" +
                            ".ttf"));
            counter.setBackgroundResource(R.drawable.background_notebook_repeat_count_selector);
            counter.setClickable(true);

            // finalI holds this iteration's value for the listener. For example, the third counter
            // (i = 2) sets a repeat count of 3.
            final int finalI = i;
            counter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    mRepeatCount = finalI + 1;
                    repeatCountTv.setText("" + (finalI + 1));

                    new UserPref(getActivity()).setNotebookDefaultRepeat(finalI + 1);
                }
            });

            int size = Utils.dpToPx2(getActivity(), 30);
            LinearLayout.LayoutParams counterLp = new LinearLayout.LayoutParams(size, size);

            counter.setLayoutParams(counterLp);

            internalLayout.addView(counter);

            // Spacers go only between counters, so five counters get four spacers. Their equal
            // weights spread the fixed 30 dp counters evenly across the row.
            if (i != 4) {
                View border = new View(getActivity());
                LinearLayout.LayoutParams borderLp = new LinearLayout.LayoutParams(0, size);
                borderLp.weight = 1;
                border.setLayoutParams(borderLp);

                internalLayout.addView(border);
            }
        }

        ((Button) layout.findViewById(R.id.dai_ok_button)).setVisibility(View.GONE);
        // With the OK button and its border hidden, the dialog closes either through a counter tap
        // or by being cancelled.
        layout.findViewById(R.id.dai_horizontal_border).setVisibility(View.GONE);
    }

    /**
     * Shows a message with an OK button. Any exception while building or showing the dialog is
     * printed and swallowed, so the caller carries on.
     */
    private void displayInfoDialog(String message) {

        try {
            View layout = Utils.createInfoDialog(getActivity(), message);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(layout);
            final AlertDialog dialog = builder.create();
            dialog.show();

            Button ok = (Button) layout.findViewById(R.id.dai_ok_button);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a row card between its two faces by rotating both text views 180 degrees about the X
     * axis, fading one in and the other out, and records the new face in the sentence's flipped
     * flag. The start rotations are set first, so the incoming face runs from -180 to 0 and the
     * outgoing one from 0 to 180.
     */
    private void flip(@NonNull MySentenceHolder holder, MySentence mySentence) {

        if (mySentence.isFlipped()) {

            holder.originalTv.setRotationX(-180f);
            holder.translatedTv.setRotationX(0f);

            holder.originalTv.animate()
                    .rotationXBy(180f)
                    .alpha(1f);

            holder.translatedTv.animate()
                    .rotationXBy(180f)
                    .alpha(0f);

            mySentence.setFlipped(false);

        } else {

            holder.originalTv.setRotationX(0f);
            holder.translatedTv.setRotationX(-180f);

            holder.translatedTv.animate()
                    .rotationXBy(180f)
                    .alpha(1f);

            holder.originalTv.animate()
                    .rotationXBy(180f)
                    .alpha(0f);

            mySentence.setFlipped(true);
        }
    }

    /**
     * Row state kept in the row view's tag and reused as rows scroll. It keeps two per-row timers:
     * tapHandler separates single taps from double taps, and reverseHandler schedules the
     * automatic flip-back.
     */
    class MySentenceHolder {

        @Bind(R.id.cms_original_textview)
        TextView originalTv;

        @Bind(R.id.cms_translated_textview)
        TextView translatedTv;

        @Bind(R.id.cms_check_imageview)
        ImageView checkIv;

        @Bind(R.id.cms_delete_selector)
        CheckBox deleteCb;

        @Bind(R.id.cms_edit_container)
        LinearLayout editCt;

        @Bind(R.id.cms_edit_imageview)
        RelativeLayout editIv;

        @Bind(R.id.cms_delete_imageview)
        RelativeLayout deleteIv;

        /**
         * Created on the first tap. A second tap removes its pending single-tap flip.
         */
        Handler tapHandler;
        /**
         * The sentence this row currently shows, set on every getView, so the handlers act on
         * whatever the row displays now.
         */
        MySentence sentence;
        /**
         * 0 or 1: whether a first tap is still waiting to be resolved as a single or double tap.
         */
        int tapCount = 0;

        /**
         * True while an automatic flip-back is pending.
         */
        boolean reversing;

        /**
         * Created with the holder, so its runnables run on the looper of the thread that builds
         * the rows.
         */
        private final Handler reverseHandler = new Handler();

        public MySentenceHolder(View view){
            ButterKnife.bind(this, view);
            reversing = false;
        }

        /**
         * After 5000 ms the card flips back, unless cancelReversing cleared the flag first.
         * Earlier posted runnables are removed before a new one is scheduled.
         */
        public void reverse(final MySentence sentence) {

            reversing = true;

            reverseHandler.removeCallbacksAndMessages(null);
            reverseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (reversing) {
                        flip(MySentenceHolder.this, sentence);
                    }

                    reversing = false;
                }
            }, 5000);
        }

        /**
         * Drops any pending flip-back. getView calls this so a reused row does not later flip a
         * sentence it no longer shows.
         */
        public void cancelReversing(){
            reverseHandler.removeCallbacksAndMessages(null);
            reversing = false;
        }

        public boolean isReversing() {
            return reversing;
        }

        public void setSentence(MySentence sentence) {
            this.sentence = sentence;
        }

        @OnClick(R.id.cms_delete_selector)
        void onDeletionCheckClick() {

        }

        /**
         * Opens the editor prefilled with this row's texts, sentence id, notebook id and flow. It
         * starts from the fragment with request code 0, so the fragment's onActivityResult
         * receives the result. sentence and notebook must be non-null.
         */
        @OnClick(R.id.cms_edit_imageview)
        void onEditClick() {
            Intent intent = new Intent(getActivity(), AddMySentenceActivity.class);
            intent.putExtra("original", sentence.getOriginal());
            intent.putExtra("translated", sentence.getTranslated());
            intent.putExtra("postId", sentence.getId());
            intent.putExtra("notebook", notebook.getId());

            intent.putExtra("fromNotebook", true);
            intent.putExtra("flow", flow);

            startActivityForResult(intent, 0);
        }

        /**
         * Asks for confirmation in a Delete / No dialog. On Delete it removes the sentence, then
         * reloads the notebook's whole sentence list. The list is replaced and redrawn only when
         * the reload succeeds and returns a list, whatever the delete call reported.
         */
        @OnClick(R.id.cms_delete_imageview)
        void onDeleteClick() {
            View layout = Utils.createInfoDialog(getActivity(), "Are you sure to delete?");
            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setView(layout);
            final android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.show();

            final WeakReference<NotebookFragment> fragmentRef = new WeakReference<>(NotebookFragment
                    .this);

            Button okButton = (Button) layout.findViewById(R.id.dai_ok_button);
            okButton.setText("Delete");
            okButton.setTextColor(Color.parseColor("#FFFF1600"));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (fragmentRef.get().getActivity() == null) return;

                    sentence.delete(fragmentRef.get().getActivity(), new MySentence
                            .MySentenceProcessDone() {
                        @Override
                        public void onDone(boolean success, boolean error) {

                            if (getActivity() == null) return;

                            fragmentRef.get().notebook.loadAllSentences(getActivity(), new MySentence
                                    .MySentenceLoadDone() {
                                @Override
                                public void onDone(ArrayList<MySentence> studyflowPosts, boolean
                                        failed) {
                                    if (!failed && studyflowPosts != null) {
                                        fragmentRef.get().notebook.setSentences(studyflowPosts);
                                        if (fragmentRef.get().getActivity() == null) return;
                                        fragmentRef.get().mAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                }
            });

            // Showing the vertical border and the cancel button turns the one-button info dialog
            // into a two-button choice.
            layout.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

            Button cancelButton = (Button) layout.findViewById(R.id.dai_cancel_button);
            cancelButton.setText("No");
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        /**
         * Any tap first closes an open edit panel. A first tap arms a 200 ms timer that flips the
         * card and toggles the flip-back timer if no second tap comes. A second tap before then
         * removes that timer and speaks the sentence instead.
         */
        @OnClick(R.id.cms_container)
        void onContainerClick() {

            if (editSentence != null) {
                editSentence = null;

                if (getActivity() != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            // A second tap within 200 ms is a double tap: speak the sentence instead of flipping
            if (tapCount == 0) {
                tapCount = 1;

                final WeakReference<MySentenceHolder> holderRef = new WeakReference<>(this);
                tapHandler = new Handler();
                tapHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holderRef.get().resetTapCountAndFlip();
                    }
                }, 200);

            } else {
                tapCount = 0;

                tapHandler.removeCallbacksAndMessages(null);

                // Dimmed to 0.3 while speech is prepared. onReady restores full opacity.
                originalTv.setAlpha(0.3f);

                final WeakReference<TextView> textRef = new WeakReference<>(originalTv);
                // Speaks sentence.getOriginal() even in test mode, where originalTv is showing the
                // translation.
                OTGSpeechSynthesizer.getSharedInstances().speakSentence(getContext(), sentence
                                .getOriginal(),
                        new OTGSpeechSynthesizer.OnSpeechDone() {
                    @Override
                    public void onReady() {
                        textRef.get().setAlpha(1f);
                    }

                    @Override
                    public void onDone() {
                    }
                });
            }
        }

        /**
         * Single-tap outcome, using the same toggle as OnMySentenceItemClickListener. For example,
         * at rest the tap schedules a flip-back in 5000 ms and turns the card over. A second
         * single tap within that time cancels the flip-back and turns the card back.
         */
        private void resetTapCountAndFlip() {
            tapCount = 0;

            if (isReversing()) {
                cancelReversing();
            } else {
                reverse(sentence);
            }

            NotebookFragment.this.flip(this, sentence);
        }
    }

    /**
     * Reads sentences from notebook on every call and keeps no list of its own. After notebook's
     * list changes, call notifyDataSetChanged to redraw.
     */
    class MySentencesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A missing notebook counts as an empty list. getItem has no such guard and is reached
            // only for positions below this count.
            return notebook == null ? 0 : notebook.getSentences().size();
        }

        @Override
        public MySentence getItem(int position) {
            return notebook.getSentences().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ArrayList<MySentence> getItems() {
            // With no notebook, a new empty list is returned each time, so size checks work but
            // additions to it are lost.
            return (notebook == null) ? new ArrayList<MySentence>() : notebook.getSentences();
        }

        public MySentencesAdapter() {
        }

        @Override
        public int getViewTypeCount() {
            // One row type, matching the single layout inflated in getView.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Takes the holder from a recycled row's tag, then resets the row fully. It cancels any
         * pending flip-back, puts the card on its front face and clears the sentence's flipped
         * flag, so every redraw shows all rows unflipped. Texts and fonts follow mTesting, the
         * highlight follows playingIndex, and the edit panel follows editSentence.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MySentenceHolder holder;

            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.container_my_sentence, null);
                holder = new MySentenceHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MySentenceHolder) convertView.getTag();
            }

            holder.cancelReversing();
            holder.translatedTv.setRotationX(-180f);
            holder.translatedTv.setAlpha(0f);
            holder.originalTv.setRotationX(0f);
            holder.originalTv.setAlpha(1f);

            MySentence mySentence = getItem(position);
            mySentence.setFlipped(false);

            Activity activity = getActivity();
            // In test mode the front face shows the translation in the regular font and the back
            // shows the original in the semibold font. Normal mode is the reverse.
            if (!mTesting) {
                holder.originalTv.setText(mySentence.getOriginal());
                holder.translatedTv.setText(mySentence.getTranslated());

                if (activity != null) {
                    holder.originalTv.setTypeface(Typeface.createFromAsset(activity.getAssets(),
                            "fonts/MuliSemiBold.ttf"));
                    holder.translatedTv.setTypeface(Typeface.createFromAsset(activity.getAssets(),
                            "fonts/MuliRegular.ttf"));
                }
            } else {
                holder.originalTv.setText(mySentence.getTranslated());
                holder.translatedTv.setText(mySentence.getOriginal());

                if (activity != null) {
                    holder.originalTv.setTypeface(Typeface.createFromAsset(activity.getAssets(),
                            "fonts/MuliRegular.ttf"));
                    holder.translatedTv.setTypeface(Typeface.createFromAsset(activity.getAssets(),
                            "fonts/MuliSemiBold.ttf"));
                }
            }

            // getResources needs an attached fragment, so the background is left unchanged when
            // there is no context.
            if (getContext() != null) {
                if (playingIndex == position) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.default_grey));
                } else {
                    convertView.setBackgroundColor(getResources().getColor(android.R.color
                            .transparent));
                }
            }

            holder.setSentence(mySentence);

            if (mySentence == editSentence) {
                holder.editCt.setVisibility(View.VISIBLE);

                // With only one sentence in the notebook the delete button is hidden, so the edit
                // panel cannot remove the last sentence.
                if (getCount() == 1) {
                    holder.deleteIv.setVisibility(View.GONE);
                } else {
                    holder.deleteIv.setVisibility(View.VISIBLE);
                }
            } else {
                holder.editCt.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Same flip-and-timer toggle as a single tap in onContainerClick, but driven by a list item
     * click. The sentence comes from the adapter position and the holder from the row's tag.
     */
    class OnMySentenceItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            MySentence mySentence = mAdapter.getItem(position);

            if (editSentence != null) {
                editSentence = null;

                if (getActivity() != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            MySentenceHolder holder = (MySentenceHolder) view.getTag();

            if (holder.isReversing()) {
                holder.cancelReversing();
            } else {
                holder.reverse(mySentence);
            }

            flip(holder, mySentence);
        }
    }

    /**
     * Returning true consumes the long press so no item click follows. When notebook's id is
     * nonzero, isMyNotebook is called and its result is not used. notebook must be non-null.
     */
    class OnMySentenceItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long
                id) {

            if (notebook.getId() != 0) {
                notebook.isMyNotebook(getContext());
            }

            return true;
        }
    }
}
