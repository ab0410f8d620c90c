/*
 * Collects a reminder's time, repeat days and sound, then saves it as a new reminder. The
 * TimePicker listener keeps `hour` and `minute` current. The repeat and sound dialogs fill
 * `repeatValue`, `soundValue` and their labels. The save action builds a `Reminder` from those
 * fields and the label texts, inserts it through `DatabaseHelper`, and schedules its alarm via
 * `AppUtils`. It also puts the reminder at the front of `ReminderActivity.reminders` when that
 * list exists.
 */
package com.lannera.center.seven.minute.workout;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.data.DatabaseHelper;
import com.lannera.center.seven.minute.workout.model.ImageEntry;
import com.lannera.center.seven.minute.workout.model.Reminder;
import com.lannera.center.seven.minute.workout.model.SelectableItem;
import com.lannera.center.seven.minute.workout.widget.RepeatDialog;
import com.lannera.center.seven.minute.workout.widget.SoundDialog;

import java.util.ArrayList;

public class AddReminderActivity extends AppCompatActivity {

    /**
     * Default 07:00, shown in the picker and saved unchanged if the user never moves it.
     */
    private int hour = 7;
    private int minute = 0;
    private TextView repeatText;
    private TextView soundText;
    private String soundValue = "";
    /**
     * Stays null until the repeat dialog reports a selection, and is passed to `setTimeId` as is.
     */
    private String repeatValue;

    private void initViews() {
        repeatText = (TextView) findViewById(R.id.repeat_content);
        soundText = (TextView) findViewById(R.id.sound_content);

        TimePicker timePicker = (TimePicker) findViewById(R.id.time_picker);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
                hour = hourOfDay;
                minute = minuteOfHour;
            }
        });

        // The listener is attached first, so the fields follow whatever the picker reports;
        // setting the minute last leaves them at the defaults.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setIs24HourView(true);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.wk_set_reminder_text);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

    /**
     * Only the repeat and sound rows open a dialog; any other view id returns before `dialog` is
     * used.
     */
    public void onClick(View v) {
        Dialog dialog;
        if (v.getId() == R.id.repeat) {
            dialog = new RepeatDialog(this, new RepeatDialog.OnRepeatSelectedListener() {
                @Override
                public void onRepeatSelected(ArrayList<SelectableItem> days) {
                    // Two forms of the same selection: joined day numbers for storage and
                    // formatted weekday names for the label.
                    repeatValue = AppUtils.joinDayNumbers(days, getBaseContext());
                    repeatText.setText(AppUtils.formatWeekDays(days, getBaseContext()));

                }
            });
        } else {
            if (v.getId() != R.id.sound) {
                return;
            }
            dialog = new SoundDialog(this, new SoundDialog.OnSoundSelectedListener() {
                @Override
                public void onSoundSelected(ImageEntry entry) {
                    soundText.setText(entry.imageName);
                    // The label keeps the display name while `soundValue` keeps the path that is
                    // saved as the sound URI.
                    soundValue = entry.imagePath;
                }
            });
        }
        dialog.show();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.applyLanguage(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reminder);
        initToolbar();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_workout_main, menu);
        menu.findItem(R.id.action_edit).setTitle(R.string.save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_edit:
                DatabaseHelper db = new DatabaseHelper(this);
                Reminder reminder = new Reminder();
                // Zero-pads both parts, so hour 7 and minute 5 become "07:05".
                reminder.setTime(String.format("%02d:%02d", hour, minute));
                reminder.setActive(1);
                reminder.setRepeat(repeatText.getText().toString());
                reminder.setSoundUri(soundValue);
                reminder.setTimeId(repeatValue);
                reminder.setSound(soundText.getText().toString());
                // The id returned by the insert is stored before the alarm is set, so
                // `setReminderAlarm` receives a reminder that carries its database id.
                reminder.setId(db.insertReminder(reminder));
                AppUtils.setReminderAlarm(this, reminder);
                // Copying, clearing and re-adding puts the new reminder at index 0 while keeping
                // the earlier order. It is skipped when the list has not been created.
                if (ReminderActivity.reminders != null) {
                    ArrayList<Reminder> original = new ArrayList<>(ReminderActivity.reminders);
                    ReminderActivity.reminders.clear();
                    ReminderActivity.reminders.add(reminder);
                    ReminderActivity.reminders.addAll(original);
                }
                // Leaves the screen with the same slide-down transition as the back button.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
