/*
 * Shows a user's classes in a sectioned list, either the signed-in user's or another user's chosen
 * through setUserId. On creation it fills the own and joined lists from the local class cache when
 * the list is the signed-in user's. Every onResume then calls loadClasses, whose callback filters
 * the server lists, swaps in cached instances, rewrites the cache and refreshes the adapter. The
 * adapter derives its sections from the four list fields in a fixed order (own-list placeholder,
 * suggested, created, joined, in progress) through classesForSection and getTitleForSection, so
 * both must keep that order. Row taps start creation or detail screens for a result, and
 * onActivityResult patches the lists from the class they return.
 */
package com.wellanex.onthego.otg_class;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.otg_class.create.PreClassCreationActivity;
import com.wellanex.onthego.school.SchoolListActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.ui.EmptyViewHolder;
import com.wellanex.onthego.utils.ui.HeaderHolder;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.wellanex.onthego.utils.ui.SectionedRecyclerViewAdapter;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class ClassListFragment extends ScrollsToTopFragment {
    /**
     * Request codes that let onActivityResult tell a returning detail screen from a returning
     * creation screen.
     */
    private static final int CLASS_DETAIL_REQUEST = 0;
    private static final int CLASS_CREATE_REQUEST = 1;

    @Bind(R.id.fcl_main_list)
    RecyclerView mainList;
    @Bind(R.id.fcl_initial_info_layout)
    LinearLayout initialInfoLt;
    @Bind(R.id.fcl_info_imageview)
    ImageView infoIv;
    @Bind(R.id.fcl_continue_imageview)
    ImageView continueIv;
    /**
     * The four lists below are created in onCreateView and replaced wholesale by loadClasses. The
     * adapter reads whichever instances the fields hold at bind time, and an empty list hides its
     * section.
     */
    private ClassListAdapter mAdapter;
    private ArrayList<OTGClass> ownClasses;
    private ArrayList<OTGClass> joinedClasses;
    private ArrayList<OTGClass> processingClasses;
    private ArrayList<OTGClass> recommendedClasses;

    /**
     * Zero means no user was chosen, and onCreateView then falls back to the signed-in user.
     */
    private int userId;
    /**
     * True when userId is the signed-in user; it adds the header section, keeps private classes
     * and enables caching.
     */
    private boolean myClassList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_list, container, false);
        ButterKnife.bind(this, view);
        final UserPref userPref = new UserPref(getActivity());

        // A userId set before the view existed is kept; otherwise the signed-in user is shown.
        if (userId == 0) {
            userId = userPref.getUserId();
        }
        myClassList = userId == userPref.getUserId();
        mAdapter = new ClassListAdapter();
        mainList.setAdapter(mAdapter);
        mainList.setLayoutManager(new LinearLayoutManager(getActivity()));

        recommendedClasses = new ArrayList<>();
        ownClasses = new ArrayList<>();
        joinedClasses = new ArrayList<>();
        processingClasses = new ArrayList<>();

        // Cached classes give the list content before the network reply arrives. Any class whose
        // status is not Owner counts as joined.
        if (myClassList) {
            // try to load from cached classes
            ArrayList<OTGClass> cachedClasses = new ClassCacheManager(getActivity()).getallCachedClasses();
            for (OTGClass otgc : cachedClasses) {
                if (otgc.getStatus() == OTGClass.ClassOwningStatus.Owner) {
                    ownClasses.add(otgc);
                } else {
                    joinedClasses.add(otgc);
                }
            }
        }

        // The intro overlay shows until its continue button is pressed once. Its image follows the
        // base language, and any language not matched below gets the English image.
        if (!(userPref.isClassInitialInfoSeen())) {
            initialInfoLt.setVisibility(View.VISIBLE);
            String baseLanguage = userPref.getBaseLanguage();
            int initialInfoSrc = R.mipmap.ic_class_initial_english;
            if (baseLanguage.equals("Korean")) {
                initialInfoSrc = R.mipmap.ic_class_initial_korean;
            } else if (baseLanguage.equals("Japanese")) {
                initialInfoSrc = R.mipmap.ic_class_initial_japanese;
            } else if (baseLanguage.equals("Chinese")) {
                initialInfoSrc = R.mipmap.ic_class_initial_chinese;
            } else if (baseLanguage.equals("Portuguese")) {
                initialInfoSrc = R.mipmap.ic_class_initial_portuguese;
            }
            infoIv.setImageResource(initialInfoSrc);

            // The listener holds the fragment weakly and returns early if the fragment or its
            // activity is gone.
            final WeakReference<ClassListFragment> fragmentRef = new WeakReference<>(this);
            continueIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null) {
                        return;
                    }
                    fragmentRef.get().initialInfoLt.setVisibility(View.GONE);
                    fragmentRef.get().startActivity(new Intent(fragmentRef.get().getActivity(), SchoolListActivity.class));
                    // Marking the overlay seen keeps it hidden on later calls to onCreateView.
                    new UserPref(fragmentRef.get().getActivity()).setClassInitialInfoSeen(true);
                }
            });
        }
        return view;
    }

    /**
     * The host sets this once its static fragment's view exists, so myClassList is decided again
     * here and another user's list drops the cached own classes.
     */
    public void setUserId(int userId) {
        this.userId = userId;
        myClassList = userId == new UserPref(getActivity()).getUserId();
        if (!myClassList) {
            ownClasses.clear();
            joinedClasses.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made on the screens this fragment opened.
        this.loadClasses();
    }

    public void loadClasses() {
        // The callback's parameters share names with the list fields, so the fields are reached
        // through ClassListFragment.this; unqualified names inside it mean the freshly loaded
        // lists.
        OTGClass.loadClasses(getContext(), true, userId, new OTGClass.ClassesLoaded() {
            @Override
            public void onLoaded(ArrayList<OTGClass> ownClasses, ArrayList<OTGClass> joinedClasses, ArrayList<OTGClass> processingClasses, ArrayList<OTGClass> recommendedClasses, boolean networkError) {
                // A reply that arrives after the fragment has detached is ignored.
                if (getActivity() == null) return;
                if (networkError) {
                    ((BaseActivity) getActivity()).showNetworkError();
                } else {
                    ((BaseActivity) getActivity()).hideNetworkError();
                    ArrayList<OTGClass> cachedClasses = new ClassCacheManager(getActivity()).getallCachedClasses();
                    ArrayList<OTGClass> allClasses = new ArrayList<OTGClass>();
                    // On another user's list only public classes are kept, and a class equal to a
                    // cached one is replaced by the cached instance. Example: three loaded own
                    // classes, one of them private, viewed for another user, leave two in the
                    // field.
                    if (ownClasses != null) {
                        ArrayList<OTGClass> filterOwn = new ArrayList<>();
                        for (int i = 0; i < ownClasses.size(); i++) {
                            OTGClass otgc = ownClasses.get(i);
                            if (otgc.isPublic() || myClassList) {
                                if (cachedClasses.contains(otgc)) {
                                    otgc = cachedClasses.get(cachedClasses.indexOf(otgc));
                                }
                                filterOwn.add(otgc);
                            }
                        }
                        ClassListFragment.this.ownClasses = filterOwn;
                        // allClasses takes the loaded list as it was returned, before filtering or
                        // cached substitution, and that is what gets written to the cache.
                        allClasses.addAll(ownClasses);
                    }

                    if (joinedClasses != null) {
                        ArrayList<OTGClass> filterJoined = new ArrayList<>();
                        for (int i = 0; i < joinedClasses.size(); i++) {
                            OTGClass otgc = joinedClasses.get(i);
                            if (otgc.isPublic() || myClassList) {
                                if (cachedClasses.contains(otgc)) {
                                    otgc = cachedClasses.get(cachedClasses.indexOf(otgc));
                                }
                                filterJoined.add(otgc);
                            }
                        }
                        allClasses.addAll(joinedClasses);
                        ClassListFragment.this.joinedClasses = filterJoined;
                    }

                    // Processing and suggested classes are filtered the same way, but they are
                    // neither swapped for cached copies nor cached.
                    if (processingClasses != null) {
                        ArrayList<OTGClass> filterProcessing = new ArrayList<>();
                        for (int i = 0; i < processingClasses.size(); i++) {
                            OTGClass otgc = processingClasses.get(i);
                            if (otgc.isPublic() || myClassList) {
                                filterProcessing.add(otgc);
                            }
                        }
                        ClassListFragment.this.processingClasses = filterProcessing;
                    }

                    if (recommendedClasses != null) {
                        ArrayList<OTGClass> filterRecommended = new ArrayList<>();
                        for (int i = 0; i < recommendedClasses.size(); i++) {
                            OTGClass otgc = recommendedClasses.get(i);
                            if (otgc.isPublic() || myClassList) {
                                filterRecommended.add(otgc);
                            }
                        }
                        ClassListFragment.this.recommendedClasses = filterRecommended;
                    }
                    // Only the signed-in user's own and joined classes are written, matching what
                    // onCreateView reads back.
                    if (myClassList) {
                        // cache all loaded own and joined classes
                        ClassCacheManager cacheManager = new ClassCacheManager(getActivity());
                        cacheManager.storeAllClasses(allClasses);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Maps an adapter section index to its list by rebuilding the section order: an empty
     * placeholder first on the own list, then each non-empty list of suggested, created, joined
     * and in-progress classes. Example: an own list with no suggestions, two created and one
     * joined class gives section 0 the placeholder, 1 created and 2 joined. An index past the
     * built sections throws, so callers must handle the trailing empty-state section first.
     */
    private ArrayList<OTGClass> classesForSection(int section) {
        ArrayList<ArrayList<OTGClass>> sections = new ArrayList<>();
        if (myClassList) {

            sections.add(new ArrayList<OTGClass>());
        }
        if (this.recommendedClasses.size() > 0)
            sections.add(this.recommendedClasses);
        if (this.ownClasses.size() > 0)
            sections.add(this.ownClasses);
        if (this.joinedClasses.size() > 0)
            sections.add(this.joinedClasses);
        if (this.processingClasses.size() > 0)
            sections.add(this.processingClasses);
        return sections.get(section);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detail screen returning OK sends back the possibly changed class, which replaces its
        // equal in every list it appears in.
        if (requestCode == CLASS_DETAIL_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                OTGClass otgClass = (OTGClass) data.getSerializableExtra("class");
                replaceClass(recommendedClasses, otgClass);
                replaceClass(ownClasses, otgClass);
                replaceClass(joinedClasses, otgClass);
                replaceClass(processingClasses, otgClass);
            } else if (resultCode == 1) {  // class deleted
                OTGClass otgClass = (OTGClass) data.getSerializableExtra("class");
                // The deletion is applied only to the created list, where the class is removed by
                // equality.
                this.ownClasses.remove(otgClass);
                this.mAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == CLASS_CREATE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                final OTGClass otgClass = (OTGClass) data.getSerializableExtra("class");
                // A new class goes to the top of the created list, and its detail screen opens at
                // once under the detail request code, so edits made there come back through the
                // branch above.
                this.ownClasses.add(0, otgClass);
                this.mAdapter.notifyDataSetChanged();

                Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                intent.putExtra("class", otgClass);
                startActivityForResult(intent, CLASS_DETAIL_REQUEST);
            }
        }
    }

    /**
     * Swaps the element equal to otgClass for otgClass itself at the same index, so row order
     * stays while the contents refresh. Example: in [a, b, c], an updated c lands back at index 2.
     * Nothing is notified when no element matches.
     */
    private void replaceClass(ArrayList<OTGClass> array, OTGClass otgClass) {
        if (array.contains(otgClass)) {
            int index = array.indexOf(otgClass);
            array.remove(index);
            array.add(index, otgClass);
            this.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void scrollToTop() {
        // Posting defers the scroll until the work already queued on the list's thread has run.
        mainList.post(new Runnable() {
            @Override
            public void run() {
                mainList.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * The adapter's view types are 0 for a section title, 1 for a class row, 2 for the empty-state
     * message and 3 for the own list's action header. Every count and lookup is recomputed from
     * the fragment's list fields on each call.
     */
    class ClassListAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder, Activity> {

        public ClassListAdapter() {
            super(getActivity());

            this.registerViewForViewType(0, R.layout.container_list_header, HeaderHolder.class);
            this.registerViewForViewType(1, R.layout.container_class_list, ClassHolder.class);
            this.registerViewForViewType(2, R.layout.container_no_class, EmptyViewHolder.class);
            this.registerViewForViewType(3, R.layout.container_class_header, ClassHeaderHolder.class);
        }

        @Override
        public int numberOfSections() {
            // Counts the placeholder section on the own list, one section per non-empty list, and
            // one trailing empty-state section when the created, joined and in-progress lists are
            // all empty; suggestions alone don't prevent it. Example: an own list with one
            // suggestion and nothing else gives 1 + 1 + 1 = 3.
            return (myClassList ? 1 : 0) + ((recommendedClasses.size() > 0) ? 1 : 0) + (ownClasses.size() > 0 ? 1 : 0) + ((joinedClasses.size() > 0) ? 1 : 0) + ((processingClasses.size() > 0) ? 1 : 0) + ((ownClasses.size() == 0 && joinedClasses.size() == 0 && processingClasses.size() == 0) ? 1 : 0);
        }

        @Override
        public int numberOfRows(int section) {
            // When those three lists are empty, the last section is the empty-state message with a
            // single row. This check must come before classesForSection, which has no entry for
            // that section.
            if (numberOfSections() - 1 == section && ownClasses.size() == 0 && joinedClasses.size() == 0 && processingClasses.size() == 0) {
                return 1;
            }
            int rows = classesForSection(section).size();
            // The own list's placeholder section has no classes and shows only the action header
            // row.
            if (rows == 0 && section == 0 && myClassList) {
                return 1;
            }
            // Every other section adds a title row before its classes, so two classes give three
            // rows.
            return rows + 1;
        }

        @Override
        public int getItemViewType(int section, int row) {
            // Must make the same section and row decisions as numberOfRows and onBindViewHolder,
            // so each row gets the holder type it is bound as.
            if (numberOfSections() - 1 == section && ownClasses.size() == 0 && joinedClasses.size() == 0 && processingClasses.size() == 0) {
                return 2;
            }
            if (row == 0 && section == 0 && myClassList) {
                return 3;
            }
            return (row == 0) ? 0 : 1;
        }

        /**
         * Builds the titles in the same order as classesForSection so the indexes line up. The
         * placeholder gets an empty title, and the created and joined titles depend on whose list
         * is shown.
         */
        private String getTitleForSection(int section) {
            ArrayList<String> sections = new ArrayList<>();
            if (myClassList) {
                sections.add(0, "");
            }
            if (recommendedClasses.size() > 0) {
                sections.add("SUGGESTED CLASSES");
            }
            if (ownClasses.size() > 0) {
                sections.add(myClassList ? "MY CREATED CLASSES" : "CLASSES CREATED BY USER");
            }
            if (joinedClasses.size() > 0) {
                sections.add(myClassList ? "MY JOINED CLASSES" : "CLASSES JOINED BY USER");
            }
            if (processingClasses.size() > 0) {
                sections.add("CLASSES IN PROGRESS");
            }
            return sections.get(section);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.container_list_header, parent, false);
                // The custom title font is applied only on Lollipop and newer; a failure to load
                // it is printed and the default font is kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        ((TextView) view.findViewById(R.id.clh_title_textview)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliBold.ttf"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return new HeaderHolder(view);
            } else if (viewType == 1) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.container_class_list, parent, false);
                return new ClassHolder(view);
            } else if (viewType == 2) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.container_no_class, parent, false);
                return new EmptyViewHolder(view);
            }
            // Any other type, which here is 3, gets the action header.
            view = LayoutInflater.from(getActivity()).inflate(R.layout.container_class_header, parent, false);
            return new ClassHeaderHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int row) {
            // The empty-state row has no data to bind.
            if (numberOfSections() - 1 == section && ownClasses.size() == 0 && joinedClasses.size() == 0 && processingClasses.size() == 0)
                return;

            if (row == 0 && section == 0 && myClassList) {
                if (getActivity() != null) {
                    ((ClassHeaderHolder) holder).badgeView.setVisibility(new UserPref(getActivity()).isNewSchoolExists() ? View.VISIBLE : View.GONE);
                }
            } else if (row == 0) {
                String title = getTitleForSection(section);
                // An empty title gets no top margin; any other title gets a 20dp margin converted
                // to pixels.
                int topMargin = title.equals("") ? Utils.dpToPx2(getActivity(), 0) : Utils.dpToPx2(getActivity(), 20);
                HeaderHolder headerHolder = (HeaderHolder) holder;
                headerHolder.titleTv.setText(title);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)headerHolder.titleTv.getLayoutParams();
                layoutParams.topMargin = topMargin;
                headerHolder.titleTv.setLayoutParams(layoutParams);
            } else {
                ArrayList<OTGClass> classes = classesForSection(section);
                OTGClass otgClass = null;
                // Row 0 is the title, so class rows index the list at row - 1. An empty list
                // leaves the class null, which the holder shows as a create-class entry.
                if (classes.size() != 0) {
                    otgClass = classes.get(row - 1);
                }
                ClassHolder classHolder = (ClassHolder) holder;
                // The reference comparison shows the remove button only on rows of the suggested
                // section; every other row shows the arrow.
                classHolder.setRemoveHidden(!(classes == recommendedClasses));
                classHolder.setClass(otgClass);
            }
        }
    }

    /**
     * Action header at the top of the signed-in user's list. As an inner class it starts
     * activities through the fragment, so their results reach the fragment's onActivityResult.
     */
    public class ClassHeaderHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cch_school_badge_view)
        View badgeView;

        @OnClick(R.id.cch_create_imageview)
        void onCreateClick() {
            Intent nextIntent = new Intent(getActivity(), PreClassCreationActivity.class);
            // The creation request code makes the new class land at the top of the created list on
            // return.
            startActivityForResult(nextIntent, CLASS_CREATE_REQUEST);
        }

        @OnClick(R.id.cch_school_imageview)
        void onSearchClick() {
            startActivity(new Intent(getActivity(), SchoolListActivity.class));
        }

        @OnClick(R.id.cch_info_imageview)
        void onInfoClick() {
            startActivity(new Intent(getActivity(), ClassInfoActivity.class));
        }

        public ClassHeaderHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Row holder for one class, or for a create-class entry when its class is null.
     */
    public class ClassHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.ccl_profile_imageview)
        ImageView profileIv;
        @Bind(R.id.ccl_name_textview)
        TextView nameTv;
        @Bind(R.id.ccl_owner_textview)
        TextView ownerTv;
        @Bind(R.id.ccl_new_indicator_imageview)
        ImageView newIndicatorIv;
        @Bind(R.id.ccl_arrow_imageview)
        ImageView arrowIv;
        @Bind(R.id.ccl_remove_imageview)
        ImageView removeIv;

        /**
         * The class last passed to setClass; null sends a tap to the creation flow.
         */
        private OTGClass otgClass;

        @OnClick(R.id.ccl_main_container)
        void onClassChoose() {
            if (otgClass == null) {
                Intent nextIntent = new Intent(getActivity(), PreClassCreationActivity.class);
                startActivityForResult(nextIntent, CLASS_CREATE_REQUEST);
            } else {
                Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                intent.putExtra("class", otgClass);
                startActivityForResult(intent, CLASS_DETAIL_REQUEST);
            }
        }

        @OnClick(R.id.ccl_remove_imageview)
        void onRemoveClick() {
            // Posts an unsuggest request for this row's class to the service and, on success,
            // reloads every list if the fragment still exists. Failures are ignored and the row
            // stays.
            if (getActivity() == null) return;
            AsyncHttpClient client = new OTGHttpClient();
            RequestParams requestParams = Macros.createParams(getActivity());
            final WeakReference<ClassListFragment> fragmentRef = new WeakReference<>(ClassListFragment.this);
            client.post("https://service.example:5000/class/unsuggest/" + otgClass.getId(), requestParams, new OTGJsonHttpResponseHandler() {
                @Override
                public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (fragmentRef.get() == null) return;
                    fragmentRef.get().loadClasses();
                }

                @Override
                public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
                }
            });
        }

        public ClassHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // The arrow is tinted with a fixed color once per holder, since the holder is then
            // reused across rows.
            arrowIv.setColorFilter(Color.parseColor("#FFC6C6CB"));
        }

        /**
         * Fills the row from otgClass. The image is loaded through Picasso with rounded corners,
         * and any exception from it is printed instead of failing the bind.
         */
        private void setClass(OTGClass otgClass) {
            this.otgClass = otgClass;
            if (otgClass != null) {
                try {
                    Picasso.with(getActivity()).load(otgClass.getProfileImageDir())
                            .transform(new RoundedCornerTransform()).into(profileIv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nameTv.setText(otgClass.getName());
                this.ownerTv.setText(otgClass.getOwnerName());

                // The recommendation check below needs the activity, so binding stops here once
                // the fragment is detached.
                if(getActivity() == null) return;
                // A suggested class created after the stored recommendation-check time shows a new
                // badge that can't be clicked, so it can't be dismissed yet. Older suggestions and
                // all other rows get the clickable remove icon.
                if (recommendedClasses.contains(otgClass)) {
                    if (new UserPref(getActivity()).classRecommendationCheck().getTime() < otgClass.getCreatedDate().getTime()) {
                        removeIv.setImageResource(R.mipmap.ic_new_school_long);
                        removeIv.setClickable(false);
                    } else {
                        removeIv.setImageResource(R.mipmap.ic_remove_recommended_class);
                        removeIv.setClickable(true);
                    }
                } else {
                    removeIv.setImageResource(R.mipmap.ic_remove_recommended_class);
                    removeIv.setClickable(true);
                }
            } else {
                // A null class shows the add-class image and a fixed label.
                Picasso.with(getActivity()).load(R.mipmap.ic_add_class).into(profileIv);
                nameTv.setText("Create a Class");
            }
        }

        /**
         * Exactly one of the remove button and the arrow is visible at a time.
         */
        private void setRemoveHidden(boolean hidden) {
            if(hidden) {
                removeIv.setVisibility(View.GONE);
                arrowIv.setVisibility(View.VISIBLE);
            } else {
                removeIv.setVisibility(View.VISIBLE);
                arrowIv.setVisibility(View.GONE);
            }
        }
    }
}
