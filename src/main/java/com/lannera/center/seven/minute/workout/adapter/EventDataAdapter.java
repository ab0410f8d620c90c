/*
 * Fills a list with WorkoutStats entries, showing date, calories and duration formatted by
 * AppUtils and a string resource, or a no-data layout when an entry is null. Each row's views are
 * looked up once and kept in an EventDataHolder in the view's tag for reuse.
 */
package com.lannera.center.seven.minute.workout.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.model.WorkoutStats;
import com.lannera.center.seven.minute.workout.billing.AppUtils;

import java.util.ArrayList;

public class EventDataAdapter extends ArrayAdapter<WorkoutStats> {

    private ArrayList<WorkoutStats> items;
    private Activity activity;

    public EventDataAdapter(Context context, ArrayList<WorkoutStats> items) {
        super(context, R.layout.item_event_data_layout, items);
        this.items = items;
        // The context must be an Activity, because it is used to inflate rows and read strings.
        activity = (Activity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // This has no bounds check, so position must be below the list's size; the same list is
        // handed to ArrayAdapter, whose count matches it.
        final WorkoutStats item =  items.get(position);

        EventDataHolder holder;
        if (v == null) {
            holder = new EventDataHolder();
            LayoutInflater vi = LayoutInflater.from(activity);
            v = vi.inflate(R.layout.item_event_data_layout, parent, false);
            holder.dateText = (TextView) v.findViewById(R.id.txtDate);
            holder.kcalText = (TextView) v.findViewById(R.id.txtKcal);
            holder.durationText = (TextView) v.findViewById(R.id.txtDuration);

            holder.dataLayout = v.findViewById(R.id.data);
            holder.noDataLayout = v.findViewById(R.id.no_data);

            v.setTag(holder);
        } else {
            holder = (EventDataHolder) v.getTag();
        }

        // A null entry stands for a day without recorded data.
        if (item == null) {
            // Both layouts' visibility is set on every call because a recycled row may come from
            // the other state.
            holder.noDataLayout.setVisibility(View.VISIBLE);
            holder.dataLayout.setVisibility(View.GONE);
        } else {
            holder.noDataLayout.setVisibility(View.GONE);
            holder.dataLayout.setVisibility(View.VISIBLE);

            holder.dateText.setText(AppUtils.formatTime(item.date));
            // kcal is the single argument for the wk_calor_format_text format string.
            holder.kcalText.setText(activity.getString(R.string.wk_calor_format_text, item.kcal));
            holder.durationText.setText(AppUtils.formatDuration(item.duration));
        }

        return v;
    }

    public static class EventDataHolder {
        public TextView dateText;
        public TextView kcalText;
        public TextView durationText;

        public View dataLayout;
        public View noDataLayout;
    }
}
