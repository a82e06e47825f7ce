/*
 * Shows a searchable, paginated list of schools and opens a detail screen for the tapped one.
 * Edits in the action bar search box and each resume reload the first page of 20 through
 * School.loadSchools, and binding the last row asks for the next page, which is appended to the
 * shared schools list. A request counter discards replies that are no longer the latest. The
 * loading and allLoaded flags stop duplicate page requests and requests past the end. City and
 * country from reverse geocoding the last known location go with every query.
 */
package com.wellanex.onthego.school;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.School;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class SearchSchoolActivity extends BaseActivity {
    @Bind(R.id.ass_main_recyclerview)
    RecyclerView mainRv;
    private SchoolAdapter mAdapter;

    /**
     * Backing list for the adapter; a first-page reply replaces it and a later page extends it.
     */
    private ArrayList<School> schools;
    private String searchText;
    /**
     * Set when a page comes back empty, which stops onBindViewHolder from asking for more; reset
     * whenever a query restarts from offset 0.
     */
    private boolean allLoaded;
    /**
     * Incremented per request, and a reply is applied only if its id still matches. Example:
     * typing two letters fires requests 1 and 2; if 1 answers after 2, it is dropped and cannot
     * overwrite the newer list.
     */
    private int latestRequestId;
    /**
     * True while the latest request is pending; a superseded reply returns before clearing it, so
     * the flag stays with the newest request.
     */
    private boolean loading;
    /**
     * Left empty when there is no last location or geocoding throws, and sent to loadSchools as
     * they are.
     */
    private String city, country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        schools = new ArrayList<>();
        searchText = "-1";
        allLoaded = false;
        city = "";
        country = "";

        setContentView(R.layout.activity_search_school);
        ButterKnife.bind(this);

        mAdapter = new SchoolAdapter();
        mainRv.setAdapter(mAdapter);

        View actionbarView = View.inflate(this, R.layout.container_search, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT
        );
        getSupportActionBar().setCustomView(actionbarView, layoutParams);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("");

        ((EditText) actionbarView.findViewById(R.id.cs_search_edittext)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts from row 0, so the new query's results replace the list
                // instead of being appended.
                searchText = s.toString();
                allLoaded = false;
                loadSchool(0, 20);
            }
        });

        // Geocoding runs synchronously in onCreate; any exception, including get(0) on an empty
        // address list, leaves city and country empty.
        if (Application.getContext().getLastLocation() != null) {
            try {
                Location location = Application.getContext().getLastLocation();
                Geocoder geo = new Geocoder(this, Locale.US);
                Address address = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1).get(0);
                country = address.getCountryName();
                city = address.getLocality();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreate as well, so this is also the first load of the screen.
        allLoaded = false;
        loadSchool(0, 20);
    }

    private void loadSchool(final int start, final int limit) {
        final WeakReference<SearchSchoolActivity> wr = new WeakReference<>(SearchSchoolActivity.this);
        final int requestId = ++latestRequestId;
        loading = true;

        School.loadSchools(this, searchText, "", city, country, start, limit, new School.SchoolLoadListener() {
            @Override
            public void onLoaded(boolean networkError, ArrayList<School> newSchools) {
                if (requestId != wr.get().latestRequestId) {
                    return;
                }
                wr.get().loading = false;
                if (networkError) {
                    wr.get().showNetworkError();
                    return;
                }

                // Offset 0 means a fresh query and replaces the list; any other offset appends the
                // next page.
                if (start == 0) {
                    wr.get().schools = newSchools;
                } else {
                    wr.get().schools.addAll(newSchools);
                }
                wr.get().mAdapter.notifyDataSetChanged();
                // Only an empty page marks the end, so after a short nonempty page one more
                // request is made when the last row is shown again.
                wr.get().allLoaded = newSchools.size() == 0;
            }
        });
    }

    class SchoolAdapter extends RecyclerView.Adapter<SchoolHolder> {
        @Override
        @NonNull
        public SchoolHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SchoolHolder(LayoutInflater.from(SearchSchoolActivity.this).inflate(R.layout.container_class_search, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SchoolHolder holder, int position) {
            holder.setSchool(schools.get(position));
            // Showing the final row asks for rows starting at the current count; for example with
            // 20 rows loaded it requests 20 to 39. The flags block a second request while one is
            // pending or after the end.
            if (!allLoaded && !loading && position == schools.size() - 1) {
                loadSchool(schools.size(), 20);
            }
        }

        @Override
        public int getItemCount() {
            return schools.size();
        }
    }

    class SchoolHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ccs_profile_imageview)
        ImageView profileIv;
        @Bind(R.id.ccs_name_textview)
        TextView nameTv;
        @Bind(R.id.ccs_owner_textview)
        TextView ownerTv;

        private School school;

        public SchoolHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The icon is the same for every row, so setSchool only updates the text.
            profileIv.setImageResource(R.mipmap.ic_school_identifier);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the school most recently passed to setSchool, so a recycled holder
                    // opens the school it currently shows.
                    Intent intent = new Intent(SearchSchoolActivity.this, SchoolDetailActivity.class);
                    intent.putExtra("school", school);
                    startActivity(intent);
                }
            });
        }

        private void setSchool(School school) {
            this.school = school;

            nameTv.setText(school.getName());
            ownerTv.setText(school.getCity() + ", " + school.getCountry());
        }
    }
}
