/*
 * Lets the owner of a class pick users who are not yet members and send them invitations. onCreate
 * reads the class and an "initial" flag from the intent, sets up the list and fetches the first
 * page from class/{id}/non_members; each edit of the search box restarts that fetch with the typed
 * key. Binding the last row pages in 20 more, with loadingMore preventing overlapping page
 * requests and allLoaded stopping paging after an empty page. Tapping rows toggles users in
 * selectedUsers, which drives both the checkboxes and whether the send menu item appears. Sending
 * posts the chosen ids to class/{id}/invitees, then either opens ClassInitialBioActivity or shows
 * a result dialog.
 */
package com.wellanex.onthego.otg_class;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.otg_class.create.ClassInitialBioActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.VerticalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassInviteActivity extends BaseActivity {
    private static final String TAG = "ClassInvite";
    @Bind(R.id.aci_search_edittext)
    EditText searchEt;
    @Bind(R.id.aci_main_list)
    RecyclerView mainlist;

    /**
     * Taken from the "class" extra; its id builds both request URLs, so it must be present before
     * any load or invite.
     */
    private OTGClass otgClass;
    /**
     * When true, a successful invite request opens ClassInitialBioActivity instead of showing a
     * result dialog, whatever result code came back.
     */
    private boolean forInitial;
    /**
     * Rows shown by the adapter; a successful load with skip 0 replaces the whole list, and any
     * other successful load appends to it.
     */
    private ArrayList<User> users;
    /**
     * Users ticked for invitation, matched with contains; the list is not cleared by a new search,
     * so selections carry across searches until a "03" result.
     */
    private ArrayList<User> selectedUsers;
    /**
     * Set once a page comes back empty so the last-row trigger stops paging; reset on each search
     * edit and after a "03" result.
     */
    private boolean allLoaded;
    /**
     * True while a paging request started from onBindViewHolder is in flight.
     */
    private boolean loadingMore;
    private InviteAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_invite);
        setTitle("Invite Members");

        ButterKnife.bind(this);

        Intent intent = getIntent();
        otgClass = (OTGClass) intent.getSerializableExtra("class");
        forInitial = intent.getBooleanExtra("initial", false);

        users = new ArrayList<>();
        selectedUsers = new ArrayList<>();

        mAdapter = new InviteAdapter();
        mainlist.setAdapter(mAdapter);
        mainlist.setLayoutManager(new LinearLayoutManager(this));
        // Puts a 1dp gap between rows.
        mainlist.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx2(this, 1)));

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared so the results of the new key can page again.
                allLoaded = false;
                // Skip 0 makes the response replace the list; limit 0 means no limit_posts
                // parameter is sent.
                loadUser(0, 0, s.toString());
            }
        });

        loadUser(0, 0, "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The send item only exists while something is selected; row clicks call
        // supportInvalidateOptionsMenu so this runs again after each toggle.
        if (selectedUsers.size() > 0) {
            getMenuInflater().inflate(R.menu.menu_class_invite, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mci_send) {
            inviteUsers();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one used when opening ClassInitialBioActivity; its OK result is
        // handed on to this activity's caller and this screen closes.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void inviteUsers() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
        RequestParams params = Macros.createParams(this);
        // Each id is added as a repeated invitees[] value, so ids 4 and 9 are sent as invitees[]=4
        // and invitees[]=9.
        for (User user : selectedUsers) {
            params.add("invitees[]", String.valueOf(user.getId()));
        }
        client.post(this, "https://api-balancer.example:5000/" + String.format(Locale.US, "class/%d/invitees", otgClass.getId()), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
                showNetworkError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject data) {
                hideNetworkError();
                super.onSuccess(statusCode, headers, data);
                // The second element of the result code selects the outcome; it is compared as a
                // two-character string.
                String code[] = JsonUtils.getResultCode(data);
                if (forInitial) {
                    Intent intent = new Intent(ClassInviteActivity.this, ClassInitialBioActivity.class);
                    intent.putExtra("class", otgClass);
                    startActivityForResult(intent, 0);
                } else if (code[1].equals("03")) {
                    View view = Utils.createInfoDialog(ClassInviteActivity.this, "Successfully invited");
                    AlertDialog.Builder builder = new AlertDialog.Builder(ClassInviteActivity.this);
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            selectedUsers.clear();
                            mAdapter.notifyDataSetChanged();
                            allLoaded = false;
                            // Skip 0 replaces the list while the limit is the current row count,
                            // so 40 shown rows are refetched as the first 40 and the list keeps
                            // its length.
                            loadUser(0, users.size(), searchEt.getText().toString());
                        }
                    });
                } else {
                    String message = "";
                    if (code[1].equals("00")) {
                        message = "Successfully invited";
                    } else if (code[1].equals("01")) {
                        message = "Class is not found";
                    } else if (code[1].equals("02")) {
                        message = "Class does not belong to you";
                    } else {
                        // Any code other than 00, 01, 02 or 03 ends here without a dialog.
                        return;
                    }
                    View view = Utils.createInfoDialog(ClassInviteActivity.this, message);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ClassInviteActivity.this);
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // After 00, 01 or 02 the screen closes once the message is
                            // acknowledged.
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches non-members of the class, sending skip as num_of_posts, limit as limit_posts only
     * when it is above 0, and searchKey as search_key only when it is non-empty.
     */
    private void loadUser(final int skip, int limit, final String searchKey) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
        RequestParams params = Macros.createParams(this);
        params.put("num_of_posts", String.valueOf(skip));
        if (limit > 0) {
            params.put("limit_posts", String.valueOf(limit));
        }
        if (searchKey != null && !searchKey.equals("")) {
            params.put("search_key", searchKey);
        }

        client.get(this, "https://api-balancer.example:5000/" + String.format(Locale.US, "class/%d/non_members", otgClass.getId()), params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e(TAG, errorResponse.toString());
                }
                showNetworkError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject data) {
                hideNetworkError();
                super.onSuccess(statusCode, headers, data);
                // Responses whose key no longer matches the search box are dropped, so a slow
                // reply to an earlier keystroke cannot overwrite newer results.
                if (!searchKey.equals(searchEt.getText().toString())) {
                    return;
                }
                String code[] = JsonUtils.getResultCode(data);
                if (code[1].equals("00")) {
                    ArrayList<User> users = new ArrayList<>();
                    JSONArray array = JsonUtils.getJSONArray(data, "data");
                    for (int i = 0; i < array.length(); i++) {
                        users.add(new User(JsonUtils.getJSONObjectFromArray(array, i)));
                    }

                    // An empty page marks the end of the list; a short but non-empty page does
                    // not.
                    if (array.length() == 0) {
                        allLoaded = true;
                    }

                    if (skip == 0) {
                        ClassInviteActivity.this.users = users;
                    } else {
                        ClassInviteActivity.this.users.addAll(users);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Only paging calls set loadingMore, so only they clear it, and this runs even
                // when the response was dropped as stale.
                if (skip > 0) {
                    loadingMore = false;
                }
            }
        });
    }

    /**
     * Adapter over the activity's users list, reading selectedUsers and the paging flags from the
     * activity.
     */
    class InviteAdapter extends RecyclerView.Adapter<InviteUserHolder> {
        @Override
        public InviteUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.container_invite_user, parent, false);
            return new InviteUserHolder(view);
        }

        @Override
        public void onBindViewHolder(InviteUserHolder holder, int position) {
            User user = users.get(position);
            holder.setUser(user);

            // Binding the last row requests the next 20 starting after the current rows; with 20
            // rows loaded, binding position 19 sends skip 20 and limit 20.
            if (position == users.size() - 1 && !allLoaded && !loadingMore) {
                loadingMore = true;
                loadUser(users.size(), 20, searchEt.getText().toString());
            }
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    /**
     * Row view for one user; the bound user is kept so the row's click handler acts on whichever
     * user the row currently shows.
     */
    class InviteUserHolder extends RecyclerView.ViewHolder {
        private User user;

        @Bind(R.id.ciu_profile_imageview)
        ImageView profileIv;

        @Bind(R.id.ciu_name_textview)
        TextView nameTv;

        @Bind(R.id.ciu_checkbox)
        CheckBox checkBox;

        public InviteUserHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row toggles the bound user in or out of the
                    // selection.
                    if (selectedUsers.contains(user)) {
                        selectedUsers.remove(user);
                    } else {
                        selectedUsers.add(user);
                    }
                    supportInvalidateOptionsMenu();
                    // A full refresh redraws every checkbox from selectedUsers.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        public void setUser(User user) {
            this.user = user;
            // An empty profile image string falls back to the placeholder image.
            if (user.getProfileImage().equals("")) {
                Picasso.with(ClassInviteActivity.this).load(R.mipmap.ic_placeholder).into(profileIv);
            } else {
                Picasso.with(ClassInviteActivity.this).load(user.getProfileImage()).into(profileIv);
            }
            nameTv.setText(user.getName());
            // The checkbox only mirrors selection state; selection changes come from the row click
            // handler.
            checkBox.setChecked(selectedUsers.contains(user));
        }
    }
}
