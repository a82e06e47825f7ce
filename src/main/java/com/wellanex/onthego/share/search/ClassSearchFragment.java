/*
 * Lists classes matching the search text sent by TotalSearchActivity, loading them page by page
 * into a RecyclerView. onTextChange resets the paging state and requests the first page from
 * OTGClass.searchClasses. Binding the last row requests the next 20 results starting at the
 * current list size. Replies for an outdated query are dropped. A null entry is shown as a "Create
 * a Class" row that opens PreClassCreationActivity; any other row opens ClassDetailActivity with
 * the chosen class.
 */
package com.wellanex.onthego.share.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.otg_class.create.PreClassCreationActivity;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.wellanex.onthego.utils.ui.VerticalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ClassSearchFragment extends Fragment implements TotalSearchActivity.OnSearchListener {
    @Bind(R.id.fcs_main_list)
    RecyclerView mainList;
    private ClassAdapter mAdapter;
    /**
     * Set once a page comes back empty; while true, binding the last row no longer requests more.
     */
    private boolean allLoaded;
    /**
     * True while a next-page request is outstanding, so repeated binds of the last row don't send
     * duplicates.
     */
    private boolean loadingMore;
    /**
     * The latest query; each request compares the query it captured against this to detect stale
     * replies.
     */
    private String searchQuery;
    private ArrayList<OTGClass> classes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_class_search, container, false);
        ButterKnife.bind(this, v);

        classes = new ArrayList<>();
        allLoaded = false;
        mAdapter = new ClassAdapter();
        mainList.setAdapter(mAdapter);
        mainList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mainList.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx2(getActivity(), 1)));
        // An empty query loads the first page right away, so the list is filled before the user
        // types.
        onTextChange("");
        return v;
    }

    @Override
    public void onTextChange(String q) {
        searchQuery = q;
        allLoaded = false;
        loadingMore = false;
        // Start 0 marks a first-page request. How searchClasses treats limit 0 is decided inside
        // OTGClass.
        searchClasses(0, 0, q);
    }

    private void searchClasses(final int start, int limit, final String q) {
        OTGClass.searchClasses(getActivity(), q, start, limit, new OTGClass.ClassSearchListener() {
            @Override
            public void onLoaded(ArrayList<OTGClass> mClasses, boolean error) {
                // Drops stale replies. If the user types "ma" then "mat", a late reply for "ma" is
                // ignored because searchQuery is already "mat".
                if(!TextUtils.equals(q, searchQuery)) {
                    return;
                }
                // Only next-page requests set loadingMore, so only they clear it. Clearing it
                // before the error check lets a failed page be requested again on the next bind of
                // the last row.
                if(start != 0) {
                    loadingMore = false;
                }
                if(error || mClasses == null) {
                    return;
                }

                if(start == 0) {
                    allLoaded = false;
                    // A first page replaces the whole list; later pages are appended below.
                    classes = mClasses;
                } else {
                    classes.addAll(mClasses);
                }
                mAdapter.notifyDataSetChanged();

                // An empty page, including an empty first page, marks the end of results.
                if(mClasses.size() == 0) {
                    allLoaded = true;
                }
            }
        });
    }

    public class ClassHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ccs_profile_imageview)
        ImageView profileIv;
        @Bind(R.id.ccs_name_textview)
        TextView nameTv;
        @Bind(R.id.ccs_owner_textview)
        TextView ownerTv;
        private OTGClass otgClass;

        public ClassHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.ccs_main_container)
        void onClassChoose() {
            // A null entry is the create row drawn by setClass, so tapping it starts class
            // creation instead of opening a detail screen.
            if(otgClass == null) {
                Intent intent = new Intent(getActivity(), PreClassCreationActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
                intent.putExtra("class", otgClass);
                startActivity(intent);
            }
        }

        /**
         * Called for every bind, so both branches set all three views; this keeps a recycled row
         * from keeping text or an image from a previous class.
         */
        private void setClass(OTGClass otgClass) {
            this.otgClass = otgClass;
            if(otgClass != null) {
                Picasso.with(getActivity()).load(otgClass.getProfileImageDir()).transform(new RoundedCornerTransform()).into(profileIv);
                nameTv.setText(otgClass.getName());
                ownerTv.setText(otgClass.getOwnerName());
            } else {
                Picasso.with(getActivity()).load(R.mipmap.ic_add_class).into(profileIv);
                nameTv.setText("Create a Class");
                ownerTv.setText("");
            }
        }
    }

    class ClassAdapter extends RecyclerView.Adapter<ClassHolder> {

        @Override
        public ClassHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.container_class_search, parent, false);
            ClassHolder classHolder = new ClassHolder(v);
            return classHolder;
        }

        @Override
        public void onBindViewHolder(ClassHolder holder, int position) {
            holder.setClass(classes.get(position));
            // With 20 items loaded, binding position 19 sets loadingMore and fetches
            // searchClasses(20, 20, searchQuery).
            if(position == classes.size() - 1 && !allLoaded && !loadingMore) {
                loadingMore = true;
                searchClasses(classes.size(), 20, searchQuery);
            }
        }

        @Override
        public int getItemCount() {
            // Reads the current list, which the search callback may replace or extend before
            // notifyDataSetChanged.
            return classes.size();
        }
    }
}
