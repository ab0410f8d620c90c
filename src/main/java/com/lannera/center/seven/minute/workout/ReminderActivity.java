package com.lannera.center.seven.minute.workout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.lannera.center.seven.minute.workout.adapter.ReminderAdapter;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.data.DatabaseHelper;
import com.lannera.center.seven.minute.workout.model.Reminder;

import java.util.ArrayList;

/**
 * Screen listing the stored reminders. AddReminderActivity puts a new reminder at the front of the
 * shared list, and onResume redraws it.
 */
public class ReminderActivity extends AppCompatActivity {

    public static ArrayList<Reminder> reminders;
    private ReminderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.reminder_title);

        final DatabaseHelper db = new DatabaseHelper(this);
        reminders = db.getAllReminders();
        adapter = new ReminderAdapter(this, reminders);
        adapter.setRemoveListener(new ReminderAdapter.RemoveListener() {
            @Override
            public void onRemove(int position) {
                if (position < reminders.size()) {
                    db.deleteReminder(reminders.get(position).getId());
                    reminders.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reminder_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_add:
                startActivity(new Intent(this, AddReminderActivity.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
