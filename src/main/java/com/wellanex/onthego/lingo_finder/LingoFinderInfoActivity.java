/*
 * Shows the one-time introduction to the sentence search feature in the user's base language, then
 * moves on to LingoFinderActivity when okay is tapped. onCreate records that the alert was seen,
 * then picks a title and a body text for Korean, Portuguese, Japanese, Chinese, or English as the
 * fallback. It styles parts of the body by character offset. The okay handler starts the finder
 * screen and closes this one, so going back does not return here.
 */
package com.wellanex.onthego.lingo_finder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;

public class LingoFinderInfoActivity extends BaseActivity {
    @Bind(R.id.alfi_title_textview) TextView titleTv;
    @Bind(R.id.alfi_content_textview) TextView contentTv;
    @Bind(R.id.alfi_okay_textview) TextView okayTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingo_finder_info);
        ButterKnife.bind(this);

        // The seen flag is saved as soon as the screen opens, before the user taps okay.
        new UserPref(this).setLingoFinderAlertSeen(true);

        String baseLang = new UserPref(this).getBaseLanguage();
           SpannableString title;
        // 23 is the base size; the span scales the title by titleSize/23, so Korean gets 26/23,
        // about 1.13 times, and every other language gets 1.0.
        float titleSize = 23f;
        if (baseLang.equals("Korean")) {
            title = new SpannableString("영어 예문 검색 엔진");
            titleSize = 26f;
        }else if (baseLang.equals("Portuguese")) {
            title = new SpannableString("Mecanismo de Pesquisa de Frases");
            titleSize = 23f;
        }else if (baseLang.equals("Japanese")) {
            title = new SpannableString("文検索エンジン");
            titleSize = 23f;
        }else if (baseLang.equals("Chinese")) {
            title = new SpannableString("句子搜索引擎");
            titleSize = 23f;
        }else {
            title = new SpannableString("Sentence Search Engine");
            titleSize = 23f;
        }
        title.setSpan(new RelativeSizeSpan(titleSize/23f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTv.setText(title);

        SpannableString content;
        if (baseLang.equals("Korean")) {
            content =
                    new SpannableString("특정 단어를, 특정 의미구를, 영어 원어민들은 어떻게 사용하는지 궁금하신가요? " +
                            "Lingo Finder에서 검색해보세요. " +
                            "그 어휘가 들어간 표현을 뚝딱 찾아 주루룩 보여줍니다.");
            // The offsets are character positions in the string literal above; editing that text
            // shifts what each span covers, and an end past the length makes setSpan throw.
            content.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 17, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 36, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 59, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 81, 83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 87, 90, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if (baseLang.equals("Portuguese")) {
            content =
                    new SpannableString("Lingo Finder ajuda você a navegar exemplos de frases que esclarecerão suas dúvidas com a escrita inglesa");
            // Offsets 0 to 12 cover "Lingo Finder"; the other three ranges also depend on the
            // exact wording above.
            content.setSpan(new TypefaceSpan("MuliSemiBold.ttf"),  0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 26, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 57, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 89, 104, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if (baseLang.equals("Japanese")) {
            // The Japanese and Chinese texts get no emphasis spans.
            content =
                    new SpannableString("Lingo Finderを使用すると、英語の文章に対する疑問を明確にする文例を閲覧できます。");
        }else if (baseLang.equals("Chinese")) {
            content =
                    new SpannableString("Lingo Finder帮助您浏览句子示例，以澄清您对英语写作的疑虑。");
        }else {
            content =
                    new SpannableString("Lingo Finder helps you to browse sentence examples that will clarify your doubts with English writing");
            // Again 0 to 12 is "Lingo Finder"; the later ranges end at 101, the length of this
            // sentence.
            content.setSpan(new TypefaceSpan("MuliSemiBold.ttf"),  0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 33, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 61, 68, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 69, 101, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentTv.setText(content);
    }

    /**
     * The method is called through the listener set in the view binder, which is why it has no
     * View parameter.
     */
    @OnClick(R.id.alfi_okay_textview)
    void onClick() {
        startActivity(new Intent(this, LingoFinderActivity.class));
        finish();
    }
}
