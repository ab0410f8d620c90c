package com.lannera.center.seven.minute.workout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.lannera.center.seven.minute.workout.adapter.CreateWorkoutAdapter;
import com.lannera.center.seven.minute.workout.adapter.SearchAdapter;
import com.lannera.center.seven.minute.workout.adapter2.ExpandableGroupAdapter;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.billing.ExerciseLoader;
import com.lannera.center.seven.minute.workout.billing.PreferenceHelper;
import com.lannera.center.seven.minute.workout.billing.WorkoutFileStore;
import com.lannera.center.seven.minute.workout.model.ExerciseDetail;
import com.lannera.center.seven.minute.workout.model.ExerciseGroup;
import com.lannera.center.seven.minute.workout.model.ExerciseItem;

import java.util.ArrayList;

/**
 * Editor of one custom workout: its days and their exercises, with an exercise picker per day.
 * Extras "title", "file name" and, for a new workout, "number_day".
 */
public class CustomWorkoutActivity extends AppCompatActivity implements CreateWorkoutAdapter.OnItemClickListener {
    private String title;
    private String fileName;
    private ArrayList<ExerciseGroup> groups;
    private CreateWorkoutAdapter adapter;
    private RecyclerViewExpandableItemManager expandableManager;
    private RecyclerViewDragDropManager dragDropManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_workout);
        title = getIntent().getStringExtra("title");
        fileName = getIntent().getStringExtra("file name");
        int days = getIntent().getIntExtra("number_day", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(title);

        // A new workout starts with empty days 1 to n in edit mode; an existing one is read back.
        if (days > 0) {
            groups = new ArrayList<>();
            for (int i = 1; i <= days; i++) {
                groups.add(new ExerciseGroup(i));
            }
        } else {
            groups = WorkoutFileStore.readWorkout(this, fileName);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listView);
        expandableManager = new RecyclerViewExpandableItemManager(null);
        dragDropManager = new RecyclerViewDragDropManager();
        adapter = new CreateWorkoutAdapter(this, expandableManager, new ExpandableGroupAdapter(groups), this);
        adapter.editMode = days > 0;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(dragDropManager.createWrappedAdapter(expandableManager.createWrappedAdapter(adapter)));
        // Drag and drop first: the order of attachment sets the priority of touch handling.
        dragDropManager.attachRecyclerView(recyclerView);
        expandableManager.attachRecyclerView(recyclerView);
        expandableManager.expandAll();
    }

    @Override
    protected void onDestroy() {
        dragDropManager.release();
        expandableManager.release();
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int groupPosition, Object model) {
        switch (view.getId()) {
            case R.id.btnAdd:
                showExercisePicker((ExerciseGroup) model);
                break;
            case R.id.btnDelete:
                groups.get(groupPosition).getExercises().remove(model);
                adapter.notifyDataSetChanged();
                break;
            case R.id.btnHelp:
                Intent intent = new Intent(this, InstructionExerciseActivity.class);
                intent.putExtra("object", ((ExerciseItem) model).getDetail());
                startActivity(intent);
                break;
            case R.id.container:
                showCountPicker((ExerciseItem) model);
                break;
        }
    }

    private void save() {
        WorkoutFileStore.saveWorkout(this, fileName, groups);
        WorkoutFileStore.saveWorkoutName(this, fileName, title);
        setResult(RESULT_OK);
    }

    private Dialog createDialog(View contentView) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.dialogAnimationAlpha);
        dialog.setContentView(contentView);
        return dialog;
    }

    /**
     * Sets an exercise's count (seconds or reps).
     */
    private void showCountPicker(final ExerciseItem item) {
        View contentView = getLayoutInflater().inflate(R.layout.set_time_popup, null);
        final Dialog dialog = createDialog(contentView);
        final NumberPicker picker = (NumberPicker) contentView.findViewById(R.id.picker);
        ((TextView) contentView.findViewById(R.id.title)).setText(R.string.wk_reps_text);
        picker.setMinValue(1);
        picker.setMaxValue(300);
        picker.setValue(item.getReps());
        AppUtils.setDividerColor(picker, getResources().getColor(R.color.colorAccent));
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setReps(picker.getValue());
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Searchable list of every exercise; the checked ones join the day on ok.
     */
    private void showExercisePicker(final ExerciseGroup group) {
        final ArrayList<ExerciseDetail> all = new ArrayList<>(ExerciseLoader.exercises.values());
        for (ExerciseDetail detail : all) {
            detail.setDescription(AppUtils.getStringByName(this, detail.getNameKey()));
        }
        View contentView = getLayoutInflater().inflate(R.layout.exercise_picker_popup, null);
        final Dialog dialog = createDialog(contentView);
        // The adapter filters this list in place; "all" keeps every entry.
        final SearchAdapter searchAdapter = new SearchAdapter(this, new ArrayList<>(all));
        searchAdapter.setAllItems(all);
        RecyclerView listView = (RecyclerView) contentView.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(searchAdapter);
        ((EditText) contentView.findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchAdapter.filter(s.toString());
            }
        });
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ExerciseDetail detail : all) {
                    if (detail.isCompleted()) {
                        ExerciseItem item = new ExerciseItem();
                        item.setDetail(detail);
                        item.setReps(PreferenceHelper.getExerciseTime(CustomWorkoutActivity.this));
                        group.getExercises().add(item);
                    }
                }
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The details are shared with the catalogue, so no check mark outlives the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                for (ExerciseDetail detail : all) {
                    detail.setCompleted(false);
                }
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_workout_main, menu);
        menu.findItem(R.id.action_edit).setTitle(adapter.editMode ? R.string.save : R.string.edit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_edit:
                adapter.editMode = !adapter.editMode;
                if (!adapter.editMode) {
                    save();
                }
                adapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
