/*
 * Lets the user pick a destination notebook from a paged list whose first row is always the home
 * notebook. Done then either copies or moves the sentences passed in the launching intent, or, in
 * glass-notes mode, turns the chosen notebook's sentences into notes for CreateGlassActivity.
 * onResume reloads the list through loadNotebook, and the adapter fetches further pages of 20 as
 * its last row is bound. A row click sets the shared selected field, which drives the check marks
 * and whether the Done menu item exists, so Done can only run once a selection is made.
 */
package com.wellanex.onthego.notebook;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.glass.create.CreateGlassActivity;
import com.wellanex.onthego.objects.MySentence;
import com.wellanex.onthego.objects.Notebook;
import com.wellanex.onthego.objects.glass.GlassNote;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.VerticalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectTargetActivity extends BaseActivity {
    @Bind(R.id.ast_notebook_recyclerview)RecyclerView mainRv;
    /**
     * Set once a page comes back empty; it stops the adapter from requesting more.
     */
    private boolean allLoaded;
    /**
     * True while a getNotebooks request is outstanding; further load calls are ignored until its
     * callback runs.
     */
    private boolean loading;
    /**
     * When true, the whole oldNotebook is copied or moved and the sentences extra is not used.
     */
    private boolean allSelected;
    private ArrayList<Notebook> notebooks;
    /**
     * The row the user picked; null until a click, and the Done item is only inflated once it is
     * set.
     */
    private Notebook selected;
    private Notebook home;
    private Notebook oldNotebook;
    private ArrayList<MySentence> sentences;
    private NotebookAdapter mAdapter;
    private boolean isCopy;
    /**
     * Glass-notes mode: Done loads the selected notebook's sentences and opens the note creator
     * instead of copying or moving.
     */
    private boolean creatingNotes;
    private Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_target);
        setTitle("Select Target");
        ButterKnife.bind(this);

        Intent intent = getIntent();
        sentences = (ArrayList<MySentence>) intent.getSerializableExtra("sentences");
        isCopy = intent.getBooleanExtra("copy", false);
        allSelected = intent.getBooleanExtra("allSelected", false);
        oldNotebook = (Notebook)intent.getSerializableExtra("oldNotebook");
        creatingNotes = intent.getBooleanExtra("glassNotes", false);
        lastLocation = intent.getParcelableExtra("location");

        // Fixed first row, not stored in notebooks, so adapter positions are offset by one.
        home = Notebook.home();
        notebooks = new ArrayList<>();
        mAdapter = new NotebookAdapter();
        mainRv.setAdapter(mAdapter);
        // Separates rows with a 1 dp gap converted to pixels.
        mainRv.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx2(this, 1)));

        if (creatingNotes) setTitle("Select Notebook");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is fetched again each time the screen comes back to
        // the foreground.
        reloadNotebook();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflated only when there is a selection; the click handler calls
        // supportInvalidateOptionsMenu so this runs again once a row is picked.
        if (selected != null) inflater.inflate(R.menu.menu_lingo_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mld_done) {


            if(creatingNotes) {
                // Sentences are fetched fresh from the selected notebook; the sentences extra is
                // not used in this mode. On error only the network error view is shown and the
                // screen stays open.
                selected.loadAllSentences(this, new MySentence.MySentenceLoadDone() {
                    @Override
                    public void onDone(ArrayList<MySentence> list, boolean hasError) {
                        if (hasError) showNetworkError();
                        else {
                            hideNetworkError();
                            if (list != null) {
                                ArrayList<GlassNote> newList = new ArrayList<>();
                                for(MySentence sentence : list) {

                                    GlassNote note = new GlassNote();
                                    String n = sentence.getOriginal();
                                    // Non-ASCII characters are dropped, the ends trimmed, then
                                    // double spaces collapsed until none remain, e.g. " café  au
                                    // lait " becomes "caf au lait".
                                    n = n.replaceAll("[^\\p{ASCII}]", "").trim();
                                    while(n.contains("  ")) n = n.replaceAll("  ", " ");
                                    note.setNote(n);
                                    note.setTranslation(sentence.getTranslated());
                                    newList.add(note);
                                }

                                // Request code 0 ties the result back to onActivityResult, which
                                // passes an OK result up and closes this screen.
                                Intent intent = new Intent(SelectTargetActivity.this, CreateGlassActivity.class);
                                intent.putExtra("sentences", newList);
                                intent.putExtra("location", lastLocation);
                                intent.putExtra("type", 1);
                                intent.putExtra("translation", false);
                                intent.putExtra("preTitle", selected.getTitle());
                                startActivityForResult(intent, 0);
                            }
                        }
                    }
                });

            } else {


                // The callbacks are null, so the outcome of the copy or move is not observed here.
                if (allSelected) {
                    if (isCopy) selected.copyAll(this, oldNotebook, null);
                    else selected.moveAll(this, oldNotebook, null);
                } else {
                    if (isCopy) selected.copySentences(this, sentences, oldNotebook, null);
                    else selected.moveSentences(this, sentences, oldNotebook, null);
                }

                // The screen closes after a fixed 500 ms whether or not the copy or move has
                // finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (selected != null && creatingNotes) {
            // Item 0 exists here because onCreateOptionsMenu inflated the done menu under the same
            // selected != null condition.
            menu.getItem(0).setTitle("Next");
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from request 0 is forwarded; a cancel leaves the user on this screen
        // to choose again.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void reloadNotebook() {
        allLoaded = false;
        // Requests from offset 0 as many notebooks as are currently held and replaces the list, so
        // rows already paged in are refreshed rather than dropped; on the first resume the limit
        // is 0.
        loadNotebook(0, notebooks.size());
    }

    private void loadNotebook(final int start, final int limit) {
        // A reload or page request made while another is outstanding is dropped, not queued.
        if (loading) return;
        loading = true;

        Notebook.getNotebooks(this, start, limit, new Notebook.NotebookLoaded() {
            @Override
            public void onLoaded(ArrayList<Notebook> list, boolean hasError) {
                loading = false;
                if (hasError) showNetworkError();
                else {
                    hideNetworkError();
                    if (list != null) {
                        // Offset 0 means a reload, which replaces the list; any other offset
                        // appends a page.
                        if (start == 0) notebooks = list;
                        else notebooks.addAll(list);
                        // An empty page marks the end: with 20 held, a request for (20, 20) that
                        // returns nothing stops further fetching.
                        allLoaded = list.size() == 0;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    class NotebookAdapter extends RecyclerView.Adapter<NotebookHolder> {
        @Override
        public NotebookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectTargetActivity.this).inflate(R.layout.container_notebook_target, parent, false);
            return new NotebookHolder(view);
        }

        @Override
        public void onBindViewHolder(NotebookHolder holder, int position) {

            // Position 0 is the home notebook; position p shows notebooks[p - 1].
            if (position == 0) {
                holder.setNotebook(home);
            } else {
                Notebook notebook = notebooks.get(position - 1);
                holder.setNotebook(notebook);

                // Binding the last real row fetches the next 20: with 20 held, position 20 maps to
                // index 19 and calls loadNotebook(20, 20).
                if (position - 1 == notebooks.size() - 1 && !allLoaded) {
                    loadNotebook(notebooks.size(), 20);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra for the home row, so the count is 1 even with no notebooks loaded.
            return notebooks.size() + 1;
        }
    }

    class NotebookHolder extends RecyclerView.ViewHolder {

        private Notebook notebook;

        @Bind(R.id.cnt_profile_imageview) ImageView profileIv;
        @Bind(R.id.cnt_title_textview) TextView titleTv;
        @Bind(R.id.cnt_check_imageview) ImageView checkIv;

        public NotebookHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the user's own notebooks and id 0 rows are selectable; shared ones only
                    // raise an alert. notebook is set by setNotebook, which onBindViewHolder calls
                    // before a row is shown.
                    if (notebook.isMyNotebook(SelectTargetActivity.this) || notebook.getId() == 0) {
                        selected = notebook;
                        mAdapter.notifyDataSetChanged();
                        // Rebuilds the menu so the Done item appears, or is retitled Next in
                        // glass-notes mode.
                        supportInvalidateOptionsMenu();
                    } else {
                        Utils.createAlert(SelectTargetActivity.this, "You can’t edit this because it’s a shared notebook.");
                    }
                }
            });
        }

        private void setNotebook(Notebook notebook) {
            this.notebook = notebook;

            // Id 0 rows use the bundled home icon and others load their profile image, both
            // cropped to a circle.
            if(notebook.getId() == 0) {
                Picasso.with(SelectTargetActivity.this).load(R.mipmap.ic_notebook_home).transform(new CircleTransform()).into(profileIv);
            } else {
                Picasso.with(SelectTargetActivity.this).load(notebook.getProfileImage()).transform(new CircleTransform()).into(profileIv);
            }

            titleTv.setText(notebook.getTitle());
            // The check mark follows the shared selected field, which is why a click redraws every
            // row.
            checkIv.setVisibility(notebook.equals(selected) ? View.VISIBLE : View.GONE);

            // Both branches set alpha because holders are recycled; rows of shared notebooks are
            // dimmed, matching the click rule.
            if(!notebook.isMyNotebook(SelectTargetActivity.this) && notebook.getId() != 0) {
                ((View)profileIv.getParent()).setAlpha(0.3f);
            } else {
                ((View)profileIv.getParent()).setAlpha(1);
            }
        }
    }

}
