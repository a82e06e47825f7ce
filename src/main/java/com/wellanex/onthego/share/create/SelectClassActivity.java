/*
 * Lets the user choose who sees a shared post, from one Public row plus a row for each cached
 * class, each with a checkbox. onCreate reads the public flag and the preselected classes from the
 * intent. The row click listener then edits isPublic and selectedClasses, and each click rebinds
 * every row so the checkboxes follow those two fields. The done menu item passes both values to
 * the static completion callback and closes the screen.
 */
package com.wellanex.onthego.share.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.ui.SectionedRecyclerViewAdapter;
import com.wellanex.onthego.utils.ui.VerticalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectClassActivity extends BaseActivity {
    @Bind(R.id.asc_main_list)
    RecyclerView mainList;

    /**
     * It is static, so it must be assigned before this screen starts; the done item calls it
     * without a null check.
     */
    static public OnClassSelectionDone completion;

    private ClassAdapter mAdapter;
    private ArrayList<OTGClass> classes;
    private ArrayList<OTGClass> selectedClasses;
    /**
     * True means everyone can see the post; it defaults to true when the intent has no isPublic
     * extra.
     */
    private boolean isPublic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_class);
        setTitle("Select Target");
        ButterKnife.bind(this);

        Intent recvIntent = getIntent();
        isPublic = recvIntent.getBooleanExtra("isPublic", true);

        // The order of this list is the order of the rows in section 1.
        classes = new ClassCacheManager(this).getallCachedClasses();
        selectedClasses = new ArrayList<OTGClass>();
        // The ids arrive as strings, so each class id is turned into a string before matching: a
        // class with id 42 is preselected when the list holds "42". The classIds extra must be
        // present, because the list is used without a null check.
        ArrayList<String> classids = recvIntent.getStringArrayListExtra("classIds");
        for (OTGClass otgc : classes) {
            if (classids.contains("" + otgc.getId())) {
                selectedClasses.add(otgc);
            }
        }

        mAdapter = new ClassAdapter();
        mainList.setAdapter(mAdapter);
        mainList.setLayoutManager(new LinearLayoutManager(this));
        mainList.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx2(this, 1)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_class, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.msc_done) {
            // Passes the live selection list itself and then closes; the event still goes on to
            // the superclass.
            completion.onDone(isPublic, selectedClasses);
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public class ClassHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ccs_profile_imageview)
        ImageView profileIv;
        @Bind(R.id.ccs_name_textview)
        TextView nameTv;
        @Bind(R.id.ccs_info_textview)
        TextView infoTv;
        @Bind(R.id.ccs_checkbox)
        CheckBox checkBox;

        /**
         * Null marks the Public row; otherwise this is the class the row shows, replaced on each
         * bind.
         */
        private OTGClass otgClass;

        public ClassHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the Public row toggles isPublic and drops a lone private class from
                    // the selection, because a private class is kept only as the sole target.
                    if (otgClass == null) {
                        isPublic = !isPublic;
                        if (selectedClasses.size() == 1 && !selectedClasses.get(0).isPublic()) {
                            selectedClasses.clear();
                        }
                    } else {
                        // A private class becomes the only target and turns public visibility off;
                        // tapping it again leaves it selected.
                        if (!otgClass.isPublic()) {
                            isPublic = false;
                            selectedClasses.clear();
                            selectedClasses.add(otgClass);
                        } else {
                            // A public class first displaces a lone private class with a different
                            // id, then toggles in or out of the list. For example, with private
                            // class A selected, tapping public B leaves only B, and tapping B
                            // again empties the list. Membership relies on OTGClass equality
                            // through contains and remove.
                            if (selectedClasses.size() == 1 && !selectedClasses.get(0).isPublic() &&
                                    selectedClasses.get(0).getId() != otgClass.getId()) {
                                selectedClasses.clear();
                            }
                            if (selectedClasses.contains(otgClass)) {
                                selectedClasses.remove(otgClass);
                            } else {
                                selectedClasses.add(otgClass);
                            }
                        }
                    }
                    // Every row is rebound because one tap can change the Public row and other
                    // class rows as well as this one.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Fills the row from either the Public entry or a class, and sets the checkbox from
         * isPublic or from membership in selectedClasses.
         */
        public void setClass(OTGClass otgClass) {
            this.otgClass = otgClass;

            if (otgClass == null) {
                Picasso.with(SelectClassActivity.this).load(R.mipmap.ic_share_public_profile).into(profileIv);
                nameTv.setText("Public");
                infoTv.setText("Anyone can see your post.");
                checkBox.setChecked(isPublic);
            } else {
                Picasso.with(SelectClassActivity.this).load(otgClass.getProfileImageDir()).into(profileIv);
                nameTv.setText(otgClass.getName());
                infoTv.setText("Only class members");
                checkBox.setChecked(selectedClasses.contains(otgClass));
            }
        }
    }

    class ClassAdapter extends SectionedRecyclerViewAdapter<ClassHolder, SelectClassActivity> {
        public ClassAdapter() {
            super(SelectClassActivity.this);

            registerViewForViewType(0, R.layout.container_class_selection, ClassHolder.class);
        }

        @Override
        public int numberOfSections() {
            // Section 0 holds the single Public row, and section 1 holds one row per cached class,
            // all with view type 0.
            return 2;
        }

        @Override
        public int numberOfRows(int section) {
            if (section == 0) return 1;

            return classes.size();
        }

        @Override
        public int getItemViewType(int section, int row) {
            return 0;
        }

        @Override
        public void onBindViewHolder(ClassHolder viewHolder, int section, int row) {
            if (section == 0) {
                viewHolder.setClass(null);
            } else {
                viewHolder.setClass(classes.get(row));
            }
        }
    }

    public interface OnClassSelectionDone {
        public void onDone(boolean isPublic, ArrayList<OTGClass> classes);
    }
}
