/*
 * Shows a dismissible panel that describes the useful-expressions feature in the user's base
 * language. onCreate inflates the layout and binds the four text views and the okay handler
 * through ButterKnife. It then reads the base language once from UserPref. Each text view gets a
 * sentence in that language, with a typeface span and a color span over the whole sentence.
 * Tapping okay closes the activity.
 */
package com.wellanex.onthego.useful_expression;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;

public class UsefulExpressionInfoAlertActivity extends BaseActivity {

    @Bind(R.id.aueia_first_textview)
    TextView firstTv;

    @Bind(R.id.aueia_second_textview)
    TextView secondTv;

    @Bind(R.id.aueia_third_textview)
    TextView thirdTv;

    @Bind(R.id.aueia_fourth_textview)
    TextView fourthTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useful_expression_info_alert);
        // Binding has to come after setContentView because the views are looked up in the inflated
        // layout, and the setText calls below rely on the fields being filled here.
        ButterKnife.bind(this);


        UserPref userPref = new UserPref(this);
        // This one value picks the wording for all four lines. It is matched exactly and
        // case-sensitively, so any value other than Korean, Portuguese, Japanese or Chinese falls
        // through to the English text.
        String baseLanguage = userPref.getBaseLanguage();
        SpannableString str;

        if(baseLanguage.equals("Korean")){
            str = new SpannableString("원어민들이 가장 많이 사용하는 1777개 영어 표현을 제공합니다");
        } else if(baseLanguage.equals("Portuguese")){
            str = new SpannableString("Nós fornecemos 1777 expressões inglesas mais úteis");
        } else if(baseLanguage.equals("Japanese")){
            str = new SpannableString("英語のネイティブスピーカーが最も多く使用される1777個の英語表現を提供します");
        } else if(baseLanguage.equals("Chinese")){
            str = new SpannableString("我们提供1777个最有用的英语表达");
        } else {
            str = new SpannableString("We provide 1777 most useful English expressions");
        }

        // Both spans run from index 0 to str.length(), so the whole sentence gets the typeface and
        // color. SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from spreading over text inserted at
        // either edge.
        str.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The headline color is darker than the value that the three lines below share.
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF343434")), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        firstTv.setText(str);

        // str gets a fresh SpannableString for each line, so the spans set above stay with the
        // first line's text and do not carry over.
        if(baseLanguage.equals("Korean")){
            str = new SpannableString("NOTEBOOK으로 영어 표현 보내기");
        } else if(baseLanguage.equals("Portuguese")){
            str = new SpannableString("Envie expressões para o NOTEBOOK");
        } else if(baseLanguage.equals("Japanese")){
            str = new SpannableString("ノートブックに英語の表現を送る");
        } else if(baseLanguage.equals("Chinese")){
            str = new SpannableString("发送英语表达到NOTEBOOK");
        } else {
            str = new SpannableString("Send English expressions to NOTEBOOK");
        }

        str.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4D4D4D")), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondTv.setText(str);

        if(baseLanguage.equals("Korean")){
            str = new SpannableString("영어 표현을 원어민 발음으로 읽어줍니다");
        } else if(baseLanguage.equals("Portuguese")){
            str = new SpannableString("Lê sentenças em voz alta 3 vezes");
        } else if(baseLanguage.equals("Japanese")){
            str = new SpannableString("文章を3回読み上げます。");
        } else if(baseLanguage.equals("Chinese")){
            str = new SpannableString("大声朗读句子3次");
        } else {
            str = new SpannableString("Reads sentences aloud 3 times");
        }

        str.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4D4D4D")), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        thirdTv.setText(str);

        if(baseLanguage.equals("Korean")){
            str = new SpannableString("Comment를 누르면 20개 언어로 번역된 뜻을 볼 수 있습니다.");
        } else if(baseLanguage.equals("Portuguese")){
            str = new SpannableString("Toque no ícone Comentário para ver as traduções de 20 idiomas diferentes");
        } else if(baseLanguage.equals("Japanese")){
            str = new SpannableString("コメントアイコンをタップすると、20の異なる言語の翻訳が表示されます。");
        } else if(baseLanguage.equals("Chinese")){
            str = new SpannableString("点按“评论”图标可查看20种不同语言的翻译");
        } else {
            str = new SpannableString("Tap the Comment icon to see the translations of 20 different languages");
        }

        str.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4D4D4D")), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fourthTv.setText(str);
    }

    /**
     * Bound to the okay view. finish closes this panel without setting any result.
     */
    @OnClick(R.id.aueia_okay_textview)
    void onOkayClick(){
        finish();
    }

}
