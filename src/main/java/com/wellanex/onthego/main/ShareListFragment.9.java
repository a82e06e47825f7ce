package com.wellanex.onthego.main;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import com.cstlex.sectionedlistadapter.SectionedAdapter;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.FriendRecommendationView;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.Notice;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.views.ShareGuideView;
import com.wellanex.onthego.share.views.guide.UpdateInformationGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionGuideHolder;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feed screen. Server responses are handled by ShareResponseHandler and rows are laid out by
 * ShareListAdapter. The fixed sections sit between slices of the shared items list.
 */
public class ShareListFragment extends ScrollsToTopFragment implements
        Share.ShareUploadingListener,
        SharePostContainer.SharePostDelegate,
        UsefulExpressionGuideHolder.OnLevelSelectClickListener, UpdateInformationGuideHolder.OnUpdateInformationClickListener {

    /**
     * Static, so the notice is shared by every instance of this fragment and outlives a recreated
     * view.
     */
    private static Notice mNotice;
    /**
     * Static one-shot flag. The next GETSHARE response that sees it true clears the list, refills
     * it and also refreshes pads, topics and flows, then resets it.
     */
    private static boolean reload;
    private Build build;
    private ArrayList<Studyflow> flows;
    private FriendRecommendationView friendRecommendationView;
    private boolean initialSharePostGuideSeen;
    private boolean isSelectingLevelForExpressionToNotebook;
    private ShareListAdapter mAdapter;
    private boolean mAllLoaded;
    private Build mBuild;
    private ProgressDialog mProgressDialog;
    private ArrayList<GlassPad> pads;
    private boolean selectLevel;
    private boolean selectingLevel;
    private Share share;
    private ShareGuideView shareGuideView;
    private ArrayList<Topic> topics;
    private Share uploadingShare;
    private boolean isLoading = false;
    private boolean usefulExpressionLoading = true;

    /**
     * One handler serves every request type. The request code in the response picks the branch,
     * and index is only meaningful for the per-post requests that pass it.
     */
    class ShareResponseHandler extends OTGJsonHttpResponseHandler {

        private static final String DELETE = "03";
        private static final String SUCCESS = "00";
        private static final String GETSHARE = "24";
        private static final String LIKE = "05";
        private static final String UNLIKE = "06";
        private static final String REPORT = "14";
        private static final String SETNOTEBOOK = "15";
        private static final String UNSETNOTEBOOK = "16";
        private static final String FOLLOW = "12";
        private static final String UNFOLLOW = "13";
        private int index;

        public ShareResponseHandler() {

        }

        public ShareResponseHandler(int index) {
            this.index = index;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject response) {
            super.onFailure(statusCode, headers, throwable, response);
            throwable.printStackTrace();

            if (response != null) {
                Log.e("Share List Fragment", response.toString());
            }

            // getActivity() is null once the fragment is detached, so every activity call below is
            // guarded.
            TabActivity activity = (TabActivity) getActivity();
            if (activity != null) {
                activity.showNetworkError();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {

            TabActivity activity = (TabActivity) getActivity();
            if (activity != null) {
                activity.showNetworkError();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);

            TabActivity activity = (TabActivity) getActivity();

            if (activity != null) {
                activity.hideNetworkError();
            }

            // Element 0 is matched against the request codes below and element 1 against SUCCESS.
            String[] results = JsonUtils.getResultCode(response);

            // Dismissed before any branching, so a success response of any type closes the dialog.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            if (results[1].equals(SUCCESS)) {
                if (results[0].equals(GETSHARE)) {
                    boolean changed = false;
                    isLoading = false;

                    ArrayList<UsefulExpression> cachedExpressions = new ArrayList<UsefulExpression>(mAdapter.getExpressions());

                    final JSONArray expressionsJsonArray = JsonUtils
                            .getJSONArray(response, "useful_expression");

                    // An empty expression array leaves the current expressions in place rather
                    // than wiping them.
                    if (expressionsJsonArray.length() > 0) {


                        mAdapter.clearExpressions();

                        for (int i = 0; i < expressionsJsonArray.length(); i++) {

                            UsefulExpression usefulExpression = new UsefulExpression(
                                    JsonUtils.getJSONObjectFromArray(
                                            expressionsJsonArray, i));
                            mAdapter.addExpression(usefulExpression);
                        }
                        if (mAdapter.getExpressions().size() == 0) {
                            selectLevel = true;
                        } else {

                            if (getActivity() != null) {
                                UsefulExpression firstExpr = mAdapter
                                        .getExpressions().get(0);

                                UserPref userPref = new UserPref(
                                        getActivity());

                                // A new first expression restarts the guide at index 0; the same
                                // one keeps the stored position.
                                if (firstExpr.getId() != userPref
                                        .getLastUsefulExpressionId()) {
                                    userPref.setGuideStartIndex(0);
                                }
                                userPref.setLastUsefulExpressionId(firstExpr
                                        .getId());
                            }
                        }

                        if (activity != null) {
                            activity.setCachedExpressions(mAdapter.expressions);
                        }

                    }

                    JSONObject buildJsonObject = JsonUtils.getJsonObject(
                            response, "build");

                    if (buildJsonObject != null) {
                        mBuild = new Build(buildJsonObject);
                    } else {
                        mBuild = null;
                    }

                    final JSONArray optJSONArray = JsonUtils.getJSONArray(
                            response, "data");

                    ArrayList<Object> oldItems = new ArrayList<Object>(mAdapter.getItems());

                    // Captured before reload is cleared, so the pad, topic and flow block further
                    // down runs only for a reloading response.
                    boolean sendRequest = reload;
                    if (reload) {
                        reload = false;
                        mAdapter.clear();

                        // Re-added first after the clear so a post still uploading stays at the
                        // top of the refreshed list.
                        if (uploadingShare != null) {
                            mAdapter.addItem(uploadingShare);
                        }
                    }

                    // An empty page marks the end of pagination.
                    if (optJSONArray.length() == 0) {
                        mAllLoaded = true;
                    }

                    int editingShareId;

                    if (uploadingShare != null) {
                        editingShareId = uploadingShare.getEdittingShareId();
                    } else {
                        editingShareId = 0;
                    }

                    for (int i = 0; i < optJSONArray.length(); i++) {
                        final JSONObject shareJsonObject = JsonUtils
                                .getJSONObjectFromArray(optJSONArray, i);
                        int postType = JsonUtils.getJSONInt(shareJsonObject,
                                "post_type");

                        // Post type 2 is a Build; every other type is parsed as a Share.
                        if (postType == 2) {
                            final Build build = new Build(shareJsonObject);
                            mAdapter.addItem(build);

                        } else {

                            final Share share = new Share(shareJsonObject);

                            // Skips the server copy of a post that the uploading share is
                            // replacing, so the edit never shows twice.
                            if (editingShareId != 0
                                    && share.getShareId() == editingShareId) {
                                continue;
                            }

                            mAdapter.addItem(share);

                        }
                    }

                    if (isSelectingLevelForExpressionToNotebook) {
                        expressionToNotebook();
                    }

                    // Redraws only when the list differs. Items are compared position by position
                    // with equals, and plain Shares also with exactlyEquals, so a same-id post
                    // whose content changed still counts. With equal sizes and all items matching,
                    // changed stays false.
                    if (oldItems.size() == mAdapter.getItems().size()) {
                        for (int i = 0; i < oldItems.size(); i++) {
                            Object oldItem = oldItems.get(i);
                            Object newItem = mAdapter.getItems().get(i);

                            if (!oldItem.equals(newItem)) {
                                changed = true;
                                break;
                            } else {
                                // Exact class match, so Share subclasses and Builds are compared
                                // with equals only.
                                if (oldItem.getClass() == Share.class) {
                                    Share oldShare = (Share) oldItem;
                                    Share newShare = (Share) newItem;
                                    if (!oldShare.exactlyEquals(newShare)) {
                                        changed = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        changed = true;
                    }

                    if (activity != null) {
                        ArrayList<Share> shares = new ArrayList<Share>();

                        for (Object item : mAdapter.getItems()) {
                            // The uploading share is left out of the activity cache because it is
                            // not a server post yet.
                            if (item instanceof Share && item != uploadingShare) {
                                shares.add((Share) item);
                            }
                        }
                        activity.setCachedShares(shares);
                    }

                    // A level prompt that was showing must disappear, so a redraw is forced even
                    // if the items are unchanged.
                    if (selectingLevel || selectLevel) {
                        changed = true;
                    }
                    selectingLevel = false;
                    selectLevel = false;

                    // True only when both posts and expressions are empty.
                    usefulExpressionLoading = mAdapter.getItems().size() == 0 && mAdapter.getExpressions().size() == 0;

                    if (sendRequest) {
                        JSONArray padsJsonArray = JsonUtils.getJSONArray(response, "glass_pads");

                        ArrayList<GlassPad> newPads = new ArrayList<>();
                        for (int i = 0; i < padsJsonArray.length(); i++) {
                            newPads.add(new GlassPad(JsonUtils.getJSONObjectFromArray(padsJsonArray, i)));
                        }

                        // Only a change in the pad count forces a redraw; changed topics or flows
                        // alone do not.
                        if (pads.size() != newPads.size()) {
                            changed = true;
                        }

                        pads = newPads;

                        JSONArray topicsJsonArray = JsonUtils.getJSONArray(response, "lingo_topics");

                        ArrayList<Topic> newTopics = new ArrayList<>();
                        for (int i = 0; i < topicsJsonArray.length(); i++) {
                            newTopics.add(new Topic(JsonUtils.getJSONObjectFromArray(topicsJsonArray, i)));
                        }

                        topics = newTopics;

                        JSONArray studyFlowsJsonArray = JsonUtils.getJSONArray(response, "study_flows");

                        ArrayList<Studyflow> newFlows = new ArrayList<>();
                        for (int i = 0; i < studyFlowsJsonArray.length(); i++) {
                            newFlows.add(new Studyflow(JsonUtils.getJSONObjectFromArray(studyFlowsJsonArray, i)));
                        }

                        flows = newFlows;

                        if (shareGuideView != null) {
                            shareGuideView.setLoading(usefulExpressionLoading);

                            if (mAdapter.getExpressions().size() > 0) {
                                shareGuideView.setExpression(mAdapter.getExpressions().get(0));
                            }

                            shareGuideView.setPads(pads);
                            shareGuideView.setFlows(flows);
                            shareGuideView.setTopics(topics);
                        }

                        if (activity != null) {
                            activity.setCachedPads(newPads);
                            activity.setCachedTopics(newTopics);
                            activity.setCachedFlows(newFlows);
                        }
                    }

                    if (changed) {
                        mAdapter.notifyDataSetChanged();
                    }

                    if (friendRecommendationView != null) {
                        friendRecommendationView.reloadFriends();
                    }

                } else if (results[0].equals(LIKE)) {

                    Share share = (Share) mAdapter.getPost(index);
                    // The guard makes a repeated LIKE response a no-op, so the count never climbs
                    // twice for one post.
                    if (!share.isUserLikedPost()) {
                        share.setUserLikedPost(true);
                        share.setLikeCount(share.getLikeCount() + 1);

                        mAdapter.notifyDataSetChanged();
                    }

                } else if (results[0].equals(UNLIKE)) {

                    Share share = (Share) mAdapter.getPost(index);
                    // Same guard as LIKE, so the count drops at most once per liked post.
                    if (share.isUserLikedPost()) {
                        share.setUserLikedPost(false);
                        share.setLikeCount(share.getLikeCount() - 1);
                        mAdapter.notifyDataSetChanged();
                    }

                } else if (results[0].equals(DELETE)) {

                    if (getActivity() != null) {

                        int numItems = mAdapter.getCount();

                        // Refetches from offset 0 using the adapter's current count, so the
                        // deleted post disappears without losing how far the user had scrolled.
                        reload = true;
                        mAllLoaded = false;
                        loadShares(0, numItems, null);
                    }

                } else if (results[0].equals(REPORT)) {
                    final View reportsuccess = Utils.createInfoDialog(
                            getActivity(),
                            getResources().getString(
                                    R.string.report_success));
                    final AlertDialog.Builder reportsuccessdialog = new AlertDialog.Builder(
                            getActivity());
                    reportsuccessdialog.setView(reportsuccess);
                    final AlertDialog rsd = reportsuccessdialog.create();
                    rsd.show();
                    ((Button) reportsuccess.findViewById(R.id.dai_ok_button))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rsd.dismiss();
                                }
                            });
                } else if (results[0].equals(SETNOTEBOOK)) {

                    int section = 5;
                    if (index > 3) {
                        section = 7;
                        index -= 4;
                    }

                    final Share sth = (Share) mAdapter.getItem(section, index);
                    sth.setUserAddedNotebook(true);

                } else if (results[0].equals(UNSETNOTEBOOK)) {

                    int section = 5;
                    if (index > 3) {
                        section = 7;
                        index -= 4;
                    }

                    final Share sth = (Share) mAdapter.getItem(section, index);
                    sth.setUserAddedNotebook(false);

                } else if (results[0].equals(FOLLOW)) {

                    int section = 5;
                    if (index > 3) {
                        section = 7;
                        index -= 4;
                    }

                    final Share sth = (Share) mAdapter.getItem(section, index);
                    sth.setFollowing(true);

                } else if (results[0].equals(UNFOLLOW)) {

                    int section = 5;
                    if (index > 3) {
                        section = 7;
                        index -= 4;
                    }

                    final Share sth = (Share) mAdapter.getItem(section, index);
                    sth.setFollowing(false);

                }
            } else {

                // A DELETE that does not report SUCCESS also triggers the full reload, so the list
                // matches the server either way.
                if (results[0].equals(DELETE)) {
                    int numItems = mAdapter.getCount();

                    reload = true;
                    mAllLoaded = false;
                    loadShares(0, numItems, null);
                }
            }
        }
    }

    /**
     * Sections in order: 0 header, 1 notice, 2 guide, 3 initial post guide, 4 items[0], 5 lingo
     * finder, 6 items[1..3], 7 friend recommendation, 8 items[4..]. With 10 items, sections 4, 6
     * and 8 show 1, 3 and 6 rows.
     */
    class ShareListAdapter extends SectionedAdapter {
        private ArrayList<Object> items = new ArrayList<Object>();
        private ArrayList<UsefulExpression> expressions = new ArrayList<>();

        public ShareListAdapter() {
            super(getActivity());

            registerLayoutIdentifier("Header", R.layout.container_share_header);
            registerLayoutIdentifier("Cell",
                    R.layout.container_share_post);
            registerLayoutIdentifier("Notice",
                    R.layout.container_notice);
            registerLayoutIdentifier("UsefulExpression",
                    R.layout.container_useful_expression);
            registerLayoutIdentifier("LingoQuickLink",
                    R.layout.container_lingo_quick_link_list_cell);
            registerLayoutIdentifier("SelectingLevel",
                    R.layout.container_select_level);
            registerLayoutIdentifier("SelectLevel",
                    R.layout.container_user_prompt_select_level);
            registerLayoutIdentifier("FriendRecommendation",
                    R.layout.container_friend_recommendation_cell);
            registerLayoutIdentifier("ShareGuide",
                    R.layout.container_share_guide);
            registerLayoutIdentifier("ShareInitialGuide",
                    R.layout.container_share_initial_guide);
            registerLayoutIdentifier("LingoFinder",
                    R.layout.container_share_lingo_finder);
            registerLayoutIdentifier("InitialPostGuide",
                    R.layout.container_initial_post_guide);

        }

        @Override
        public int getNumRows(int section) {
            if (section == 0) {
                return 1;
            }

            if (section == 1) {
                return mNotice == null ? 0 : 1;
            }

            if (section == 2) {
                return 1;
            }

            if (section == 3) {
                return initialSharePostGuideSeen ? 0 : 1;
            }

            // Until the initial post guide has been seen, every section from 4 on is empty, so no
            // posts, finder or recommendations show.
            if (!initialSharePostGuideSeen) {
                return 0;
            }

            if (section == 4) {
                return Math.min(1, items.size());
            }

            if (section == 5) {
                return 1;
            }

            if (section == 6) {
                // The clamp keeps the count at 0 for an empty list. For 2 items it yields 1, and
                // for 4 or more it yields 3.
                return Math.min(3, Math.max(0, items.size() - 1));
            }

            if (section == 7) {
                return 1;
            }

            // Rows for items from index 4 on. This is 0 when there are 4 or fewer items.
            return Math.max(0, items.size() - 4);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        public void addItem(Object item) {
            // Duplicates by equals are dropped, so overlapping pages never add the same post
            // twice.
            if (!items.contains(item)) {
                items.add(item);
            }
        }

        public ArrayList<Object> getItems() {
            return items;
        }

        public void insertUploading(Share uploadingShare) {
            if (!items.contains(uploadingShare)) {
                items.add(0, uploadingShare);

                // The post being edited is looked for only when the share id is negative.
                if (uploadingShare.getShareId() < 0) {
                    int editingShareId = uploadingShare
                            .getEdittingShareId();
                    if (editingShareId != 0) {
                        // Drop the original post that this upload replaces
                        for (Object item : items) {
                            if (item.getClass() == Share.class) {
                                Share share = (Share) item;
                                if (share.getShareId() == editingShareId) {
                                    // The break right after removing ends the loop, so the
                                    // for-each never advances over the changed list, which would
                                    // throw ConcurrentModificationException.
                                    items.remove(share);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        public void removeUploading() {
            // Removes the fragment's uploadingShare field, not a parameter. If that field is null,
            // nothing in the list matches.
            items.remove(uploadingShare);
        }

        public void clear() {
            items.clear();
        }

        public void clearExpressions() {
            expressions.clear();
        }

        public void addExpression(UsefulExpression item) {
            expressions.add(item);
        }

        public void addExpressions(ArrayList<UsefulExpression> items) {
            expressions.addAll(items);
        }

        public ArrayList<UsefulExpression> getExpressions() {
            return expressions;
        }

        /**
         * Returns -1 when the share is not in the list.
         */
        public int getIndex(Share share) {
            return items.indexOf(share);
        }

        public Object getPost(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int section, int position) {

            if (section == 0) {
                return "";
            } else if (section == 1) {
                return mNotice;
            } else if (section == 2) {
                // This uses the row position inside section 2, which getNumRows always reports as
                // 1.
                return expressions.get(position);
            } else if (section == 3) {
                return "";
            } else if (section == 4) {
                return items.get(position);
            } else if (section == 5) {
                return null;
            } else if (section == 6) {
                // Offsets match getNumRows. Section 6 starts at items[1] and section 8 at
                // items[4].
                return items.get(position + 1);
            } else if (section == 7) {
                return null;
            } else {
                return items.get(position + 4);
            }
        }

        @Override
        public String identifierForIndex(int section, int position) {
            if (section == 0) {
                return "Header";
            } else if (section == 1) {
                return "Notice";
            } else if (section == 2) {

                // User type 0 gets the initial guide layout; every other type gets the regular
                // guide.
                if (new UserPref(getActivity()).getUserType() == 0) {
                    return "ShareInitialGuide";
                } else {
                    return "ShareGuide";
                }

            } else if (section == 3) {
                return "InitialPostGuide";
            } else if (section == 5) {
                return "LingoFinder";
            } else if (section == 7) {
                return "FriendRecommendation";
            } else {
                // Sections 4, 6 and 8 fall through here and all use the post cell layout.
                return "Cell";
            }
        }

    }
}
