/*
 * Lets the user tick days of the week in a list and returns the ticked ones through
 * OnRepeatSelectedListener. Each row's checkbox writes straight into its SelectableItem, and a tap
 * on a row toggles that checkbox, so the items in days track what is shown. Pressing OK filters
 * days down to the selected items in place and hands over that same list; Cancel just closes. Item
 * positions are Calendar day constants, Sunday 1 to Saturday 7, the numbering AlarmReceiver
 * compares with DAY_OF_WEEK.
 */
package com.lannera.center.seven.minute.workout.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.model.SelectableItem;

import java.util.ArrayList;
import java.util.Calendar;

public class RepeatDialog extends Dialog {

    /**
     * Passed by reference to RepeatAdapter, so ticks made in the rows are read back from here when
     * OK is pressed.
     */
    private ArrayList<SelectableItem> days;
    private OnRepeatSelectedListener listener;

    public RepeatDialog(Context context, OnRepeatSelectedListener l) {
        super(context);
        this.listener = l;
        buildView();
    }

    private void buildView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps are ignored so a stray touch cannot discard the ticks; the back key can
        // still close the dialog.
        setCanceledOnTouchOutside(false);
        days = new ArrayList<>();
        // The array is taken to start with Sunday: index 0 becomes Calendar.SUNDAY (1) and index 6
        // becomes Calendar.SATURDAY (7); any entry past index 6 keeps the position SelectableItem
        // gives it by default.
        String[] daysString = getContext().getResources().getStringArray(R.array.week);
        for (int i = 0; i < daysString.length; i++) {
            SelectableItem item = new SelectableItem(daysString[i]);
            switch (i) {
                case 0:
                    item.position = Calendar.SUNDAY;
                    break;
                case 1:
                    item.position = Calendar.MONDAY;
                    break;
                case 2:
                    item.position = Calendar.TUESDAY;
                    break;
                case 3:
                    item.position = Calendar.WEDNESDAY;
                    break;
                case 4:
                    item.position = Calendar.THURSDAY;
                    break;
                case 5:
                    item.position = Calendar.FRIDAY;
                    break;
                case 6:
                    item.position = Calendar.SATURDAY;
                    break;
            }
            days.add(item);
        }
        View v = getLayoutInflater().inflate(R.layout.choose_repeat_popup_layout, null);
        ListView listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(new RepeatAdapter(getContext(), 1, days));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggling the box fires the change listener set in getView, which updates the
                // item, so a tap anywhere on the row acts like a tap on the box.
                AppCompatCheckBox cb = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
                if (cb != null) {
                    cb.setChecked(!cb.isChecked());
                }
            }
        });
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Walking backwards means remove(i) shifts only entries already visited; e.g.
                    // with Monday and Wednesday ticked, the list ends as those two items with
                    // positions 2 and 4, and with nothing ticked the listener gets an empty list.
                    // Without a listener, nothing is removed.
                    for (int i = days.size() - 1; i >= 0; i--) {
                        if (!days.get(i).selected) {
                            days.remove(i);
                        }
                    }
                    listener.onRepeatSelected(days);
                }
                dismiss();
            }
        });
        setContentView(v);
    }

    private class RepeatAdapter extends ArrayAdapter<SelectableItem> {

        private Context context;
        private ArrayList<SelectableItem> days;

        public RepeatAdapter(Context context, int resource, ArrayList<SelectableItem> objects) {
            super(context, resource, objects);
            this.context = context;
            this.days = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call rather than reusing convertView, so each
            // checkbox listener is bound only to its own item.
            View v = inflater.inflate(R.layout.repeat_item_layout, parent, false);
            final SelectableItem item = days.get(position);
            AppCompatCheckBox cb = (AppCompatCheckBox) v.findViewById(R.id.checkbox);
            // The state is set before the listener is attached, so restoring it does not write
            // back to the item.
            cb.setChecked(item.selected);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    item.selected = b;
                }
            });
            cb.setText(item.name);
            return v;
        }
    }

    public interface OnRepeatSelectedListener {
        void onRepeatSelected(ArrayList<SelectableItem> items);
    }
}
