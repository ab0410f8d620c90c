/*
 * Walks a workout plan end to end in Robolectric: the category list on the workouts tab, the level
 * dialog, the plan's day grid, a day of exercises through to the completion screen, and the
 * exercise instructions. Helpers chain together: openPlan launches the main screen, taps a
 * category and a level, then builds ListWorkOutActivity from the recorded intent; startDay does
 * the same for DoExerciseActivity; next and toCompletion step through the exercise screens. Some
 * work runs on other threads or in real time, so helpers poll with Thread.sleep while advancing
 * the main looper. Results are checked through the stored preferences and EventStore, and static
 * state on the activities and AppUtils is cleared after each test.
 */
package com.lannera.center.seven.minute.workout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.billing.EventStore;
import com.lannera.center.seven.minute.workout.billing.PreferenceHelper;
import com.lannera.center.seven.minute.workout.billing.PurchaseManager;
import com.lannera.center.seven.minute.workout.iab.BillingClient;
import com.lannera.center.seven.minute.workout.model.WorkoutStats;
import com.lannera.center.seven.minute.workout.weight.WorkoutListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Start, a category, a level, the plan's days, a day done to its completion screen, and an
 * exercise's instructions.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutPlansTest {
    /**
     * The application context, used to read and write the same preferences and stored events that
     * the activities use.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by the test or by openPlan. categories and openCategory read the fragments and dialogs
     * from it.
     */
    private Activity main;
    /**
     * Kept so a test can later hand a result for this request back to the main screen with
     * receiveResult.
     */
    private Intent planIntent;

    @After
    public void reset() {
        BillingClient.setOwnedForTest();
        AppUtils.activity = null;
        ListWorkOutActivity.workoutGroups = null;
        ListWorkOutActivity.TRAINING_CUR_GROUP_ID = null;
        MainActivity.currentType = null;
        MainActivity.CURRENT_TRAINING_PLAN_ID = null;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever becomes due, including delayed
        // posts. Unlike a plain idle, it does not wait in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The workouts tab's list, once its background load has shown the categories. */
    private ListView categories() throws Exception {
        // Stays null if no WorkoutListFragment is attached, and the count check below then throws.
        ListView list = null;
        for (Fragment f : main.getFragmentManager().getFragments())
            if (f instanceof WorkoutListFragment)
                list = (ListView) f.getView().findViewById(R.id.listView);
        // The list is filled by a background load whose result arrives through the main looper.
        // The loop therefore both sleeps in real time and advances the looper, for up to 5 s, and
        // may return a list that is still empty.
        long end = System.currentTimeMillis() + 5000;
        while (list.getCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(10);
        }
        return list;
    }

    /** Taps a category on the workouts tab and returns its level dialog. */
    private Dialog openCategory(int index) throws Exception {
        ListView list = categories();
        // A fresh row view is built from the adapter for the click, because the list has no
        // laid-out children to click. The dialog the click opens is then read back as the latest
        // one.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        return ShadowDialog.getLatestDialog();
    }

    /** From the start: a category, then the plan's row in the level dialog. */
    private ListWorkOutActivity openPlan(int category, int planId) throws Exception {
        main = AppHost.launch();
        openCategory(category).findViewById(planId).performClick();
        // Starting the plan screen is delayed after the tap. Without advancing 300 ms no intent
        // would be recorded yet; the leaving test relies on the same delay.
        idle(300);
        planIntent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ListWorkOutActivity.class, planIntent).setup().get();
    }

    private static TextView dayCell(ListWorkOutActivity days, int position) {
        GridView grid = (GridView) days.findViewById(R.id.gridView);
        // Each call builds a new cell from the adapter, so the text reflects the adapter's current
        // state, for example after a day has been completed.
        return (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.text);
    }

    private static Intent tapDay(ListWorkOutActivity days, int position) {
        GridView grid = (GridView) days.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Returns null when the tap starts nothing, which is what a locked day does; the tap opens
        // a dialog instead.
        return shadowOf(days).getNextStartedActivity();
    }

    private static DoExerciseActivity startDay(ListWorkOutActivity days, int position) {
        return Robolectric.buildActivity(DoExerciseActivity.class, tapDay(days, position)).setup().get();
    }

    /** Taps next until the screen changes (a timed exercise first counts down in real time). */
    private static void next(DoExerciseActivity ex) throws Exception {
        ViewGroup root = (ViewGroup) ex.findViewById(R.id.rootView);
        // The screen counts as changed when the root's first child is a different view object,
        // because each step replaces that child.
        View before = root.getChildAt(0);
        // Taps repeatedly for up to 15 s. A tap during a countdown may do nothing, so it is tried
        // again after 700 ms of looper time and 50 ms of real time. The assertion fails the test
        // if the screen never changed.
        long end = System.currentTimeMillis() + 15000;
        while (root.getChildAt(0) == before && System.currentTimeMillis() < end) {
            ex.findViewById(R.id.btnNext).performClick();
            idle(700);
            Thread.sleep(50);
        }
        assertTrue(root.getChildAt(0) != before);
    }

    private static void toCompletion(DoExerciseActivity ex) throws Exception {
        // Stops at the first screen that has a finish button, checking at most 20 steps. The title
        // check then confirms it is the completion screen.
        for (int i = 0; i < 20 && ex.findViewById(R.id.btnFinish) == null; i++)
            next(ex);
        assertEquals(ex.getString(R.string.wk_completed), ex.getTitle().toString());
    }

    private ArrayList<WorkoutStats> awaitEvents() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Polls only the store, without advancing the looper, for up to 5 s. It returns whatever
        // is stored then, possibly an empty list.
        while (EventStore.loadEvents(app).isEmpty() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return EventStore.loadEvents(app);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dayDoneFromTheStartIsLoggedAndMovesThePlanOn() throws Exception {
        main = AppHost.launch();
        ListView list = categories();
        // Five categories; the third (index 2) is "Butt". Its day label is hidden because no day
        // of any of its plans has been done yet.
        assertEquals(5, list.getCount());
        View butt = list.getAdapter().getView(2, null, list);
        assertEquals("Butt", ((TextView) butt.findViewById(R.id.txtText)).getText().toString());
        assertEquals(View.GONE, butt.findViewById(R.id.txtDay).getVisibility());

        Dialog level = openCategory(2);
        assertEquals("Advanced 2", ((TextView) level.findViewById(R.id.hard_plan_2).findViewById(R.id.name)).getText().toString());
        level.findViewById(R.id.easy_plan_1).performClick();
        idle(300);
        planIntent = shadowOf(main).getNextStartedActivity();
        // The easy_plan_1 row of this category starts the plan with type "butt_plans/beginner1".
        // The same string is the preference key for the plan's progress.
        assertEquals("butt_plans/beginner1", planIntent.getStringExtra("type"));
        ListWorkOutActivity days = Robolectric.buildActivity(ListWorkOutActivity.class, planIntent).setup().get();
        Toolbar bar = (Toolbar) days.findViewById(R.id.toolbar);
        assertEquals("Butt", bar.getTitle().toString());
        assertEquals("Beginner 1", bar.getSubtitle().toString());
        // The plan has three day cells. The first cell shows its number "1" because it is the next
        // day to do.
        assertEquals(3, ((GridView) days.findViewById(R.id.gridView)).getCount());
        assertEquals("1", dayCell(days, 0).getText().toString());

        DoExerciseActivity ex = startDay(days, 0);
        // The first screen is the preparation screen that names the upcoming exercise. The first
        // next moves to "Exercise 1/3".
        assertEquals("Squats", text(ex, R.id.next_exercise_title));
        next(ex);
        assertEquals("Exercise 1/3", ex.getTitle().toString());
        assertEquals("Squats x 8", text(ex, R.id.title_exercise));
        assertTrue(text(ex, R.id.txt_content).startsWith("• Stand with your feet shoulder-width apart."));
        next(ex);
        assertEquals("Rest", ex.getTitle().toString());
        // During the rest, the text-to-speech announcement ends with the name of the next
        // exercise.
        assertTrue(shadowOf(AppUtils.tts).getLastSpokenText().endsWith("Glute Bridge"));
        toCompletion(ex);
        // The completion screen reports 3 exercises done for this day.
        assertEquals("3", text(ex, R.id.exercise_number));

        ((EditText) ex.findViewById(R.id.txt_weight)).setText("70");
        ex.findViewById(R.id.btnFinish).performClick();
        assertTrue(ex.isFinishing());
        // Finishing with a weight of 70 logs one event, stores 70 as the current weight and
        // records it as today's weight. The weight list is indexed by day of month minus one, so
        // the 1st is index 0.
        assertEquals(1, awaitEvents().size());
        assertEquals(70f, PreferenceHelper.getFloatPref(app, "m_weight"), 0);
        Calendar today = Calendar.getInstance();
        assertEquals(70f, EventStore.loadWeights(app, today).get(today.get(Calendar.DAY_OF_MONTH) - 1).weight, 0);
        // The plan's days: day 1 checked, day 2 next.
        assertEquals("", dayCell(days, 0).getText().toString());
        assertEquals("2", dayCell(days, 1).getText().toString());
        // Back on the workouts tab, the category and the level show the day.
        shadowOf(main).receiveResult(planIntent, Activity.RESULT_CANCELED, null);
        idle(100);
        TextView day = (TextView) categories().getChildAt(2).findViewById(R.id.txtDay);
        assertEquals(View.VISIBLE, day.getVisibility());
        assertEquals("Day 1", day.getText().toString());
        level = openCategory(2);
        assertEquals("Day 1", ((TextView) level.findViewById(R.id.easy_plan_1).findViewById(R.id.day)).getText().toString());
    }

    private static boolean ringPaused(DoExerciseActivity ex) throws Exception {
        // Reads the private "paused" flag of the exercise's progress ring by reflection, because
        // pausing is otherwise visible only through the pause button.
        java.lang.reflect.Field ring = DoExerciseActivity.class.getDeclaredField("progressView");
        ring.setAccessible(true);
        java.lang.reflect.Field paused = ring.getType().getDeclaredField("paused");
        paused.setAccessible(true);
        return paused.getBoolean(ring.get(ex));
    }

    @Test
    public void timedExerciseCountsDownThenATapPausesIt() throws Exception {
        DoExerciseActivity ex = startDay(openPlan(1, R.id.easy_plan_1), 0);
        // Preparation, exercise 1 and the rest screen are passed, reaching the second exercise. In
        // this plan it is the timed Plank.
        next(ex);
        next(ex);
        next(ex);
        assertEquals("Exercise 2/3", ex.getTitle().toString());
        assertEquals("Plank", text(ex, R.id.title_exercise));
        View countdown = ex.findViewById(R.id.count_downt_timer);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The countdown runs in real time, so the loop sleeps as well as advancing the looper. It
        // gives the countdown up to 10 s to hide itself.
        long end = System.currentTimeMillis() + 10000;
        while (countdown.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(50);
        }
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        View root = ex.findViewById(R.id.rootView);
        View pause = root.findViewById(R.id.btnPause);
        // A tap anywhere on the screen toggles the pause: the first tap shows the pause button and
        // stops the ring, and the second tap hides the button and resumes it.
        root.performClick();
        idle(500);
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertTrue(ringPaused(ex));
        root.performClick();
        idle(500);
        assertEquals(View.GONE, pause.getVisibility());
        assertFalse(ringPaused(ex));
        // The rest length is set to 1 before leaving the exercise. That way the rest that follows
        // ends within the 5 s wait below.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("time rest", 1).commit();
        next(ex);
        assertEquals("Rest", ex.getTitle().toString());
        // The rest counts down and moves on by itself.
        end = System.currentTimeMillis() + 5000;
        while (!"Exercise 3/3".equals(ex.getTitle().toString()) && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(50);
        }
        assertEquals("Exercise 3/3", ex.getTitle().toString());
    }

    @Test
    public void completionScreenChecksWeightAndShowsKcalOnlyWithABirthYear() throws Exception {
        DoExerciseActivity ex = startDay(openPlan(2, R.id.easy_plan_1), 0);
        toCompletion(ex);
        // No birth year is stored yet, so the calorie figure is hidden and a prompt for the birth
        // year is shown. The BMI is hidden because no height is stored.
        assertEquals(View.GONE, ex.findViewById(R.id.kcal_content).getVisibility());
        assertEquals(View.VISIBLE, ex.findViewById(R.id.request_input_birth).getVisibility());
        assertEquals(View.GONE, ex.findViewById(R.id.bmi_view).getVisibility());
        // Finishing with a weight out of range is refused.
        for (String weight : new String[]{"", "15", "900"}) {
            ((EditText) ex.findViewById(R.id.txt_weight)).setText(weight);
            ex.findViewById(R.id.btnFinish).performClick();
            assertEquals(ex.getString(R.string.wk_weight_fail), ShadowToast.getTextOfLatestToast());
            assertFalse(ex.isFinishing());
        }
        // The weight and height dialog refuses a height of 15, then saves and shows the BMI.
        ex.findViewById(R.id.edit_weight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_weight)).setText("70");
        ((EditText) dialog.findViewById(R.id.txt_height)).setText("15");
        dialog.findViewById(R.id.save).performClick();
        // A height of 15 is refused and the dialog stays open. With 175 it closes, stores the
        // height under "m_height" and shows the BMI.
        assertEquals(ex.getString(R.string.wk_height_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.txt_height)).setText("175");
        dialog.findViewById(R.id.save).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(175f, PreferenceHelper.getFloatPref(app, "m_height"), 0);
        assertEquals(View.VISIBLE, ex.findViewById(R.id.bmi_view).getVisibility());
        // A birth year entered shows the kcal.
        ex.findViewById(R.id.edit_birth).performClick();
        dialog = ShadowDialog.getLatestDialog();
        NumberPicker year = (NumberPicker) dialog.findViewById(R.id.date_picker);
        // The year picker's text field must be 19 sp, converted to pixels with the test display's
        // metrics, within 0.5 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 19, ex.getResources().getDisplayMetrics()),
                ((EditText) year.getChildAt(0)).getTextSize(), 0.5f);
        year.setValue(1990);
        dialog.findViewById(R.id.save).performClick();
        idle(10);
        // The year is stored as a long under "date_birth". That is enough to swap the birth prompt
        // for a calorie figure that is not negative.
        assertEquals(1990, PreferenceHelper.getLongPref(app, "date_birth"));
        assertEquals(View.VISIBLE, ex.findViewById(R.id.kcal_content).getVisibility());
        assertEquals(View.GONE, ex.findViewById(R.id.request_input_birth).getVisibility());
        assertTrue(Double.parseDouble(text(ex, R.id.kcal_number)) >= 0);
        // Nothing is logged yet, because the finish button was refused every time above.
        assertTrue(EventStore.loadEvents(app).isEmpty());
        ex.findViewById(R.id.reminder).performClick();
        // The reminder button opens ReminderActivity.
        assertEquals(ReminderActivity.class.getName(), shadowOf(ex).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnceWarnsTwiceLeavesAndSaves() throws Exception {
        // A weight is stored beforehand because leaving by the back key records the stored weight,
        // not a typed one.
        PreferenceHelper.setFloatPref(app, "m_weight", 60);
        DoExerciseActivity ex = startDay(openPlan(2, R.id.easy_plan_1), 0);
        next(ex);
        next(ex);
        // The first back press only shows the exit toast. The second one closes the screen, logs
        // the event and records today's weight of 60.
        ex.onBackPressed();
        assertEquals(ex.getString(R.string.press_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(ex.isFinishing());
        ex.onBackPressed();
        assertTrue(ex.isFinishing());
        assertEquals(1, awaitEvents().size());
        Calendar today = Calendar.getInstance();
        assertEquals(60f, EventStore.loadWeights(app, today).get(today.get(Calendar.DAY_OF_MONTH) - 1).weight, 0);
        // Leaving before the end does not move the plan on.
        assertEquals(0, PreferenceHelper.getIntPref(app, "butt_plans/beginner1"));
    }

    @Test
    public void leavingJustAfterPickingAPlanOpensNothing() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        main = app.get();
        openCategory(2).findViewById(R.id.easy_plan_1).performClick();
        // The main screen is paused, stopped and destroyed before the 300 ms delay passes. The
        // pending start must then not fire.
        app.pause().stop().destroy();
        idle(300);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void lockedDayAsksToUnlockAndStaysClosedWhenUnpaid() throws Exception {
        ListWorkOutActivity days = openPlan(2, R.id.easy_plan_1);
        // Day index 1 is locked while unpaid. Tapping it starts nothing and shows the unlock
        // dialog, and buying there fails with the purchase toast.
        assertNull(tapDay(days, 1));
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        buy.findViewById(R.id.btn_rate).performClick();
        assertEquals("Purchase failed , please try again a later", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(days).getNextStartedActivity());
        assertFalse(PurchaseManager.isAllLessonsShown(days));
        // Once bought, the purchase opens the day.
        BillingClient.setOwnedForTest("home_workout_all_days");
        assertNull(tapDay(days, 2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate).performClick();
        Intent day = shadowOf(days).getNextStartedActivity();
        assertEquals(2, day.getIntExtra("object", -1));
        assertTrue(PurchaseManager.isAllLessonsShown(days));
    }

    @Test
    public void anEarlierDayDoneAgainKeepsThePlanDayAndKnownDataShowAtOnce() throws Exception {
        // Progress 2 means day 1 was already done. Weight, height and birth year are preset so the
        // completion screen can show everything at once.
        PreferenceHelper.setIntPref(app, "butt_plans/beginner1", 2);
        PreferenceHelper.setFloatPref(app, "m_weight", 70);
        PreferenceHelper.setFloatPref(app, "m_height", 175);
        PreferenceHelper.setLongPref(app, "date_birth", 1990);
        DoExerciseActivity ex = startDay(openPlan(2, R.id.easy_plan_1), 0);
        // Started an hour ago: its kcal by the male formula, the birth dialog's default gender.
        java.lang.reflect.Field start = DoExerciseActivity.class.getDeclaredField("startTime");
        start.setAccessible(true);
        // The private start time is moved back by 3,600,000 ms, one hour. The shown calorie figure
        // should then match calculateCalories for a man of 70 with 3600 seconds and 1990, within
        // 5.
        start.setLong(ex, start.getLong(ex) - 3600000);
        toCompletion(ex);
        assertEquals(AppUtils.calculateCalories(true, 70, 3600, 1990), Double.parseDouble(text(ex, R.id.kcal_number)), 5);
        // Redoing day index 0 leaves the plan's progress at 2, while the "butt" key reads 1.
        assertEquals(2, PreferenceHelper.getIntPref(app, "butt_plans/beginner1"));
        assertEquals(1, PreferenceHelper.getIntPref(app, "butt"));
        // The weight field is prefilled from the stored 70 as "70.0", and the height and birth
        // prompts are hidden.
        assertEquals("70.0", text(ex, R.id.txt_weight));
        assertEquals(View.VISIBLE, ex.findViewById(R.id.bmi_view).getVisibility());
        assertEquals(View.GONE, ex.findViewById(R.id.request_input_height).getVisibility());
        assertEquals(View.VISIBLE, ex.findViewById(R.id.kcal_content).getVisibility());
        assertEquals(View.GONE, ex.findViewById(R.id.request_input_birth).getVisibility());
    }

    @Test
    public void instructionsShowTheExerciseSteps() throws Exception {
        DoExerciseActivity ex = startDay(openPlan(2, R.id.easy_plan_1), 0);
        shadowOf(ex).clickMenuItem(R.id.action_instruction);
        // Opening the instructions from the menu pauses the exercise, so the pause button shows.
        assertEquals(View.VISIBLE, ex.findViewById(R.id.btnPause).getVisibility());
        Intent intent = shadowOf(ex).getNextStartedActivity();
        InstructionExerciseActivity info = Robolectric.buildActivity(InstructionExerciseActivity.class, intent).setup().get();
        assertEquals("Squats", info.getTitle().toString());
        ListView steps = (ListView) info.findViewById(R.id.listView);
        // The instruction list must show exactly the Squats entries from the squat_bullets array,
        // in the same order.
        String[] bullets = app.getResources().getStringArray(R.array.squat_bullets);
        String[] shown = new String[steps.getCount()];
        for (int i = 0; i < shown.length; i++)
            shown[i] = steps.getAdapter().getItem(i).toString();
        assertArrayEquals(bullets, shown);
    }
}
