/*
 * Lists a workout's exercise items with a progress marker. Rows before currentPosition show a pass
 * icon, the current row shows an arrow and bold accent-coloured text, and later rows hide the icon
 * and use gray text. getCount adds one spacer row after the items, which getView inflates from a
 * separate layout. Every row is inflated fresh, so convertView is never reused.
 */
package com.lannera.center.seven.minute.workout.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.model.ExerciseItem;

import java.util.ArrayList;

public class PrepareAdapter extends ArrayAdapter<ExerciseItem> {
    private ArrayList<ExerciseItem> items;
    /**
     * Index of the exercise in progress. It is fixed at construction, so a new position needs a
     * new adapter.
     */
    private int currentPosition;
    private Activity activity;

    private class PrepareViewHolder {
        private TextView nameText;
        private TextView timeText;
        private ImageView iconImage;
    }

    public PrepareAdapter(Context c, ArrayList<ExerciseItem> items, int currentPosition) {
        super(c, R.layout.listview_item, items);
        this.items = items;
        // The context must be an Activity or this cast fails.
        this.activity = (Activity) c;
        this.currentPosition = currentPosition;
    }

    @Override
    public int getCount() {

        // One extra trailing row is used as bottom spacing
        return items.size() + 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Positions 0 to size-1 are exercise rows and position size is the spacer; with 3 items
        // getCount is 4 and position 3 gets the spacer layout.
        if (position < items.size()) {
            PrepareViewHolder holder;
            final ExerciseItem item = items.get(position);
            // A new holder and view on every call means a spacer view is never bound as an
            // exercise row, or the other way round.
            holder = new PrepareViewHolder();
            convertView = inflater.inflate(R.layout.prepare_do_exercise_layout, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.image);
            // The displayed name is a string resource looked up by the exercise's name key, so it
            // follows the device language.
            holder.nameText.setText(AppUtils.getStringByName(activity, item.getDetail().getNameKey()));
            // Reps and unit are joined as plain text with no separator.
            holder.timeText.setText(item.getReps() + item.getDetail().getUnit());
            // With currentPosition 2, rows 0 and 1 get the pass icon, row 2 the arrow, and rows 3
            // onward hide the icon; INVISIBLE keeps its space so the text stays aligned.
            if (position > currentPosition) {
                holder.iconImage.setVisibility(View.INVISIBLE);
            } else {
                holder.iconImage.setVisibility(View.VISIBLE);
                if (position == currentPosition) {
                    holder.iconImage.setImageResource(R.mipmap.ic_arrow_next);
                } else
                    holder.iconImage.setImageResource(R.mipmap.ic_pass);
            }
            if (position == currentPosition) {
                holder.nameText.setTypeface(holder.nameText.getTypeface(), Typeface.BOLD);
                // Both labels take nameText's typeface as the base style, so they match.
                holder.timeText.setTypeface(holder.nameText.getTypeface(), Typeface.BOLD);
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.color_common));
                holder.timeText.setTextColor(activity.getResources().getColor(R.color.color_common));
            } else {
                holder.nameText.setTypeface(holder.nameText.getTypeface(), Typeface.NORMAL);
                holder.timeText.setTypeface(holder.nameText.getTypeface(), Typeface.NORMAL);
                holder.nameText.setTextColor(Color.DKGRAY);
                holder.timeText.setTextColor(Color.DKGRAY);
            }
        } else {
            convertView = inflater.inflate(R.layout.space_layout, parent, false);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Reports two kinds of row, the exercise row and the trailing spacer, which are inflated
        // from different layouts.
        return 2;
    }
}
