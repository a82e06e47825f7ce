/*
 * Shows the studyflow home list as a sectioned RecyclerView whose adapter reads the fragment's
 * lists of own flows, recommendations, themed flows and search results. onCreateView seeds those
 * lists from static caches shared by every instance. onResume reloads them through
 * Studyflow.loadFlows and refreshes the caches. search switches the adapter into a single results
 * section. Taps from the rolls views come back through showFlow, which opens the theme chooser,
 * content or detail screen, and an OK result from the last two finishes the host activity.
 */
package com.wellanex.onthego.studyflow.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.studyflow.create.CreateStudyflowInfoActivity;
import com.wellanex.onthego.studyflow.view.StudyflowRollsView;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.SectionedRecyclerViewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

public class StudyflowMainFragment extends Fragment implements StudyflowRollsView.StudyflowClickListener {

    /**
     * Static so that a recreated fragment shows the last loaded data at once and skips the loading
     * dialog; each cache is replaced only by non-null load results.
     */
    private static ArrayList<Studyflow> cachedFlows;
    private static ArrayList<Studyflow> cachedRecommendations;
    private static HashMap<String, ArrayList<Studyflow>> cachedThemedFlows;
    private static ArrayList<String> cachedKeys;

    @Bind(R.id.asm_main_recyclerview)
    RecyclerView mainRv;

    private StudyflowAdapter mAdapter;

    /**
     * Results of the latest search, shown in section 0 only while searchKey is non-empty.
     */
    private ArrayList<Studyflow> searchedFlows = new ArrayList<>();
    private ArrayList<Studyflow> flows = new ArrayList<>();
    private ArrayList<Studyflow> recommendations = new ArrayList<>();
    private HashMap<String, ArrayList<Studyflow>> themedFlows = new HashMap<>();
    /**
     * Sorted theme names, where section 3 + i shows themedFlows.get(keys.get(i)).
     */
    private ArrayList<String> keys = new ArrayList<>();

    /**
     * An empty value means browse mode, and any other value puts the adapter in search mode.
     */
    private String searchKey = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_studyflow_main, container, false);
        ButterKnife.bind(this, view);

        mAdapter = new StudyflowAdapter();
        mainRv.setAdapter(mAdapter);

        // The lists are shared with the caches by reference; later loads replace the references
        // rather than changing these lists.
        if(cachedFlows != null) {
            flows = cachedFlows;
        }
        if(cachedRecommendations != null) {
            recommendations = cachedRecommendations;
        }
        if(cachedThemedFlows != null) {
            themedFlows = cachedThemedFlows;
        }
        if(cachedKeys != null) {
            keys = cachedKeys;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        final WeakReference<StudyflowMainFragment> fragmentRef = new WeakReference<>(this);

        ProgressDialog mDialog = null;
        // The dialog appears only when nothing is cached or loaded; if data is already shown, the
        // reload runs without it.
        if (flows.size() == 0 && recommendations.size() == 0) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the loader with back leaves the whole screen instead of showing
                    // an empty list.
                    fragmentRef.get().getActivity().finish();
                }
            });
            mDialog.show();

            // The content is swapped after show, so the transparent window holds only the animated
            // image, capped at 40dp on each side.
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            GifImageView imageView = new GifImageView(getActivity());
            imageView.setImageResource(R.drawable.whiteboard_loading);
            imageView.setMaxWidth(Utils.dpToPx2(getActivity(), 40));
            imageView.setMaxHeight(Utils.dpToPx2(getActivity(), 40));
            imageView.setAdjustViewBounds(true);
            mDialog.setContentView(imageView);

            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
        }

        final ProgressDialog dialog = mDialog;

        Studyflow.loadFlows(getContext(), new Studyflow.StudyflowLoaded() {

            @Override
            public void onLoaded(ArrayList<Studyflow> loadedFlows, ArrayList<Studyflow> recommendations, HashMap<String, ArrayList<Studyflow>> themedFlows, boolean networkError) {
                // Dismiss failures are printed and ignored so the list still gets updated.
                try {
                    if (dialog != null)
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without an activity the results are dropped, and the caches are not updated
                // either.
                if (fragmentRef.get().getActivity() == null) return;
                if (networkError) {
                    ((BaseActivity) fragmentRef.get().getActivity()).showNetworkError();
                } else {
                    ((BaseActivity) fragmentRef.get().getActivity()).hideNetworkError();
                    // A null part keeps the previous list, so a partial response does not blank a
                    // section.
                    if (loadedFlows != null) {
                        fragmentRef.get().flows = loadedFlows;
                        cachedFlows = loadedFlows;
                    }
                    if (recommendations != null) {
                        fragmentRef.get().recommendations = recommendations;
                        cachedRecommendations = recommendations;
                    }
                    if (themedFlows != null) {
                        fragmentRef.get().themedFlows = themedFlows;
                        cachedThemedFlows = themedFlows;
                    }
                    // Keys are rebuilt from whichever themed map is current. Because cachedKeys
                    // holds the same list, the sort also orders the cache. For example, {Math,
                    // Art} becomes [Art, Math], so Art is section 3.
                    fragmentRef.get().keys = new ArrayList<>(fragmentRef.get().themedFlows.keySet());
                    cachedKeys = fragmentRef.get().keys;
                    Collections.sort(fragmentRef.get().keys);


                    // A full refresh redraws every section, including the recommendations theme
                    // pad.
                    fragmentRef.get().mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void showFlow(Studyflow flow) {
        // A null flow is how the rolls view reports a tap on the theme pad, so the pad is marked
        // seen and the theme chooser opens.
        if (flow == null) {
            if(getActivity() != null) {
                UserPref userPref = new UserPref(getActivity());
                userPref.setStudyflowRecommendationThemeSeen(true);
                mAdapter.notifyDataSetChanged();
            }
            Intent intent = new Intent(getActivity(), ChooseThemeActivity.class);
            intent.putExtra("type", Constants.ThemeChooseType.GENERAL);
            startActivity(intent);
        } else if (flows.contains(flow)) {
            Intent intent = new Intent(getActivity(), StudyflowContentActivity.class);
            intent.putExtra("flow", flow);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(getActivity(), StudyflowDetailActivity.class);
            intent.putExtra("flow", flow);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from either flow screen also closes the host activity.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (getActivity() != null) getActivity().finish();
        }
    }

    /* UI control */
    public void search(String key) {
        // Null is treated as an empty query, which returns to browse mode.
        if (key == null) key = "";
        searchKey = key;

        // Clearing here means the next search starts with an empty results row.
        if (key.equals("")) {
            searchedFlows.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            // Refreshing before the request switches sections at once, and the results row shows
            // the previous searchedFlows until the reply arrives.
            mAdapter.notifyDataSetChanged();
            final String requestedKey = key;
            Studyflow.searchFlows(getActivity(), key, new Studyflow.StudyflowSearched() {

                @Override
                public void onLoaded(ArrayList<Studyflow> flows, boolean networkError) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) return;
                    // A reply for an older query is dropped, so after typing "a" then "ab", a late
                    // reply for "a" is not shown.
                    if (!requestedKey.equals(searchKey)) return;
                    if (networkError) {
                        ((BaseActivity) activity).showNetworkError();
                    } else {
                        ((BaseActivity) activity).hideNetworkError();
                        if (flows != null) {
                            searchedFlows = flows;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

        }
    }

    class StudyflowAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder, Activity> {

        /**
         * Types 0, 1, 2 and 5 map to the main header, theme header, search header and rolls
         * layouts, and getItemViewType returns only these.
         */
        public StudyflowAdapter() {
            super(StudyflowMainFragment.this.getActivity());
            registerViewForViewType(0, R.layout.container_studyflow_main_header, MainHeaderHolder.class);
            registerViewForViewType(1, R.layout.container_studyflow_header, HeaderHolder.class);
            registerViewForViewType(2, R.layout.container_studyflow_search_header, SearchHeaderHolder.class);
            registerViewForViewType(5, R.layout.container_main_studyflow, MainStudyflowHolder.class);
        }

        @Override
        public int numberOfSections() {
            // Section 0 is search results, 1 is own flows, 2 is recommendations, then one section
            // per theme key; with keys [Art, Math] that is 5 sections.
            return 3 + keys.size();
        }

        @Override
        public int numberOfRows(int section) {
            // Each visible section has a header at row 0 and a rolls row at row 1. Searching shows
            // only section 0, and otherwise section 0 is empty. With keys [Art, Math] and no
            // search, that gives 8 items.
            if (section == 0)
                return (searchKey.equals("")) ? 0 : 2;
            else
                return (searchKey.equals("")) ? 2 : 0;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId = viewIdForType(viewType);
            View view = LayoutInflater.from(getActivity()).inflate(layoutId, parent, false);

            // Any type other than 0, 1 or 2 becomes a rolls holder, which matches the 5 that
            // getItemViewType gives row 1.
            if (viewType == 0)
                return new MainHeaderHolder(view);
            else if (viewType == 1)
                return new HeaderHolder(view);
            else if (viewType == 2)
                return new SearchHeaderHolder(view);
            else
                return new MainStudyflowHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int row) {
            // Row 1 always holds a rolls holder. shouldShowThemePad is set before setFlows because
            // setFlows passes the flag on to the view.
            if (row == 1) {
                MainStudyflowHolder rvHolder = (MainStudyflowHolder) holder;
                if (section == 0) {
                    rvHolder.shouldShowThemePad = false;
                    rvHolder.setFlows(searchedFlows);
                } else if (section == 1) {
                    rvHolder.shouldShowThemePad = false;
                    rvHolder.setFlows(flows);
                } else if (section == 2) {
                    if (getActivity() != null) {
                        UserPref userPref = new UserPref(getActivity());
                        // The pad shows in the recommendations row until the user opens the
                        // chooser from it, and it also shows whenever there are no
                        // recommendations.
                        if (!userPref.isStudyflowRecommendationThemeSeen() || recommendations.size() == 0) {
                            rvHolder.shouldShowThemePad = true;
                        } else {
                            rvHolder.shouldShowThemePad = false;
                        }
                    } else
                        rvHolder.shouldShowThemePad = recommendations.size() == 0;
                    rvHolder.setFlows(recommendations);
                } else {
                    // Theme sections start at 3, so section 3 reads keys.get(0).
                    String key = keys.get(section - 3);
                    rvHolder.shouldShowThemePad = false;
                    rvHolder.setFlows(themedFlows.get(key));
                }
            } else if (section > 1) {
                HeaderHolder rvHolder = (HeaderHolder) holder;
                if (section == 2) {
                    rvHolder.headerTv.setText("Recommendations & New");
                    // Only the recommendations header shows the theme link, and theme-name headers
                    // hide it.
                    rvHolder.themeTv.setVisibility(View.VISIBLE);
                } else {
                    rvHolder.themeTv.setVisibility(View.GONE);
                    String key = keys.get(section - 3);
                    rvHolder.headerTv.setText(key);
                }
            }
        }

        @Override
        public int getItemViewType(int section, int row) {
            // For row 0, section 0 gives the search header (2), section 1 the main header (0), and
            // later sections the theme header (1).
            if (row == 1)
                return 5;
            else {
                if (section == 0)
                    return 2;
                else if (section == 1)
                    return 0;
                else if (section > 1)
                    return 1;
                else
                    return 0;
            }
        }
    }

    /**
     * The row's root view is itself the rolls view, and flow taps in it report back to this
     * fragment's showFlow.
     */
    class MainStudyflowHolder extends RecyclerView.ViewHolder {

        private StudyflowRollsView studyflowRv;
        private ArrayList<Studyflow> containerFlows = new ArrayList<>();
        private boolean shouldShowThemePad = false;

        public MainStudyflowHolder(View view) {
            super(view);

            studyflowRv = (StudyflowRollsView) view;
            studyflowRv.setListener(StudyflowMainFragment.this);
        }

        /**
         * Keeps the list by reference and pushes the current pad flag, so callers must set
         * shouldShowThemePad first.
         */
        public void setFlows(ArrayList<Studyflow> flows) {
            containerFlows = flows;
            studyflowRv.setShouldShowThemePad(shouldShowThemePad);
            studyflowRv.setFlows(containerFlows);
        }
    }

    /**
     * Only restyles its label with the bundled font; search headers carry no per-row data.
     */
    class SearchHeaderHolder extends RecyclerView.ViewHolder {

        public SearchHeaderHolder(View view) {
            super(view);

            TextView headerTv = (TextView) view.findViewById(R.id.cssh_search_textview);
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliBlack.ttf");
            headerTv.setTypeface(typeface);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        @Nullable
        @Bind(R.id.csh_theme_textview)
        TextView themeTv;
        @Bind(R.id.csh_header_textview)
        TextView headerTv;

        /**
         * ButterKnife picks the binder of the runtime class, so for a MainHeaderHolder this call
         * also sets mainHeaderTv and addIv before the subclass constructor body uses them.
         */
        public HeaderHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);

            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliBold.ttf");
            headerTv.setTypeface(typeface);
        }

        /**
         * Opens the general theme chooser like a theme-pad tap, but without marking the pad as
         * seen.
         */
        @Nullable
        @OnClick(R.id.csh_theme_container)
        void onThemeClick() {
            Intent intent = new Intent(getActivity(), ChooseThemeActivity.class);
            intent.putExtra("type", Constants.ThemeChooseType.GENERAL);
            startActivity(intent);
        }
    }

    /**
     * Header of section 1, which adds a title and an add button to the theme header's views.
     */
    class MainHeaderHolder extends HeaderHolder {

        @Bind(R.id.csh_main_header_textview)
        TextView mainHeaderTv;
        @Bind(R.id.csmh_add_imageview)
        ImageView addIv;


        public MainHeaderHolder(View view) {
            super(view);
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MuliBlack.ttf");
            mainHeaderTv.setTypeface(typeface);

            addIv.setColorFilter(Color.BLACK);
        }

        @OnClick(R.id.csmh_add_imageview)
        void onAddClick() {
            Intent intent = new Intent(getActivity(), CreateStudyflowInfoActivity.class);
            startActivity(intent);
        }
    }
}
