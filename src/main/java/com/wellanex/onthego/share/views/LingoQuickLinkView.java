/*
 * Shows a horizontal strip of eleven fixed shortcut tiles and turns a tap on each tile into a
 * screen launch or an action. initView inflates the layout, binds the RecyclerView, attaches the
 * adapter and sends a request for the newest client version. When that response arrives, it sets
 * hasUpdate and refreshes the adapter, so tile 0 switches between a help tile and an update tile.
 * The adapter takes each tile's icon and title from its position alone, and the holder keeps that
 * position so onLingoClick can branch on it. hasUpdate is shared by the adapter and the holder,
 * and the share-info flag in UserPref makes tile 0 blink until the help image has been opened.
 */
package com.wellanex.onthego.share.views;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.general.ScrollableImageActivity;
import com.wellanex.onthego.glass.GlassActivity;
import com.wellanex.onthego.glass.GlassPermissionActivity;
import com.wellanex.onthego.lingo.FavoriteBotsActivity;
import com.wellanex.onthego.lingo.LingoTopicActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.me.EditProfileActivity;
import com.wellanex.onthego.message.RoomsActivity;
import com.wellanex.onthego.notebook.MySentenceActivity;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.otg_class.ClassListActivity;
import com.wellanex.onthego.share.search.TotalSearchActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several tile actions cast getContext() to Activity or BaseActivity without a check, so the view
 * has to be inflated with an activity context.
 */
public class LingoQuickLinkView extends LinearLayout{
    @Bind(R.id.vlql_lingo_recyclerview)
    RecyclerView lingoQuickLinkRv;

    private List<Topic> topics;
    /**
     * Created once in initView; the version callback calls notifyDataSetChanged on it so tile 0 is
     * redrawn.
     */
    private LingoQuickLinkAdapter adapter;

    /**
     * Starts false, so tile 0 shows How To until the version response arrives; it becomes true
     * only when the installed version name compares lower than the server's.
     */
    private boolean hasUpdate;

    /**
     * Chooses between the in-area and not-in-area Glass icons for tile 2; initView sets it false,
     * so the not-in-area icon is shown.
     */
    private boolean myGlassInArea;

    /**
     * Every constructor ends in initView, so views created in code and views inflated from XML get
     * the same setup.
     */
    public LingoQuickLinkView(Context context) {
        super(context);
        initView();
    }

    public LingoQuickLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LingoQuickLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * TargetApi only suppresses the API-level check; the four-argument LinearLayout constructor it
     * calls exists from Lollipop on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LingoQuickLinkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView(){
        // Inflating into this attaches the layout's children directly to this LinearLayout, and
        // ButterKnife.bind below needs them in place to find the RecyclerView.
        inflate(getContext(), R.layout.view_lingo_quick_link, this);

        hasUpdate = false;
        myGlassInArea = false;

        topics = new ArrayList<>();
        adapter = new LingoQuickLinkAdapter();

        // Fills lingoQuickLinkRv, so the calls that configure the list must come after this line.
        ButterKnife.bind(this);

        // A horizontal, non-reversed layout makes the eleven tiles scroll sideways in position
        // order.
        lingoQuickLinkRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        lingoQuickLinkRv.setAdapter(adapter);
        lingoQuickLinkRv.setOverScrollMode(OVER_SCROLL_ALWAYS);

        lingoQuickLinkRv.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // On a move gesture inside the strip, asks the parent not to intercept, so an
                // enclosing scrolling container does not take over horizontal drags; returning
                // false still leaves the event to the RecyclerView itself.
                if(e.getAction() == MotionEvent.ACTION_MOVE) {
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        OTGHttpClient otgHttpClient = new OTGHttpClient();

        String url = "https://api-balancer.example:5000/v1.5/get_newest_client_version";

        // The request is asynchronous, so this handler runs after initView has returned; tile 0 is
        // first bound with hasUpdate false and is rebound when the answer comes.
        otgHttpClient.get(getContext(), url, new OTGJsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                String[] resultCode = JsonUtils.getResultCode(responseBody);

                // Only a response whose second result-code element is "00" is handled; any other
                // code leaves hasUpdate as it was.
                if(resultCode[1].equals("00")){
                    JSONArray data = JsonUtils.getJSONArray(responseBody, "data");

                    for(int i=0; i<data.length(); i++){
                        JSONObject cur = JsonUtils.getJSONObjectFromArray(data, i);
                        // Only entries with os equal to 1 are compared; if several match, each
                        // overwrites hasUpdate, so the last one in the array decides.
                        if(JsonUtils.getJSONInt(cur, "os") == 1){
                            String version = JsonUtils.getJSONString(cur, "version");

                            try {
                                String myVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;

                                // A negative result from compareVersionNames for installed versus
                                // server version sets hasUpdate; zero or a positive result clears
                                // it.
                                if(ShareGuideView.compareVersionNames(myVersion, version) < 0){
                                    hasUpdate = true;
                                }else{
                                    hasUpdate = false;
                                }

                                // Rebinding every tile lets position 0 pick up the new icon, title
                                // and blink state.
                                adapter.notifyDataSetChanged();
                            } catch (PackageManager.NameNotFoundException e) {
                                // If the package lookup fails, the stack trace is printed and
                                // hasUpdate and the tiles stay unchanged.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows an info dialog with the given message; pressing its OK button dismisses the dialog and
     * then asks for the camera permission.
     */
    private void showRequestPermissionRationale(String permissionMessage, int requestCode){
        View view = Utils.createInfoDialog(getContext(), permissionMessage);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // The button is looked up in the inflated info view, so the view returned by
        // Utils.createInfoDialog must contain dai_ok_button.
        Button ok = (Button) view.findViewById(R.id.dai_ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                requestCameraPermission();
            }
        });
    }

    private void requestCameraPermission(){
        // Requests only CAMERA with request code 0; the result is delivered to the hosting
        // activity's onRequestPermissionsResult, not to this view.
        ActivityCompat.requestPermissions((Activity)getContext(), new String[]{
                Manifest.permission.CAMERA
        }, 0);
    }

    /**
     * Holds no data list: the tile count is fixed, and each tile's content depends only on its
     * position plus hasUpdate and myGlassInArea.
     */
    private class LingoQuickLinkAdapter extends RecyclerView.Adapter<LingoQuickLinkViewHolder>{

        @Override
        public LingoQuickLinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.container_lingo_quick_link, parent, false);
            LingoQuickLinkViewHolder holder = new LingoQuickLinkViewHolder(v);

            return holder;
        }

        /**
         * Picks the icon and title by position, loads the icon, records the position for click
         * handling, and starts or stops the blink on tile 0. Both defaults are the How To values,
         * so position 0 keeps them unless hasUpdate is true.
         */
        @Override
        public void onBindViewHolder(LingoQuickLinkViewHolder holder, int position) {
            // How To
            int imageRes = R.mipmap.ic_quick_link_how_to;
            String title = "How To";

            switch (position){
                case 0:
                    if(hasUpdate){
                        imageRes = R.mipmap.ic_quick_link_update;
                        title = "Update";
                    }
                    break;
                case 1:
                    imageRes = R.mipmap.ic_my_bots_profile;                  // My Bots
                    title = "My Bots";
                    break;
                case 2:
                    // Tile 2 is the only tile whose icon depends on state; myGlassInArea picks
                    // between the two icons.
                    imageRes = myGlassInArea? R.mipmap.ic_glass_in_area : R.mipmap.ic_glass_not_in_area;         // Glass
                    title = "Glass";
                    break;
                case 3:
                    imageRes = R.mipmap.ic_quick_link_expression;            // Expression
                    title = "Expression";
                    break;
                case 4:
                    imageRes = R.mipmap.ic_quick_link_class;
                    title = "My Class";
                    break;
                case 5:
                    imageRes = R.mipmap.ic_quick_link_chat;
                    title = "Chat";
                    break;
                case 6:
                    imageRes = R.mipmap.ic_quick_link_notebook;
                    title = "Notebook";
                    break;
                case 7:
                    imageRes = R.mipmap.ic_quick_link_follow;
                    title = "Follow";
                    break;
                case 8:
                    imageRes = R.mipmap.ic_quick_link_theme;
                    title = "Themes";
                    break;
                case 9:
                    imageRes = R.mipmap.ic_quick_link_profile;
                    title = "Profile";
                    break;
                case 10:
                    imageRes = R.mipmap.ic_lingo_invite;
                    title = "Invite";
                    break;
                // A position outside 0 to 10 would keep the How To icon with an empty title;
                // getItemCount never yields such a position.
                default:
                    title = "";
                    break;
            }

            Picasso.with(getContext()).load(imageRes).into(holder.profileIv);
            holder.titleTv.setText(title);
            // onLingoClick receives no position argument, so it reads this field; it is
            // overwritten each time a recycled holder is bound again.
            holder.position = position;

            // Tile 0 blinks only while it shows How To and the share-info flag is still false. Any
            // other tile, and tile 0 once an update is known, has its animation cleared, because a
            // recycled holder could still carry the blink from an earlier bind at position 0.
            if(position == 0 && !hasUpdate){
                UserPref pref = new UserPref(getContext());
                boolean shared = pref.getShareInfo();

                if(!shared){
                    Animation animation = new AlphaAnimation(0.0f, 1.0f);

                    animation.setDuration(500);
                    animation.setStartOffset(20);
                    animation.setRepeatMode(Animation.REVERSE);
                    // Alpha goes from 0 to 1 over 500 ms after a 20 ms offset, then reverses, and
                    // repeats without end, so the icon fades in and out about once a second.
                    animation.setRepeatCount(Animation.INFINITE);

                    holder.profileIv.startAnimation(animation);
                    holder.isAnimating = true;
                }
            }else{
                holder.profileIv.clearAnimation();
                holder.isAnimating = false;
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at 11, matching cases 0 to 10 in onBindViewHolder and in onLingoClick.
            return 11;
        }
    }

    /**
     * Non-static, so it can read hasUpdate and use the outer view's getContext and permission
     * helpers.
     */
    public class LingoQuickLinkViewHolder extends RecyclerView.ViewHolder{
        @Bind(R.id.clql_lingo_imageview)
        ImageView profileIv;
        @Bind(R.id.clql_lingo_title_textview)
        TextView titleTv;

        int position;
        boolean isAnimating;

        public LingoQuickLinkViewHolder(View itemView) {
            super(itemView);

            // The click handler is bound to the image view only, so tapping the title text does
            // not trigger onLingoClick.
            ButterKnife.bind(this, itemView);
            isAnimating = false;
        }

        /**
         * Branches on the position stored at bind time; each tile either opens a screen directly,
         * loads data first and then opens one, or starts a permission flow.
         */
        @OnClick(R.id.clql_lingo_imageview)
        void onLingoClick(){
            if(position == 0){
                // With an update pending, tile 0 opens the app's Play Store listing through the
                // market scheme; if no app handles that, it opens the web store page instead.
                if(hasUpdate){
                    final String appPackageName = getContext().getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }else {
                    // Only a TabActivity host has its about view hidden; any other host skips this
                    // step.
                    if(getContext() instanceof TabActivity){
                        ((TabActivity)getContext()).hideAboutView();
                    }

                    // Clearing the blink and saving the share flag means later binds of tile 0 no
                    // longer start the animation.
                    profileIv.clearAnimation();

                    UserPref pref = new UserPref(getContext());
                    pref.setShareInfo(true);

                    Intent intent = new Intent(getContext(), ScrollableImageActivity.class);
                    // ScrollableImageActivity receives the resource id of the about image under
                    // the key "image".
                    intent.putExtra("image", R.mipmap.ic_quick_link_about);
                    getContext().startActivity(intent);
                }
            }else if(position == 1){
                // Favorites load asynchronously. Nothing opens on error or when either list is
                // null; if both lists are empty the topic list opens, otherwise the favorite bots
                // screen opens.
                Topic.loadFavorites(getContext(), new Topic.OnFavoriteTopicsLoaded() {
                    @Override
                    public void onLoaded(List<Topic> topics_liked, List<Topic> topics_lesson_card, boolean hasError) {
                        if(!hasError){
                            if(topics_lesson_card != null && topics_liked != null){
                                Intent intent;

                                if(topics_lesson_card.size() <= 0 && topics_liked.size() <= 0){
                                    // start topic list
                                    intent = new Intent(getContext(), LingoTopicActivity.class);
                                }else{
                                    // start favorite bots
                                    intent = new Intent(getContext(), FavoriteBotsActivity.class);
                                }

                                getContext().startActivity(intent);
                            }
                        }
                    }
                });
            }else if(position == 2){        // Glass
                String[] permissions = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };

                // The Glass screen opens at once only when the camera permission and both location
                // permissions are granted.
                if(Utils.isPermissionsGranted(getContext(), permissions)) {
                    Intent intent = new Intent(getContext(), GlassActivity.class);
                    getContext().startActivity(intent);

                    ((BaseActivity) getContext()).overridePendingTransition(R.anim.righttoleft, R.anim.stable);
                }else{
                    UserPref pref = new UserPref(getContext());

                    // Once the location message has been seen, the camera permission alone is
                    // enough: if it is granted the Glass screen opens, otherwise the camera
                    // permission is requested.
                    if(pref.isLocationMessageSeen()) {
                        permissions = new String[]{
                                Manifest.permission.CAMERA
                        };

                        if(Utils.isPermissionsGranted(getContext(), permissions)) {
                            Intent intent = new Intent(getContext(), GlassActivity.class);
                            getContext().startActivity(intent);

                            ((Activity) getContext()).overridePendingTransition(R.anim.righttoleft, R.anim.stable);
                        }else{
                            // Decides between showing the rationale dialog first and asking right
                            // away; both paths end in requestCameraPermission.
                            if(Utils.shouldShowPermissionRationale((Activity)getContext(), permissions)){
                                showRequestPermissionRationale("Campusly needs permission to access your camera.", 0);
                            }else{
                                requestCameraPermission();
                            }
                        }
                    }else {
                        // Until the location message has been seen, GlassPermissionActivity is
                        // opened instead of requesting permissions from here.
                        Intent intent = new Intent(getContext(), GlassPermissionActivity.class);
                        getContext().startActivity(intent);
                    }
                }
            }else if(position == 3){        // Expression
                // The tap only has an effect when the host is a TabActivity, which handles it
                // through expressionToNotebook; in any other host nothing happens.
                Context context = LingoQuickLinkView.this.getContext();
                if(context instanceof TabActivity){
                    ((TabActivity)context).expressionToNotebook();
                }
            }else if(position == 4){   // Class
                // Loads the most recently active class asynchronously. A class found opens its
                // detail screen with the object under "class", null opens the class list, and an
                // error opens nothing.
                OTGClass.loadMostRecentlyActiveClass(LingoQuickLinkView.this.getContext(), new OTGClass.ClassCreated() {
                    @Override
                    public void onCreated(OTGClass otgClass, boolean hasError) {
                        if(!hasError){
                            Intent intent;

                            if(otgClass != null) {
                                intent = new Intent(getContext(), ClassDetailActivity.class);
                                intent.putExtra("class", otgClass);
                            }else{
                                intent = new Intent(getContext(), ClassListActivity.class);
                            }

                            getContext().startActivity(intent);
                        }
                    }
                });
            }else if(position == 5){    // Chat
                Intent intent = new Intent(getContext(), RoomsActivity.class);
                getContext().startActivity(intent);
            }else if(position == 6){
                // notebook
                Intent intent = new Intent(getContext(), MySentenceActivity.class);
                getContext().startActivity(intent);
            }else if(position == 7){
                // Follow
                Intent intent = new Intent(getContext(), TotalSearchActivity.class);
                intent.putExtra("initialIndex", 1);
                getContext().startActivity(intent);
            }else if(position == 8){
                // Theme
                Intent intent = new Intent(getContext(), ChooseThemeActivity.class);
                intent.putExtra("type", Constants.ThemeChooseType.GENERAL);
                getContext().startActivity(intent);
            }else if(position == 9){
                // Edit Profile
                AsyncHttpClient httpClient = new OTGHttpClient();

                // The user's own info is fetched before the editor opens; the request carries the
                // common params from Macros plus user_id from UserPref, so EditProfileActivity
                // starts only after a successful response.
                RequestParams requestParams = Macros.createParams(LingoQuickLinkView.this.getContext());
                UserPref pref = new UserPref(LingoQuickLinkView.this.getContext());
                requestParams.put("user_id", String.valueOf(pref.getUserId()));

                httpClient.get(LingoQuickLinkView.this.getContext(), "https://api-balancer.example:5000/v1.3/get_me_info", requestParams, new OTGJsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);

                        String[] resultCode = JsonUtils.getResultCode(responseBody);

                        if(resultCode[1].equals("00")){
                            JSONObject data = JsonUtils.getJsonObject(responseBody, "data");

                            // The data object becomes a map that is passed as the "user" extra.
                            // The HashMap cast selects the Serializable putExtra overload, and it
                            // requires jsonToMap to return a HashMap at runtime.
                            Map<String, Object> map = JsonUtils.jsonToMap(data);

                            Intent intent = new Intent(LingoQuickLinkView.this.getContext(), EditProfileActivity.class);
                            intent.putExtra("user", (HashMap)map);
                            getContext().startActivity(intent);
                        }
                    }
                });
            }else if(position == 10){       // sms
                // Opens a messaging app on an empty sms: address with the invite text prefilled in
                // sms_body, leaving the recipient for the user to choose.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setData(Uri.parse("sms:"));
                smsIntent.putExtra("sms_body","Hey, come to Campusly to learn and teach English SOCIALLY!\n\nDownload App: http://invite.example/app");

                getContext().startActivity(smsIntent);
            }
        }
    }
}
