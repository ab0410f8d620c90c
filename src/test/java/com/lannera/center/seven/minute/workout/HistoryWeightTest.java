package com.lannera.center.seven.minute.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.billing.EventStore;
import com.lannera.center.seven.minute.workout.billing.PreferenceHelper;
import com.lannera.center.seven.minute.workout.model.WeightRecord;
import com.lannera.center.seven.minute.workout.model.WorkoutStats;
import com.lannera.center.seven.minute.workout.widget.custom.BMIView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The calendar tab and the weight tab. */
@RunWith(RobolectricTestRunner.class)
public class HistoryWeightTest {
    private Activity activity;
    private final Calendar now = Calendar.getInstance();
    private final int today = now.get(Calendar.DAY_OF_MONTH);

    // The fragments load on their own threads: run the main looper until the screen shows it.
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ---- calendar ----

    private WorkoutStats logWorkout(long duration, double kcal) {
        // As DoExerciseActivity logs a finished workout.
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<WorkoutStats> events = EventStore.loadEvents(context);
        WorkoutStats event = new WorkoutStats();
        event.date = System.currentTimeMillis();
        event.duration = duration;
        event.kcal = kcal;
        events.add(event);
        EventStore.saveEvents(context, events);
        return event;
    }

    private List<View> dayRows() {
        // The calendar's header sits in the list (the workouts tab has a listView too).
        View list = activity.findViewById(R.id.compactcalendar_view);
        while (!(list instanceof ListView)) {
            list = (View) list.getParent();
        }
        ListAdapter adapter = ((ListView) list).getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = ((ListView) list).getHeaderViewsCount(); i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, (ListView) list));
        }
        return rows;
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean noData(View row) {
        return row.findViewById(R.id.no_data).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.data).getVisibility() == View.GONE;
    }

    private static int intField(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(object);
    }

    // Taps a day of the shown month where the calendar draws it (weeks start on Monday).
    private void tapDay(int day) throws Exception {
        View view = activity.findViewById(R.id.compactcalendar_view);
        Field field = view.getClass().getDeclaredField("compactCalendarController");
        field.setAccessible(true);
        Object c = field.get(view);
        Calendar first = (Calendar) now.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = day - 1 + (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        float x = cell % 7 * intField(c, "widthPerDay") + intField(c, "paddingWidth")
                + intField(c, "paddingRight") - intField(c, "paddingLeft");
        float y = (cell / 7 + 1) * intField(c, "heightPerDay") + intField(c, "paddingHeight");
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void calendarListsLoggedWorkoutsOnTheirDay() throws Exception {
        activity = AppHost.launch();
        click(R.id.tab_calendar);
        idleUntil(() -> dayRows().size() == 1 && noData(dayRows().get(0)));

        WorkoutStats first = logWorkout(125000, 42.4);
        click(R.id.tab_workouts);
        click(R.id.tab_calendar);
        idleUntil(() -> dayRows().size() == 1 && !noData(dayRows().get(0)));
        View row = dayRows().get(0);
        assertEquals(AppUtils.formatTime(first.date), rowText(row, R.id.txtDate));
        assertEquals("42 kcal", rowText(row, R.id.txtKcal));
        assertEquals("02:05", rowText(row, R.id.txtDuration));

        // A second workout the same day is listed too, the newest first.
        logWorkout(3723000, 0);
        click(R.id.tab_weight);
        click(R.id.tab_calendar);
        idleUntil(() -> dayRows().size() == 2);
        assertEquals("01:02:03", rowText(dayRows().get(0), R.id.txtDuration));
        assertEquals("02:05", rowText(dayRows().get(1), R.id.txtDuration));

        // Logged while the tab shows, a workout is listed once the screens refresh for a language.
        logWorkout(60000, 0);
        shadowOf(activity).clickMenuItem(R.id.action_language);
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.language)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idleUntil(() -> dayRows().size() == 3);

        // Another day has none.
        tapDay(today == 1 ? 2 : 1);
        idleUntil(() -> dayRows().size() == 1 && noData(dayRows().get(0)));

        SimpleDateFormat format = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
        Calendar month = (Calendar) now.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        click(R.id.previous);
        assertEquals(format.format(month.getTime()), text(R.id.current_month));
        month.add(Calendar.MONTH, 2);
        click(R.id.next);
        click(R.id.next);
        assertEquals(format.format(month.getTime()), text(R.id.current_month));
    }

    // ---- weight ----

    private Dialog openWeightDialog() {
        click(R.id.tab_weight);
        click(R.id.bmi_edit);
        return ShadowDialog.getLatestDialog();
    }

    private static void save(Dialog dialog, String weight, String height) {
        ((EditText) dialog.findViewById(R.id.txt_weight)).setText(weight);
        ((EditText) dialog.findViewById(R.id.txt_height)).setText(height);
        dialog.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ILineDataSet chartData() {
        LineChart chart = (LineChart) activity.findViewById(R.id.chart1);
        return chart.getData() == null ? null : chart.getData().getDataSetByIndex(0);
    }

    private float chartWeight(int day) {
        return chartData().getEntryForIndex(day - 1).getY();
    }

    private File monthFile(int month, int year) {
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir
                + "/files/" + month + "_" + year + "_list_weight.json");
    }

    @Test
    public void weightSavedShowsInSummaryBmiAndChart() throws Exception {
        activity = AppHost.launch();
        // A weight that a finished workout saved shows when the tab is opened.
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.setFloatPref(context, "m_weight", 80);
        PreferenceHelper.setFloatPref(context, "min_weight", 80);
        PreferenceHelper.setFloatPref(context, "max_weight", 80);
        Dialog dialog = openWeightDialog();
        assertEquals("80.0kg", text(R.id.current_weight));
        assertEquals("80.0", ((EditText) dialog.findViewById(R.id.txt_weight)).getText().toString());

        save(dialog, "70", "175");
        assertFalse(dialog.isShowing());
        assertEquals("70.0kg", text(R.id.current_weight));
        assertEquals("70.0kg", text(R.id.min_weight));
        assertEquals("80.0kg", text(R.id.max_weight));
        assertEquals("175.0cm", text(R.id.notelist_height));
        Field bmi = BMIView.class.getDeclaredField("bmiValue");
        bmi.setAccessible(true);
        assertEquals(22.9f, bmi.getFloat(activity.findViewById(R.id.bmi_view)), 0.001f);

        idleUntil(() -> chartWeight(today) == 70f);
        assertEquals(now.getActualMaximum(Calendar.DATE), chartData().getEntryCount());
        // The first weigh-in fills no earlier day.
        for (int day = 1; day < today; day++) {
            assertEquals(0f, chartWeight(day), 0f);
        }
        assertEquals(70f, EventStore.loadWeights(context, now).get(today - 1).weight, 0f);
    }

    @Test
    public void weightOrHeightOutOfRangeIsRefused() throws Exception {
        activity = AppHost.launch();
        Dialog dialog = openWeightDialog();
        save(dialog, "15", "175");
        assertEquals(activity.getString(R.string.wk_weight_fail), ShadowToast.getTextOfLatestToast());
        save(dialog, "70", "20");
        assertEquals(activity.getString(R.string.wk_height_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0f, PreferenceHelper.getFloatPref(context, "m_weight"), 0f);
        assertEquals(0L, PreferenceHelper.getLongPref(context, "init_day"));
        assertFalse(monthFile(now.get(Calendar.MONTH), now.get(Calendar.YEAR)).exists());
    }

    @Test
    public void laterWeighInFillsEmptyDaysSinceTheFirst() throws Exception {
        // The first weigh-in was a day ago.
        Calendar first = (Calendar) now.clone();
        first.add(Calendar.DAY_OF_MONTH, -1);
        PreferenceHelper.setLongPref(RuntimeEnvironment.getApplication(), "init_day", first.getTimeInMillis());
        activity = AppHost.launch();
        save(openWeightDialog(), "70", "175");
        idleUntil(() -> chartWeight(today) == 70f);
        for (int day = 1; day < today; day++) {
            assertEquals("day " + day, day == today - 1 ? 70f : 0f, chartWeight(day), 0f);
        }
    }

    @Test
    public void monthAndYearPickersLoadThatMonth() throws Exception {
        int month = (now.get(Calendar.MONTH) + 1) % 12, year = now.get(Calendar.YEAR);
        File file = monthFile(month, year);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("[{\"weight\":60.0},{\"weight\":0.0},{\"weight\":61.5}]");
        }
        activity = AppHost.launch();
        click(R.id.tab_weight);
        idleUntil(() -> chartData() != null);

        click(R.id.month);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker)).setValue(month);
        dialog.findViewById(R.id.ok).performClick();
        idleUntil(() -> chartData().getEntryCount() == 3);
        assertEquals(activity.getResources().getStringArray(R.array.month)[month], text(R.id.month));
        assertEquals(60f, chartWeight(1), 0f);
        assertEquals(61.5f, chartWeight(3), 0f);
        // A weight saved meanwhile goes to this month; the month shown keeps its own.
        save(openWeightDialog(), "70", "175");
        File thisMonth = monthFile(now.get(Calendar.MONTH), now.get(Calendar.YEAR));
        idleUntil(() -> thisMonth.exists());
        List<WeightRecord> saved = EventStore.loadWeights(activity, now);
        assertEquals(now.getActualMaximum(Calendar.DATE), saved.size());
        assertEquals(70f, saved.get(today - 1).weight, 0f);
        idleUntil(() -> chartData().getEntryCount() == 3);
        assertEquals(60f, chartWeight(1), 0f);

        // The same month a year earlier has no file: one empty day each.
        click(R.id.year);
        dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker)).setValue(year - 1);
        dialog.findViewById(R.id.ok).performClick();
        Calendar other = Calendar.getInstance();
        other.set(year - 1, month, 1);
        idleUntil(() -> chartData().getEntryCount() == other.getActualMaximum(Calendar.DATE));
        assertEquals(String.valueOf(year - 1), text(R.id.year));
        assertEquals(0f, chartWeight(1), 0f);
    }
}
