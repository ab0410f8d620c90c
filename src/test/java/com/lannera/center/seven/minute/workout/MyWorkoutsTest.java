/*
 * Drives the My Workouts tab end to end under Robolectric: creating a workout through the
 * name-and-days dialog, editing it in CustomWorkoutActivity, saving it, and then opening, running,
 * editing and deleting a stored one. The helpers lay RecyclerViews out at a fixed size and read
 * row texts by view id, so assertions compare ordered lists of text rather than adapter internals.
 * The workout list loads off the main thread, so waitFor polls and idles the main looper until the
 * result has been posted. The remaining tests call CreateWorkoutAdapter, SearchAdapter and
 * WorkoutFileStore directly with small sets of days built from the exercise catalogue.
 */
package com.lannera.center.seven.minute.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lannera.center.seven.minute.workout.adapter.CreateWorkoutAdapter;
import com.lannera.center.seven.minute.workout.adapter.SearchAdapter;
import com.lannera.center.seven.minute.workout.adapter2.ExpandableGroupAdapter;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.billing.ExerciseLoader;
import com.lannera.center.seven.minute.workout.billing.WorkoutFileStore;
import com.lannera.center.seven.minute.workout.model.ExerciseDetail;
import com.lannera.center.seven.minute.workout.model.ExerciseGroup;
import com.lannera.center.seven.minute.workout.model.ExerciseItem;
import com.lannera.center.seven.minute.workout.weight.CustomWorkoutFragment;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyWorkoutsTest {
    /**
     * Both fields are set by openMyWorkouts, which has to run before create, myList or any click
     * through the tab.
     */
    private Activity main;
    private CustomWorkoutFragment fragment;

    /**
     * The app keeps plan, group and catalogue state in static fields that outlive a single test in
     * the same run, so each is cleared to keep one test from seeing the previous test's data.
     */
    @After
    public void tearDown() {
        MainActivity.CURRENT_TRAINING_PLAN_ID = null;
        MainActivity.currentType = null;
        ListWorkOutActivity.workoutGroups = null;
        ListWorkOutActivity.TRAINING_CUR_GROUP_ID = null;
        ExerciseLoader.exercises = null;
        AppUtils.activity = null;
    }

    /**
     * Robolectric queues posted main-thread work instead of running it at once; idling runs
     * everything that is due, such as adapter updates and dialog setup.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and returns its rows. */
    private static ArrayList<View> rows(RecyclerView list) {
        idle();
        // Without an exact measure and layout the RecyclerView has no children. A 1080 by 4000
        // pixel box is tall enough for every row these tests produce, and only rows laid out
        // inside it are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        ArrayList<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The row of the list whose view with the given id shows the text. */
    private static View row(RecyclerView list, int id, String text) {
        for (View row : rows(list)) {
            View v = row.findViewById(id);
            // Returns the first match from top to bottom, or null when no laid-out row shows the
            // text.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                return row;
            }
        }
        return null;
    }

    /** The texts the rows show in the views with the given ids, top to bottom. */
    private static ArrayList<String> texts(RecyclerView list, int... ids) {
        ArrayList<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            // Ids are tried in the given order within each row and absent views are skipped, so
            // day header rows (text) and exercise rows (txtName) interleave into one list, such as
            // Day 1, Squats, Plank, Day 2.
            for (int id : ids) {
                View v = row.findViewById(id);
                if (v != null) {
                    texts.add(((TextView) v).getText().toString());
                }
            }
        }
        return texts;
    }

    /** Runs the main looper until a task off the main thread has brought the condition about. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // This runs up to 500 rounds of 10 ms, about five seconds in all. It does not fail on
        // timeout, so a condition that is never met is caught by the caller's assertions.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The extra sleep and idle let work posted just after the condition came true run before
        // the caller reads the list.
        Thread.sleep(20);
        idle();
    }

    /** The fragment's list once its loading row is gone. */
    private RecyclerView myList() throws Exception {
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.listView);
        // A non-zero view type at position 0 is taken as the loading row. An empty adapter also
        // counts as loaded.
        waitFor(() -> list.getAdapter().getItemCount() == 0 || list.getAdapter().getItemViewType(0) == 0);
        return list;
    }

    private void openMyWorkouts() throws Exception {
        main = AppHost.launch();
        main.findViewById(R.id.tab_my_workouts).performClick();
        idle();
        // The tab's fragment is found by type among those the activity holds; if several match,
        // the last one wins.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof CustomWorkoutFragment) {
                fragment = (CustomWorkoutFragment) f;
            }
        }
        assertFalse(fragment.isHidden());
    }

    /** Fills the new-workout dialog and returns the intent it starts the editor with. */
    private Intent create(String name, int days) {
        fragment.getView().findViewById(R.id.btnAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((NumberPicker) dialog.findViewById(R.id.day)).setValue(days);
        dialog.findViewById(R.id.btnSave).performClick();
        // Null when saving started nothing, as happens with a blank name.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void createRefusesEmptyNameAndOpensEditorWithItsDays() throws Exception {
        openMyWorkouts();
        // A name made only of spaces is refused with a toast, and no editor starts.
        assertNull(create("  ", 3));
        assertEquals(main.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());

        Intent intent = create("Morning", 3);
        assertEquals(CustomWorkoutActivity.class.getName(), intent.getComponent().getClassName());
        CustomWorkoutActivity editor = Robolectric.buildActivity(CustomWorkoutActivity.class, intent).setup().get();
        assertEquals("Morning", editor.getTitle().toString());
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.listView);
        // The editor opens with one header row per chosen day, numbered from 1, and in edit mode
        // each header shows its add button.
        assertEquals(Arrays.asList("Day 1", "Day 2", "Day 3"), texts(list, R.id.text));
        assertEquals(View.VISIBLE, row(list, R.id.text, "Day 3").findViewById(R.id.btnAdd).getVisibility());
    }

    @Test
    public void editAddsMovesRemovesAndSavesToTheList() throws Exception {
        openMyWorkouts();
        Intent intent = create("Legs", 2);
        CustomWorkoutActivity editor = Robolectric.buildActivity(CustomWorkoutActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.listView);
        row(list, R.id.text, "Day 1").findViewById(R.id.btnAdd).performClick();

        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView found = (RecyclerView) picker.findViewById(R.id.listView);
        // With no search text, the picker lists the whole catalogue, one row per exercise.
        assertEquals(ExerciseLoader.exercises.size(), rows(found).size());
        ((EditText) picker.findViewById(R.id.search)).setText("SQU");
        // Upper-case input still matches, so the search ignores case.
        assertEquals(Arrays.asList("Squats"), texts(found, R.id.txtText));
        row(found, R.id.txtText, "Squats").findViewById(R.id.btnChecked).performClick();
        ((EditText) picker.findViewById(R.id.search)).setText("");
        row(found, R.id.txtText, "Plank").findViewById(R.id.btnChecked).performClick();
        row(found, R.id.txtText, "Lunges").findViewById(R.id.btnChecked).performClick();
        picker.findViewById(R.id.ok).performClick();
        // The check marks go with the dialog: the next day's picker adds nothing unchecked.
        row(list, R.id.text, "Day 2").findViewById(R.id.btnAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(Arrays.asList("Day 1", "Squats", "Plank", "Lunges", "Day 2"), texts(list, R.id.text, R.id.txtName));

        // Dragged by its handle, Lunges moves to day 2; Squats is removed; Plank's count is set.
        CreateWorkoutAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), CreateWorkoutAdapter.class);
        View lunges = row(list, R.id.txtName, "Lunges");
        View handle = lunges.findViewById(R.id.drag_handle);
        RecyclerView.ViewHolder holder = list.getChildViewHolder(lunges);
        // Group 0, child 2 is Lunges. A point one pixel inside the handle may start a drag, but a
        // point just right of the handle may not.
        assertTrue(adapter.onCheckChildCanStartDrag(holder, 0, 2, handle.getLeft() + 1, handle.getTop() + 1));
        assertFalse(adapter.onCheckChildCanStartDrag(holder, 0, 2, handle.getRight() + 1, handle.getTop() + 1));
        // Moves day 1's third child to the front of day 2, which is where Lunges appears after
        // layout.
        adapter.onMoveChildItem(0, 2, 1, 0);
        adapter.onChildDragFinished(1, 0, 0, 2, false);
        assertEquals(Arrays.asList("Day 1", "Squats", "Plank", "Day 2", "Lunges"), texts(list, R.id.text, R.id.txtName));
        row(list, R.id.txtName, "Squats").findViewById(R.id.btnDelete).performClick();
        // Tapping the row body opens a count picker. The chosen 45 becomes Plank's count, and that
        // row's rep text ends in " : 45s".
        row(list, R.id.txtName, "Plank").findViewById(R.id.container).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        ((NumberPicker) count.findViewById(R.id.picker)).setValue(45);
        count.findViewById(R.id.ok).performClick();
        assertEquals(Arrays.asList("Day 1", "Plank", "Day 2", "Lunges"), texts(list, R.id.text, R.id.txtName));
        assertTrue(texts(list, R.id.txtRep).get(0).endsWith(" : 45s"));

        row(list, R.id.txtName, "Plank").findViewById(R.id.btnHelp).performClick();
        // The help button starts InstructionExerciseActivity, titled with the exercise's name.
        Intent help = shadowOf(editor).getNextStartedActivity();
        assertEquals("Plank", Robolectric.buildActivity(InstructionExerciseActivity.class, help).setup().get().getTitle());

        // Leaving edit mode saves under the file name and name, and the list reloads on RESULT_OK.
        shadowOf(editor).clickMenuItem(R.id.action_edit);
        // action_edit leaves edit mode: the result becomes RESULT_OK, the add buttons hide, and
        // the workout is written to the file named by the "file name" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(View.GONE, row(list, R.id.text, "Day 1").findViewById(R.id.btnAdd).getVisibility());
        // Reading the file back shows that both the new count and the move across days were saved.
        ArrayList<ExerciseGroup> saved = WorkoutFileStore.readWorkout(editor, intent.getStringExtra("file name"));
        assertEquals(45, saved.get(0).getExercises().get(0).getReps());
        assertEquals("Lunges", saved.get(1).getExercises().get(0).getDetail().getTitle());
        // Handing RESULT_OK back to the main activity makes the fragment reload its list, which
        // then shows the new workout by its name.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Legs"), texts(myList(), R.id.txtText));
    }

    @Test
    public void listOpensRunsEditsAndDeletesAWorkout() throws Exception {
        // The catalogue has to be loaded before days() looks exercises up by index.
        ExerciseLoader.loadExercises(RuntimeEnvironment.getApplication());
        // Entries 2 and 5 go to day 1 and entry 6 to day 2; the editor assertions below show them
        // as Squats, Plank and Lunges.
        ArrayList<ExerciseGroup> groups = days(new int[][]{{2, 12, 5, 20}, {6, 10}});
        // The workout is written before launch so that the tab's first load finds it.
        WorkoutFileStore.saveWorkout(RuntimeEnvironment.getApplication(), "w1.json", groups);
        WorkoutFileStore.saveWorkoutName(RuntimeEnvironment.getApplication(), "w1.json", "Mine");
        openMyWorkouts();
        RecyclerView list = myList();
        assertEquals(Arrays.asList("Mine"), texts(list, R.id.txtText));

        row(list, R.id.txtText, "Mine").findViewById(R.id.click).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Opening a stored workout starts ListWorkOutActivity with "is custom" set, showing one
        // grid cell per day.
        assertTrue(open.getBooleanExtra("is custom", false));
        ListWorkOutActivity days = Robolectric.buildActivity(ListWorkOutActivity.class, open).setup().get();
        GridView grid = (GridView) days.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Choosing the first day starts DoExerciseActivity, whose next-exercise title is that
        // day's first exercise.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent day = shadowOf(days).getNextStartedActivity();
        assertEquals(DoExerciseActivity.class.getName(), day.getComponent().getClassName());
        ActivityController<DoExerciseActivity> run = Robolectric.buildActivity(DoExerciseActivity.class, day).setup();
        assertFalse(run.get().isFinishing());
        assertEquals("Squats", ((TextView) run.get().findViewById(R.id.next_exercise_title)).getText().toString());
        // Takes the run activity through the rest of its lifecycle so it has ended before the next
        // steps.
        run.pause().stop().destroy();

        // The edit button opens the editor outside edit mode, so delete buttons are hidden while
        // help still works.
        row(list, R.id.txtText, "Mine").findViewById(R.id.btnEdit).performClick();
        CustomWorkoutActivity editor = Robolectric.buildActivity(CustomWorkoutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Mine", editor.getTitle().toString());
        RecyclerView rows = (RecyclerView) editor.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Day 1", "Squats", "Plank", "Day 2", "Lunges"), texts(rows, R.id.text, R.id.txtName));
        assertEquals(View.GONE, row(rows, R.id.txtName, "Plank").findViewById(R.id.btnDelete).getVisibility());
        row(rows, R.id.txtName, "Lunges").findViewById(R.id.btnHelp).performClick();
        assertEquals("Lunges", Robolectric.buildActivity(InstructionExerciseActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get().getTitle());

        // Deletion finishes off the main thread; once the adapter is empty, the file is gone and
        // no stored workout remains.
        row(list, R.id.txtText, "Mine").findViewById(R.id.btnDelete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(WorkoutFileStore.workoutExists(main, "w1.json"));
        assertTrue(WorkoutFileStore.loadWorkouts(main).isEmpty());
    }

    /** Days of exercises given as catalogue id and count pairs. */
    private static ArrayList<ExerciseGroup> days(int[][] days) {
        ArrayList<ExerciseGroup> groups = new ArrayList<>();
        for (int[] day : days) {
            // Group ids run 1, 2, and so on, by position, so an empty inner array still gives a
            // numbered empty day.
            ExerciseGroup group = new ExerciseGroup(groups.size() + 1);
            // Each inner array holds pairs of catalogue index and count, so it must have even
            // length.
            for (int i = 0; i < day.length; i += 2) {
                ExerciseItem item = new ExerciseItem();
                item.setDetail(ExerciseLoader.exercises.get(day[i]));
                item.setReps(day[i + 1]);
                group.getExercises().add(item);
            }
            groups.add(group);
        }
        return groups;
    }

    /**
     * Renders the groups as "id: title/count ...;" so a whole arrangement can be compared as one
     * string, as in "2: Push-ups/3;".
     */
    private static String names(ArrayList<ExerciseGroup> groups) {
        StringBuilder s = new StringBuilder();
        for (ExerciseGroup group : groups) {
            s.append(group.getGroupId()).append(':');
            for (ExerciseItem item : group.getExercises()) {
                s.append(' ').append(item.getDetail().getTitle()).append('/').append(item.getReps());
            }
            s.append(';');
        }
        return s.toString();
    }

    @Test
    public void movingAChildWithinAndAcrossDays() {
        ExerciseLoader.loadExercises(RuntimeEnvironment.getApplication());
        ArrayList<ExerciseGroup> groups = days(new int[][]{{1, 1, 2, 2, 3, 3}, {4, 4}});
        CreateWorkoutAdapter adapter = new CreateWorkoutAdapter(RuntimeEnvironment.getApplication(), null,
                new ExpandableGroupAdapter(groups), null);
        // onMoveChildItem takes the source group and child, then the target group and child. Day 1
        // starts as Jumping Jacks, Squats, Push-ups, so moving child 0 to position 2 puts Jumping
        // Jacks last.
        adapter.onMoveChildItem(0, 0, 0, 2);
        assertEquals("1: Squats/2 Push-ups/3 Jumping Jacks/1;2: Crunches/4;", names(groups));
        // Child 1 of day 1, Push-ups, goes to position 1 of day 2, after Crunches.
        adapter.onMoveChildItem(0, 1, 1, 1);
        assertEquals("1: Squats/2 Jumping Jacks/1;2: Crunches/4 Push-ups/3;", names(groups));
        // Crunches moves to the front of day 1. The next call moves day 2's only child onto its
        // own place and changes nothing.
        adapter.onMoveChildItem(1, 0, 0, 0);
        adapter.onMoveChildItem(1, 0, 1, 0);
        assertEquals("1: Crunches/4 Squats/2 Jumping Jacks/1;2: Push-ups/3;", names(groups));
    }

    @Test
    public void searchMatchesShownNamesInAnyCaseAndPutsThoseStartingWithItFirst() {
        ArrayList<ExerciseDetail> all = new ArrayList<>();
        for (String name : new String[]{"Wall Sit", "Squats", "High Knees", "Sit-ups"}) {
            ExerciseDetail detail = new ExerciseDetail();
            detail.setTitle(name);
            detail.setDescription(name.equals("Squats") ? "Kniebeugen" : name);
            all.add(detail);
        }
        // The adapter filters into the shown list in place, drawing from the full list set below,
        // so the assertions read shown directly.
        ArrayList<ExerciseDetail> shown = new ArrayList<>(all);
        SearchAdapter adapter = new SearchAdapter(RuntimeEnvironment.getApplication(), shown);
        adapter.setAllItems(all);
        // "SI" matches Sit-ups and Wall Sit in any case. Sit-ups starts with it and comes first,
        // while High Knees and Kniebeugen do not contain it.
        adapter.filter("SI");
        assertEquals("[Sit-ups, Wall Sit]", titles(shown));
        // Those not starting with it keep their order.
        adapter.filter("it");
        assertEquals("[Wall Sit, Sit-ups]", titles(shown));
        // Matching goes by the description: "Kniebeugen" appears only there, yet Squats is found.
        adapter.filter("knie");
        assertEquals("[Squats]", titles(shown));
        adapter.filter("zz");
        assertTrue(shown.isEmpty());
        // Empty text restores the full list in its original order.
        adapter.filter("");
        assertEquals(titles(all), titles(shown));
    }

    private static String titles(ArrayList<ExerciseDetail> details) {
        ArrayList<String> titles = new ArrayList<>();
        for (ExerciseDetail detail : details) {
            titles.add(detail.getTitle());
        }
        return titles.toString();
    }

    @Test
    public void aWorkoutFileReadsBackAsSaved() {
        ExerciseLoader.loadExercises(RuntimeEnvironment.getApplication());
        // The empty middle day checks that a day with no exercises survives the round trip and
        // keeps its id.
        ArrayList<ExerciseGroup> groups = days(new int[][]{{7, 40, 13, 15}, {}, {14, 30}});
        WorkoutFileStore.saveWorkout(RuntimeEnvironment.getApplication(), "w2.json", groups);
        ArrayList<ExerciseGroup> read = WorkoutFileStore.readWorkout(RuntimeEnvironment.getApplication(), "w2.json");
        assertEquals(names(groups), names(read));
        ExerciseDetail detail = read.get(2).getExercises().get(0).getDetail();
        // Besides title and count, the detail read back keeps its name key, unit and video index.
        assertEquals("arm_circles_name s 14", detail.getNameKey() + " " + detail.getUnit() + " " + detail.getVideoIndex());
        // A file that does not exist reads back as an empty list rather than failing.
        assertTrue(WorkoutFileStore.readWorkout(RuntimeEnvironment.getApplication(), "none.json").isEmpty());
    }
}
