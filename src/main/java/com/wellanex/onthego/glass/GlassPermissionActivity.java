/*
 * Explains, in the user's chosen language, why Glass Notes needs camera and location access, then
 * asks for those permissions. onCreate inflates and binds the layout, picks a message by the base
 * language stored in UserPref, and bolds chosen ranges of it. The start view triggers a runtime
 * request for three permissions. When all three are granted, the result callback records in
 * UserPref that the message was seen, opens GlassActivity, and closes this screen. If any
 * permission is refused, nothing happens and the screen stays open.
 */
package com.wellanex.onthego.glass;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;

public class GlassPermissionActivity extends BaseActivity {

    /**
     * Filled by the generated ViewBinder when ButterKnife.bind runs, so these are null before that
     * call and must not be package-private-inaccessible to it.
     */
    @Bind(R.id.agp_location_imageview)ImageView locationIv;
    @Bind(R.id.agp_access_location_textivew)TextView locationTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, or the required views cannot be found
        // and binding fails.
        setContentView(R.layout.activity_glass_permission);
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }

        // Tints the location icon black and gives the message the regular Muli face; the bold
        // spans below override it only over their ranges.
        locationIv.setColorFilter(Color.BLACK);
        Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf");
        locationTv.setTypeface(regularTypeface);
        SpannableString message;

        // Each branch builds its own text with its own span offsets, and those offsets are
        // character indices into that exact string. Any edit to a message must be matched by new
        // offsets, or the bold lands on the wrong words or setSpan throws for an index past the
        // end.
        String lang = new UserPref(this).getBaseLanguage();
        if(lang.equals("Korean"))
        {
            message = new SpannableString("GLASS NOTES는 사용자의 현재 위치에서 사용할 수 있는 영어 표현을 화면에 띄워줍니다. 예를들어 Starbucks 근처에 있다면 스타벅스에서 사용해야 할 영어 표현이 스마트폰에 뜹니다.\n\n이 서비스를 제공하기 위해서 사용자 폰의 위치와 카메라 기능에 접근할 수 있어야 합니다.");
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 18, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 35, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 58, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 76, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 90, 107, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 125, 143, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if(lang.equals("Japanese"))
        {
            message = new SpannableString("GLASS NOTESは日常生活に役立つ英語のフレーズをあなたの場所に基づき提供いたします。\n\nそのために、あなたのロケーションとカメラへのアクセスが必要です。");
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 20, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 58, 68, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if(lang.equals("Portuguese"))
        {
            message = new SpannableString("O GLASS NOTES permite que você capture frases úteis em inglês para uso diário com base em sua localização.\n\nIsso requer acesso ao local e à câmera do seu dispositivo.");
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 2, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 55, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 82, 105, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 127, 146, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if(lang.equals("Chinese"))
        {
            message = new SpannableString("GLASS NOTES可让您根据您的位置捕获日常使用的有用英语短语。\n\n这需要访问您的设备位置和相机。");
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 27, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 45, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            // Any language value not matched above, English included, falls through to this text.
            // As an example of the offsets, 0 to 11 covers the 11 characters of "GLASS NOTES", and
            // 36 to 51 covers "English phrases", since "English" starts at index 36 and "phrases"
            // ends at index 50.
            message = new SpannableString("GLASS NOTES lets you capture useful English phrases for daily use based on your location.\n\nThis requires access to your device location and camera.");
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 36, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 66, 88, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 105, 111, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 127, 135, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new TypefaceSpan("MuliBold.ttf"), 140, 146, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        locationTv.setText(message);
    }

    @OnClick(R.id.agp_goback_textview)
    void onGoBack(){
        // Closes the screen without requesting anything, so the seen flag stays unset.
        finish();
    }

    @OnClick(R.id.agp_start_textview)
    void onStartClick(){
        requestPermission();
    }

    private void requestPermission(){
        // The order of this array sets the order of grantResults in onRequestPermissionsResult,
        // which checks indices 0 to 2. Request code 0 is not checked by the callback.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Proceeds only when exactly three results come back and all are granted. An empty array,
        // which is what a cancelled request gives, or any single denial leaves the user here to
        // try again.
        if(grantResults.length == 3 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED){
            //request granted
            UserPref pref = new UserPref(this);
            // Records that this explanation has been seen, so the stored UserPref flag reflects a
            // completed grant.
            pref.setLocationMessageSeen(true);

            Intent intent = new Intent(this, GlassActivity.class);
            startActivity(intent);
            // Must follow startActivity to apply to that transition, and finish removes this
            // screen so back does not return to it.
            overridePendingTransition(R.anim.righttoleft, R.anim.stable);
            finish();
        }
    }
}
