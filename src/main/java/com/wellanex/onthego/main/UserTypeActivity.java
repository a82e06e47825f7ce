/*
 * Lets the user pick a role of student, teacher or school admin. onCreate picks localized texts
 * from the stored base language, adjusts the admin label's top margin, sets fonts and starts a
 * blinking title. Each tap opens a role screen for a result, stores the numeric type (1 student, 2
 * teacher, 3 admin) in UserPref, and sends it to the server with a PUT. A failed request only
 * shows a toast. When the role screen returns RESULT_OK, this activity finishes.
 */
package com.wellanex.onthego.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.share.role.StudentRoleActivity;
import com.wellanex.onthego.share.role.TeacherRoleActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class UserTypeActivity extends BaseActivity {
    /**
     * These fields are null until ButterKnife.bind runs in onCreate, so nothing may use them
     * before that call.
     */
    @Bind(R.id.csig_title_textview) TextView titleTv;
    @Bind(R.id.csig_content_textview) TextView contentTv;
    @Bind(R.id.csig_teacher_textview) TextView teacherTv;
    @Bind(R.id.csig_student_textview) TextView studentTv;
    @Bind(R.id.csig_admin_textview) TextView adminTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_type);
        ButterKnife.bind(this);

        // Each branch below assigns all five strings; any language other than the four named falls
        // through to English.
        String strTitle; // title of the activity
        String strContent; // content of description
        String strTeacher; // text for teacher role
        String strStudent; // text for student role
        String strAdmin;

        UserPref userPref = new UserPref(this);
        String language = userPref.getBaseLanguage();
        if (language.equals("Korean")) {
            strTitle = "웰컴 투 스쿨";
            strContent = "스쿨 앱의 사용법을 안내해드리겠습니다.\n자신에게 맞는 역할을 선택해주세요.";
            strTeacher = "강사";
            strStudent = "학생";
            strAdmin = "학교\n관계자";
        } else if (language.equals("Portuguese")) {
            strTitle = "Bem vindo ao SCHOOOL";
            strContent = "Deixe-me mostrar-lhe como usar melhor este aplicativo. Por favor, escolha quem você é";
            strTeacher = "Professor";
            strStudent = "Aluna";
            strAdmin = "Admin\nEscolar";
        } else if (language.equals("Chinese")) {
            strTitle = "欢迎来到SCHOOOL";
            strContent = "让我告诉您如何最好地使用此应用程序。请选择您的角色。";
            strTeacher = "老师";
            strStudent = "学生";
            strAdmin = "学校官员";
        } else if (language.equals("Japanese")) {
            strTitle = "SCHOOOLへようこそ";
            strContent = "このアプリを最適にご利用いただく方法をご紹介します。あなたの役割を選んでください。";
            strTeacher = "教師";
            strStudent = "学生";
            strAdmin = "学校\n関係者";
        } else {
            strTitle = "Welcome to SCHOOOL";
            strContent = "Let me show you how to best use this app. Please choose your role.";
            strTeacher = "Teacher";
            strStudent = "Student";
            strAdmin = "School\nAdmin";
        }

        // The cast holds only while adminTv's parent is a LinearLayout. Every admin label except
        // the Chinese one has a line break, and those two-line labels are raised by the negated
        // value of Utils.dpToPx2 for 10. "学校官员" is a single line and keeps a zero margin.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adminTv.getLayoutParams();
        if(language.equals("Chinese")) {
            params.topMargin = 0;
        } else {
            params.topMargin = -Utils.dpToPx2(this, 10);
        }

        // The params object is set back on the view so the changed margin takes effect in the next
        // layout.
        adminTv.setLayoutParams(params);

        titleTv.setText(strTitle);
        // createFromAsset loads a new Typeface on each call, so the bold font is read once for
        // each of the four views that use it.
        titleTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf"));
        contentTv.setText(strContent);
        contentTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliRegular.ttf"));
        teacherTv.setText(strTeacher);
        teacherTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf"));
        studentTv.setText(strStudent);
        studentTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf"));
        adminTv.setText(strAdmin);
        adminTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliBold.ttf"));

        startAnimate();
    }

    public void startAnimate(){
        // Clearing first keeps a second call from starting a second animation on top of the first.
        titleTv.clearAnimation();
        // Posting to the view defers the start until the view's message queue runs, after the
        // current layout pass.
        titleTv.post(new Runnable() {
            public void run() {
                // Alpha runs from 1 to 0 over 500 ms, and REVERSE brings it back, so each blink
                // takes 1000 ms and INFINITE repeats it for as long as the view shows.
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(500); //You can manage the blinking time with this parameter
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
                titleTv.startAnimation(anim);
            }
        });
    }

    /**
     * Any requestCode is accepted; both role screens are started with 0. A result other than
     * RESULT_OK leaves the user here to choose again.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @OnClick(R.id.csig_student_textview) void onStudentClick(){
        // The role screen opens before the request is sent, and the PUT runs while that screen is
        // showing.
        startActivityForResult(new Intent(this, StudentRoleActivity.class), 0);

        AsyncHttpClient client = new OTGHttpClient();
        // Macros.createParams supplies the base parameters; user_type is added as the string "1".
        RequestParams params = Macros.createParams(this);
        params.put("user_type", "1");

        UserPref userPref=new UserPref(this);
        // The type is stored locally before the server answers, and a failed request does not
        // change it.
        userPref.setUserType(1);

        client.put(this, "https://api-balancer.example:5000/update_user_type", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                showUserTypeUpdateFailed();
            }
        });
    }

    @OnClick(R.id.csig_teacher_textview) void onTeacherClick(){
        // Teacher and admin open the same TeacherRoleActivity and differ only in the type sent and
        // stored: 2 here, 3 for admin.
        showTeacherRoleWith(2);
    }

    @OnClick(R.id.csig_admin_textview) void onAdminClick(){
        showTeacherRoleWith(3);
    }

    private void showTeacherRoleWith(int userType) {
        startActivityForResult(new Intent(this, TeacherRoleActivity.class), 0);
        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(this);
        // String.valueOf turns 3 into "3", matching the string form the student path sends.
        params.put("user_type", String.valueOf(userType));

        UserPref userPref=new UserPref(this);
        userPref.setUserType(userType);

        client.put(this, "https://api-balancer.example:5000/update_user_type", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                showUserTypeUpdateFailed();
            }
        });
    }

    /**
     * The toast uses the application context, so it does not rely on this activity still being
     * open, as after finish on RESULT_OK.
     */
    private void showUserTypeUpdateFailed() {
        Toast.makeText(getApplicationContext(), "Could not update your role. Please try again.", Toast.LENGTH_SHORT).show();
    }
}
