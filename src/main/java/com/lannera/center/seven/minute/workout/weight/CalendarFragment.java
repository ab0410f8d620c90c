/*
 * Shows a month calendar with a marker on each day that has a logged workout, and below it the
 * workouts of the chosen day. loadEvents reads all workouts from EventStore on a worker thread and
 * turns each one into a calendar event that carries its WorkoutStats as data. It then installs
 * these events on the CompactCalendarView and selects a day. selectDate runs through the handler
 * on the main thread, reads that day's events back from the view and refills selectedWorkouts, the
 * list the EventDataAdapter draws. allWorkouts is a cache shared by these tasks; refresh() clears
 * it so the next load rereads the store.
 */
package com.lannera.center.seven.minute.workout.weight;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.adapter.EventDataAdapter;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.billing.EventStore;
import com.lannera.center.seven.minute.workout.model.WorkoutStats;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarFragment extends BaseFragment implements View.OnClickListener {
    private Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
    /**
     * Label for the month header: a month and year print as the short month name, a dash and the
     * four-digit year; refresh() rebuilds it so a changed default locale applies.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
    private CompactCalendarView calendarView;
    private TextView monthText;
    private ListView listView;
    private EventDataAdapter listAdapter;
    private Handler handler;
    /**
     * Backing list of the EventDataAdapter; it is cleared and refilled in place so the adapter
     * sees changes after notifyDataSetChanged.
     */
    private ArrayList<WorkoutStats> selectedWorkouts;
    /**
     * Last day passed to selectDate; it stays null until the first selection runs, and refresh()
     * reopens this day.
     */
    private Date selectedDate;
    private ArrayList<WorkoutStats> allWorkouts;

    private void loadEvents(final Date date) {
        new AsyncTask() {
            // Filled on the worker thread and only read in onPostExecute, after doInBackground has
            // finished.
            List<Event> events = new ArrayList<>();

            @Override
            protected Object doInBackground(Object[] object) {
                // An empty cached list counts as not loaded, so the store is queried again. A
                // non-empty list is reused until refresh() clears it.
                if (allWorkouts == null || (allWorkouts != null && allWorkouts.size() == 0)) {
                    allWorkouts = EventStore.loadEvents(getActivity());
                }
                if (allWorkouts != null) {
                    for (WorkoutStats workout : allWorkouts) {
                        // Each workout becomes one marker in the tab colour; the WorkoutStats
                        // rides along as event data so selectDate can read it back from the view.
                        events.add(new Event(getResources().getColor(R.color.color_tab), workout.date, workout));
                    }
                }
                return null;
            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Old markers are removed first, so a reload does not show each workout twice.
                calendarView.removeAllEvents();
                calendarView.addEvents(events);
                // A day tap selects that day; scrolling to another month only relabels the header
                // and leaves the selected day and its list unchanged.
                calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
                    @Override
                    public void onDayClick(Date date) {
                        selectDate(date);
                    }

                    @Override
                    public void onMonthScroll(Date firstDayOfNewMonth) {
                        monthText.setText(monthFormat.format(firstDayOfNewMonth));
                    }
                });
                // Selection comes after the markers are in place, because selectDate reads the
                // day's events from the view.
                selectDate(date);
            }
        }.executeOnExecutor(AppUtils.createThreadPool());
    }

    private void selectDate(final Date date) {
        // Any selection still queued is dropped, so rapid taps leave only the last day to be
        // processed.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectedDate = date;
                monthText.setText(monthFormat.format(date));
                // The day's events are read here on the main thread, before the worker task
                // starts.
                final List eventList = calendarView.getEvents(date);

                new AsyncTask() {
                    ArrayList<WorkoutStats> workouts = new ArrayList<>();

                    @Override
                    protected Object doInBackground(Object[] object) {
                        if (eventList.size() > 0) {
                            // Walks the day's events from last to first, so the list shows them in
                            // reverse of the order the view returns.
                            for (int i = eventList.size() - 1; i >= 0; i--) {
                                Event event = (Event) eventList.get(i);
                                workouts.add((WorkoutStats) event.getData());
                            }
                        } else
                            workouts.add(null);
                        return null;
                    }

                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // The list is refilled in place rather than replaced, since the adapter
                        // holds this same instance.
                        selectedWorkouts.clear();
                        selectedWorkouts.addAll(workouts);
                        listAdapter.notifyDataSetChanged();
                    }
                }.executeOnExecutor(AppUtils.createThreadPool());
            }
        });
    }

    @Override
    public void refresh() {
        // The store is reread, so workouts logged since are marked.
        allWorkouts = null;
        // Rebuilt so a locale change since the view was created shows in the month label.
        monthFormat = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
        // Before onCreateView the view is null, so only the cache is cleared.
        if (calendarView != null) {
            calendarView.setLocale(TimeZone.getDefault(), Locale.getDefault());

            calendarView.setUseThreeLetterAbbreviation(true);

            // Reloads around the day last selected, or today if none was selected.
            loadEvents(selectedDate == null ? new Date() : selectedDate);

            if (selectedDate != null) {
                // A fresh list and adapter are installed; the reload started above still fills
                // them, because its selectDate task reads selectedWorkouts only when it finishes.
                selectedWorkouts = new ArrayList<>();
                listAdapter = new EventDataAdapter(getActivity(), selectedWorkouts);
                listView.setAdapter(listAdapter);
                calendarView.setCurrentDate(selectedDate);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again: reloaded, so workouts logged since are marked.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        // The arrows page the calendar one month back or forward; the selected day is not changed
        // here.
        if (v.getId() == R.id.previous) {
            calendarView.showPreviousMonth();
        } else if (v.getId() == R.id.next) {
            calendarView.showNextMonth();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_calendar_layout, container, false);
        // The calendar header is inflated without a parent and added to the list as a header view,
        // so it scrolls together with the day's workouts.
        View headerView = inflater.inflate(R.layout.calendar_layout, null);
        calendarView = (CompactCalendarView) headerView.findViewById(R.id.compactcalendar_view);
        monthText = (TextView) headerView.findViewById(R.id.current_month);
        listView = (ListView) rootView.findViewById(R.id.listView);

        calendarView.setUseThreeLetterAbbreviation(true);

        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.setCurrentDate(new Date());

        selectedWorkouts = new ArrayList<>();
        listAdapter = new EventDataAdapter(getActivity(), selectedWorkouts);
        // The header goes in before setAdapter, an order that older Android ListView versions
        // require.
        listView.addHeaderView(headerView);
        listView.setAdapter(listAdapter);

        // Created on the main thread, so selectDate's posted work runs there; it must exist before
        // loadEvents finishes, because that calls selectDate.
        handler = new Handler();

        // The first load marks all workouts and selects today.
        loadEvents(new Date());

        headerView.findViewById(R.id.previous).setOnClickListener(this);
        headerView.findViewById(R.id.next).setOnClickListener(this);

        ((ImageView) headerView.findViewById(R.id.img_next)).setColorFilter(getResources().getColor(R.color.color_tab));
        ((ImageView) headerView.findViewById(R.id.img_previous)).setColorFilter(getResources().getColor(R.color.color_tab));
        return rootView;
    }
}
