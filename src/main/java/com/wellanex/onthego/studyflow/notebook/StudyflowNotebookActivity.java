/*
 * Shows the home notebook's sentences in a list that is fetched page by page from the server into
 * the Notebook object, which the adapter reads directly. Toolbar buttons play every sentence aloud
 * with a chosen repeat count, switch to a test mode that shows translations first, and enter an
 * edit mode where rows are selected for bulk delete, copy or move. A single tap on a row flips it
 * between original and translation, a double tap speaks it, and a long press opens an edit/delete
 * panel. The inner holder and adapter share the activity's fields (selection list, edit flags,
 * playing index), and getView redraws rows from those fields after notifyDataSetChanged.
 */
package com.wellanex.onthego.studyflow.notebook;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import butterknife.OnLongClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.MySentence;
import com.wellanex.onthego.objects.Notebook;
import com.wellanex.onthego.studyflow.StudyflowMainActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.MySentencePlayer;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyflowNotebookActivity extends BaseActivity {

    @Bind(R.id.asn_main_list)
    ListView mainLv;
    @Bind(R.id.asn_add_imageview)
    ImageView addIv;
    @Bind(R.id.asn_play_imageview)
    ImageView playIv;
    @Bind(R.id.asn_test_imageview)
    ImageView testIv;
    @Bind(R.id.asn_repeat_imageview)
    ImageView repeatIv;
    @Bind(R.id.asn_repeat_count_textview)
    TextView repeatCountTv;

    @Bind(R.id.asn_edit_container)
    LinearLayout editCt;
    @Bind(R.id.asn_delete_sentences_imageview)
    ImageView deleteIv;
    @Bind(R.id.asn_copy_imageview)
    ImageView copyIv;
    @Bind(R.id.asn_move_imageview)
    ImageView moveIv;

    @Bind(R.id.asn_info_container)
    LinearLayout infoCt;
    @Bind(R.id.asn_info_textview)
    TextView infoTv;

    /**
     * Number of times the player repeats each sentence, from 1 to 5 as picked in onRepeatClick; it
     * starts from the stored preference.
     */
    private int mRepeatCount;

    private MySentencesAdapter mAdapter;

    private Notebook notebook;
    /**
     * When true, getView puts the translation on the visible face and the original on the hidden
     * one.
     */
    private boolean mTesting = false;

    /**
     * Null whenever nothing is playing: it is set to null when playback is stopped from playAll
     * and when the player reports onDone.
     */
    private MySentencePlayer player;
    /**
     * Adapter position of the sentence being spoken, or -1 for none; getView paints that row grey.
     */
    private int playingIndex = -1;

    /**
     * loadingSentence keeps at most one fetch in flight; allLoaded stops getView from asking for
     * another page once the server returns an empty page.
     */
    private boolean loadingSentence, allLoaded;

    /**
     * editting turns on the row checkboxes; selectedSentences holds the checked rows; editSentence
     * is the single row whose edit/delete panel is open, or null.
     */
    private boolean editting;
    private ArrayList<MySentence> selectedSentences;
    private MySentence editSentence;

    /**
     * The screen always shows Notebook.home(); nothing in this class switches to another notebook.
     */
    public StudyflowNotebookActivity() {
        notebook = Notebook.home();
        editting = false;
        selectedSentences = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studyflow_notebook);
        setTitle("My Notebook");

        // Binding must come before any use of the annotated fields below, which are null until
        // then.
        ButterKnife.bind(this);

        // LinkMovementMethod lets links inside the help text in infoTv react to taps.
        infoTv.setMovementMethod(new LinkMovementMethod());

        mAdapter = new MySentencesAdapter();
        mainLv.setAdapter(mAdapter);

        // Only a daily archive gets the add icon, matching onAddClick, which does nothing for
        // other notebooks.
        if (notebook.isDailyArchive()) {
            addIv.setImageResource(R.mipmap.ic_add_study_flow);
        }

        final UserPref pref = new UserPref(this);
        mRepeatCount = pref.getNotebookDefaultRepeat();
        repeatCountTv.setText(mRepeatCount + "");

        // Offsets follow the 29-character banner: 0–4 is "SEND" in bold, 5–19 is "EXPRESSIONS TO "
        // in light, and 20–29 is "STUDYFLOW" in bold.
        SpannableString bannerString = new SpannableString("SEND EXPRESSIONS TO STUDYFLOW");
        bannerString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bannerString.setSpan(new TypefaceSpan("MuliLight.ttf"), 5, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bannerString.setSpan(new TypefaceSpan("MuliBold.ttf"), 20, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.asn_export_content_textview)).setText(bannerString);

        // One-time notice: the flag is cleared locally and the server is told the notice was seen
        // before the dialog appears, so it is not shown again even if the dialog is dismissed.
        if (pref.isShouldSeeNotebookUpdate()) {
            pref.setShouldSeeNotebookUpdate(false);

            OTGHttpClient client = new OTGHttpClient();
            client.put("https://api-server.example:5000/update_seen_notebook_update", Macros.createParams(this), new OTGJsonHttpResponseHandler());

            SpannableString spannableString = new SpannableString("Notebooks Moved\nYour notebooks except ‘My Archives’ moved to StudyFlow.");
            // 15 is the length of "Notebooks Moved", so the title is bold and everything from the
            // newline on is regular.
            spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TypefaceSpan("MuliRegular.ttf"), 15, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final View infoView = Utils.createInfoDialog(this, spannableString);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(infoView);
            final AlertDialog dialog = builder.create();
            dialog.show();

            Button okButton = (Button) infoView.findViewById(R.id.dai_ok_button);
            okButton.setText("Studyflow");
            // This button closes the screen and opens the StudyFlow main screen; the cancel button
            // below only dismisses the dialog.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(StudyflowNotebookActivity.this, StudyflowMainActivity.class);
                    startActivity(intent);
                }
            });
            infoView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            Button cancelButton = (Button) infoView.findViewById(R.id.dai_cancel_button);
            cancelButton.setText("Okay");
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        // Until the overlay has been tapped once, onCreate adds it again each time the activity is
        // created.
        if (!pref.isNotebookTutorialSeen()) {
            String baseLanguage = pref.getBaseLanguage();

            // add howto layer
            final ViewGroup vg = (ViewGroup) getWindow().getDecorView().getRootView();
            final int screenw = Resources.getSystem().getDisplayMetrics().widthPixels;

            final View tutorialView = LayoutInflater.from(this).inflate(R.layout.container_notebook_tutorial, vg, false);
            // A tap anywhere on the overlay removes it and records it as seen.
            tutorialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vg.removeView(tutorialView);
                    pref.setNotebookTutorialSeen(true);
                }
            });
            vg.addView(tutorialView);

            ImageView howtoIv = (ImageView) tutorialView.findViewById(R.id.cnt_howto_imageview);
            Drawable howtoDrawable = Utils.getLocalizedImage("notebook_howto", this);
            howtoIv.setImageDrawable(howtoDrawable);
            RelativeLayout.LayoutParams howtoParams = (RelativeLayout.LayoutParams) howtoIv.getLayoutParams();
            int targetw, targeth;
            // Image sizes are in dp and depend on the base language, because each language has its
            // own localized image; any unlisted language uses the last branch.
            if (baseLanguage.equals("Korean")) {
                targetw = 74;
                targeth = 89;
            } else if (baseLanguage.equals("Portuguese")) {
                targetw = 102;
                targeth = 75;
            } else if (baseLanguage.equals("Chinese")) {
                targetw = 84;
                targeth = 83;
            } else if (baseLanguage.equals("Japanese")) {
                targetw = 82;
                targeth = 92;
            } else {
                targetw = 100;
                targeth = 77;
            }
            howtoParams.width = Utils.dpToPx2(this, targetw);
            howtoParams.height = Utils.dpToPx2(this, targeth);
            howtoIv.setLayoutParams(howtoParams);

            ImageView translationIv = (ImageView) tutorialView.findViewById(R.id.cnt_translation_imageview);
            Drawable translationDrawable = Utils.getLocalizedImage("notebook_translation", this);
            translationIv.setImageDrawable(translationDrawable);
            RelativeLayout.LayoutParams translationParams = (RelativeLayout.LayoutParams) translationIv.getLayoutParams();
            if (baseLanguage.equals("Korean")) {
                targetw = 282;
                targeth = 120;
            } else if (baseLanguage.equals("Portuguese")) {
                targetw = 290;
                targeth = 108;
            } else if (baseLanguage.equals("Chinese")) {
                targetw = 165;
                targeth = 112;
            } else if (baseLanguage.equals("Japanese")) {
                targetw = 287;
                targeth = 115;
            } else {
                targetw = 306;
                targeth = 108;
            }
            translationParams.width = Utils.dpToPx2(this, targetw);
            translationParams.height = Utils.dpToPx2(this, targeth);
            translationIv.setLayoutParams(translationParams);

            // 58dp above the soft button bar
            int bottomMargin = Utils.dpToPx2(this, 58) + Utils.getSoftButtonsBarHeight(this);

            ImageView addNewIv = (ImageView) tutorialView.findViewById(R.id.cnt_add_imageview);
            Drawable addNewDrawable = Utils.getLocalizedImage("notebook_addnew", this);
            addNewIv.setImageDrawable(addNewDrawable);
            RelativeLayout.LayoutParams addNewParams = (RelativeLayout.LayoutParams) addNewIv.getLayoutParams();
            // Centers a 322dp-wide band on the screen: if the screen is 1080px and 322dp converts
            // to 966px, the left margin is (1080 − 966) / 2 = 57px.
            addNewParams.leftMargin = (screenw - Utils.dpToPx2(this, 322)) / 2;
            if (baseLanguage.equals("Korean")) {
                targetw = 88;
                targeth = 117;
            } else if (baseLanguage.equals("Portuguese")) {
                targetw = 137;
                targeth = 105;
            } else if (baseLanguage.equals("Chinese")) {
                targetw = 61;
                targeth = 114;
            } else if (baseLanguage.equals("Japanese")) {
                targetw = 90;
                targeth = 115;
            } else {
                targetw = 76;
                targeth = 105;
            }
            addNewParams.width = Utils.dpToPx2(this, targetw);
            addNewParams.height = Utils.dpToPx2(this, targeth);
            addNewParams.bottomMargin = bottomMargin;
            addNewIv.setLayoutParams(addNewParams);

            Drawable repeatDrawable = Utils.getLocalizedImage("notebook_repeat", this);

            ImageView repeatInTutIv = (ImageView) tutorialView.findViewById(R.id.cnt_repeat_imageview);
            repeatInTutIv.setImageDrawable(repeatDrawable);
            RelativeLayout.LayoutParams repeatInTutParams = (RelativeLayout.LayoutParams) repeatInTutIv.getLayoutParams();
            if (baseLanguage.equals("Korean")) {
                targetw = 85;
                targeth = 117;
            } else if (baseLanguage.equals("Portuguese")) {
                targetw = 101;
                targeth = 139;
            } else if (baseLanguage.equals("Chinese")) {
                targetw = 93;
                targeth = 115;
            } else if (baseLanguage.equals("Japanese")) {
                targetw = 139;
                targeth = 120;
            } else {
                targetw = 104;
                targeth = 139;
            }
            repeatInTutParams.width = Utils.dpToPx2(this, targetw);
            repeatInTutParams.height = Utils.dpToPx2(this, targeth);
            // Puts the image's horizontal center 93dp inside the right edge of the same centered
            // 322dp band. Example in px: band margin 57, 93dp = 279, targetw 104dp = 312 gives 57
            // + 279 − 156 = 180.
            repeatInTutParams.rightMargin = (screenw - Utils.dpToPx2(this, 322)) / 2 + Utils.dpToPx2(this, 93) - Utils.dpToPx2(this, targetw) / 2;
            repeatInTutParams.bottomMargin = bottomMargin;
            repeatInTutIv.setLayoutParams(repeatInTutParams);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up sentences added or edited in AddMySentenceActivity.
        reloadSentences();
    }

    @Override
    public void onDestroy() {
        // Speech is stopped before destruction so that the player does not keep speaking or call
        // back into a destroyed activity.
        if (player != null && player.isSpeaking()) {
            player.stop();
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_studyflow_notebook, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the menu has at least one item. mutate() gives the icon its own drawable state,
        // so the white tint does not change other users of the same resource.
        final MenuItem item = menu.getItem(0);
        Drawable drawable = item.getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Builds the help overlay from twelve localized segments, choosing the language from the
        // stored base language; any unlisted language gets the English text.
        if (item.getItemId() == R.id.msn_info) {
            String baseLanguage = new UserPref(this).getBaseLanguage();
            SpannableString info, info2, info3, info4, info5, info6, info7, info8, info9, info10, info11, info12;
            if (baseLanguage.equals("Korean")) {
                info = new SpannableString("Notebook\n");
                info2 = new SpannableString("Notebook은 당신의 영어 표현 저장고입니다. 알게된 모든 영어 표현을 모아두고 매일 연습하세요.\n\n");
                info3 = new SpannableString("반복 연습\n");
                info4 = new SpannableString("PLAY 버튼을 눌러 원하는 횟수만큼 영어 표현을 반복 연습할 수 있습니다.\n\n");
                info5 = new SpannableString("테스트\n");
                info6 = new SpannableString("‘Test’ 버튼을 누르면 모든 문장의 한국어 해석을 볼 수 있습니다. 한국어 뜻을 보고  영어 표현이 암기되었는지 테스트하세요.\n\n");
                info7 = new SpannableString("새 표현 추가\n");
                info8 = new SpannableString("+ 버튼을 눌러 새로운 표현을 추가하거나, 화이트보드 포스트에 있는 Send To Notebook 버튼을 눌러 영어 표현을 추가할 수 있습니다.\n\n");
                info9 = new SpannableString("탭 ∙ 더블 탭 ∙ 길게 누르기\n");
                info10 = new SpannableString("영어 표현을 한번 탭하면 한국어 해석을 볼 수 있고, 더블 탭하면 문장을 영어로 읽어줍니다.문장을 길게 누르면 수정과 삭제를 할 수 있습니다.\n\n");
                info11 = new SpannableString("SEND\n");
                info12 = new SpannableString("영어 표현을 선택해서 StudyFlow로 보낼 수 있고 또한 표현을 대량 삭제할 수 있습니다.");
            } else if (baseLanguage.equals("Chinese")) {
                info = new SpannableString("Notebook\n");
                info2 = new SpannableString("Notebook是您的英文表达库。存档您在此处接触到的所有英语短语和句子。\n\n");
                info3 = new SpannableString("倾听并重复\n");
                info4 = new SpannableString("点按“PLAY”按钮，您可以收听并跟读存档的英语表达。\n\n");
                info5 = new SpannableString("Test\n");
                info6 = new SpannableString("点击“Test”按钮查看所有句子的翻译。测试句子是否被记忆。\n\n");
                info7 = new SpannableString("新建\n");
                info8 = new SpannableString("通过点击+图标添加新表达式，或者您可以通过点击“发送Notebook发送任何表达方式从Whiteboard。\n\n");
                info9 = new SpannableString("点击∙双击∙长按\n");
                info10 = new SpannableString("点按英语句子查看翻译。双击它并听取英语句子的发音。长按列表，您可以编辑或删除它。\n\n");
                info11 = new SpannableString("SEND\n");
                info12 = new SpannableString("您可以将表达式发送到StudyFlow以及批量删除列表。");
            } else if (baseLanguage.equals("Portuguese")) {
                info = new SpannableString("Notebook\n");
                info2 = new SpannableString("Notebook é o seu armazenamento de expressão em inglês.\n\n");
                info3 = new SpannableString("Ouça e repita\n");
                info4 = new SpannableString("Ouça e repita as expressões em inglês arquivadas tocando no botão \"PLAY\".\n\n");
                info5 = new SpannableString("Test\n");
                info6 = new SpannableString("Toque no botão \"Test\" para ver as traduções de todas as frases. Teste se as sentenças são memorizadas.\n\n");
                info7 = new SpannableString("Adicione Expressões\n");
                info8 = new SpannableString("Adicione novas expressões tocando no ícone + aqui, ou você pode enviar qualquer expressão do Whiteboard tocando em \"Send To Notebook\".\n\n");
                info9 = new SpannableString("Toque ∙ Toque Duplo ∙ Editar\n");
                info10 = new SpannableString("Toque em frase em inglês para ver a tradução. Toque duas vezes e ouça a pronúncia da frase em inglês. Pressione e segure a lista e você poderá editá-la ou excluí-la.\n\n");
                info11 = new SpannableString("SEND\n");
                info12 = new SpannableString("Você pode enviar expressões para o seu StudyFlow e também excluir listas em massa.");
            } else if (baseLanguage.equals("Japanese")) {
                info = new SpannableString("Notebook\n");
                info2 = new SpannableString("Notebookはあなたの英語表現を保存する箱です。学んだ表現を箱に入れ、保管しましょう。\n\n");
                info3 = new SpannableString("Listen and Repeat\n");
                info4 = new SpannableString("Playボタンをクリックすると箱に入れた表現が繰り返し再生されます。\n\n");
                info5 = new SpannableString("Test\n");
                info6 = new SpannableString("Test」ボタンを押すと、すべての文の日本語の解釈を見ることができます。日本語の意味を見て、英語表現が暗記されたテストします。\n\n");
                info7 = new SpannableString("Add New\n");
                info8 = new SpannableString("+アイコンをクリックし、新しい表現を保存しましょう。WhiteboardからはSend To Notebookをクリックすれば、Notebookに保存されます。\n\n");
                info9 = new SpannableString("Tap ∙ Double Tap ∙ Long Press\n");
                info10 = new SpannableString("翻訳を見るには英語の文をタップしてください。ダブルタップして英語の文章の発音を聞きます。リストを長押しすると、編集または削除できます。\n\n");
                info11 = new SpannableString("SEND\n");
                info12 = new SpannableString("あなたはStudyFlowに式を送ったり、リストを一括削除することができます。");
            } else {
                info = new SpannableString("Notebook\n");
                info2 = new SpannableString("Notebook is your English expression storage. Archive English phrases and sentences you get to know.\n\n");
                info3 = new SpannableString("Listen and Repeat\n");
                info4 = new SpannableString("Tap \u2018Play\u2019 button and you can listen and repeat archived English expressions.\n\n");
                info5 = new SpannableString("Test\n");
                info6 = new SpannableString("Tap the \u2018Test\u2019 button to see the translations of all sentences. Test whether the sentences are memorized.\n\n");
                info7 = new SpannableString("Add New\n");
                info8 = new SpannableString("Add new expressions by tapping + icon here, or you can send any expressions from Whiteboard by tapping \u201CSend To Notebook\u201D.\n\n");
                info9 = new SpannableString("Tap \u2219 Double Tap \u2219 Long Press\n");
                info10 = new SpannableString("Tap English sentence to see the translation. Double tap and listen to the pronunciation of English sentence. Long press the list and you can edit or delete it.\n\n");
                info11 = new SpannableString("SEND\n");
                info12 = new SpannableString("You can send expressions to your StudyFlow, and can also bulk delete lists.");
            }

            // Odd-numbered segments are headings in bold and even-numbered ones are bodies in
            // regular weight; all of them are left-aligned and scaled to the same relative size.
            info.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info.setSpan(new RelativeSizeSpan(0.8888889f), 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info2.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, info2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info2.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info2.setSpan(new RelativeSizeSpan(0.8888889f), 0, info2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info3.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, info3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info3.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info3.setSpan(new RelativeSizeSpan(0.8888889f), 0, info3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info4.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, info4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info4.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info4.setSpan(new RelativeSizeSpan(0.8888889f), 0, info4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info5.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, info5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info5.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info5.setSpan(new RelativeSizeSpan(0.8888889f), 0, info5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info6.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, info6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info6.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info6.setSpan(new RelativeSizeSpan(0.8888889f), 0, info6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info7.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, info7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info7.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info7.setSpan(new RelativeSizeSpan(0.8888889f), 0, info7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info8.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, info8.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info8.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info8.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info8.setSpan(new RelativeSizeSpan(0.8888889f), 0, info8.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info9.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, info9.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info9.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info9.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info9.setSpan(new RelativeSizeSpan(0.8888889f), 0, info9.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info10.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, info10.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info10.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info10.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info10.setSpan(new RelativeSizeSpan(0.8888889f), 0, info10.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info11.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, info11.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info11.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info11.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info11.setSpan(new RelativeSizeSpan(0.8888889f), 0, info11.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info12.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, info12.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info12.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, info12.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info12.setSpan(new RelativeSizeSpan(0.8888889f), 0, info12.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The overlay stays visible until onOkayClick hides it again.
            infoCt.setVisibility(View.VISIBLE);
            infoTv.setText(TextUtils.concat(info, info2, info3, info4, info5, info6, info7, info8, info9, info10, info11, info12));

            // The action bar is hidden while the overlay shows. If getSupportActionBar returns
            // null, the exception is caught and printed, so the overlay still appears.
            try {
                getSupportActionBar().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.asn_info_okay_textview)
    void onOkayClick() {
        infoCt.setVisibility(View.GONE);
        try {
            getSupportActionBar().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-fetches from offset 0 as many rows as are currently held, so paged-in rows do not
     * disappear. Example: with 40 rows loaded, it asks for offset 0, limit 40. With 0 rows, the
     * limit is left out of the request.
     */
    private void reloadSentences() {
        allLoaded = false;
        loadSentence(0, notebook.getSentences().size());
    }

    private void loadSentence(final int start, int limit) {
        // A call made while another fetch is running is dropped, not queued; paging calls it again
        // when the last row is next drawn.
        if (loadingSentence) return;
        loadingSentence = true;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        // num_of_posts carries the start offset; limit_posts is sent only for a nonzero limit, so
        // paging from getView (limit 0) uses whatever page size the server applies.
        params.put("num_of_posts", String.valueOf(start));
        if (limit != 0)
            params.put("limit_posts", String.valueOf(limit));
        params.put("notebook", String.valueOf(notebook.getId()));
        client.get("https://api-server.example:5000/get_my_sentences", params, new OTGJsonHttpResponseHandler() {
            private static final String SUCCESS = "00";
            private static final String MY_SENTENCES = "26";

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                throwable.printStackTrace();
                // The guard is cleared on failure so that a later reload or scroll can try again;
                // the list is left as it was.
                loadingSentence = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The guard is cleared before the result code is checked, so a response with an
                // unexpected code also allows new fetches.
                loadingSentence = false;

                String[] codes = JsonUtils.getResultCode(response);
                // Only the second result code is compared; any other value leaves the list and
                // allLoaded unchanged.
                if (codes[1].equals(SUCCESS)) {
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    ArrayList<MySentence> sentences;
                    // A fetch from offset 0 replaces the list; a later page copies the current
                    // list and appends to the copy.
                    if (start == 0)
                        sentences = new ArrayList<>();
                    else {
                        sentences = new ArrayList<MySentence>(notebook.getSentences());
                    }

                    // An empty page ends paging. On a reload from 0 it also empties the list,
                    // which covers a notebook whose last sentence was deleted.
                    if (array.length() == 0) { // All sentences were loaded
                        allLoaded = true;
                        if (start == 0) {
                            notebook.setSentences(sentences);
                            mAdapter.notifyDataSetChanged();
                        }
                        return;
                    }

                    int i;
                    for (i = 0; i < array.length(); i++) {
                        JSONObject obj = JsonUtils.getJSONObjectFromArray(array, i);
                        sentences.add(new MySentence(obj));
                    }
                    // The notebook gets a new list object, and the adapter reads the notebook on
                    // each call, so it has to be notified.
                    notebook.setSentences(sentences);

                    mAdapter.notifyDataSetChanged();

                    // A running player is handed the new list, so playback follows the reloaded or
                    // extended sentences.
                    if (player != null) {
                        player.replaceSentence(sentences);
                    }

                    return;
                }
            }
        });
    }

    @OnClick(R.id.asn_add_imageview)
    void onAddClick() {
        // Only a daily archive opens the editor; the extras start it empty and tie it to this
        // notebook.
        if (notebook.isDailyArchive()) {
            Intent intent = new Intent(this, AddMySentenceActivity.class);
            intent.putExtra("original", "");
            intent.putExtra("translated", "");
            intent.putExtra("fromNotebook", true);
            intent.putExtra("notebook", notebook.getId());
            startActivity(intent);
        }
    }

    @OnClick(R.id.asn_play_imageview)
    void playAll() {
        // Play works as a toggle: when speech is running it stops and drops the player, and the
        // repeat button works again.
        if (player != null && player.isSpeaking()) {
            player.stop();
            player = null;

            playIv.setImageResource(R.mipmap.ic_studyflow_play);

            repeatIv.setClickable(true);
            repeatIv.setAlpha(1f);
        } else {
            if (player == null) {
                // With an empty list no player is created; a message is shown instead.
                if (mAdapter.getItems().size() == 0) {
                    displayInfoDialog("You have no expressions yet.");

                    return;
                }

                // mRepeatCount is an int passed by value, so changing it later cannot reach this
                // player. That is why the repeat button is disabled while playing.
                player = new MySentencePlayer(this, mAdapter.getItems(), mRepeatCount, new MySentencePlayer.MySentencePlayerProgressListener() {
                    @Override
                    public void onPlayNext(MySentence sentence) {
                        // The row of the sentence being spoken is highlighted through playingIndex
                        // and scrolled into view.
                        int index = mAdapter.getItems().indexOf(sentence);
                        playingIndex = index;
                        mainLv.smoothScrollToPosition(index);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDone() {
                        if (StudyflowNotebookActivity.this != null) {
                            // The views are touched inside runOnUiThread, so the code does not
                            // depend on which thread the player calls onDone from.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    repeatIv.setClickable(true);
                                    repeatIv.setAlpha(1f);
                                    playIv.setImageResource(R.mipmap.ic_studyflow_play);

                                    player = null;
                                    playingIndex = -1;
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
                player.setGender(0);
            }
            // A player that exists but is not speaking is reused without being rebuilt, then
            // started again.
            repeatIv.setClickable(false);
            repeatIv.setAlpha(0.3f);

            player.play();

            playIv.setImageResource(R.mipmap.ic_studyflow_stop);
        }
    }

    @OnClick(R.id.asn_test_imageview)
    void test() {
        // The mode flips on each press, and the icon and every visible row are redrawn to match.
        mTesting = !mTesting;

        if (mTesting) {
            testIv.setImageResource(R.mipmap.ic_studyflow_test_flipped);
        } else {
            testIv.setImageResource(R.mipmap.ic_studyflow_test);
        }

        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.asn_repeat_imageview)
    void onRepeatClick() {
        // Builds a row of five numbered choices and inserts it into the standard info dialog.
        final LinearLayout countCt = new LinearLayout(this);
        LinearLayout.LayoutParams countCtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        countCtParams.leftMargin = Utils.dpToPx2(this, 22);
        countCtParams.rightMargin = Utils.dpToPx2(this, 22);
        countCtParams.bottomMargin = Utils.dpToPx2(this, 15);
        countCt.setLayoutParams(countCtParams);
        countCt.setOrientation(LinearLayout.HORIZONTAL);

        final View infoView = Utils.createInfoDialog(this, "Repetition Frequency");
        ((LinearLayout) infoView).addView(countCt, 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(infoView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        int i;
        for (i = 0; i < 5; i++) {
            TextView countTv = new TextView(this);
            countTv.setText((i + 1) + "");
            countTv.setTextColor(Color.BLACK);
            countTv.setGravity(Gravity.CENTER);
            countTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf"));
            countTv.setBackgroundResource(R.drawable.background_notebook_repeat_count_selector);
            countTv.setClickable(true);
            // The loop index is copied into a final local for the listener. Example: the third
            // circle has i = 2, so it stores a repeat count of 3 in the field, the label and the
            // preferences.
            final int count = i;
            countTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    mRepeatCount = count + 1;
                    repeatCountTv.setText((count + 1) + "");
                    new UserPref(StudyflowNotebookActivity.this).setNotebookDefaultRepeat(count + 1);
                }
            });
            int size = Utils.dpToPx2(this, 30);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            countTv.setLayoutParams(params);
            countCt.addView(countTv);

            // No spacer follows the last circle, so five circles alternate with four equal-weight
            // spacers across the width.
            if (i == 4) continue;
            View view = new View(this);
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, size);
            viewParams.weight = 1;
            view.setLayoutParams(viewParams);
            countCt.addView(view);
        }

        // The OK button and its border are hidden because tapping a number both picks the count
        // and closes the dialog.
        Button okButton = (Button) infoView.findViewById(R.id.dai_ok_button);
        okButton.setVisibility(View.GONE);
        infoView.findViewById(R.id.dai_horizontal_border).setVisibility(View.GONE);
    }

    @OnClick({R.id.asn_copy_imageview, R.id.asn_move_imageview})
    void onExportClick(View view) {
        Intent intent = new Intent(this, SelectTargetActivity.class);
        // "copy" is true only for the copy button; the move button sends false through the same
        // path.
        intent.putExtra("sentences", selectedSentences);
        intent.putExtra("copy", (view.getId() == R.id.asn_copy_imageview));
        startActivity(intent);

        // A new list is assigned instead of clearing the one just put into the intent.
        // onToggleEdit then flips edit mode and clears the new list, and editStatusChanged
        // disables the bulk buttons.
        selectedSentences = new ArrayList<>();
        onToggleEdit();
        editStatusChanged();
    }

    @OnClick({R.id.asn_edit_imageview, R.id.asn_cancel_edit_imageview})
    void onToggleEdit() {
        // The selection is cleared whenever the mode flips, whether entering or leaving, so
        // checked rows never carry over.
        editting = !editting;
        selectedSentences.clear();

        editCt.setVisibility(editting ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.asn_delete_sentences_imageview)
    void deleteAll() {
        View infoView = Utils.createInfoDialog(this, "Are you sure to delete?");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(infoView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button okButton = (Button) infoView.findViewById(R.id.dai_ok_button);
        okButton.setText("Delete");
        okButton.setTextColor(Color.parseColor("#FFFF1600"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteAllSelected();
            }
        });
        infoView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        Button cancelButton = (Button) infoView.findViewById(R.id.dai_cancel_button);
        cancelButton.setText("No");
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends every selected id as a repeated mysen_post_ids[] parameter, then removes the rows
     * locally without waiting for the reply.
     */
    private void deleteAllSelected() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        for (MySentence sentence : selectedSentences) {
            params.add("mysen_post_ids[]", String.valueOf(sentence.getId()));
        }
        client.post("https://api-server.example:5000/delete_my_sentences", params, new OTGJsonHttpResponseHandler() {
            private static final String SUCCESS = "00";
            private static final String DELETE = "28";

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e("Studyflownotebook", errorResponse.toString());
                }
                // If the server rejects the request, the error is reported and the list is
                // reloaded from the server, which brings back rows already removed on screen.
                displayInfoDialog("Delete Sentence failed. try again");
                reloadSentences();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String[] codes = JsonUtils.getResultCode(response);
                if (codes[1].equals(SUCCESS)) {
                    if (codes[0].equals(DELETE)) {

                    }
                } else {
                    displayInfoDialog("Delete Sentence failed. try again");
                    reloadSentences();
                    return;
                }
            }
        });
        // Builds the list without the selected rows, with removal by equals(), and puts it in the
        // notebook.
        ArrayList<MySentence> arrayList = new ArrayList<>(mAdapter.getItems());
        arrayList.removeAll(selectedSentences);

        // Clearing is safe here because the ids were already copied into params as strings.
        selectedSentences.clear();
        editStatusChanged();
        notebook.setSentences(arrayList);
        mAdapter.notifyDataSetChanged();
    }

    private void editStatusChanged() {
        // With nothing selected, the three bulk buttons are greyed out and cannot be clicked; one
        // or more selections switches them all to the blue, clickable state.
        if (selectedSentences.size() == 0) {
            deleteIv.setClickable(false);
            deleteIv.setImageResource(R.mipmap.ic_studyflow_remote_sentence);
            copyIv.setClickable(false);
            copyIv.setImageResource(R.mipmap.ic_studyflow_bulk_copy);
            moveIv.setClickable(false);
            moveIv.setImageResource(R.mipmap.ic_studyflow_bulk_move);
            return;
        }

        deleteIv.setClickable(true);
        deleteIv.setImageResource(R.mipmap.ic_studyflow_remove_sentence_blue);
        copyIv.setClickable(true);
        copyIv.setImageResource(R.mipmap.ic_studyflow_bulk_copy_blue);
        moveIv.setClickable(true);
        moveIv.setImageResource(R.mipmap.ic_studyflow_bulk_move_blue);
    }

    private void displayInfoDialog(String string) {
        // Any exception while building or showing the dialog is caught and printed, so the caller
        // continues either way.
        try {
            View infoView = Utils.createInfoDialog(this, string);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(infoView);
            final AlertDialog dialog = builder.create();
            dialog.show();

            Button okButton = (Button) infoView.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips a row by rotating both texts 180° about the X axis from opposite start angles and
     * cross-fading them. The sentence's flipped flag records which face is in front.
     */
    private void flip(final MySentenceHolder holder, final MySentence sentence) {
        if (sentence.isFlipped()) {
            holder.originalTv.setRotationX(-180);
            holder.translatedTv.setRotationX(0);
            holder.originalTv.animate().rotationXBy(180f).alpha(1f);
            holder.translatedTv.animate().rotationXBy(180f).alpha(0f);
            sentence.setFlipped(false);
        } else {
            holder.originalTv.setRotationX(0);
            holder.translatedTv.setRotationX(-180);
            holder.translatedTv.animate().rotationXBy(180f).alpha(1f);
            holder.originalTv.animate().rotationXBy(180f).alpha(0f);
            sentence.setFlipped(true);
        }
    }

    /**
     * Per-row view holder stored as the row's tag. Besides the bound views it keeps the row's
     * sentence, a tap counter for double-tap detection and a timer that flips the row back.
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

        MySentence sentence;

        /**
         * 0 means no tap is waiting; 1 means a first tap is waiting out its 200 ms window.
         */
        int tapCount = 0;
        Handler tapHandler;

        boolean reversing;
        /**
         * One handler per holder. It is created on the thread that builds the holder, the UI
         * thread in getView, so its runnables run there.
         */
        final Handler reverseHandler = new Handler();

        public MySentenceHolder(View view) {
            ButterKnife.bind(this, view);
            reversing = false;
        }

        /**
         * Schedules an automatic flip back after 5000 ms. Earlier pending runnables are removed
         * first, so only one reversal is ever pending.
         */
        public void reverse(final MySentence sentence) {
            reversing = true;
            reverseHandler.removeCallbacksAndMessages(null);
            reverseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is checked when the timer fires, so a reversal that was cancelled
                    // does not flip.
                    if (reversing)
                        flip(MySentenceHolder.this, sentence);
                    reversing = false;
                }
            }, 5000);
        }

        /**
         * getView calls this when a row is rebound, so a pending flip-back for the old sentence
         * does not act on the recycled row.
         */
        public void cancelReversing() {
            reverseHandler.removeCallbacksAndMessages(null);
            reversing = false;
        }

        public boolean isReversing() {
            return reversing;
        }

        public void setSentence(MySentence sentence) {
            this.sentence = sentence;
        }

        /**
         * Container click handler. In edit mode it toggles the row's selection; otherwise it tells
         * a single tap (flip) from a double tap (speak).
         */
        @OnClick(R.id.cms_container)
        void onContainerClick() {
            // The container click does not change the checkbox, so its current state is the state
            // before the tap, and the logic is the reverse of onDeletionCheckClick.
            if (editting) {
                if (deleteCb.isChecked()) {
                    selectedSentences.remove(sentence);
                } else {
                    selectedSentences.add(sentence);
                }
                mAdapter.notifyDataSetChanged();
                editStatusChanged();
                return;
            }

            // Any tap outside edit mode closes an open edit/delete panel.
            if (editSentence != null) {
                editSentence = null;
                mAdapter.notifyDataSetChanged();
            }

            // First tap: start a 200 ms timer that flips the row. A second tap inside that window
            // cancels the timer and speaks the sentence instead, so a double tap never flips.
            if (tapCount == 0) {
                tapCount = 1;
                final WeakReference<MySentenceHolder> holderRef = new WeakReference<MySentenceHolder>(this);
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

                // The original text is dimmed until the synthesizer reports onReady, then restored
                // to full opacity.
                originalTv.setAlpha(0.3f);

                final WeakReference<TextView> textRef = new WeakReference<>(originalTv);

                OTGSpeechSynthesizer.getSharedInstances().speakSentence(StudyflowNotebookActivity.this, sentence.getOriginal(), new OTGSpeechSynthesizer.OnSpeechDone() {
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
         * Runs when no second tap came. If a flip-back was pending, this tap flips the row back
         * and cancels the timer; otherwise it flips to the back face and starts the 5 s timer.
         */
        private void resetTapCountAndFlip() {
            tapCount = 0;

            if (isReversing()) {
                cancelReversing();
            } else {
                reverse(sentence);
            }

            flip(MySentenceHolder.this, sentence);
        }

        /**
         * Opens the edit panel only for notebook id 0 or a notebook the user owns; shared
         * notebooks get an alert. Returning true consumes the long press.
         */
        @OnLongClick(R.id.cms_container)
        boolean onLongClick() {
            if (notebook.getId() == 0 || notebook.isMyNotebook(StudyflowNotebookActivity.this)) {
                editSentence = sentence;
                mAdapter.notifyDataSetChanged();
            } else {
                Utils.createAlert(StudyflowNotebookActivity.this, "You can’t edit this because it’s a shared notebook.");
            }

            return true;
        }

        /**
         * The checkbox has already toggled, so its new state decides whether the sentence is added
         * or removed. The list is not redrawn, only the bulk buttons are updated.
         */
        @OnClick(R.id.cms_delete_selector)
        void onDeletionCheckClick() {
            if (deleteCb.isChecked()) {
                selectedSentences.add(sentence);
            } else {
                selectedSentences.remove(sentence);
            }
            editStatusChanged();
        }

        /**
         * The editor gets the sentence's texts and id; the list is refreshed by onResume once the
         * editor closes.
         */
        @OnClick(R.id.cms_edit_imageview)
        void onEditClick() {
            Intent intent = new Intent(StudyflowNotebookActivity.this, AddMySentenceActivity.class);
            intent.putExtra("original", sentence.getOriginal());
            intent.putExtra("translated", sentence.getTranslated());
            intent.putExtra("postId", sentence.getId());
            intent.putExtra("notebook", notebook.getId());
            intent.putExtra("fromNotebook", true);
            startActivityForResult(intent, 0);
        }

        @OnClick(R.id.cms_delete_imageview)
        void onDeleteClick() {
            View infoView = Utils.createInfoDialog(StudyflowNotebookActivity.this, "Are you sure to delete?");
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StudyflowNotebookActivity.this);
            builder.setView(infoView);
            final android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.show();

            Button okButton = (Button) infoView.findViewById(R.id.dai_ok_button);
            okButton.setText("Delete");
            okButton.setTextColor(Color.parseColor("#FFFF1600"));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The list is reloaded when the delete call reports back, whether or not it
                    // succeeded.
                    sentence.delete(StudyflowNotebookActivity.this, new MySentence.MySentenceProcessDone() {
                        @Override
                        public void onDone(boolean success, boolean share) {
                            reloadSentences();
                        }
                    });
                }
            });
            infoView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            Button cancelButton = (Button) infoView.findViewById(R.id.dai_cancel_button);
            cancelButton.setText("No");
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Same ownership rule as the holder's onLongClick, but it finds the sentence by list position.
     */
    class OnMySentenceItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (notebook.getId() == 0 || notebook.isMyNotebook(StudyflowNotebookActivity.this)) {
                editSentence = mAdapter.getItem(position);
                mAdapter.notifyDataSetChanged();
            } else {
                Utils.createAlert(StudyflowNotebookActivity.this, "You can’t edit this because it’s a shared notebook.");
            }

            return true;
        }
    }

    /**
     * Position-based version of the container click. It selects in edit mode and otherwise toggles
     * the flip and the flip-back timer, with no double-tap detection.
     */
    class OnMySentenceItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MySentence sentence = mAdapter.getItem(position);

            if (editting) {
                MySentenceHolder holder = (MySentenceHolder) view.getTag();
                // As with the container click, the checkbox still shows the state before the tap,
                // so unchecked means select.
                if (!holder.deleteCb.isChecked()) {
                    selectedSentences.add(sentence);
                } else {
                    selectedSentences.remove(sentence);
                }
                mAdapter.notifyDataSetChanged();
                editStatusChanged();

                return;
            }

            if (editSentence != null) {
                editSentence = null;
                mAdapter.notifyDataSetChanged();
            }

            MySentenceHolder holder = (MySentenceHolder) view.getTag();
            if (holder.isReversing()) {
                holder.cancelReversing();
            } else {
                holder.reverse(sentence);
            }

            flip(holder, sentence);
        }
    }

    /**
     * Has no list of its own: every method reads notebook.getSentences(), so whenever loads or
     * deletes replace that list, the adapter sees the new one after notifyDataSetChanged.
     */
    class MySentencesAdapter extends BaseAdapter {

        public MySentencesAdapter() {
        }

        public ArrayList<MySentence> getItems() {
            return notebook.getSentences();
        }

        @Override
        public int getCount() {
            return notebook.getSentences().size();
        }

        @Override
        public MySentence getItem(int i) {
            return notebook.getSentences().get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is just the position, so it does not follow a sentence across reloads.
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MySentenceHolder holder;
            // A new row is inflated and its holder stored as the tag only when no view is being
            // recycled; a recycled view keeps its existing holder.
            if (convertView == null) {
                convertView = View.inflate(StudyflowNotebookActivity.this, R.layout.container_my_sentence, null);
                holder = new MySentenceHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MySentenceHolder) convertView.getTag();
            }

            // A recycled row may have been flipped or have a pending flip-back, so it is reset to
            // the front face and the sentence is marked unflipped.
            holder.cancelReversing();

            holder.translatedTv.setRotationX(-180);
            holder.translatedTv.setAlpha(0f);
            holder.originalTv.setRotationX(0);
            holder.originalTv.setAlpha(1f);

            MySentence sentence = getItem(position);
            sentence.setFlipped(false);

            // Test mode swaps the texts and fonts, so the translation is shown first and the
            // original appears only when the row is flipped.
            if (!mTesting) {
                holder.originalTv.setText(sentence.getOriginal());
                holder.originalTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf"));

                holder.translatedTv.setText(sentence.getTranslated());
                holder.translatedTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf"));
            } else {
                holder.originalTv.setText(sentence.getTranslated());
                holder.originalTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf"));

                holder.translatedTv.setText(sentence.getOriginal());
                holder.translatedTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf"));
            }

            // Only the row at playingIndex is grey; every other row is explicitly reset to
            // transparent because recycled views keep their old background.
            if (playingIndex == position) {
                convertView.setBackgroundColor(getResources().getColor(R.color.default_grey));
            } else {
                convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            if (editting) {
                holder.deleteCb.setVisibility(View.VISIBLE);
            } else {
                holder.deleteCb.setVisibility(View.GONE);
            }

            holder.setSentence(sentence);
            // The checkbox mirrors selectedSentences, which the click handlers rely on when they
            // read it to decide between adding and removing.
            if (selectedSentences.contains(sentence)) {
                holder.deleteCb.setChecked(true);
            } else {
                holder.deleteCb.setChecked(false);
            }

            // The edit panel shows only on the long-pressed sentence. Its delete button is hidden
            // when the notebook holds exactly one sentence.
            if (sentence == editSentence) {
                holder.editCt.setVisibility(View.VISIBLE);
                if (getCount() == 1)
                    holder.deleteIv.setVisibility(View.GONE);
                else
                    holder.deleteIv.setVisibility(View.VISIBLE);
            } else {
                holder.editCt.setVisibility(View.GONE);
            }

            // Drawing the last row while more may exist requests the next page from the current
            // size as offset. Example: 20 rows loaded, row 19 drawn, so it fetches from offset 20.
            if (position == notebook.getSentences().size() - 1 && !allLoaded) {
                loadSentence(notebook.getSentences().size(), 0);
            }

            return convertView;
        }
    }
}
