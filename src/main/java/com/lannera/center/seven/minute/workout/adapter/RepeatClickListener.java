/*
 * Handles a tap on a reminder's repeat title by opening a RepeatDialog. When days are chosen, the
 * callback cancels the reminder's alarm, stores the days both as display text and as joined day
 * numbers, saves through the adapter's store, schedules the alarm again and refreshes the list.
 * The listener keeps both the adapter and the reminder so that the callback can reach the
 * activity, the store and the row data.
 */
package com.lannera.center.seven.minute.workout.adapter;

import android.view.View;

import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.model.Reminder;
import com.lannera.center.seven.minute.workout.model.SelectableItem;
import com.lannera.center.seven.minute.workout.widget.RepeatDialog;

import java.util.ArrayList;

class RepeatClickListener implements View.OnClickListener {
    final Reminder reminder;
    final ReminderAdapter adapter;

    RepeatClickListener(ReminderAdapter adapter, Reminder reminder) {
        this.adapter = adapter;
        this.reminder = reminder;
    }

    @Override
    public void onClick(View v) {
        // The dialog runs on the adapter's activity and reports back through a callback that holds
        // this listener.
        RepeatDialog dialog = new RepeatDialog(adapter.activity, new RepeatSelectionCallback(this));
        dialog.show();
    }

    class RepeatSelectionCallback implements RepeatDialog.OnRepeatSelectedListener {
        final RepeatClickListener clickListener;

        RepeatSelectionCallback(RepeatClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onRepeatSelected(ArrayList<SelectableItem> items) {
            // The alarm is cancelled by id before the repeat days change, so the new schedule
            // replaces the old one.
            AppUtils.cancelAlarm(this.clickListener.adapter.activity, this.clickListener.reminder.getId());
            // The readable day list shown in the row is kept separately from the day numbers
            // stored below.
            this.clickListener.reminder.setRepeat(AppUtils.formatWeekDays(items, this.clickListener.adapter.activity));
            this.clickListener.reminder.setTimeId(AppUtils.joinDayNumbers(items, this.clickListener.adapter.activity));
            this.clickListener.adapter.store.updateReminder(this.clickListener.reminder);
            AppUtils.setReminderAlarm(this.clickListener.adapter.activity, this.clickListener.reminder);
            this.clickListener.adapter.notifyDataSetChanged();
        }
    }
}
