/*
 * Shows the user's schools and nearby schools in one sectioned list, and shows a
 * location-permission prompt when permission is missing. Each onResume calls loadSchools. It picks
 * a place from the last known location, geocoded off the main thread, or from the stored city,
 * asks School.loadSchools for results, and splits them into two lists before refreshing
 * SchoolAdapter. Once permission is granted, LocationListener stores GPS and network fixes as the
 * application's last location and triggers one extra reload. Row holders open the detail and
 * add-school screens or toggle a school, and a successful toggle reloads the list.
 */
package com.wellanex.onthego.school;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.School;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.SectionedRecyclerViewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SchoolListActivity extends BaseActivity {
    @Bind(R.id.asl_main_recyclerview)
    RecyclerView mainRv;
    @Bind(R.id.asl_location_permission_container)
    LinearLayout locationPermissionCt;
    @Bind(R.id.asl_location_permission_textview)
    TextView locationPermissionTv;

    /**
     * Holds the split of the last load result. SchoolAdapter reads both lists directly, and the
     * load callback clears and refills them before notifying it.
     */
    private ArrayList<School> mySchools = new ArrayList<School>();
    private ArrayList<School> nearBySchools = new ArrayList<School>();

    private SchoolAdapter mAdapter;

    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Set by the first accepted location fix and never reset. As a result, one activity instance
     * reloads from a fix at most once, and later fixes only update the stored location.
     */
    private boolean loadedFromLocationUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_list);

        // Fills the @Bind fields and the continue-button handler, so it must run before mainRv or
        // the permission views are used.
        ButterKnife.bind(this);

        mAdapter = new SchoolAdapter(this);
        mainRv.setAdapter(mAdapter);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            View headerView = LayoutInflater.from(this).inflate(R.layout.container_school_search_actionbar, null, false);
            headerView.findViewById(R.id.csla_white_board_search_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SchoolListActivity.this, SearchSchoolActivity.class);
                    startActivity(intent);
                }
            });
            actionbar.setCustomView(headerView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionbar.setDisplayShowCustomEnabled(true);
        }

        // When the location permissions are missing, the action bar is hidden and the explanation
        // panel is shown; onLocationContinueClick undoes both.
        if (!Utils.isPermissionsGranted(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            getSupportActionBar().hide();

            UserPref userPref = new UserPref(this);
            String lang = userPref.getBaseLanguage();
            SpannableString spannableString;
            // The text follows the stored base language, and any unlisted value falls back to
            // English. Bold span offsets are character indices into each exact string, with the
            // end excluded, so editing a text means moving its offsets. The Chinese and Japanese
            // texts get no spans.
            if (lang.equals("Korean")) {
                String description = "사용자의 현재 위치에서 이용할 수 있는 클래스와 스쿨을 추천 하려면, 스쿨 앱이 사용자 폰의 위치에 접근 할 수 있어야 합니다.";
                spannableString = new SpannableString(description);
                spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 5, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 22, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"), 45, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (lang.equals("Portuguese")) {
                String description = "Para sugerir aulas e escolas na sua localização, o aplicativo SCHOOOL precisa acessar a localização do seu dispositivo.";
                spannableString = new SpannableString(description);
                spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"),13, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"),78, 99, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (lang.equals("Chinese")) {
                String description = "要建议您所在地的班级和学校，CHOOOL应用程序需要访问您的设备位置。";
                spannableString = new SpannableString(description);
            } else if (lang.equals("Japanese")) {
                String description = "あなたの場所でクラスや学校を提案するには、SCHOOOLアプリはあなたのデバイスの場所にアクセスする必要があります。";
                spannableString = new SpannableString(description);
            } else {
                String description = "To suggest classes and schools in your location, SCHOOOL app needs to access your device location.";
                spannableString = new SpannableString(description);
                spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"),11, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"),70, 76, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TypefaceSpan("MuliBold.ttf"),89, 97, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            locationPermissionTv.setText(spannableString);

            locationPermissionCt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the add, search or detail screens shows current
        // lists.
        loadSchools();
    }

    @Override
    public void onPause() {
        // Records when the screen is left; SchoolHolder.setSchool marks schools dated after this
        // moment as new. A failure is only logged, so super.onPause still runs.
        try {
            UserPref userPref = new UserPref(this);
            userPref.setClassRecommendationCheck(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Listening that no fix within 100 m has ended stops with the screen.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Called from onResume, from the first accepted location fix and after a successful add
     * toggle.
     */
    private void loadSchools() {
        // The callback reaches the activity only through a weak reference, so a reply that arrives
        // after the activity is gone stops at the null check.
        final WeakReference<SchoolListActivity> wr = new WeakReference<>(this);
        final School.SchoolLoadListener listener = new School.SchoolLoadListener() {
            @Override
            public void onLoaded(boolean isError, ArrayList<School> schools) {
                if (wr.get() == null) {
                    return;
                }
                if (isError) {
                    wr.get().showNetworkError();
                } else {
                    wr.get().hideNetworkError();

                    wr.get().mySchools.clear();
                    wr.get().nearBySchools.clear();
                    // Schools that are added or owned go to mySchools, and only schools that are
                    // neither go to nearBySchools. Both lists are cleared first, so each reply
                    // replaces the previous split. An empty result leaves both lists empty, which
                    // makes the adapter show its single placeholder row.
                    for (School school : schools) {
                        if (!school.isAdded() && !school.isMine()) {
                            wr.get().nearBySchools.add(school);
                        } else {
                            wr.get().mySchools.add(school);
                        }
                    }
                    wr.get().mAdapter.notifyDataSetChanged();

                    (new UserPref(wr.get())).setNewSchoolExists(false);
                }
            }
        };

        UserPref userPref = new UserPref(this);
        String city = userPref.getLocation();
        Location location = Application.getContext().getLastLocation();
        // A stored value with commas keeps only its second part, trimmed: "Midtown, Lisbon"
        // becomes "Lisbon". A value without a comma is used whole.
        if (city.contains(",")) {
            String[] components = city.split(",");
            city = components[1].trim();
        }
        // With a last known location, the search uses the reverse-geocoded country and locality.
        // Without one, the stored city is passed straight to School.loadSchools on this thread.
        if (location != null) {
            final String storedCity = city;
            final Location lastLocation = location;
            // Geocoding can block on the network, so it runs off the main thread, and the search
            // starts back on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Geocoder gcd = new Geocoder(SchoolListActivity.this, Locale.US);
                        List<Address> addresses = gcd.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                        // Only the first match is read. An empty list throws here and, like a
                        // geocoder I/O failure, falls into the catch, which searches by the stored
                        // city instead.
                        Address address = addresses.get(0);

                        final String country = address.getCountryName();
                        final String locality = address.getLocality();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Country takes the argument where the fallback passes the city,
                                // and locality takes the next one; the other arguments match the
                                // fallback call.
                                School.loadSchools(SchoolListActivity.this, "", country, locality, "", 0, 0, listener);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                School.loadSchools(SchoolListActivity.this, "", storedCity, "", "", 0, 0, listener);
                            }
                        });
                    }
                }
            }).start();
        } else {
            School.loadSchools(this, "", city, "", "", 0, 0, listener);
        }
    }

    /**
     * Hides the panel, shows the action bar again and requests both permissions with request code
     * 0, which onRequestPermissionsResult checks. Location updates start only once that result
     * reports both permissions granted.
     */
    @OnClick(R.id.asl_location_permission_continue)
    void onLocationContinueClick() {
        locationPermissionCt.setVisibility(View.GONE);
        // The manager and listener are made once this button has been pressed, or by
        // onRequestPermissionsResult when the screen was recreated while the dialog was open.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener();
        getSupportActionBar().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both permissions must come back granted, as the two entries requested. A partial grant
        // or a cancelled dialog, which gives empty arrays, registers nothing.
        if (requestCode == 0) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (locationManager == null) {
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    locationListener = new LocationListener();
                }
                // The GPS and network providers feed the same listener, each at most every 100 ms
                // and after 100 m of movement. removeUpdates on that listener stops both at once.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 100, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 100, locationListener);
            }
        }
    }

    class LocationListener implements android.location.LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes without an accuracy, or with an accuracy of 450 m or worse, are ignored. A fix
            // at 100 m or better also stops all updates. Example: a 300 m fix is stored and
            // triggers the one reload; a later 80 m fix is stored and stops updates but does not
            // reload.
            if (location == null || !location.hasAccuracy() || location.getAccuracy() >= 450) {
                return;
            }
            if (location.getAccuracy() <= 100) {
                locationManager.removeUpdates(locationListener);
            }
            Application.getContext().setLastLocation(location);
            if (!loadedFromLocationUpdate) {
                loadedFromLocationUpdate = true;
                loadSchools();
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) { }

        @Override
        public void onProviderEnabled(String s) { }

        @Override
        public void onProviderDisabled(String s) { }
    }

    /**
     * Uses three sections: 0 holds the user's schools, 1 nearby schools, and 2 a single
     * placeholder row shown only when both lists are empty. Sections 0 and 1 start with a header
     * row, followed by one row per school, and have no rows at all when their list is empty.
     */
    class SchoolAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder, SchoolListActivity> {
        private WeakReference<SchoolListActivity> wr;

        public SchoolAdapter(SchoolListActivity activity) {
            wr = new WeakReference<>(activity);
        }

        @Override
        public int numberOfSections() {
            return 3;
        }

        @Override
        public int numberOfRows(int section) {
            if (section == 0) {
                // Example: two own schools and no nearby ones give 3, 0 and 0 rows; with both
                // lists empty the counts are 0, 0 and 1.
                return wr.get().mySchools.size() == 0 ? 0 : (wr.get().mySchools.size() + 1);
            } else if (section == 1) {
                return wr.get().nearBySchools.size() == 0 ? 0 : (wr.get().nearBySchools.size() + 1);
            }
            return wr.get().mySchools.size() == 0 && wr.get().nearBySchools.size() == 0 ? 1 : 0;
        }

        @Override
        public int getItemViewType(int section, int row) {
            // Type 3 is the placeholder, 0 the own-schools header, 1 the nearby header and 2 a
            // school row. The all-empty check comes first because in that case the only row is
            // section 2, row 0.
            if (mySchools.size() == 0 && nearBySchools.size() == 0) {
                return 3;
            }
            if (row == 0) {
                return section == 0 && mySchools.size() != 0 ? 0 : 1;
            }
            return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header types 0, 1 and 3 share SchoolHeaderHolder and differ only by layout; every
            // other type gets a school row.
            if (viewType == 0) {
                View itemView = LayoutInflater.from(wr.get()).inflate(R.layout.container_my_school_header, parent, false);
                return new SchoolHeaderHolder(itemView, wr);
            } else if (viewType == 1) {
                View itemView = LayoutInflater.from(wr.get()).inflate(R.layout.container_school_nearby_header, parent, false);
                return new SchoolHeaderHolder(itemView, wr);
            } else if (viewType == 3) {
                View itemView = LayoutInflater.from(wr.get()).inflate(R.layout.container_no_school_header, parent, false);
                return new SchoolHeaderHolder(itemView, wr);
            }
            View itemView = LayoutInflater.from(wr.get()).inflate(R.layout.container_school_list, parent, false);
            return new SchoolHolder(itemView, wr);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int row) {
            // The add icon shows on the own-schools header and on the placeholder, and on the
            // nearby header only when the user has no schools of their own.
            if (row == 0) {
                ((SchoolHeaderHolder) holder).setAddVisible(section == 2 || section == 0 || mySchools.size() == 0);
            } else {
                // Row 0 is the header, so row r shows item r - 1 of its section's list.
                School school = (section == 0 ? mySchools : nearBySchools).get(row - 1);
                ((SchoolHolder) holder).setSchool(school);
            }
        }
    }

    /**
     * Used for all three header layouts. infoIv is bound only in layouts that contain the info
     * image.
     */
    public class SchoolHeaderHolder extends RecyclerView.ViewHolder {
        @Nullable
        @Bind(R.id.asl_info_imageview)
        ImageView infoIv;
        @Bind(R.id.sla_add_imageview)
        ImageView addIv;

        private WeakReference<SchoolListActivity> wr;

        public SchoolHeaderHolder(View itemView, WeakReference<SchoolListActivity> wr) {
            super(itemView);

            this.wr = wr;

            ButterKnife.bind(this, itemView);

            addIv.setColorFilter(Color.parseColor("#FF636363"));

            // Any language other than the four listed keeps the English image.
            if (infoIv != null) {
                int resId = R.mipmap.ic_school_nearby_english;
                UserPref userPref = new UserPref(wr.get());
                String lang = userPref.getBaseLanguage();
                switch (lang) {
                    case "Korean":
                        resId = R.mipmap.ic_school_nearby_korean;
                        break;
                    case "Chinese":
                        resId = R.mipmap.ic_school_nearby_chinese;
                        break;
                    case "Japanese":
                        resId = R.mipmap.ic_school_nearby_japanese;
                        break;
                    case "Portuguese":
                        resId = R.mipmap.ic_school_nearby_portuguese;
                        break;
                }
                infoIv.setImageResource(resId);
            }
        }

        public void setAddVisible(boolean visible) {
            if (visible) {
                addIv.setVisibility(View.VISIBLE);
            } else {
                addIv.setVisibility(View.GONE);
            }
        }

        /**
         * startActivity resolves to the enclosing activity because this is an inner class; the
         * intent's context comes from the weak reference.
         */
        @OnClick(R.id.sla_add_imageview)
        void onAddClick() {
            Intent intent = new Intent(wr.get(), AddSchoolActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Tapping the row opens SchoolDetailActivity with the bound school as the "school" extra.
     */
    public class SchoolHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.csl_name_textview)
        TextView nameTv;
        @Bind(R.id.csl_new_indicator_imageview)
        ImageView newIndicatorIv;
        @Bind(R.id.csl_add_imageview)
        ImageView addIv;
        @Bind(R.id.csl_detail_disclosure_imageview)
        ImageView detailIv;

        private WeakReference<SchoolListActivity> wr;
        /**
         * Holds the school last bound by setSchool, so the clicks on a recycled holder act on its
         * current row.
         */
        private School school;

        public SchoolHolder(View itemView, WeakReference<SchoolListActivity> wr) {
            super(itemView);

            this.wr = wr;

            ButterKnife.bind(this, itemView);

            final WeakReference<SchoolHolder> weakSelf = new WeakReference<SchoolHolder>(this);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(weakSelf.get().wr.get(), SchoolDetailActivity.class);
                    intent.putExtra("school", weakSelf.get().school);
                    weakSelf.get().wr.get().startActivity(intent);
                }
            });
        }

        private void setSchool(School school) {
            this.school = school;

            nameTv.setText(school.getName());

            // Own schools show the disclosure image instead of the add icon. For other schools, a
            // date later than the check stored in onPause shows the new image and makes the icon
            // unclickable; otherwise the icon shows the added or add state and can be clicked.
            // Example: a check at 1000 ms and a school dated at 1500 ms give the new image.
            if (school.isMine()) {
                addIv.setVisibility(View.GONE);
                detailIv.setVisibility(View.VISIBLE);
            } else {
                detailIv.setVisibility(View.GONE);
                addIv.setVisibility(View.VISIBLE);

                UserPref userPref = new UserPref(wr.get());
                if (userPref.classRecommendationCheck().getTime() < school.getDate().getTime()) {
                    addIv.setImageResource(R.mipmap.ic_new_school_short);
                    addIv.setClickable(false);
                } else {
                    addIv.setClickable(true);
                    if (school.isAdded()) {
                        addIv.setImageResource(R.mipmap.ic_added_school);
                    } else {
                        addIv.setImageResource(R.mipmap.ic_add_school);
                    }
                }
            }
        }

        @OnClick(R.id.csl_add_imageview)
        void onAddClick() {
            // Does nothing until a school is bound and while the activity is gone. The icon is
            // dimmed and disabled during the request, then restored in onDone whatever the
            // outcome.
            if (school != null && wr.get() != null) {
                addIv.setAlpha(0.3f);
                addIv.setClickable(false);
                final WeakReference<SchoolHolder> weakHolder = new WeakReference<SchoolHolder>(this);
                school.toggleAdd(wr.get(), new School.SchoolProcessedListener() {
                    @Override
                    public void onDone(boolean isError) {
                        if (wr.get() == null || weakHolder.get() == null) {
                            return;
                        }
                        weakHolder.get().addIv.setAlpha(1);
                        weakHolder.get().addIv.setClickable(true);
                        if (isError) {
                            wr.get().showNetworkError();
                        } else {
                            wr.get().hideNetworkError();
                            // Reloads because the school's added state decides whether it belongs
                            // in mySchools or nearBySchools.
                            wr.get().loadSchools();
                        }
                    }
                });
            }
        }
    }
}
