package com.lannera.center.seven.minute.workout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lannera.center.seven.minute.workout.adapter.DayAdapter;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.billing.ExerciseLoader;
import com.lannera.center.seven.minute.workout.billing.PreferenceHelper;
import com.lannera.center.seven.minute.workout.billing.PurchaseManager;
import com.lannera.center.seven.minute.workout.billing.WorkoutFileStore;
import com.lannera.center.seven.minute.workout.model.ExerciseGroup;

import java.util.ArrayList;

/**
 * The days of one plan ("type": a plan asset such as "abs_plans/beginner1", or a custom workout's
 * file name with "is custom"). A day past the next undone one needs the all-days purchase.
 */
public class ListWorkOutActivity extends AppCompatActivity {
    public static ArrayList<ExerciseGroup> workoutGroups;
    /**
     * Preference key of the plan's last day done: the plan's "type".
     */
    public static String TRAINING_CUR_GROUP_ID;

    private DayAdapter adapter;
    private PurchaseManager purchaseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_workout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));
        toolbar.setSubtitle(getIntent().getStringExtra("sub title"));

        String type = getIntent().getStringExtra("type");
        TRAINING_CUR_GROUP_ID = type;
        if (getIntent().getBooleanExtra("is custom", false)) {
            MainActivity.CURRENT_TRAINING_PLAN_ID = type;
            workoutGroups = WorkoutFileStore.readWorkout(this, type);
        } else {
            MainActivity.CURRENT_TRAINING_PLAN_ID = MainActivity.currentType;
            workoutGroups = ExerciseLoader.loadWorkoutsFromAssets(this, type);
        }
        AppUtils.activity = this;
        purchaseManager = new PurchaseManager(this);

        adapter = new DayAdapter(this, workoutGroups);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDay(position);
            }
        });
        refresh();
    }

    public void refresh() {
        adapter.setSelectedDay(PreferenceHelper.getIntPref(this, TRAINING_CUR_GROUP_ID));
        adapter.notifyDataSetChanged();
    }

    private void openDay(final int position) {
        int nextDay = PreferenceHelper.getIntPref(this, TRAINING_CUR_GROUP_ID) + 1;
        if (workoutGroups.get(position).getGroupId() > nextDay && !PurchaseManager.isAllLessonsShown(this)) {
            purchaseManager.buyAllLessons(new PurchaseManager.AllLessonsListener() {
                @Override
                public void onUnlocked() {
                    openDay(position);
                }
            });
            return;
        }
        Intent intent = new Intent(this, DoExerciseActivity.class);
        intent.putExtra("object", position);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        purchaseManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
