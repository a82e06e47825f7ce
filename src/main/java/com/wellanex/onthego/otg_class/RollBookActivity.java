/*
 * Shows a class's roll book: a month calendar marked with activity dots, and a list of members'
 * activities for the selected day. onCreate reads the class from the "class" extra, attaches the
 * list adapter, then sets up the calendar and loads the displayed month. Month changes go through
 * setupMonthOfCalendarView into loadMonthlyActivity, which refills the two date lists the dot
 * decorators read. Day selections go into loadDailyActivity, which replaces dailyActivities for
 * the adapter. Future months and days snap back to today, and tapping a row opens ReportActivity
 * for that member.
 */
package com.wellanex.onthego.otg_class;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.otg_class.DailyActivity;
import com.wellanex.onthego.objects.otg_class.MonthlyActivity;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RollBookActivity extends BaseActivity {

    @Bind(R.id.arb_calendar_view)
    MaterialCalendarView calendarView;
    @Bind(R.id.arb_prev_month_textview)
    TextView prevMonthTv;
    @Bind(R.id.arb_month_name_textview)
    TextView monthNameTv;
    @Bind(R.id.arb_activity_list)
    ListView mainList;

    private OTGClass otgClass;
    private ActivityAdapter mAdapter;

    /**
     * Filled by loadMonthlyActivity and read by the dot decorators on each redraw. A tile gets a
     * dot only if its Date equals a stored Date exactly, down to the millisecond.
     */
    private ArrayList<Date> monthlyReadActivities;
    private ArrayList<Date> monthlyWroteActivities;
    /**
     * Backing list for ActivityAdapter and the row click handler; loadDailyActivity replaces it as
     * a whole rather than editing it in place.
     */
    private ArrayList<DailyActivity> dailyActivities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roll_book);

        ButterKnife.bind(this);

        setTitle("Roll Book");

        Intent i = getIntent();
        otgClass = (OTGClass) i.getSerializableExtra("class");

        // The lists must exist before setupCalendarView, whose decorators read them.
        monthlyReadActivities = new ArrayList<>();
        monthlyWroteActivities = new ArrayList<>();
        dailyActivities = new ArrayList<>();

        mAdapter  = new ActivityAdapter();
        mainList.setAdapter(mAdapter);

        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes dailyActivities directly, matching the adapter's order;
                // the member's User goes to ReportActivity together with the same class.
                DailyActivity activity = dailyActivities.get(i);

                Intent intent = new Intent(RollBookActivity.this, ReportActivity.class);
                intent.putExtra("class", otgClass);
                intent.putExtra("user", activity.getUser());
                startActivity(intent);
            }
        });

        // setupCalendarView runs first so the decorators and listeners are in place before the
        // first month's data arrives and invalidateDecorators redraws them.
        setupCalendarView();
        setupMonthOfCalendarView();
    }

    private void setupCalendarView() {
        // Tiles of neighbouring months stay clickable, so a selected day can fall outside the
        // shown month.
        calendarView.setAllowClickDaysOutsideCurrentMonth(true);
        calendarView.setTopbarVisible(false);
        calendarView.setTileHeightDp(40);
        calendarView.setSelectionColor(Color.parseColor("#FF06ACEE"));

        // Greys weekend tiles; shouldDecorate converts each day to a Calendar and checks for
        // Saturday or Sunday.
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(day.getDate());
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                return (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_dark_grey)));
            }
        });

        // Future days get a lighter grey, and the date listener below also refuses to keep them
        // selected.
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return day.isAfter(CalendarDay.from(new Date()));
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_grey)));
            }
        });

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                setupMonthOfCalendarView(date);
            }
        });

        // A selected future day is replaced by today, both in the widget and in the date passed
        // on, so loadDailyActivity is never asked about a future day; deselection events load
        // nothing.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                if (selected) {
                    if (date.isAfter(CalendarDay.from(new Date()))) {
                        calendarView.setSelectedDate(new Date());
                        date = CalendarDay.from(new Date());
                    }

                    // Copies the day's time into a new Date instance that is handed to the loader.
                    Date date2 = new Date();
                    date2.setTime(date.getDate().getTime());

                    loadDailyActivity(date2);
                }
            }
        });

        // Wrote dates get the blue dot and read dates the yellow one; a day present in both lists
        // receives both spans.
        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                Date date = day.getDate();
                return monthlyWroteActivities.contains(date);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new DotSpan(6,  Color.parseColor("#FF06ACEE")));      //FF06ACEE
            }
        });

        calendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                Date date = day.getDate();
                return monthlyReadActivities.contains(date);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new DotSpan(6,  Color.parseColor("#FFFFCD00")));      //FFFFCD00
            }
        });

        // Queued on the widget so onTodayClick runs after this setup finishes, selecting today and
        // paging to its month.
        calendarView.post(new Runnable() {
            @Override
            public void run() {
                onTodayClick();
            }
        });

        {
            // Today's list loads straight away with the time cleared to midnight. For example,
            // 14:37:05.120 becomes 00:00:00.000 of the same day, so the daily load gets a day
            // boundary.
            Date date2 = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date2);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            date2 = cal.getTime();

            loadDailyActivity(date2);
        }
    }

    /**
     * Uses whatever month the widget currently shows as the starting point.
     */
    private void setupMonthOfCalendarView() {
        setupMonthOfCalendarView(calendarView.getCurrentDate());
    }

    private void setupMonthOfCalendarView(CalendarDay date) {
        // A date after today is not shown: the widget is moved back to today and nothing is loaded
        // for the future month.
        if (date.isAfter(CalendarDay.from(new Date()))) {
            calendarView.setCurrentDate(new Date());
            return;
        }

        monthNameTv.setText(date.getCalendar().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US));

        Calendar cal = date.getCalendar();
        // A separate calendar is built from year, month and day so the one-month shift leaves cal
        // intact for the monthly load below. Calendar.add clamps the day (the 31st into a 30-day
        // month gives the 30th), so the label always names the preceding month, e.g. "Feb" for a
        // March date.
        Calendar cal2 = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        cal2.add(Calendar.MONTH, -1);
        prevMonthTv.setText(new SimpleDateFormat("yyyy MMM", Locale.US).format(cal2.getTime()));

        loadMonthlyActivity(cal.getTime());
    }

    @OnClick(R.id.arb_prev_month_container)
    void onPrevMonthClick() {
        // Only the widget's page moves back a month here; the labels and data update through the
        // month-change listener.
        Calendar cal = calendarView.getCurrentDate().getCalendar();
        Calendar cal2 = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        cal2.add(Calendar.MONTH, -1);
        calendarView.setCurrentDate(cal2);
    }

    @OnClick(R.id.arb_today_textview)
    void onTodayClick() {
        // Selects today and pages the widget to today's month.
        calendarView.setSelectedDate(new Date());
        calendarView.setCurrentDate(new Date());
    }

    private void loadMonthlyActivity(Date date) {
        // Status 0 marks a read date and any other status a wrote date. Both lists are cleared
        // first, so they hold only the latest results. A null result with no network error leaves
        // the previous dots.
        otgClass.loadMonthlyActivity(this, date, new MonthlyActivity.ActivityLoaded() {
            @Override
            public void onLoaded(ArrayList<MonthlyActivity> results, boolean networkError) {
                if (networkError) {
                    showNetworkError();
                }
                else {
                    hideNetworkError();

                    if (results != null) {
                        monthlyReadActivities.clear();
                        monthlyWroteActivities.clear();

                        for (MonthlyActivity activity : results) {
                            if (activity.getStatus() == 0) {
                                monthlyReadActivities.add(activity.getDate());
                            }
                            else {
                                monthlyWroteActivities.add(activity.getDate());
                            }
                        }

                        // Decorators re-check their lists only on invalidate, so this redraw is
                        // what makes the new dots appear.
                        calendarView.invalidateDecorators();
                    }
                }
            }
        });
    }

    private void loadDailyActivity(Date date) {
        // The adapter reads the field on every call, so swapping in the result list and notifying
        // is enough; null results keep the previous list.
        otgClass.loadDailyActivity(this, date, new DailyActivity.ActivityLoaded() {
            @Override
            public void onLoaded(ArrayList<DailyActivity> results, boolean networkError) {
                if (networkError) {
                    showNetworkError();
                }
                else {
                    hideNetworkError();

                    if (results != null) {
                        dailyActivities = results;

                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Caches one row's views. It is built once per inflated row and kept in the row's tag by
     * ActivityAdapter.
     */
    class ActivityHolder {
        @Bind(R.id.cda_profile_imageview)
        ImageView profileIv;
        @Bind(R.id.cda_name_textview)
        TextView nameTv;
        @Bind(R.id.cda_time_textview)
        TextView timeTv;
        @Bind(R.id.cda_status_view)
        View statusV;

        public ActivityHolder(View v) {
            ButterKnife.bind(this, v);
        }

        public void setActivity(DailyActivity activity) {
            Picasso.with(RollBookActivity.this).
                    load(activity.getUser().getProfileImage()).
                    transform(new RoundedCornerTransform()).into(profileIv);
            nameTv.setText(activity.getUser().getName());

            Date postingDate = activity.getDate();
            // Elapsed time since posting, shown only under 24 hours and in the largest whole unit:
            // 90 minutes gives "1 h", 59 minutes "59 m", 45 seconds "45 s". A future posting date
            // yields a negative difference that fails both checks and is clamped to "0 s".
            long diffInMs  = new Date().getTime() - postingDate.getTime();

            if (diffInMs < 24*60*60*1000) {
                if (TimeUnit.MILLISECONDS.toHours(diffInMs) > 0) {
                    timeTv.setText(TimeUnit.MILLISECONDS.toHours(diffInMs) + " h");
                }
                else if (TimeUnit.MILLISECONDS.toMinutes(diffInMs) > 0) {
                    timeTv.setText(TimeUnit.MILLISECONDS.toMinutes(diffInMs) + " m");
                }
                else {
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                    if (seconds < 0) {
                        seconds = 0;
                    }
                    timeTv.setText(seconds + " s");
                }
            }
            else {
                // Older postings show no time; the text is still cleared because recycled rows
                // keep their last value.
                timeTv.setText("");
            }

            // Status 1 gives a green marker and any other status a yellow one.
            if (activity.getStatus() == 1) {
                statusV.setBackgroundResource(R.drawable.background_rounded_green);
            }
            else {
                statusV.setBackgroundResource(R.drawable.background_rounded_yellow);
            }
        }
    }

    /**
     * Lists dailyActivities as ActivityHolder rows, reusing the views handed back as convertView.
     */
    class ActivityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dailyActivities.size();
        }

        @Override
        public DailyActivity getItem(int position) {
            return dailyActivities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the member's user id, so ids stay distinct only while each user
            // appears once in the list.
            return dailyActivities.get(position).getUser().getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActivityHolder holder;

            // A new row is inflated and keeps its holder in the tag, while a recycled row reuses
            // its holder. setActivity overwrites the image, name, time and status, so no stale
            // values remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(RollBookActivity.this).
                        inflate(R.layout.container_daily_activity, parent, false);
                holder = new ActivityHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ActivityHolder) convertView.getTag();
            }

            holder.setActivity(getItem(position));

            return convertView;
        }
    }
}
