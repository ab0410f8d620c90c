/*
 * Shows ExerciseGroup days in a list, each as either a gray oval with the day number or a checked
 * image with no text, decided by comparing the group id with selectedDay. Rows are reused through
 * a DayHolder stored in the view's tag.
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
import com.lannera.center.seven.minute.workout.model.ExerciseGroup;

import java.util.ArrayList;

public class DayAdapter extends ArrayAdapter<ExerciseGroup> {

	private ArrayList<ExerciseGroup> items;
	private Activity activity;
    /**
     * -1 means no day is done yet: any group id of 0 or more is greater, so every such day shows
     * its number. setSelectedDay only stores the value, so it shows on rows drawn afterwards.
     */
    private int selectedDay = -1;

	public DayAdapter(Context context, ArrayList<ExerciseGroup> items) {
		super(context, R.layout.listview_item, items);
		this.items = items;
		// The context must be an Activity; any other context makes this cast throw
		// ClassCastException.
		activity = (Activity) context;
	}
	
	public void setSelectedDay(int selectedDay) {
		this.selectedDay = selectedDay;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A position past the end returns the recycled view unchanged, which may be null.
		if (position >= items.size())
			return v;
		
		
		final LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final ExerciseGroup item = items.get(position);
		DayHolder holder;
		if (v == null) {
			holder = new DayHolder();
			
			v = vi.inflate(R.layout.list_day_item_layout, parent, false);
            holder.dayText = (TextView) v.findViewById(R.id.text);
            holder.checkImage = v.findViewById(R.id.image);
			
			v.setTag(holder);
		} else {
			holder = (DayHolder) v.getTag();
		}
		
		// Days up to the selected one are shown as checked.
		if (item.getGroupId() > selectedDay) {
            // Example: with selectedDay 3, group id 4 takes this branch and shows "4", while ids 1
            // to 3 take the else branch and show the check.
            holder.checkImage.setBackgroundResource(R.drawable.bg_gray_oval);
            holder.dayText.setText("" + item.getGroupId());
		} else {
            holder.checkImage.setBackgroundResource(R.mipmap.ic_checked_test);
            holder.dayText.setText("");
		}

		return v;
	}
	
	private class DayHolder {
		private TextView dayText;
        private View checkImage;
	}
}
