package com.lannera.center.seven.minute.workout;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.model.ExerciseDetail;
import com.lannera.center.seven.minute.workout.widget.custom.CustomVideoView;

/**
 * One exercise ("object"): its name, its picture or video and its steps.
 */
public class InstructionExerciseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction_exercise);
        ExerciseDetail exercise = getIntent().getParcelableExtra("object");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(AppUtils.getStringByName(this, exercise.getNameKey()));
        ((CustomVideoView) findViewById(R.id.imageContent)).setVideoIndex(exercise.getVideoIndex());
        ((ListView) findViewById(R.id.listView)).setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, AppUtils.getStringArrayByName(this, exercise.getBulletsKey())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
