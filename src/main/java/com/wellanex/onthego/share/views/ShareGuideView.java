/*
 * Builds a header that combines a horizontally paged guide carousel, a strip of quick links to
 * study flows and several first-run hints. State comes from UserPref and from setters. The setters
 * only store their values; setTopics then refreshes both adapters, sizes the page indicator,
 * schedules the saved start page and decides which hints appear. GuideAdapter picks each page's
 * type from its position, from how complete the profile is and from whether an expression exists.
 * Quick-link cells run a timed Home icon loop that stops on detach and restarts on attach. The top
 * icons forward taps to a weakly held fragment.
 */
package com.wellanex.onthego.share.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.main.ShareListFragment;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.share.views.guide.DoAtSchooolGuideHolder;
import com.wellanex.onthego.share.views.guide.GlassPadGuideHolder;
import com.wellanex.onthego.share.views.guide.LingoGuideHolder;
import com.wellanex.onthego.share.views.guide.UpdateInformationGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionSelectLevelGuideHolder;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowInfoAlertActivity;
import com.wellanex.onthego.studyflow.StudyflowMainActivity;
import com.wellanex.onthego.studyflow.create.CreateStudyflowInfoActivity;
import com.wellanex.onthego.useful_expression.UsefulExpressionInfoAlertActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.rd.PageIndicatorView;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareGuideView extends LinearLayout {
    @Bind(R.id.top_container) LinearLayout topCt;
    @Bind(R.id.csh_glass) ImageView glassIv;
    @Bind(R.id.csh_lingo) ImageView lingoIv;
    @Bind(R.id.csh_notebook) ImageView notebookIv;
    @Bind(R.id.vsg_guide_recyclerview) RecyclerView guideRv;
    @Bind(R.id.vsg_useful_expression_container) LinearLayout usefulExpressionAlertCt;
    @Bind(R.id.vsg_expression_alert_title_textview) TextView expressionAlertTitleTv;
    @Bind(R.id.vsg_expression_alert_content_textview) TextView expressionAlertContentTv;
    @Bind(R.id.vsg_expression_alert_imageview) ImageView expressionAlertIv;
    @Bind(R.id.vsg_page_indicator) PageIndicatorView pageIndicatorView;

    private GuideAdapter guideAdapter;

    @Bind(R.id.vsg_quick_link_toggle_imageview) ImageView toggleIv;
    @Bind(R.id.vsg_quick_link_recyclerview) RecyclerView quickLinkRv;
    @Bind(R.id.vsg_flow_overlay_container) RelativeLayout overlayCt;
    @Bind(R.id.vsg_flow_overlay) ImageView flowOl;
    @Bind(R.id.vsg_studyflow_tap_imageview) ImageView studyflowTapIv;
    @Bind(R.id.vsg_study_flow_textview) TextView studyflowInfoTv;
    private QuickLinkAdapter quickAdapter;
    /**
     * Starts empty in initView so both adapters can count before setFlows runs. setFlows replaces
     * the reference without notifying, so the strip changes only at the next notify, such as the
     * one in setTopics.
     */
    private ArrayList<Studyflow> flows;

    /**
     * Null means there is no expression. While loading is false, that turns guide page 0 into the
     * select-level page, and it also keeps the overlay check in setTopics from counting it.
     */
    private UsefulExpression expression;
    private ArrayList<GlassPad> pads;
    private ArrayList<Topic> topics;
    /**
     * Held weakly so this view does not keep the fragment alive. Glass, lingo and notebook taps do
     * nothing while the reference is unset or cleared.
     */
    private WeakReference<ShareListFragment> wr;
    /**
     * While true, a null expression still gets the regular expression page at position 0 instead
     * of the select-level page.
     */
    private boolean loading;
    /**
     * Written only by the version check in initView, from the network callback.
     */
    private boolean hasUpdate;

    public void setWr(WeakReference<ShareListFragment> wr) {
        this.wr = wr;
    }

    public ShareGuideView(Context context) {
        super(context);

        initView();
    }

    public ShareGuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ShareGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public ShareGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }

    /**
     * All four constructors end here, so this is the single setup path. Inflating must come before
     * ButterKnife.bind, because binding looks up the inflated children by id. The lists start
     * empty so the adapters can count items before any setter runs.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_share_guide, this);
        ButterKnife.bind(this);

        topics = new ArrayList<>();
        pads = new ArrayList<>();
        flows = new ArrayList<>();

        guideAdapter = new GuideAdapter();

        // Moves the page indicator to the first visible page on every scroll step of the carousel.
        guideRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
                final int index = manager.findFirstVisibleItemPosition();

                pageIndicatorView.setSelected(index);
            }
        });

        guideRv.setAdapter(guideAdapter);

        // The font is loaded from the app's assets each time a view is created.
        expressionAlertTitleTv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/MuliBlack.ttf"));

        // Snaps the carousel one page at a time. GuideAdapter stretches most pages to the display
        // width so that each snap shows a single page.
        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(guideRv);

        quickAdapter = new QuickLinkAdapter();
        quickLinkRv.setAdapter(quickAdapter);
        // Decides which ancestors may steal a drag that starts on the strip; see
        // ItemTouchListener.
        quickLinkRv.addOnItemTouchListener(new ItemTouchListener());

        OTGHttpClient client = new OTGHttpClient();

        String apiUrl = "https://api-balancer.example:5000/v1.5/get_newest_client_version";

        // Asks the server for the newest client versions. The reply arrives asynchronously, so it
        // can land after setTopics has already drawn the strip.
        client.get(getContext(), apiUrl, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // Only index 1 of the result codes is checked. Any value other than "00" leaves
                // both hasUpdate and the stored flag as they were.
                String resultCodes[] = JsonUtils.getResultCode(response);
                String code1 = resultCodes[1];

                if (code1.equals("00")) {
                    JSONArray arr = JsonUtils.getJSONArray(response, "data");

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = JsonUtils.getJSONObjectFromArray(arr, i);

                        int os = JsonUtils.getJSONInt(obj, "os");

                        // Only entries with os equal to 1 are compared with the installed version;
                        // all other entries are skipped.
                        if (os == 1) {
                            String version = JsonUtils.getJSONString(obj, "version");

                            PackageManager manager = getContext().getPackageManager();
                            try {
                                PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
                                String localVersion = info.versionName;

                                // The two version names are compared part by part, numerically
                                // where both parts are numbers.
                                if (compareVersionNames(localVersion, version) < 0) {
                                    hasUpdate = true;
                                } else {
                                    hasUpdate = false;
                                }

                                // The flag is saved to UserPref, and then the quick-link strip is
                                // rebound.
                                new UserPref(getContext()).setHasUpdate(hasUpdate);

                                quickLinkRv.getAdapter().notifyDataSetChanged();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    private void showRequestPermissionRationale(String message, int requestCode) {
        View view = Utils.createInfoDialog(getContext(), message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                requestCameraPermission();
            }
        });
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions((Activity) getContext(), new String[]{"android.permission.CAMERA"}, 0);
    }

    /**
     * Supplies the carousel pages. View types follow the position, except for two substitutions
     * made in getItemViewType: -1 for the select-level page and 4 for the "what to do" page.
     */
    class GuideAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // Types -1 and 1 to 4 are widened to the full display width; type 0 keeps the width
            // from its layout. If measuring throws, the error is logged and the layout's own width
            // is kept.
            if (viewType == -1) {
                View layout = inflater.inflate(R.layout.container_useful_expression_select_level_guide, parent, false);

                try {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();

                    display.getSize(size);

                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    params.width = size.x;

                    layout.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return new UsefulExpressionSelectLevelGuideHolder(layout);
            } else if (viewType == 0) {
                View layout = inflater.inflate(R.layout.container_useful_expression_guide, parent, false);

                return new UsefulExpressionGuideHolder(layout, getContext());
            } else if (viewType == 1) {
                View layout = inflater.inflate(R.layout.container_glass_guide, parent, false);

                try {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();

                    display.getSize(size);

                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    params.width = size.x;

                    layout.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return new GlassPadGuideHolder(layout, getContext());
            } else if (viewType == 2) {
                View layout = inflater.inflate(R.layout.container_lingo_guide, parent, false);

                try {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();

                    display.getSize(size);

                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    params.width = size.x;

                    layout.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return new LingoGuideHolder(layout, getContext());
            } else if (viewType == 3) {
                View layout = inflater.inflate(R.layout.container_update_information_guide, parent, false);

                try {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();

                    display.getSize(size);

                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    params.width = size.x;

                    layout.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return new UpdateInformationGuideHolder(layout, getContext());
            } else if (viewType == 4) {
                View layout = inflater.inflate(R.layout.container_do_at_schoool, parent, false);

                try {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();

                    display.getSize(size);

                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    params.width = size.x;

                    layout.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return new DoAtSchooolGuideHolder(layout, getContext());
            }

            // Reached only for a type outside -1 to 4, which getItemViewType never returns while
            // getItemCount is 4 or 5.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Types -1 and 4 take no data and stay as inflated. Type 3 reloads itself instead of
            // taking data from this view.
            int type = getItemViewType(position);

            if (type == 0) {
                final UsefulExpressionGuideHolder usefulExpressionGuideHolder = (UsefulExpressionGuideHolder) holder;

                usefulExpressionGuideHolder.setExpression(expression);
            } else if (type == 1) {
                final GlassPadGuideHolder glassPadGuideHolder = (GlassPadGuideHolder) holder;

                glassPadGuideHolder.setPads(pads);
            } else if (type == 2) {
                final LingoGuideHolder lingoGuideHolder = (LingoGuideHolder) holder;

                lingoGuideHolder.setTopics(topics);
            } else if (type == 3) {
                final UpdateInformationGuideHolder updateInformationGuideHolder = (UpdateInformationGuideHolder) holder;
                updateInformationGuideHolder.reloadView();
            }
        }

        @Override
        public int getItemCount() {
            // The preferences are read on every call; nothing is cached between calls.
            UserPref pref = new UserPref(getContext());

            String url = pref.getProfileImage();
            String loc = pref.getLocation();
            String theme = pref.getTheme();

            // A profile image URL that contains default_profile counts as no image. An empty
            // location or theme counts as missing.
            boolean hasProfileImage = !url.contains("default_profile");
            boolean hasLocation = !loc.equals("");
            boolean hasInterest = !theme.equals("");

            // The expression, Glass pads and Lingobot pages, the profile page while the image,
            // location or theme is missing, and the "what to do" page.
            int size = 4 + (hasProfileImage && hasLocation && hasInterest ? 0 : 1);

            // With image, location and theme all set, this gives 4 + 0 = 4 pages. With the image
            // still default_profile, it gives 4 + 1 = 5.
            return size;
        }

        @Override
        public int getItemViewType(int position) {
            // When no expression exists and nothing is loading, page 0 becomes the select-level
            // page.
            if (!loading && expression == null && position == 0) {
                return -1;
            }

            // With 4 pages the profile page is absent, so position 3 shows type 4 instead of the
            // update page. For example, 5 pages give types 0, 1, 2, 3, 4 and 4 pages give 0, 1, 2,
            // 4, with -1 replacing the first type in either case when that rule applies.
            if (position == 3 && getItemCount() == 4) {
                return 4;
            }

            return position;
        }
    }

    /**
     * Lays out the quick-link strip: position 0 is Home, positions 1 to flows.size() show the
     * flows, and every position after that is an add slot.
     */
    class QuickLinkAdapter extends RecyclerView.Adapter<QuickLinkViewHolder> {
        @Override
        public QuickLinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is built in code as an 80 by 70 dp column. It holds a 70 dp box, in which
            // the overlay ring and a centred 65 dp profile image are stacked, with a title below.
            final LinearLayout layout = new LinearLayout(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Utils.dpToPx2(getContext(), 80), Utils.dpToPx2(getContext(), 70));
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            int profileBoxSize = Utils.dpToPx2(getContext(), 70);

            final RelativeLayout profileCt = new RelativeLayout(getContext());
            LinearLayout.LayoutParams profileParams = new LinearLayout.LayoutParams(profileBoxSize, profileBoxSize);
            profileCt.setLayoutParams(profileParams);

            layout.addView(profileCt);

            final ImageView overlayIv = new ImageView(getContext());
            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(profileBoxSize, profileBoxSize);
            overlayParams.alignWithParent = true;
            overlayIv.setLayoutParams(overlayParams);
            overlayIv.setImageResource(R.mipmap.ic_studyflow_icon_overlay);
            profileCt.addView(overlayIv);

            int profileSize = Utils.dpToPx2(getContext(), 65);

            final ImageView profileIv = new ImageView(getContext());

            final RelativeLayout.LayoutParams profileIvParams = new RelativeLayout.LayoutParams(profileSize, profileSize);
            profileIvParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            profileIv.setLayoutParams(profileIvParams);
            profileCt.addView(profileIv);

            final TextView titleTv = new TextView(getContext());
            LinearLayout.LayoutParams titleTvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTvParams.topMargin = Utils.dpToPx2(getContext(), 1);
            titleTv.setLayoutParams(titleTvParams);
            titleTv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/MuliRegular.ttf"));
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
            titleTv.setMaxLines(1);
            titleTv.setEllipsize(TextUtils.TruncateAt.END);
            titleTv.setTextColor(Color.parseColor("#FF626262"));
            titleTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            // The title stays GONE, yet its text is still set and read. QuickLinkViewHolder treats
            // the text "Home" as the sign that the Home animation loop may go on.
            titleTv.setVisibility(View.GONE);
            layout.addView(titleTv);

            return new QuickLinkViewHolder(layout, profileIv, overlayIv, titleTv);
        }

        @Override
        public void onBindViewHolder(final QuickLinkViewHolder holder, int position) {
            // Holders are recycled, so an animation left from a previous binding is cleared first.
            // position is stored before setFlow because setFlow reads it to choose between the
            // Home branch and the add-slot branch.
            holder.profileIv.clearAnimation();
            holder.position = position;

            if (position == 0) {
                holder.setFlow(null);
                // INVISIBLE hides the ring but keeps its space, so the Home cell lines up with the
                // flow cells.
                holder.overlayIv.setVisibility(View.INVISIBLE);

                UserPref pref = new UserPref(getContext());

                // Until StudyflowMainActivity has been opened from Home, the Home icon keeps
                // blinking, fading from 1 to 0 over 500 ms and back with no end.
                if (!pref.isStudyflowHomeBlinkShown()) {
                    // flash
                    AlphaAnimation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(500);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);

                    holder.profileIv.startAnimation(animation);
                }
            } else {
                int index = position - 1;

                // Positions past the last flow become add slots without a ring. For example, with
                // 2 flows, position 3 gives index 2, which is beyond the last index 1, so it is an
                // add slot.
                if (index > flows.size() - 1) {
                    holder.setFlow(null);
                    holder.overlayIv.setVisibility(View.INVISIBLE);
                } else {
                    Studyflow flow = flows.get(index);

                    holder.setFlow(flow);
                    holder.overlayIv.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // There is always at least one add slot. For example, 0 flows give 0 + 1 + 4 = 5
            // cells, 2 flows give 2 + 1 + 2 = 5, and 5 flows give 5 + 1 + 1 = 7.
            int emptyFlowCount = Math.max(0, 3 - flows.size()) + 1;

            return flows.size() + 1 + emptyFlowCount;
        }
    }

    /**
     * Holds the views of one quick-link cell and what the cell currently shows. handler is the one
     * most recently used to schedule a Home animation step, so clearing it drops that pending
     * step.
     */
    class QuickLinkViewHolder extends RecyclerView.ViewHolder {
        private ImageView profileIv;
        private ImageView overlayIv;
        private TextView titleTv;
        private Studyflow flow;
        /**
         * Copied in onBindViewHolder before setFlow runs. A value of 0 selects the Home behaviour
         * both in setFlow and in the click listener.
         */
        private int position;
        private Handler handler;

        public void setFlow(Studyflow flow) {
            this.flow = flow;

            // Cancels any pending Picasso load first, so a late image from the cell's previous
            // binding can't overwrite the new one.
            Picasso.with(getContext()).cancelRequest(this.profileIv);

            if (flow != null) {
                Picasso.with(getContext()).load(flow.getProfileImage()).fit().centerCrop().transform(new CircleTransform()).into(this.profileIv);

                // Daily archive flows are labelled Notebook instead of using their own title.
                if (flow.isDailyArchive()) {
                    this.titleTv.setText("Notebook");
                } else {
                    this.titleTv.setText(flow.getTitle());
                }
            } else {
                if (position == 0) {
                    // Drops the step still pending from an earlier Home binding of this cell, so
                    // that two loops don't run on it.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }

                    // Clearing the title makes flipHome's first check see a title other than
                    // "Home". flipHome then shows the original icon and waits 3000 ms. Setting
                    // "Home" right after the call lets that delayed check pass and start the first
                    // flip.
                    titleTv.setText("");

                    flipHome();

                    this.titleTv.setText("Home");
                } else {
                    this.profileIv.setImageResource(R.mipmap.ic_add_study_flow);
                    // Clearing the title also ends, at its next check, any Home loop still
                    // scheduled on this recycled cell.
                    this.titleTv.setText("");
                }
            }
        }

        /**
         * Runs the Home icon loop as a chain of callbacks; each one checks that the title still
         * reads "Home" before going on. With the blink pref set, one round takes about 8800 ms:
         * fade out 700 ms, swap to the original icon, fade in 700 ms, wait 3000 ms, then the same
         * steps with the flipped icon, wait 3000 ms, and call itself again. Without the pref, the
         * icon blinks and switches between the original and flipped images every 3000 ms.
         */
        private void flipHome() {
            // The callbacks reach the holder through this weak reference rather than through this.
            final WeakReference<QuickLinkViewHolder> holderWeakReference = new WeakReference<>(this);

            // Takes the fade path when the blink pref is set, or when called with a title other
            // than "Home", which is how setFlow enters.
            if (new UserPref(getContext()).isStudyflowHomeBlinkShown() || !titleTv.getText().toString().equals("Home")) {
                // fade out for flip

                if (titleTv.getText().toString().equals("Home")) {
                    // Used only when the title already reads "Home": the current icon fades out
                    // before the swap.
                    AlphaAnimation animation = new AlphaAnimation(1, 0);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(700);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The original icon is swapped in while the view is fully transparent,
                            // then faded back in.
                            Picasso.with(getContext()).load(R.mipmap.ic_studyflow_icon_original).into(profileIv);

                            AlphaAnimation animation2 = new AlphaAnimation(0, 1);
                            animation2.setInterpolator(new AccelerateInterpolator());
                            animation2.setDuration(700);

                            animation2.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    Picasso.with(getContext()).load(R.mipmap.ic_studyflow_icon_original).into(profileIv);

                                    // idle
                                    holderWeakReference.get().handler = new Handler();
                                    // After 3000 ms of idle time, the loop continues only if the
                                    // cell still shows Home. Binding the cell to a flow or an add
                                    // slot changes the title and ends the loop here.
                                    holderWeakReference.get().handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (holderWeakReference.get().titleTv.getText().toString().equals("Home")) {
                                                // restart animation

                                                AlphaAnimation flipAnimation = new AlphaAnimation(1, 0);
                                                flipAnimation.setInterpolator(new DecelerateInterpolator());
                                                flipAnimation.setDuration(700);

                                                flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        // The flipped icon is swapped in while the view is
                                                        // transparent, in the same way as the original icon
                                                        // above.
                                                        Picasso.with(getContext()).load(R.mipmap.ic_studyflow_icon_flipped).into(holderWeakReference.get().profileIv);

                                                        // flip
                                                        AlphaAnimation animation2 = new AlphaAnimation(0, 1);
                                                        animation2.setInterpolator(new AccelerateInterpolator());
                                                        animation2.setDuration(700);

                                                        animation2.setAnimationListener(new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                // idle
                                                                holderWeakReference.get().handler = new Handler();
                                                                // Second idle period. Calling flipHome again starts
                                                                // the next round from the top.
                                                                holderWeakReference.get().handler.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (holderWeakReference.get().titleTv.getText().toString().equals("Home")) {
                                                                            flipHome();
                                                                        }
                                                                    }
                                                                }, 3000);
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {

                                                            }
                                                        });

                                                        holderWeakReference.get().profileIv.setAnimation(animation2);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });

                                                holderWeakReference.get().profileIv.startAnimation(flipAnimation);
                                            }
                                        }
                                    }, 3000);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            holderWeakReference.get().profileIv.setAnimation(animation2);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    holderWeakReference.get().profileIv.startAnimation(animation);
                } else {
                    // Entry from setFlow: shows the original icon at once and schedules the first
                    // flip 3000 ms later, skipping the opening fade.
                    Picasso.with(getContext()).load(R.mipmap.ic_studyflow_icon_original).into(profileIv);

                    // animation
                    holderWeakReference.get().handler = new Handler();
                    holderWeakReference.get().handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (holderWeakReference.get().titleTv.getText().toString().equals("Home")) {
                                // restart animation

                                AlphaAnimation flipAnimation = new AlphaAnimation(1, 0);
                                flipAnimation.setInterpolator(new DecelerateInterpolator());
                                flipAnimation.setDuration(700);

                                flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        Picasso.with(getContext()).load(R.mipmap.ic_studyflow_icon_flipped).into(holderWeakReference.get().profileIv);

                                        // flip
                                        AlphaAnimation animation2 = new AlphaAnimation(0, 1);
                                        animation2.setInterpolator(new AccelerateInterpolator());
                                        animation2.setDuration(700);

                                        animation2.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // idle
                                                holderWeakReference.get().handler = new Handler();
                                                holderWeakReference.get().handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (holderWeakReference.get().titleTv.getText().toString().equals("Home")) {
                                                            flipHome();
                                                        }
                                                    }
                                                }, 3000);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });

                                        holderWeakReference.get().profileIv.setAnimation(animation2);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                holderWeakReference.get().profileIv.startAnimation(flipAnimation);
                            }
                        }
                    }, 3000);
                }
            } else {
                // blink while the studyflow home has not been opened yet
                Picasso.with(getContext()).load(R.mipmap.ic_studyflow_icon_original).into(profileIv);

                AlphaAnimation blinkAnimation = new AlphaAnimation(1, 0);
                blinkAnimation.setDuration(500);
                blinkAnimation.setRepeatMode(Animation.REVERSE);
                blinkAnimation.setRepeatCount(Animation.INFINITE);

                holderWeakReference.get().profileIv.startAnimation(blinkAnimation);

                // Replaces the handler field. The blink runs until another animation starts or the
                // rebind clears it; after 3000 ms the flipped icon takes over with its own blink.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (holderWeakReference.get().titleTv.getText().toString().equals("Home")) {
                            Picasso.with(getContext()).load(R.mipmap.ic_studyflow_icon_flipped).into(holderWeakReference.get().profileIv);

                            AlphaAnimation flippedBlinkAnimation = new AlphaAnimation(1, 0);
                            flippedBlinkAnimation.setDuration(500);
                            flippedBlinkAnimation.setRepeatMode(Animation.REVERSE);
                            flippedBlinkAnimation.setRepeatCount(Animation.INFINITE);

                            holderWeakReference.get().profileIv.startAnimation(flippedBlinkAnimation);

                            holderWeakReference.get().handler = new Handler();
                            // Another 3000 ms later flipHome runs again, and it keeps taking this
                            // blink branch for as long as the pref stays unset.
                            holderWeakReference.get().handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (holderWeakReference.get().titleTv.getText().toString().equals("Home")) {
                                        holderWeakReference.get().flipHome();
                                    }
                                }
                            }, 3000);
                        }
                    }
                }, 3000);
            }
        }

        /**
         * The click listener is attached once per holder and reads flow and position at tap time,
         * so it follows whatever the cell is bound to at that moment.
         */
        public QuickLinkViewHolder(View itemView, ImageView profileIv, ImageView overlayIv, TextView titleTv) {
            super(itemView);

            this.profileIv = profileIv;
            this.overlayIv = overlayIv;
            this.titleTv = titleTv;

            final WeakReference<View> viewRef = new WeakReference<View>(itemView);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dims the cell to 30% for 500 ms as tap feedback; the delayed reset reaches
                    // the view through a weak reference.
                    viewRef.get().setAlpha(0.3f);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewRef.get().setAlpha(1f);
                        }
                    }, 500);

                    UserPref pref = new UserPref(getContext());

                    // The first tap anywhere in the strip only shows the info alert. It re-enables
                    // the glass, lingo and notebook icons that onOverlayClick dimmed and records
                    // that the alert was seen. It does not open any flow or screen other than that
                    // alert.
                    if (!pref.isStudyflowInitialAlertSeen()) {
                        glassIv.setClickable(true);
                        glassIv.setAlpha(1);

                        lingoIv.setClickable(true);
                        lingoIv.setAlpha(1);

                        notebookIv.setClickable(true);
                        notebookIv.setAlpha(1);

                        pref.setStudyflowInitialAlertSeen(true);

                        Intent intent = new Intent(getContext(), StudyflowInfoAlertActivity.class);
                        getContext().startActivity(intent);
                    } else {
                        if (flow != null) {
                            Intent intent = new Intent(getContext(), StudyflowContentActivity.class);
                            intent.putExtra("flow", flow);
                            getContext().startActivity(intent);
                        } else {
                            // When there is no flow, position 0 opens the study flow main screen
                            // and every other position opens the create screen.
                            if (position == 0) {
                                Intent intent = new Intent(getContext(), StudyflowMainActivity.class);
                                getContext().startActivity(intent);

                                // Opening the main screen from Home sets the pref that stops the
                                // Home blink on later bindings.
                                pref.setStudyflowHomeBlinkShown(true);
                            } else {
                                Intent intent = new Intent(getContext(), CreateStudyflowInfoActivity.class);
                                getContext().startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Only stores the value. Like setPads, setFlows and setLoading, it takes effect at the next
     * setTopics, which does the notifying.
     */
    public void setExpression(UsefulExpression expression) {
        this.expression = expression;
    }

    public void setPads(ArrayList<GlassPad> pads) {
        this.pads = pads;
    }

    public void setFlows(ArrayList<Studyflow> flows) {
        this.flows = flows;
    }

    /**
     * Acts as the refresh point, so it should be called after the other setters. It rebinds both
     * adapters, sets the indicator to the current page count and schedules the start-page scroll
     * and the two hint checks.
     */
    public void setTopics(ArrayList<Topic> topics) {
        this.topics = topics;

        guideAdapter.notifyDataSetChanged();
        quickAdapter.notifyDataSetChanged();

        pageIndicatorView.setCount(guideAdapter.getItemCount());

        final UserPref pref = new UserPref(getContext());

        // 500 ms later, scrolls once to the saved start page. A saved value of 0 or below does
        // nothing, and a value equal to the page count wraps to 0. The saved index is reset to -1
        // either way. For example, with 4 pages, a saved 2 scrolls to page 2 and a saved 4 becomes
        // 0.
        guideRv.postDelayed(new Runnable() {
            @Override
            public void run() {
                int index = pref.getGuideStartIndex();

                if (index > 0) {
                    if (index == guideAdapter.getItemCount()) {
                        index = 0;
                    }

                    guideRv.smoothScrollToPosition(index);
                }

                pref.setGuideStartIndex(-1);
            }
        }, 500);

        // Hidden first, then shown from a posted runnable only if the tap hint hasn't been
        // dismissed. onUsefulExpressionAlertClick sets that flag.
        usefulExpressionAlertCt.setVisibility(View.GONE);
        usefulExpressionAlertCt.post(new Runnable() {
            @Override
            public void run() {
                UserPref pref = new UserPref(getContext());

                boolean seen = pref.isUsefulExpressionTapInfoShown();

                if (!seen) {
                    usefulExpressionAlertCt.setVisibility(View.VISIBLE);
                }
            }
        });

        // The study flow overlay appears only if it hasn't been dismissed and there is at least
        // one flow or an expression. Its tap image animation is cleared each time the overlay is
        // shown.
        overlayCt.setVisibility(View.GONE);
        overlayCt.post(new Runnable() {
            @Override
            public void run() {
                UserPref pref = new UserPref(getContext());

                boolean overlaySeen = pref.isStudyflowOverlaySeen();

                if (!overlaySeen) {
                    if (flows.size() > 0 || expression != null) {
                        overlayCt.setVisibility(View.VISIBLE);
                        studyflowTapIv.clearAnimation();

                        // The label is picked by base language, and any other value keeps the
                        // English default.
                        String lang = pref.getBaseLanguage();

                        String str = "Smart Learning Assistants";

                        if (lang.equals("Korean")) {
                            str = "스마트 학습 어시스턴트";
                        } else if (lang.equals("Japanese")) {
                            str = "スマートな学習ツール";
                        } else if (lang.equals("Chinese")) {
                            str = "智能学习工具";
                        } else if (lang.equals("Portuguese")) {
                            str = "Assistentes de Aprendizagem";
                        }

                        studyflowInfoTv.setText(str);
                    }
                }
            }
        });

        // Makes the same language choice for the expression alert's text, but sets it right away
        // instead of in a posted runnable.
        String lang = pref.getBaseLanguage();

        String str = "We are providing the most useful English expressions every day.";

        if (lang.equals("Korean")) {
            str = "원어민이 가장 많이 사용하는 영어 표현을 매일 두 번 제공합니다.";
        } else if (lang.equals("Japanese")) {
            str = "私たちは毎日最も有用な英語表現を提供しています。";
        } else if (lang.equals("Chinese")) {
            str = "我们每天都提供最有用的英语表达。";
        } else if (lang.equals("Portuguese")) {
            str = "Nós fornecemos as expressões inglesas mais úteis todos os dias.";
        }

        expressionAlertContentTv.setText(str);
    }

    /**
     * The dismissal is stored so setTopics won't show the hint again, and then the info screen
     * opens.
     */
    @OnClick(R.id.vsg_useful_expression_container) void onUsefulExpressionAlertClick() {
        UserPref pref = new UserPref(getContext());
        pref.setUsefulExpressionTapInfoShown(true);

        usefulExpressionAlertCt.setVisibility(GONE);

        Intent intent = new Intent(getContext(), UsefulExpressionInfoAlertActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * Dismissing the overlay dims the glass, lingo and notebook icons and makes them unclickable.
     * The first quick-link tap (see QuickLinkViewHolder) is what restores them.
     */
    @OnClick(R.id.vsg_flow_overlay_container) void onOverlayClick() {
        overlayCt.setVisibility(GONE);

        UserPref pref = new UserPref(getContext());
        pref.setStudyflowOverlaySeen(true);

        glassIv.setClickable(false);
        glassIv.setAlpha(.3f);

        lingoIv.setClickable(false);
        lingoIv.setAlpha(.3f);

        notebookIv.setClickable(false);
        notebookIv.setAlpha(.3f);
    }

    /**
     * Flips the stored open state and turns the arrow: 0 to 180 degrees when opening, 180 to 360
     * when closing. fillAfter keeps the arrow at its end angle after the 100 ms animation.
     */
    @OnClick(R.id.vsg_quick_link_toggle_imageview) void onToggleClick() {
        UserPref pref = new UserPref(getContext());

        if (pref.isQuickLinkOpened()) {
            pref.setQuickLinkOpened(false);

            Animation anim = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(100);
            anim.setRepeatCount(0);
            anim.setFillAfter(true);

            toggleIv.startAnimation(anim);

            // GONE removes the strip from layout while it is closed.
            quickLinkRv.setVisibility(View.GONE);
        } else {
            pref.setQuickLinkOpened(true);

            Animation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(100);
            anim.setRepeatCount(0);
            anim.setFillAfter(true);

            toggleIv.startAnimation(anim);

            quickLinkRv.setVisibility(View.VISIBLE);

            // Slides the strip down over 100 ms from one strip height above its place.
            TranslateAnimation animation = new TranslateAnimation(0, 0, -quickLinkRv.getHeight(), 0);
            animation.setDuration(100);
            animation.setFillAfter(true);

            quickLinkRv.startAnimation(animation);
        }
    }

    /**
     * Forwards to the fragment only while the weak reference is set and not cleared; the lingo and
     * notebook handlers follow the same rule.
     */
    @OnClick(R.id.csh_glass) void onGlassClick() {
        if (wr != null && wr.get() != null) {
            wr.get().showUser();
        }
    }

    @OnClick(R.id.csh_lingo) void onLingoClick() {
        if (wr != null && wr.get() != null) {
            wr.get().showLingo();
        }
    }

    @OnClick(R.id.csh_notebook) void onNotebookClick() {
        if (wr != null && wr.get() != null) {
            wr.get().showNotebook();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Returns a negative, zero or positive value when a is older than, equal to or newer than b.
     * Each dot-separated part is compared as an integer when both parts parse, otherwise as
     * strings, and a missing part counts as "0". For example, 1.2 vs 1.10 gives -1 since 2 < 10,
     * and 1.2 vs 1.2.0 gives 0. 1.2a vs 1.2b falls back to string order and is negative. A string
     * result can have any magnitude, so callers should test only the sign.
     */
    static int compareVersionNames(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                int na = Integer.parseInt(sa);
                int nb = Integer.parseInt(sb);
                c = na < nb ? -1 : (na == nb ? 0 : 1);
            } catch (NumberFormatException e) {
                // String order also applies when a part overflows int, because parseInt then
                // throws.
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Rebinds the quick links so the Home animation loop starts again after a reattach.
        quickAdapter.notifyDataSetChanged();
    }

    /**
     * Drops the pending Home animation step of each attached quick-link cell so that no callback
     * runs against a detached view. onAttachedToWindow rebinds the strip to start the loops again.
     */
    @Override
    protected void onDetachedFromWindow() {
        for (int i = 0; i < quickLinkRv.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = quickLinkRv.getChildViewHolder(quickLinkRv.getChildAt(i));
            if (holder instanceof QuickLinkViewHolder && ((QuickLinkViewHolder) holder).handler != null) {
                ((QuickLinkViewHolder) holder).handler.removeCallbacksAndMessages(null);
            }
        }

        super.onDetachedFromWindow();
    }

    /**
     * Watches touches on the quick-link strip without consuming them, since it always returns
     * false. It only decides which ancestors may take over the gesture.
     */
    class ItemTouchListener implements RecyclerView.OnItemTouchListener {
        float diffY;
        float diffX;
        float prevY;
        float prevX;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture resets the accumulated travel.
                    diffY = 0;
                    diffX = 0;

                    prevY = e.getY();
                    prevX = e.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Travel is summed as absolute steps, so a back-and-forth movement still adds
                    // up.
                    diffY += Math.abs(prevY - e.getY());
                    diffX += Math.abs(prevX - e.getX());

                    // On every move, the ancestor six levels up is told not to intercept. This
                    // depends on the layout's nesting depth, so changing the hierarchy changes
                    // which view receives the request.
                    rv.getParent().getParent().getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);

                    // When horizontal travel is at least 1.2 times the vertical travel, the direct
                    // parent is also told not to intercept. For example, 30 px across and 20 px
                    // down gives 30 >= 24, so the parent is told.
                    if (diffX >= diffY * 1.2) {
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    prevY = e.getY();
                    prevX = e.getX();
                    break;
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
