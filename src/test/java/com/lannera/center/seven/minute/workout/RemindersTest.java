/*
 * Checks reminders under Robolectric: the daily reminder created on first launch, adding one in
 * AddReminderActivity, changing and removing reminders from ReminderActivity's list, and what
 * AlarmReceiver does when an alarm fires. Each reminder is looked up three ways: in the database
 * through DatabaseHelper, among the AlarmManager shadow's alarms by the alarm_id extra of its
 * PendingIntent, and in the list rows. Tests use this to confirm that the three stay in step. The
 * Ringtones provider supplies one tone so sound choices have something to pick. Day ids follow
 * Calendar's numbering with Sunday as 1, as the Sun-to-Sat and "2,4" to Mon,Wed assertions show.
 */
package com.lannera.center.seven.minute.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.data.DatabaseHelper;
import com.lannera.center.seven.minute.workout.model.Reminder;
import com.lannera.center.seven.minute.workout.receiver.AlarmReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reminders: the first start's daily reminder, the list, adding one, and the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lists the alarms scheduled so far, and alarmOf searches them.
     */
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    @After
    public void tearDown() {
        // ReminderActivity keeps its list in a static field that outlives a single test, so it is
        // cleared here.
        ReminderActivity.reminders = null;
    }

    /** The phone's ringtones: one internal tone, "Bell". */
    public static class Ringtones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Only the internal audio URI yields a row; any other query gets an empty cursor with
            // the same columns. With _id 5, the tests expect the stored sound URI to be the
            // internal audio URI with 5 appended.
            MatrixCursor tones = new MatrixCursor(new String[]{"_id", "title", "uri", "title_key"});
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                tones.addRow(new Object[]{5, "Bell", "", "bell"});
            }
            return tones;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider be created. The other methods do nothing because
            // the tests only query it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /**
     * A missing extra reads as 0, and a cancelled alarm is no longer listed, so null means no
     * alarm is scheduled for that id.
     */
    private ScheduledAlarm alarmOf(int id) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_id", 0) == id) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * The list opens from the main activity's reminder menu item. The idle that follows lets the
     * list adapter fill its rows.
     */
    private ActivityController<ReminderActivity> openList(Activity main) {
        shadowOf(main).clickMenuItem(R.id.action_reminder);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ReminderActivity> controller = Robolectric.buildActivity(ReminderActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Only laid-out rows are children, so position counts among the rows on screen.
     */
    private View row(Activity list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) list.findViewById(R.id.list)).getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartSetsDailyReminderShownInList() throws Exception {
        Activity main = AppHost.launch();
        // First launch stores one reminder at 07:00 on all seven days and schedules it to repeat
        // every day at that hour.
        ArrayList<Reminder> stored = new DatabaseHelper(context).getAllReminders();
        assertEquals(1, stored.size());
        assertEquals("07:00", stored.get(0).getTime());
        assertEquals("1,2,3,4,5,6,7", stored.get(0).getTimeId());
        ScheduledAlarm alarm = alarmOf(stored.get(0).getId());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        ReminderActivity list = openList(main).get();
        View row = row(list, 0);
        assertEquals("07:00", text(row, R.id.time));
        // All seven day ids show as Sun through Sat, and the reminder starts switched on.
        assertEquals("Sun,Mon,Tue,Wed,Thu,Fri,Sat", text(row, R.id.repeat));
        assertTrue(((SwitchCompat) row.findViewById(R.id.swich)).isChecked());
    }

    @Test
    public void addedReminderIsStoredScheduledAndListedFirst() throws Exception {
        Robolectric.setupContentProvider(Ringtones.class, "media");
        ActivityController<ReminderActivity> listController = openList(AppHost.launch());
        ReminderActivity list = listController.get();
        // The daily reminder is switched off first so the end of the test can check that its off
        // state and cancelled alarm are kept.
        int daily = ReminderActivity.reminders.get(0).getId();
        ((SwitchCompat) row(list, 0).findViewById(R.id.swich)).setChecked(false);
        shadowOf(list).clickMenuItem(R.id.action_add);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The list is paused and stopped while the add screen runs, then restarted afterwards so
        // it reloads.
        listController.pause().stop();
        AddReminderActivity add = Robolectric.buildActivity(AddReminderActivity.class, intent).setup().get();

        TimePicker picker = (TimePicker) add.findViewById(R.id.time_picker);
        picker.setCurrentHour(21);
        picker.setCurrentMinute(5);
        add.findViewById(R.id.repeat).performClick();
        Dialog repeat = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ListView days = (ListView) repeat.findViewById(R.id.listView);
        // The rows at positions 1 and 3 are clicked and stored as "2,4", so a day's id is its
        // position plus one.
        days.performItemClick(days.getChildAt(1), 1, 1);
        days.performItemClick(days.getChildAt(3), 3, 3);
        // A row built anew shows its day checked.
        assertTrue(((CompoundButton) days.getAdapter().getView(1, null, days).findViewById(R.id.checkbox)).isChecked());
        repeat.findViewById(R.id.ok).performClick();
        assertEquals("Mon,Wed", text(add.getWindow().getDecorView(), R.id.repeat_content));
        add.findViewById(R.id.sound).performClick();
        Dialog sound = ShadowDialog.getLatestDialog();
        ((RadioGroup) sound.findViewById(R.id.radio_group)).check(1);
        sound.findViewById(R.id.ok).performClick();
        // action_edit saves and schedules the reminder, then finishes the screen.
        shadowOf(add).clickMenuItem(R.id.action_edit);
        assertTrue(add.isFinishing());
        listController.restart().resume();

        // In the database the new reminder comes after the daily one, yet the list shows it first.
        Reminder added = new DatabaseHelper(context).getAllReminders().get(1);
        assertEquals("21:05", added.getTime());
        assertEquals("2,4", added.getTimeId());
        assertEquals("Bell", added.getSound());
        assertEquals("content://media/internal/audio/media/5", added.getSoundUri());
        ScheduledAlarm alarm = alarmOf(added.getId());
        // The alarm's intent carries the days as a "repeat" extra, in the same form as they are
        // stored.
        assertEquals("2,4", shadowOf(alarm.operation).getSavedIntent().getStringExtra("repeat"));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        View row = row(list, 0);
        assertEquals("21:05", text(row, R.id.time));
        assertEquals("Mon,Wed", text(row, R.id.repeat));
        assertEquals("Bell", text(row, R.id.sound));
        // The row that showed the switched-off daily reminder now shows the new one: it stays off.
        assertFalse(((SwitchCompat) row(list, 1).findViewById(R.id.swich)).isChecked());
        assertEquals(0, new DatabaseHelper(context).getAllReminders().get(0).getActive());
        // Because it is switched off, the daily reminder has no alarm.
        assertNull(alarmOf(daily));
    }

    @Test
    public void listChangesTimeSoundDaysSwitchesOffAndRemoves() throws Exception {
        Robolectric.setupContentProvider(Ringtones.class, "media");
        ReminderActivity list = openList(AppHost.launch()).get();
        int id = ReminderActivity.reminders.get(0).getId();
        row(list, 0).findViewById(R.id.time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming the time dialog updates the row and reschedules the same alarm id for 06:15.
        time.updateTime(6, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:15", text(row(list, 0), R.id.time));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarmOf(id).getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));

        row(list, 0).findViewById(R.id.sound_title).performClick();
        Dialog sound = ShadowDialog.getLatestDialog();
        ((RadioGroup) sound.findViewById(R.id.radio_group)).check(1);
        sound.findViewById(R.id.ok).performClick();
        assertEquals("Bell", text(row(list, 0), R.id.sound));

        row(list, 0).findViewById(R.id.repeat_title).performClick();
        Dialog repeat = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ListView days = (ListView) repeat.findViewById(R.id.listView);
        // After the row at position 6 is clicked, the days become just "7", shown as Sat, and the
        // alarm's repeat extra follows.
        days.performItemClick(days.getChildAt(6), 6, 6);
        repeat.findViewById(R.id.ok).performClick();
        assertEquals("Sat", text(row(list, 0), R.id.repeat));
        assertEquals("7", shadowOf(alarmOf(id).operation).getSavedIntent().getStringExtra("repeat"));
        Reminder stored = new DatabaseHelper(context).getAllReminders().get(0);
        assertEquals("06:15", stored.getTime());
        assertEquals("7", stored.getTimeId());
        assertEquals("content://media/internal/audio/media/5", stored.getSoundUri());

        ((SwitchCompat) row(list, 0).findViewById(R.id.swich)).setChecked(false);
        // Switching a row off cancels its alarm and stores active as 0.
        assertNull(alarmOf(id));
        assertEquals(0, new DatabaseHelper(context).getAllReminders().get(0).getActive());

        row(list, 0).findViewById(R.id.remove).performClick();
        // The removal completes after a delay, so the looper is advanced 300 ms before the
        // database and the list are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(new DatabaseHelper(context).getAllReminders().isEmpty());
        assertEquals(0, ((ListView) list.findViewById(R.id.list)).getChildCount());
    }

    /**
     * Builds, stores and schedules an active 08:30 reminder, delivers its alarm intent straight to
     * AlarmReceiver, and returns the notification this posted, or null when none was added.
     */
    private Notification fire(String days, String soundUri) {
        DatabaseHelper db = new DatabaseHelper(context);
        Reminder reminder = new Reminder();
        reminder.setTime("08:30");
        reminder.setActive(1);
        reminder.setTimeId(days);
        reminder.setSoundUri(soundUri);
        reminder.setId(db.insertReminder(reminder));
        AppUtils.setReminderAlarm(context, reminder);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(manager).size();
        // The host registers no manifest receiver, so the alarm's intent is handed on as the system does.
        Intent alarm = shadowOf(alarmOf(reminder.getId()).operation).getSavedIntent();
        // Exactly one receiver resolves for the alarm intent before the intent is handed to
        // AlarmReceiver directly.
        assertEquals(1, context.getPackageManager().queryBroadcastReceivers(alarm, 0).size());
        new AlarmReceiver().onReceive(context, alarm);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Comparing against the count taken before delivery tells a new notification apart from
        // ones left by earlier calls in the same test.
        return all.size() > before ? all.get(all.size() - 1) : null;
    }

    @Test
    public void alarmNotifiesOnItsDaysOrAnyDayWithoutDays() throws Exception {
        // DAY_OF_WEEK runs from 1 to 7, so today % 7 + 1 is tomorrow, wrapping Saturday (7) to
        // Sunday (1); for 3 it gives 4.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        Notification onDay = fire("" + today, "content://media/internal/audio/media/5");
        // The sound comes from the reminder's sound URI, and tapping the notification opens
        // MainActivity.
        assertEquals(Uri.parse("content://media/internal/audio/media/5"), onDay.sound);
        assertEquals(MainActivity.class.getName(),
                shadowOf(onDay.contentIntent).getSavedIntent().getComponent().getClassName());
        // An alarm whose only day is tomorrow posts nothing today.
        assertNull(fire("" + (today % 7 + 1), ""));
        Notification anyDay = fire("", "");
        // With no days, the alarm notifies on any day, and an empty sound URI leaves the
        // notification without sound.
        assertNull(anyDay.sound);
        // Without days, a time already past today is set for tomorrow.
        Reminder once = new Reminder();
        once.setActive(1);
        once.setTimeId("");
        once.setId(99);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        // The time is one minute ago, formatted as HH:mm. Id 99 is never inserted, because only
        // the scheduling is checked.
        once.setTime(String.format("%02d:%02d", past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE)));
        AppUtils.setReminderAlarm(context, once);
        assertTrue(alarmOf(99).getTriggerAtMs() > System.currentTimeMillis());
    }
}
