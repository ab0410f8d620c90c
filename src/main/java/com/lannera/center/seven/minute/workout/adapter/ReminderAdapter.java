/*
 * Shows stored reminders as rows where the time, an on/off switch, the repeat days and the sound
 * can each be edited in place. Each edit writes the reminder back through DatabaseHelper. Where
 * the alarm depends on the change, the code cancels the reminder's alarm by id, schedules it again
 * through AppUtils, and then refreshes the list. A remove tap only cancels the alarm and asks the
 * RemoveListener to drop the row; taking it out of the list or the store is left to that listener.
 * RepeatClickListener reads this adapter's package-visible activity and store fields.
 */
package com.lannera.center.seven.minute.workout.adapter;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.data.DatabaseHelper;
import com.lannera.center.seven.minute.workout.model.ImageEntry;
import com.lannera.center.seven.minute.workout.model.Reminder;
import com.lannera.center.seven.minute.workout.widget.SoundDialog;

import java.util.ArrayList;

public class ReminderAdapter extends ArrayAdapter<Reminder> {
    private ArrayList<Reminder> items;
    /**
     * Package-visible so RepeatClickListener can open its dialog on this activity.
     */
    Activity activity;
    /**
     * Package-visible so RepeatClickListener can save through the same helper.
     */
    DatabaseHelper store;
    /**
     * May stay null; a remove tap then only cancels the alarm and leaves the row in place.
     */
    private RemoveListener removeListener;
    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }
    public interface RemoveListener {
        void onRemove(int position);
    }

    private class ReminderViewHolder {
        private TextView timeText;
        private SwitchCompat enabledSwitch;
        private TextView repeatText;
        private TextView repeatTitle;
        private View removeButton;
        private TextView soundTitle;
        private TextView soundText;
    }

    public ReminderAdapter(Context c, ArrayList<Reminder> items) {
        super(c, R.layout.listview_item, items);
        this.items = items;
        activity = (Activity) c;
        // Each adapter creates its own DatabaseHelper on the given context.
        store = new DatabaseHelper(c);
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position < items.size()) {
            // Final so the listeners created below can capture it.
            final ReminderViewHolder holder;
            final Reminder item = items.get(position);
            if (convertView == null) {
                holder = new ReminderViewHolder();
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.reminder_list_item_layout, parent, false);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.enabledSwitch = (SwitchCompat) convertView.findViewById(R.id.swich);
                holder.repeatTitle = (TextView) convertView.findViewById(R.id.repeat_title);
                holder.repeatText = (TextView) convertView.findViewById(R.id.repeat);
                holder.removeButton = convertView.findViewById(R.id.remove);
                holder.soundTitle = (TextView) convertView.findViewById(R.id.sound_title);
                holder.soundText = (TextView) convertView.findViewById(R.id.sound);
                convertView.setTag(holder);
            } else {
                holder = (ReminderViewHolder) convertView.getTag();
            }
            holder.timeText.setText(item.getTime());
            // A recycled row still holds the listener of the reminder it showed before.
            holder.enabledSwitch.setOnCheckedChangeListener(null);
            // The checked state is set while no listener is attached, so binding never writes to
            // the store or reschedules an alarm; this reminder's own listener is attached last.
            holder.enabledSwitch.setChecked(item.getActive() == 1);
            holder.repeatText.setText(item.getRepeat());
            holder.soundText.setText(item.getSound());
            // Listeners are rebound on every bind so that each one captures the reminder now shown
            // in this row.
            holder.timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Defaults to 07:00 when the stored time cannot be parsed
                    int hour = 7, minute = 0;
                    try {
                        // "21:45" gives 21 and 45. A null or unparsable time throws, and the catch
                        // keeps the defaults, though an hour already parsed before the minute
                        // fails is kept.
                        hour = Integer.valueOf(item.getTime().split(":")[0]);
                        minute = Integer.valueOf(item.getTime().split(":")[1]);
                    } catch (Exception ex) {
                    }
                    // Opens a 24-hour picker preset to the reminder's current time.
                    TimePickerDialog t = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // The old alarm is cancelled before the time changes, then scheduled
                            // for the new one; picking 6:05 stores "06:05".
                            AppUtils.cancelAlarm(activity, item.getId());
                            item.setTime(String.format("%02d:%02d", hourOfDay, minute));
                            store.updateReminder(item);
                            AppUtils.setReminderAlarm(activity, item);
                            notifyDataSetChanged();
                        }
                    }, hour, minute, true);
                    // Clears the dialog's title.
                    t.setTitle("");
                    t.show();
                }
            });
            holder.repeatTitle.setOnClickListener(new RepeatClickListener(this, item));
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal runs 300 ms after the tap. It looks up the reminder's position then,
                    // and cancels the alarm before the listener removes the row.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The alarm is cancelled even when no listener is set or the reminder
                            // is already gone.
                            AppUtils.cancelAlarm(activity, item.getId());
                            // If the reminder is no longer in items, indexOf would return -1; the
                            // contains check skips the callback in that case.
                            if (removeListener != null && items.contains(item)) {
                                removeListener.onRemove(items.indexOf(item));
                            }
                        }
                    }, 300);

                }
            });
            holder.soundTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundDialog dialog = new SoundDialog(activity, new SoundDialog.OnSoundSelectedListener() {
                        @Override
                        public void onSoundSelected(ImageEntry entry) {
                            // Only the name and URI are saved, and the alarm is not rescheduled
                            // here.
                            item.setSound(entry.imageName);
                            item.setSoundUri(entry.imagePath);
                            store.updateReminder(item);
                            notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
            });
            holder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores 1 or 0, the same encoding the binding reads with getActive() == 1.
                    item.setActive(isChecked ? 1 : 0);
                    store.updateReminder(item);
                    // Always cancels before scheduling, so switching on never leaves an older
                    // alarm for this id in place, and switching off just cancels.
                    AppUtils.cancelAlarm(activity, item.getId());
                    if (isChecked)
                        AppUtils.setReminderAlarm(activity, item);
                }
            });
        }
        // Positions past the list return convertView unchanged.
        return convertView;
    }

}
