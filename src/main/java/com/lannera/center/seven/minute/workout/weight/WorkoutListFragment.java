/*
 * Shows the workout categories as a list and, on a tap, a dialog of six plans for that category.
 * Choosing a plan opens ListWorkOutActivity with a "type" path of the form
 * "<category>_plans/<plan>". CategoryLoadTask builds the WorkoutInfo entries from a string array
 * off the main thread, then fills categories, the list the WorkoutListAdapter draws, on the main
 * thread. refresh() simply runs that load again. The plan dialog reads each plan's stored day
 * count from PreferenceHelper and, after it closes, starts the list screen with request code 1221,
 * whose result makes the list redraw.
 */
package com.lannera.center.seven.minute.workout.weight;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannera.center.seven.minute.workout.ListWorkOutActivity;
import com.lannera.center.seven.minute.workout.MainActivity;
import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.adapter.WorkoutListAdapter;
import com.lannera.center.seven.minute.workout.billing.AdManager;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.billing.ExerciseLoader;
import com.lannera.center.seven.minute.workout.billing.PreferenceHelper;
import com.lannera.center.seven.minute.workout.model.WorkoutInfo;

import java.util.ArrayList;

public class WorkoutListFragment extends BaseFragment {
    private ListView listView;
    private WorkoutListAdapter adapter;
    /**
     * Backing list of WorkoutListAdapter and the source of the tapped row's WorkoutInfo; each load
     * refills it in place.
     */
    private ArrayList<WorkoutInfo> categories;
    private AdManager adManager;

    /**
     * The ids and plans arrays line up by index with names. Entry i labels the view ids[i] and
     * shows the day count stored under "<category>_plans/<plans[i]>".
     */
    private void showLevelDialog(final WorkoutInfo info) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.dialogAnimationTimer);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View contentView = inflater.inflate(R.layout.choose_level_workout_popup, null);

        dialog.setContentView(contentView);

        dialog.show();

        int[] ids = new int[]{ R.id.easy_plan_1, R.id.easy_plan_2, R.id.medium_plan_1, R.id.medium_plan_2, R.id.hard_plan_1, R.id.hard_plan_2};
        String[] plans = new String[]{ "beginner1", "beginner2", "intermediate1", "intermediate2",
            "advanced1", "advanced2" };

        // Plan labels come from the first wk_level entry split on "_": "A_B_C_D_E_F" yields six
        // names, in the same order as ids and plans. It must have at most six parts, one per entry
        // of those arrays.
        final String[] names = getResources().getStringArray(R.array.wk_level)[0].split("_");
        View.OnClickListener planClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the exercises are not loaded yet, the tap does nothing and the dialog stays
                // open.
                if (ExerciseLoader.exercises == null) return;

                // Records the chosen category in a shared static field before the list screen
                // starts.
                MainActivity.currentType = info.getCategory();
                final Intent intent = new Intent(getActivity(), ListWorkOutActivity.class);
                switch (v.getId()) {
                    case R.id.easy_plan_1:
                        // For category "body" this gives "body_plans/beginner1", the same key the
                        // day count is read under.
                        intent.putExtra("type", info.getCategory() + "_plans/beginner1");
                        intent.putExtra("sub title", names[0]);
                        break;
                    case R.id.easy_plan_2:
                        intent.putExtra("type", info.getCategory() + "_plans/beginner2");
                        intent.putExtra("sub title", names[1]);
                        break;
                    case R.id.medium_plan_1:
                        intent.putExtra("type", info.getCategory() + "_plans/intermediate1");
                        intent.putExtra("sub title", names[2]);
                        break;
                    case R.id.medium_plan_2:
                        intent.putExtra("type", info.getCategory() + "_plans/intermediate2");
                        intent.putExtra("sub title", names[3]);
                        break;
                    case R.id.hard_plan_1:
                        intent.putExtra("type", info.getCategory() + "_plans/advanced1");
                        intent.putExtra("sub title", names[4]);
                        break;
                    case R.id.hard_plan_2:
                        intent.putExtra("type", info.getCategory() + "_plans/advanced2");
                        intent.putExtra("sub title", names[5]);
                        break;
                }

                // The title is the category name for every plan; the plan itself travels as "sub
                // title".
                intent.putExtra("title", info.getName());
                // The dialog closes first; the screen change follows after a 300 ms delay.
                dialog.dismiss();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left the screen meanwhile.
                        if (!isAdded())
                            return;
                        startActivityForResult(intent, 1221);

                        // Sets the slide-in animation for the new screen right after starting it.
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.stay);

                        if (adManager != null) {
                            adManager.tryShowInterstitial();
                        }
                    }
                }, 300);

            }
        };
        // Any touch on the dialog content is consumed and lifting the finger closes the dialog, so
        // a tap outside the bottom panel dismisses it.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return true;
            }
        });
        // The bottom panel consumes its own touches so they never reach the dismissing listener
        // above.
        contentView.findViewById(R.id.bottom_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        contentView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Loops over names, not ids, so with fewer names the later plan views get no label, day
        // count or click listener.
        for (int i = 0; i < names.length; i++) {
            TextView nameView = (TextView) contentView.findViewById(ids[i]).findViewById(R.id.name);
            nameView.setText(names[i]);
            if (MainActivity.typeface != null) {
                nameView.setTextColor(Color.BLACK);
                nameView.setTypeface(MainActivity.typeface);
            }
            // The day count is stored under the same "<category>_plans/<plan>" key the click
            // handler sends as type; zero or less leaves the day text as laid out.
            int numberOfDay = PreferenceHelper.getIntPref(getActivity(), info.getCategory() + "_plans/" + plans[i]);
            if (numberOfDay > 0) {
                ((TextView) contentView.findViewById(ids[i]).findViewById(R.id.day)).setText(String.format(getString(R.string.day_n), numberOfDay));
            }

            contentView.findViewById(ids[i]).setOnClickListener(planClickListener);
        }

        ((TextView) contentView.findViewById(R.id.title)).setText(info.getName());
    }

    @Override
    public void refresh() {
        // Rebuilds the category list; an adapter already in place is only notified.
        new CategoryLoadTask().executeOnExecutor(AppUtils.createThreadPool());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for 1221, including a cancel, redraws the rows.
        if (requestCode == 1221) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_exercises_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes categories directly, since this list has no header views.
                showLevelDialog(categories.get(position));
            }
        });
        // The list exists before the load task runs, and the task fills it in place.
        categories = new ArrayList<>();
        adManager = AdManager.getInstance(getActivity().getApplicationContext());
        new CategoryLoadTask().executeOnExecutor(AppUtils.createThreadPool());
        return rootView;
    }

    /**
     * Each run builds its own loaded list, so overlapping refreshes do not share partial results.
     */
    private class CategoryLoadTask extends AsyncTask {
        // Filled off the UI thread; the adapter's list takes it over in onPostExecute.
        private final ArrayList<WorkoutInfo> loaded = new ArrayList<>();

        @Override
        protected Object doInBackground(Object... arg0) {
            try {
                // Category names come from wk_category, with one WorkoutInfo per entry.
                String[] category = getActivity().getResources().getStringArray(R.array.wk_category);
                for (int i = 0; i < category.length; i++) {
                    WorkoutInfo workoutCategory = new WorkoutInfo();
                    workoutCategory.setName(category[i]);

                    String fileName = null;
                    // The index picks the file key: 0 is body, 1 abs, 2 butt, 3 arm, and every
                    // index from 4 on maps to leg, so a six-entry array would give two leg
                    // categories.
                    if (i == 0) fileName = "body";
                    else if (i == 1) fileName = "abs";
                    else if (i == 2) fileName = "butt";
                    else if (i == 3) fileName = "arm";
                    else fileName = "leg";

                    workoutCategory.setCategory(fileName);
                    // The picture is the drawable of the same name.
                    workoutCategory.setImageName(workoutCategory.getCategory());

                    loaded.add(workoutCategory);
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // Skipped when the fragment is no longer attached to an activity.
                if (getActivity() != null && categories != null) {
                    categories.clear();
                    categories.addAll(loaded);
                    // The adapter is made on the first load only; later loads just notify it.
                    if (adapter == null) {
                        adapter = new WorkoutListAdapter(getActivity(), categories);
                        listView.setAdapter(adapter);
                        listView.setFastScrollEnabled(true);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }
    }
}
