package com.wellanex.onthego.main;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.glass.GlassActivity;
import com.wellanex.onthego.glass.GlassPermissionActivity;
import com.wellanex.onthego.lecture.InstructorListActivity;
import com.wellanex.onthego.me.EditProfileActivity;
import com.wellanex.onthego.objects.Notice;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.share.HowToUseActivity;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.share.views.guide.UpdateInformationGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionGuideHolder;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class ShareListFragment extends ScrollsToTopFragment implements Share.ShareUploadingListener, SharePostContainer.SharePostDelegate,
    UsefulExpressionGuideHolder.OnLevelSelectClickListener,
    UpdateInformationGuideHolder.OnUpdateInformationClickListener {

  @Bind(R.id.fsl_english_level_selector) LinearLayout englishLevelCt;
  @Bind(R.id.fsl_quick_link) public LinearLayout quickLink;

  private ShareListAdapter mAdapter;

  private String selectedEnglishLevel;
  private boolean selectingLevel;
  private boolean selectLevel;

  @OnClick(R.id.fel_confirm_btn) void onEnglishLevelSelected() {
    englishLevelCt.setVisibility(View.GONE);
    selectingLevel = false;
    selectLevel = false;
    mAdapter.notifyDataSetChanged();

    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = Macros.createParams(getActivity());
    params.put("eng_level", selectedEnglishLevel);
    params.put("is_showed_eng_level", String.valueOf(1));

    client.post(getActivity(), "http://service-gateway.example:5000/v1.3/update_eng_level", params, new OTGJsonHttpResponseHandler() {
      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
        super.onFailure(statusCode, headers, t, response);
        t.printStackTrace();
        if(response != null) Log.e("Share List Fragment", response.toString());
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        if(JsonUtils.getResultCode(response)[1].equals("00")) {
          isSelectingLevelForExpressionToNotebook = true;
          loadShares(0, 0, "");
        }
      }
    });
  }

  private boolean isSelectingLevelForExpressionToNotebook;

  @OnClick(R.id.fsl_quick_link_close_btn) public void hideQuickLink() {
    ((TabActivity) getActivity()).getSupportActionBar().setTitle("White Board");
    quickLink.setVisibility(View.GONE);
    ((TabActivity) getActivity()).menuItem.setIcon(getResources().getDrawable(R.mipmap.ic_pull_down));
  }

  public boolean isQuickLinkVisible(){
    return quickLink.getVisibility() == View.VISIBLE;
  }

  @OnClick(R.id.fsl_quick_link_btn2) public void howToUse(){
    hideQuickLink();
    Intent intent = new Intent(getActivity(), HowToUseActivity.class);
    intent.putExtra("new", true);
    startActivity(intent);
  }

  @OnClick(R.id.fsl_quick_link_btn3) public void inviteFriends(){
    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
    smsIntent.putExtra("sms_body", "Hey, come to LearnSpace to learn and teach English SOCIALLY!\n\nDownload App: http://short-link.example/download");
    startActivity(smsIntent);
  }

  @OnClick(R.id.fsl_quick_link_btn4) public void chooseInstructors(){
    startActivity(new Intent(getActivity(), InstructorListActivity.class));
  }

  @OnClick(R.id.fsl_quick_link_btn5) public void editProfile(){
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = Macros.createParams(getActivity());
    params.put("user_id", new UserPref(getActivity()).getUserId());

    client.get("http://service-gateway.example:5000/v1.3/get_me_info", params, new JsonHttpResponseHandler(){
      private static final String SUCCESS = "00";
      private static final String GET_USER_INFO = "34";

      @Override
      public void onSuccess(final int statusCode, final Header[] headers, JSONObject response) {
        String[] code = JsonUtils.getResultCode(response);
        if(code[1].equals(SUCCESS)){
          if(code[0].equals(GET_USER_INFO)) {
            Map<String, Object> user = JsonUtils.jsonToMap(JsonUtils.getJsonObject(response, "data"));
            Intent intent = new Intent(getActivity(), EditProfileActivity.class);
            intent.putExtra("user", (HashMap<String, Object>) user);
            startActivity(intent);
          }
        }
      }
    });
  }

  @OnClick(R.id.fsl_quick_link_btn1) public void changeTheme(){
    Intent intent = new Intent(getActivity(), ChooseThemeActivity.class);
    intent.putExtra("type", Constants.ThemeChooseType.GENERAL);
    startActivity(intent);
  }

  private void addShare(Constants.SharePostType type) {
    Intent intent = new Intent(getActivity(), ShareAddDetailActivity.class);
    intent.putExtra("PostType", type);
    intent.putExtra("type", Constants.ShareAddType.ADD);
    startActivity(intent);
  }

  private static Notice mNotice;
  public static void setNotice(Notice notice) {
    mNotice = notice;
  }

  private boolean isLoading = false;
  private boolean usefulExpressionLoading = true;
  private static boolean reload;

  private void loadShares(int numOfPost, int limitPosts, String searchKey) {
    final TabActivity activity = (TabActivity) getActivity();
    if(activity != null && Utils.isOnline(activity)) {
      AsyncHttpClient client = new AsyncHttpClient();
      client.setConnectTimeout(10000);
      RequestParams params = Macros.createParams(activity);

      if (numOfPost > 0) {
        params.put("num_of_posts", String.valueOf(numOfPost));
      }
      else {
        // no expressions yet: fold the offset into the limit and load from the start
        if (mAdapter.getExpressions().size() == 0) {
          limitPosts += numOfPost;
          params.put("num_of_posts", String.valueOf(0));
          numOfPost = 0;
        }
      }

      if (limitPosts > 0) {
        params.put("limit_posts", String.valueOf(limitPosts));
      }
      if (searchKey != null && !searchKey.equals("")) {
        params.put("search_key", searchKey);
      }

      // set location
      Location location = Application.getContext().getLastLocation();
      if (location != null) {
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
      }

      reload = numOfPost == 0;
      isLoading = true;
      usefulExpressionLoading = true;
      client.get("http://service-gateway.example:5000/v1.5/get_share_with_class", params, new ShareResponseHandler());
    }
    else if(activity != null) activity.showNetworkError();
  }

  private void addNotebook(Share share){
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = Macros.createParams(getActivity());
    params.put("share_post_id", String.valueOf(share.getShareId()));

    client.get("http://service-gateway.example:5000/set_share_notebook", params, new ShareResponseHandler(mAdapter.getIndex(share)));
  }

  private void removeNotebook(Share share){
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = Macros.createParams(getActivity());
    params.put("share_post_id", String.valueOf(share.getShareId()));

    client.get("http://service-gateway.example:5000/unset_share_notebook", params, new ShareResponseHandler(mAdapter.getIndex(share)));

  }

  private void reportShare(Share share){
    AsyncHttpClient client = new AsyncHttpClient();
    RequestParams params = Macros.createParams(getActivity());
    params.put("share_post_id", String.valueOf(share.getShareId()));

    client.get("http://service-gateway.example:5000/report_share", params, new ShareResponseHandler());

  }

  public void showUser() {
    UserPref pref = new UserPref(getActivity());

    if(!pref.isGlassMainAlertSeen()) {
      SpannableString title;
      SpannableString body;
      SpannableString passionate;
      SpannableString passionateInfo;

      String cursorLanguage = pref.getBaseLanguage();
      if(cursorLanguage.equals("Korean")){
        title = new SpannableString("Glass Notes\n");
        body = new SpannableString("Glass Notes\ub294 \uc704\uce58\uae30\ubc18 \uac00\uc0c1 \ub178\ud2b8\uc785\ub2c8\ub2e4. \ub2f9\uc2e0\uc758 \ud604\uc7ac \uc704\uce58\uc5d0\uc11c \uc0ac\uc6a9\ud560 \uc218 \uc788\ub294 \uc601\uc5b4 \ud45c\ud604 \ub178\ud2b8\ub97c \uacf5\uae09\ud569\ub2c8\ub2e4.\n\n\ub9cc\uc57d \uc9c0\uae08 Starbucks \uadfc\ucc98\uc5d0 \uc788\ub2e4\uba74 \uc2a4\ud0c0\ubc85\uc2a4\uc5d0\uc11c \ud754\ud788 \uc0ac\uc6a9\ub418\ub294 \uc601\uc5b4 \ud45c\ud604\uc774 \ub2f9\uc2e0\uc758 \uc2a4\ub9c8\ud2b8\ud3f0\uc5d0 \ub739\ub2c8\ub2e4.\n\n");
        passionate = new SpannableString("\ud130\uce58\ud558\uba74 \uc77d\uc5b4\uc90d\ub2c8\ub2e4\n");
        passionateInfo = new SpannableString("\ub178\ud2b8\uc5d0 \uc788\ub294 \uc601\uc5b4 \ud45c\ud604\uc744 \ud130\uce58\ud558\uba74 \uc6d0\uc5b4\ubbfc \ubc1c\uc74c\uc73c\ub85c \uc77d\uc5b4\uc90d\ub2c8\ub2e4.");
      }
      else if(cursorLanguage.equals("Portuguese")){
        title = new SpannableString("Glass Notes\n");
        body = new SpannableString("Notas de vidro \u00e9 suas notas virtuais baseadas em localiza\u00e7\u00e3o. Capture Glass Notes virtuais que contenham frases de ingl\u00eas \u00fateis para seu uso di\u00e1rio com base em sua localiza\u00e7\u00e3o.\n\n");
        passionate = new SpannableString("Toque, Ou\u00e7a e Repita\n");
        passionateInfo = new SpannableString("Toque nas express\u00f5es em ingl\u00eas no Notes e o Glass Notes as l\u00ea para voc\u00ea.");
      }
      else if(cursorLanguage.equals("Chinese")){
        title = new SpannableString("Glass Notes\n");
        body = new SpannableString("\u6839\u636e\u60a8\u7684\u4f4d\u7f6e\u64b7\u53d6\u5305\u542b\u5b9e\u7528\u82f1\u8bed\u77ed\u8bed\u7684\u865a\u62df\u73bb\u7483\u4fbf\u7b3a\uff0c\n\n\u5982\u679c\u60a8\u5728\u94f6\u884c\u9644\u8fd1\uff0c\u94f6\u884c\u4e2d\u5e38\u7528\u7684\u82f1\u8bed\u8868\u8fbe\u4f1a\u5f39\u51fa\u667a\u80fd\u624b\u673a\u3002\u4ee5\u4f9b\u65e5\u5e38\u4f7f\u7528\u3002\n\n");
        passionate = new SpannableString("Tap, Listen and Repeat\n");
        passionateInfo = new SpannableString("\u70b9\u51fb\u4fbf\u7b3a\u4e0a\u7684\u82f1\u6587\u77ed\u8bed\uff0c\u73bb\u7483\u4fbf\u7b3a\u5c31\u4f1a\u5927\u58f0\u5ff5\u51fa\u8be5\u77ed\u8bed\u3002");
      }
      else if(cursorLanguage.equals("Japanese")){
        title = new SpannableString("Glass Notes\n");
        body = new SpannableString("Glass Notes\u306f\u4f4d\u7f6e\u3059\u308b\u5834\u6240\u306b\u57fa\u3065\u3044\u305f\u30d0\u30fc\u30c1\u30e3\u30eb\u30ce\u30fc\u30c8\u3067\u3059\u3002\u30e6\u30fc\u30b6\u30fc\u306e\u73fe\u5728\u5730\u3067\u4f7f\u3048\u305d\u3046\u306a\u82f1\u8a9e\u8868\u73fe\u3092\u63d0\u4f9b\u3057\u307e\u3059\u3002\n\n\u4f8b\u3048\u3070\u3001\u4eca\u30b9\u30bf\u30d0\u306b\u3044\u305f\u3089\u3001\u30b9\u30bf\u30d0\u3067\u3088\u304f\u4f7f\u7528\u3055\u308c\u308b\u82f1\u8a9e\u8868\u73fe\u304c\u30a2\u30d7\u30ea\u306b\u8868\u793a\u3055\u308c\u307e\u3059\u3002\n\n");
        passionate = new SpannableString("\u30bf\u30c3\u30c1\u3059\u308b\u3068\u8aad\u3093\u3067\u304f\u308c\u307e\u3059\n");
        passionateInfo = new SpannableString("\u30ce\u30fc\u30c8\u306b\u4fdd\u5b58\u3055\u308c\u3066\u3044\u308b\u82f1\u8a9e\u8868\u73fe\u3092\u30bf\u30c3\u30c1\u3059\u308b\u3068\u30cd\u30a4\u30c6\u30a3\u30d6\u30b9\u30d4\u30fc\u30ab\u30fc\u304c\u8aad\u3093\u3067\u304f\u308c\u307e\u3059\u3002");
      }

      else{
        title = new SpannableString("Glass Notes\n");
        body = new SpannableString("Glass Notes is your location-based virtual notes. Capture virtual Glass Notes that contain useful English expressions for daily use based on your location.\n\nIf you are near a bank, the English expressions commonly used in the bank pop up on your smartphone.\n\n");
        passionate = new SpannableString("Tap, Listen and Repeat\n");
        passionateInfo = new SpannableString("Tap the English phrases on the Notes, and Glass reads them out loud.");
      }
      title.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      title.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      body.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      body.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      passionate.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, passionate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      passionate.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, passionate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      passionateInfo.setSpan(new TypefaceSpan("MuliRegular.ttf"), 0, passionateInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      passionateInfo.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, passionateInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


      View view = Utils.createInfoDialog(getActivity(), TextUtils.concat(title, body, passionate, passionateInfo));
      int dim =  Utils.dpToPx2(getActivity(), 70);
      ImageView userProfileView = new ImageView(getActivity());
      LinearLayout.LayoutParams userProfileParams = new LinearLayout.LayoutParams(dim, dim);
      userProfileParams.gravity = Gravity.CENTER;
      userProfileParams.topMargin = Utils.dpToPx2(getActivity(), 10);
      userProfileView.setLayoutParams(userProfileParams);
      userProfileView.setImageResource(R.mipmap.ic_new_glass_indicator);
      ((LinearLayout)view).addView(userProfileView, 0);

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setView(view);
      final AlertDialog infoAlertDialog = builder.create();
      infoAlertDialog.show();

      Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
      okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          infoAlertDialog.dismiss();
          pref.setGlassMainAlertSeen(true);
          showUser();
        }
      });
    }
    else {
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
        Utils.createAlert(getActivity(), "Your OS version is not compatible with this feature.");
      }
      else if(Utils.isPermissionsGranted(getContext(), new String[]{ Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION })){
        startActivity(new Intent(getActivity(), GlassActivity.class));
        getActivity().overridePendingTransition(R.anim.righttoleft, R.anim.stable);
      }
      else if(pref.isLocationMessageSeen()){
        if(Utils.isPermissionsGranted(getContext(), new String[]{ Manifest.permission.CAMERA })){
          startActivity(new Intent(getActivity(), GlassActivity.class));
          getActivity().overridePendingTransition(R.anim.righttoleft, R.anim.stable);
        }
        else if(Utils.shouldShowPermissionRationale(getActivity(), new String[]{ Manifest.permission.CAMERA })){
          showRequestPermissionRationale("LearnSpace needs permission to access your camera.", 0);
        }
        else{
          requestCameraPermission();
        }
      }
      else startActivity(new Intent(getActivity(), GlassPermissionActivity.class));
    }
  }

  private void showRequestPermissionRationale(String message, int type){
    View view = Utils.createInfoDialog(getActivity(), message);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(view);
    final AlertDialog infoAlertDialog = builder.create();
    infoAlertDialog.show();

    Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        infoAlertDialog.dismiss();
        requestCameraPermission();
      }
    });
  }

  private void requestCameraPermission() {
    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
  }

  // one result comes from the camera request, two from the profile request
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if(grantResults.length == 1){
      showUser();
    }
    else if(grantResults.length == 2){
      selectProfile();
    }
  }
}
