/*
 * Lists StringPair workout plans in a RecyclerView, showing each plan's first string as its title,
 * and draws a null element as a loading row with a spinning progress bar. getItemViewType marks
 * loading rows as type 1 and plans as type 0. onCreateViewHolder picks the layout by that type,
 * and onBindViewHolder branches on the holder's class. The row body, edit button and delete button
 * of a plan all report to one listener with the plan. The last row gets an extra bottom margin.
 */
package com.lannera.center.seven.minute.workout.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.model.StringPair;

import java.util.ArrayList;

public class MyWorkoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<StringPair> workouts;
    private ImageLoader imageLoader;
    private OnWorkoutClickListener listener;

    public MyWorkoutAdapter(Context context, ArrayList<StringPair> workouts, OnWorkoutClickListener listener) {
        this.workouts = workouts;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is drawn.
        return workouts == null ? 0 : workouts.size();
    }

    // A null entry marks the loading row.
    @Override
    public int getItemViewType(int position) {
        // For [plan, plan, null], positions 0 and 1 get type 0 and position 2 gets type 1, which
        // onCreateViewHolder turns into the loading layout.
        if (workouts.size() > 0 && workouts.get(position) == null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // A loading row holds no data; the bind only switches its progress bar to indeterminate.
        if (viewHolder instanceof LoadingHolder) {
            ((LoadingHolder) viewHolder).progressBar.setIndeterminate(true);
            return;
        }

        WorkoutHolder holder = (WorkoutHolder) viewHolder;

        final StringPair workoutPlan = workouts.get(position);
        holder.titleText.setText(workoutPlan.getFirst());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so the constructor must be given a
                // non-null listener or a click throws NullPointerException.
                listener.onWorkoutClick(view, workoutPlan);
            }
        };

        // All three views share one listener; the receiver tells an open, edit or delete click
        // apart by the view it gets.
        holder.clickArea.setOnClickListener(onClickListener);
        holder.editButton.setOnClickListener(onClickListener);
        holder.deleteButton.setOnClickListener(onClickListener);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.parentLayout.getLayoutParams();
        // With 5 items, only position 4 gets list_item_margin_bottom; every other row is reset to
        // 0, because a recycled holder may have been the last row before.
        if (position == workouts.size() - 1) {
            marginLayoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.list_item_margin_bottom);
        } else {
            marginLayoutParams.bottomMargin = 0;
        }
        holder.parentLayout.setLayoutParams(marginLayoutParams);
    }

    public interface OnWorkoutClickListener {
        void onWorkoutClick(View view, StringPair plan);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 1 inflates the loading layout; any other type gets a plan row.
        if (viewType == 1) {
            final View v = LayoutInflater.from(context)
                    .inflate(R.layout.layout_loading_item, parent, false);
            viewHolder = new LoadingHolder(v);
        } else {
            final View v = LayoutInflater.from(context)
                    .inflate(R.layout.list_my_workout_item, parent, false);
            viewHolder = new WorkoutHolder(v);
        }

        return viewHolder;
    }

    private class WorkoutHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public View clickArea;
        public View editButton;
        public View deleteButton;
        public View parentLayout;

        public WorkoutHolder(View v) {
            super(v);

            titleText = (TextView) v.findViewById(R.id.txtText);
            clickArea = v.findViewById(R.id.click);
            editButton = v.findViewById(R.id.btnEdit);
            deleteButton = v.findViewById(R.id.btnDelete);

            parentLayout = v.findViewById(R.id.parent);
        }
    }

    private class LoadingHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingHolder(View v) {
            super(v);

            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
