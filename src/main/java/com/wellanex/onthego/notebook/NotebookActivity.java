/*
 * Shows the user's notebooks in a two-column grid whose first cell is always an "add notebook"
 * cell, loading them in pages through Notebook.getNotebooks and loading more as the last cell is
 * bound. An action-bar toggle turns on repositioning mode, in which an ItemTouchHelper lets cells
 * be dragged; turning it off posts the new order to the server. Outside that mode, tapping a cell
 * opens the editor or, for a notebook shared with the user, an unshare dialog. The adapter, drag
 * callback and holders all read the activity's notebooks list and its loading, allLoaded and
 * repositioning flags.
 */
package com.wellanex.onthego.notebook;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.Notebook;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotebookActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and null until then, so nothing may touch these
     * fields before that call.
     */
    @Bind(R.id.an_top_message_textview)
    TextView topMessageTv;
    @Bind(R.id.an_main_recylerview)
    RecyclerView mainRv;

    /**
     * Action-bar icons that are shown one at a time; clicking one hides it, shows the other and
     * flips repositioning.
     */
    ImageView startRepositioningIv;
    ImageView stopRepositioningIv;

    private NotebookAdapter mAdapter;
    /**
     * The notebook at list index i appears at adapter position i + 1, because position 0 is the
     * add cell. A reload starting at 0 replaces this whole list.
     */
    private ArrayList<Notebook> notebooks;

    /**
     * loading makes loadNotebook drop calls while a request is in flight; allLoaded stops paging
     * once a returned page is empty.
     */
    private boolean loading;
    private boolean allLoaded;
    /**
     * When true, cells can be dragged and taps on them are ignored.
     */
    private boolean repositioning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notebook);

        // There is no parent here because the view is handed to the action bar below as its custom
        // view.
        View customView = LayoutInflater.from(this).inflate(R.layout.container_menu_notebook, null, false);
        startRepositioningIv = (ImageView) customView.findViewById(R.id.cmn_start_imageview);
        startRepositioningIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener uses stopRepositioningIv, which is assigned a few lines later;
                // that works because a click can only arrive after onCreate has finished.
                repositioning = true;
                startRepositioningIv.setVisibility(View.GONE);
                stopRepositioningIv.setVisibility(View.VISIBLE);

                topMessageTv.setText("Long press a notebook icon and change its position.");
            }
        });
        stopRepositioningIv = (ImageView) customView.findViewById(R.id.cmn_stop_imageview);
        stopRepositioningIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repositioning = false;
                startRepositioningIv.setVisibility(View.VISIBLE);
                stopRepositioningIv.setVisibility(View.GONE);

                topMessageTv.setText("Tap to edit, unshare or delete Notebook.");

                // Kept final so the asynchronous success handler below can clear the saved order.
                final UserPref pref = new UserPref(NotebookActivity.this);
                JSONArray ids = new JSONArray();

                // Sends every notebook in its current on-screen order, including ones that did not
                // move.
                for(Notebook notebook : notebooks) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", notebook.getId());
                        // Order counts down from the list size, so the first notebook gets the
                        // highest value. With 3 notebooks, indexes 0, 1, 2 get orders 3, 2, 1.
                        int order = notebooks.size() - notebooks.indexOf(notebook);
                        object.put("order", order);
                        ids.put(object);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                AsyncHttpClient client = new OTGHttpClient();
                RequestParams params = Macros.createParams(NotebookActivity.this);
                // The order array travels as one JSON string in the "ids" parameter, next to the
                // common parameters from Macros.createParams.
                params.put("ids", ids.toString());

                client.post(
                        NotebookActivity.this,
                        "https://api-balancer.example:5000/notebook/order",
                        params,
                        new OTGJsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);

                                // A failure is only logged; the grid keeps its dragged order, and
                                // the next reload gets the order from the server again.
                                throwable.printStackTrace();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);

                                String[] result = JsonUtils.getResultCode(response);

                                // The saved order is cleared only when the second element of the
                                // result code equals "00".
                                if(result[1].equals("00")) {
                                    try {
                                        pref.setNotebookOrder(null);
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );
            }
        });

        // MATCH_PARENT in both directions lets the custom view fill the action bar.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        ActionBar ab = getSupportActionBar();
        ab.setCustomView(customView, params);
        ab.setDisplayShowCustomEnabled(true);

        // This must come after setContentView, which supplies the views, and before the font line
        // below, which uses topMessageTv.
        ButterKnife.bind(this);

        // The custom font is applied only above API level 15; older devices keep the default
        // typeface.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            topMessageTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuliSemiBold.ttf"));
        // Created before the adapter, so getItemCount returns 1, the add cell alone, until the
        // first load finishes.
        notebooks = new ArrayList<>();

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mainRv.setLayoutManager(layoutManager);

        mAdapter = new NotebookAdapter();
        mainRv.setAdapter(mAdapter);

        // Drags are run through NotebookMoveCallback, which allows them only while repositioning
        // is on.
        ItemTouchHelper helper = new ItemTouchHelper(new NotebookMoveCallback());
        helper.attachToRecyclerView(mainRv);

        loading = false;
        repositioning = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume brings back changes made in CreateNotebookActivity or by an
        // unshare.
        reloadNotebook();
    }

    /**
     * This refetches from index 0 as many notebooks as are currently shown, so the list is
     * refreshed in place. On the first resume the list is still empty, so the limit passed is 0.
     */
    public void reloadNotebook() {
        allLoaded = false;
        loadNotebook(0, notebooks.size());
    }

    /**
     * When start is 0 the result replaces the list, otherwise it is appended. A call made while
     * another load is running is dropped, not queued, so a reload during a page load has no
     * effect.
     */
    public void loadNotebook(final int start, int limit) {
        if(loading)
            return;

        loading = true;

        Notebook.getNotebooks(this, start, limit, new Notebook.NotebookLoaded() {
            @Override
            public void onLoaded(ArrayList<Notebook> notebooks, boolean networkError) {
                // Cleared before the result is checked, so a network error does not block later
                // loads.
                loading = false;
                // On a network error or a null list, the current list and allLoaded stay as they
                // are.
                if(networkError)
                    showNetworkError();
                else if(notebooks != null) {
                    hideNetworkError();

                    if(start == 0)
                        NotebookActivity.this.notebooks = notebooks;
                    else
                        NotebookActivity.this.notebooks.addAll(notebooks);
                    // Only an empty page marks the end. For example, a page of 5 when 20 were
                    // asked for leaves allLoaded false, so binding the last cell asks again and
                    // gets the empty page.
                    allLoaded = notebooks.size() == 0;

                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * selectedNotebook is recorded when a drag starts, used on each move and cleared when the drag
     * ends.
     */
    class NotebookMoveCallback extends ItemTouchHelper.Callback {
        Notebook selectedNotebook = null;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The add cell at position 0 never moves, and the others can be dragged only in
            // repositioning mode. No swipe directions are ever given.
            int flag = 0;
            // position 0 is the "add notebook" item and can't be moved
            if(viewHolder.getAdapterPosition() != 0) {
                if(repositioning)
                    flag = makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
            }
            return flag;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Dropping onto the add cell is refused, so the add cell stays first.
            if(target.getAdapterPosition() != 0) {
                // The target position is reduced by one because of the add cell. For example,
                // dragging from position 3 to position 1 removes list index 2 and inserts the
                // notebook at index 0.
                notebooks.remove(selectedNotebook);
                notebooks.add(target.getAdapterPosition() - 1, selectedNotebook);
                // Reporting a move instead of a full refresh keeps the drag animation going.
                mAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            return false;
        }

        /**
         * Left empty because getMovementFlags never allows swiping.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The add cell is a NotebookHolder too, but it never reaches this point because it has
            // no drag flags.
            if(actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof NotebookHolder) {
                NotebookHolder holder = (NotebookHolder) viewHolder;
                // The dragged cell is dimmed to 40% opacity until clearView puts it back to full.
                holder.profileIv.setAlpha(0.4f);

                // onMove uses this notebook, not the holder's position, to decide what to remove
                // and insert.
                selectedNotebook = holder.notebook;
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs after a drop or a cancel: it clears the selection and restores full opacity.
            super.clearView(recyclerView, viewHolder);
            selectedNotebook = null;
            if(viewHolder instanceof NotebookHolder) {
                NotebookHolder holder = (NotebookHolder) viewHolder;
                holder.profileIv.setAlpha(1f);
            }
        }
    }

    class NotebookAdapter extends RecyclerView.Adapter<NotebookHolder> {

        @Override
        public NotebookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One layout serves both the add cell and the notebook cells; setNotebook decides how
            // each one looks.
            View v = LayoutInflater.from(NotebookActivity.this).inflate(R.layout.container_notebook_list, parent, false);
            return new NotebookHolder(v);
        }

        @Override
        public void onBindViewHolder(NotebookHolder holder, int position) {
            // Position 0 gets a null notebook, which makes it the add cell.
            if(position == 0)
                holder.setNotebook(null);
            else {
                // Shifts the adapter position to the list index, since position 0 is the add cell.
                position--;
                holder.setNotebook(notebooks.get(position));

                // Binding the last notebook requests the next 20 starting after it. The loading
                // flag drops repeats while that request runs, and allLoaded stops it after an
                // empty page.
                if(position == notebooks.size() - 1 && !allLoaded)
                    loadNotebook(notebooks.size(), 20);
            }
        }

        @Override
        public int getItemCount() {
            // One more than the list size because of the add cell, so the count is 1 when the list
            // is empty.
            return notebooks.size() + 1;
        }
    }

    class NotebookHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cnl_profile_imageview)
        ImageView profileIv;
        @Bind(R.id.cnl_share_indicator_imageview)
        ImageView shareIndicatorIv;
        @Bind(R.id.cnl_title_textview)
        TextView titleTv;

        /**
         * Null for the add cell; set again each time the holder is bound.
         */
        private Notebook notebook;

        public NotebookHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                titleTv.setTypeface(Typeface.createFromAsset(NotebookActivity.this.getAssets(), "fonts/MuliSemiBold.ttf"));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While repositioning, taps do nothing so they do not get in the way of
                    // dragging.
                    if(!repositioning) {
                        // A null notebook opens the editor empty; the user's own notebook is
                        // passed as the "notebook" extra so the editor opens it.
                        if (notebook == null || notebook.isMyNotebook(NotebookActivity.this)) { //create new notebook or edit my notebook
                            Intent createNotebookIntent = new Intent(NotebookActivity.this, CreateNotebookActivity.class);
                            if (notebook != null) {
                                createNotebookIntent.putExtra("notebook", notebook);
                            }
                            startActivity(createNotebookIntent);
                        } else {
                            UserPref pref = new UserPref(NotebookActivity.this);
                            int myUserId = pref.getUserId();
                            boolean myNotebook = false;
                            // Checks whether the current user id is among the notebook's shared
                            // users; only then can the user unshare it directly.
                            for (User user : notebook.getSharedUsers()) {
                                if (user.getId() == myUserId) {
                                    myNotebook = true;
                                    break;
                                }
                            }

                            if (myNotebook) { //show alert
                                SpannableString msg = new SpannableString(String.format("Unshare this notebook?\n\nShared by %s", notebook.getUsername()));
                                // 22 is the length of "Unshare this notebook?", so the question is
                                // bold and the "Shared by" part is regular at 0.8 size.
                                msg.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                msg.setSpan(new TypefaceSpan("MuliRegular.ttf"), 22, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                msg.setSpan(new RelativeSizeSpan(0.8f), 22, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                View customView = Utils.createInfoDialog(NotebookActivity.this, msg);
                                AlertDialog.Builder builder = new AlertDialog.Builder(NotebookActivity.this);
                                builder.setView(customView);
                                final AlertDialog dialog = builder.create();
                                dialog.show();
                                // The cancel button is relabelled "No", made visible and set to
                                // just close the dialog.
                                final Button cancelButton = (Button) customView.findViewById(R.id.dai_cancel_button);
                                cancelButton.setText("No");
                                cancelButton.setVisibility(View.VISIBLE);
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                customView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                                Button okButton = (Button) customView.findViewById(R.id.dai_ok_button);
                                okButton.setText("Unshare");
                                // Sets the Unshare button text to opaque red, written in ARGB
                                // form.
                                okButton.setTextColor(Color.parseColor("#FFFF1600"));
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog is closed first, so it is gone before the
                                        // request starts.
                                        dialog.dismiss();

                                        notebook.unshare(NotebookActivity.this, new Topic.OnTopicProcessListener() {
                                            @Override
                                            public void onDone(boolean success, boolean networkError) {
                                                // Every outcome except a network error reloads the
                                                // grid, which drops the unshared notebook.
                                                if (networkError)
                                                    showNetworkError();
                                                else {
                                                    hideNetworkError();
                                                    reloadNotebook();
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                // The bold part is the first line, which is 52 characters long;
                                // the spans below rely on that length.
                                StringBuilder msgText = new StringBuilder("You can’t unshare this because it’s shared via CLASS\n\nShared via CLASS, ");
                                ArrayList<OTGClass> sharedClasses = notebook.getSharedClasses();
                                // Only the first shared class that is also in the local class
                                // cache is named. If none match, the message ends with "Shared via
                                // CLASS, ".
                                ArrayList<OTGClass> classes = new ClassCacheManager(NotebookActivity.this).getallCachedClasses();
                                for (OTGClass otg_class : sharedClasses) {
                                    if (classes.contains(otg_class)) {
                                        msgText.append(otg_class.getName());
                                        break;
                                    }
                                }
                                SpannableString msg = new SpannableString(msgText.toString());
                                msg.setSpan(new TypefaceSpan("MuliBold.ttf"), 0, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                msg.setSpan(new TypefaceSpan("MuliRegular.ttf"), 52, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                msg.setSpan(new RelativeSizeSpan(0.8f), 52, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Utils.createAlert(NotebookActivity.this, msg);
                            }
                        }
                    }
                }
            });
        }

        public void setNotebook(Notebook notebook) {
            this.notebook = notebook;
            if(notebook == null) { // create new
                // The add cell shows the add icon, an empty title and no share indicator.
                profileIv.setImageResource(R.mipmap.ic_add_notebook);
                titleTv.setText("");
                shareIndicatorIv.setVisibility(View.GONE);
            } else {
                // Picasso loads the image in the background and crops it to a circle into this
                // recycled view.
                Picasso.with(NotebookActivity.this).load(notebook.getProfileImage()).transform(new CircleTransform()).into(profileIv);
                titleTv.setText(notebook.getTitle());
                // The indicator shows only for shared notebooks: blue when the notebook is the
                // user's own, dark when someone else shared it.
                if(notebook.isShared()) {
                    shareIndicatorIv.setVisibility(View.VISIBLE);
                    if(notebook.isMyNotebook(NotebookActivity.this)) {

                        shareIndicatorIv.setImageResource(R.mipmap.ic_shared_blue);
                    } else {
                        shareIndicatorIv.setImageResource(R.mipmap.ic_shared_dark);
                    }
                } else {
                    shareIndicatorIv.setVisibility(View.GONE);
                }
            }
        }
    }
}
