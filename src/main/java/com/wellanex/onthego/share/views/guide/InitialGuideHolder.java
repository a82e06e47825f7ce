/*
 * Shows the first guide card, where the user picks a role. The constructor binds the views and
 * picks the title, prompt and button labels by the base language stored in UserPref, falling back
 * to English, then sets fonts. startAnimate makes the title blink. Tapping a role opens the
 * matching role activity, saves the user type locally at once and sends it to the server in the
 * background, showing a toast only if that request fails. Student is type 1, teacher 2 and admin
 * 3.
 */
package com.wellanex.onthego.share.views.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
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
import com.wellanex.onthego.share.role.StudentRoleActivity;
import com.wellanex.onthego.share.role.TeacherRoleActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Not a RecyclerView.ViewHolder; it only wraps an already inflated view passed to its constructor.
 */
public class InitialGuideHolder {

    private Context context;

    @Bind(R.id.csig_title_textview)
    TextView titleTv;

    @Bind(R.id.csig_content_textview)
    TextView contentTv;

    @Bind(R.id.csig_teacher_textview)
    TextView teacherTv;

    @Bind(R.id.csig_student_textview)
    TextView studentTv;

    @Bind(R.id.csig_admin_textview)
    TextView adminTv;

    public InitialGuideHolder(View v, Context context)
    {
        // Binding must come first, since every line below reads the bound views.
        ButterKnife.bind(this, v);
        this.context = context;

        // A null language would throw at the first equals; any value besides the four names
        // checked below keeps the English defaults.
        String language = new UserPref(context).getBaseLanguage();
        String titleStr = "Welcome to SCHOOOL";
        String contentStr = "Let me show you how to best use this app. Please choose your role.";
        String teacherStr = "Teacher";
        String studentStr = "Student";
        String adminStr = "School\nAdmin";

        if (language.equals("Korean"))
        {
            titleStr = "웰컴 투 스쿨";
            contentStr = "스쿨 앱의 사용법을 안내해드리겠습니다.\n자신에게 맞는 역할을 선택해주세요.";
            teacherStr = "강사";
            studentStr = "학생";
            adminStr = "학교\n관계자";
        }
        else if (language.equals("Portuguese")) {
            titleStr = "Bem vindo ao SCHOOOL";
            contentStr = "Deixe-me mostrar-lhe como usar melhor este aplicativo. Por favor, escolha quem você é";
            teacherStr = "Professor";
            studentStr = "Aluna";
            adminStr = "Admin\nEscolar";

        } else if (language.equals("Chinese")) {
            titleStr = "欢迎来到SCHOOOL";
            contentStr = "让我告诉您如何最好地使用此应用程序。请选择您的角色。";
            teacherStr = "老师";
            studentStr = "学生";
            adminStr = "学校官员";

        } else if (language.equals("Japanese")) {
            titleStr = "SCHOOOLへようこそ";
            contentStr = "このアプリを最適にご利用いただく方法をご紹介します。あなたの役割を選んでください。";
            teacherStr = "教師";
            studentStr = "学生";
            adminStr = "学校\n関係者";
        }

        // The cast assumes the admin label sits in a LinearLayout. Every language but Chinese,
        // whose admin label has no line break, pulls the label up 10 dp with a negative top
        // margin; Chinese gets zero.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adminTv.getLayoutParams();
        if (language.equals("Chinese"))
        {
            params.topMargin = 0;
        }
        else params.topMargin = -Utils.dpToPx2(context, 10);

        adminTv.setLayoutParams(params);

        titleTv.setText(titleStr);
        // Each call creates a new Typeface from assets: bold for the title and buttons, regular
        // for the prompt.
        titleTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MuliBold.ttf"));

        contentTv.setText(contentStr);
        contentTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MuliRegular.ttf"));

        teacherTv.setText(teacherStr);
        teacherTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MuliBold.ttf"));

        studentTv.setText(studentStr);
        studentTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MuliBold.ttf"));

        adminTv.setText(adminStr);
        adminTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MuliBold.ttf"));
    }

    /**
     * clearAnimation stops any earlier blink before a new one is queued, and posting defers the
     * start until the title's message queue runs.
     */
    public void startAnimate()
    {
        titleTv.clearAnimation();
        titleTv.post(new Runnable() {
            @Override
            public void run() {
                // Fades from opaque to clear over 500 ms, then reverses, with no end, so one full
                // blink cycle lasts 1 second.
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(500);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
                titleTv.startAnimation(animation);
            }
        });
    }

    @OnClick(R.id.csig_student_textview)
    void onStudentClick()
    {
        // The role activity opens before the request is sent and whatever its result.
        Intent intent = new Intent(context, StudentRoleActivity.class);
        context.startActivity(intent);

        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        // Type 1 marks a student. The local preference is updated before the server answers and is
        // not rolled back on failure.
        params.put("user_type", "1");
        UserPref userPref = new UserPref(context);
        userPref.setUserType(1);
        // Success needs no handling. Failure shows a short toast through the application context,
        // which outlives this screen.
        client.put(context, "https://api-balancer.example:5000/update_user_type", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(context.getApplicationContext(), "Could not update your role. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick(R.id.csig_teacher_textview)
    void onTeacherClick()
    {
        // Teachers are type 2.
        showTeacherRoleWith(2);
    }

    @OnClick(R.id.csig_admin_textview)
    void onAdminClick()
    {
        // School admins share the teacher screen but are saved as type 3.
        showTeacherRoleWith(3);
    }

    /**
     * Same flow as the student handler, but it opens TeacherRoleActivity and sends the given type
     * as a decimal string, e.g. 3 becomes "3".
     */
    private void showTeacherRoleWith(int userType)
    {
        Intent intent = new Intent(context, TeacherRoleActivity.class);
        context.startActivity(intent);

        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(context);
        params.put("user_type", String.valueOf(userType));
        UserPref userPref = new UserPref(context);
        userPref.setUserType(userType);
        client.put(context, "https://api-balancer.example:5000/update_user_type", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(context.getApplicationContext(), "Could not update your role. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
