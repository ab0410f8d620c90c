/*
 * Lists the user's own workouts and lets the user create, edit, open or delete them; each is a
 * StringPair of title (first) and file name (second). LoadWorkoutsTask reads the list from
 * WorkoutFileStore off the main thread and refills the adapter's list in place. DeleteWorkoutTask
 * removes one file and then its row. Create and edit both start CustomWorkoutActivity with request
 * code 121, and a RESULT_OK for that code triggers a reload. The shared workouts list is changed
 * in onPreExecute and onPostExecute, which run on the main thread, each followed by a notify call.
 */
package com.lannera.center.seven.minute.workout.weight;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.lannera.center.seven.minute.workout.CustomWorkoutActivity;
import com.lannera.center.seven.minute.workout.ListWorkOutActivity;
import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.adapter.MyWorkoutAdapter;
import com.lannera.center.seven.minute.workout.billing.AdManager;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.billing.WorkoutFileStore;
import com.lannera.center.seven.minute.workout.model.StringPair;
import com.gc.materialdesign.views.AutoHideButtonFloat;

import java.util.ArrayList;

public class CustomWorkoutFragment extends BaseFragment implements View.OnClickListener, MyWorkoutAdapter.OnWorkoutClickListener {
    private RecyclerView recyclerView;
    /**
     * Backing list of MyWorkoutAdapter; it is assigned once and then cleared and refilled in
     * place, so the adapter keeps seeing it.
     */
    private ArrayList<StringPair> workouts;
    private MyWorkoutAdapter adapter;
    private AdManager adManager;

    @Override
    public void onWorkoutClick(View v, StringPair object) {
        switch (v.getId()) {
            case R.id.btnDelete:
                // Deletion runs off the main thread; the row disappears only after the file is
                // gone.
                new DeleteWorkoutTask(object).executeOnExecutor(AppUtils.createThreadPool());
                break;
            case R.id.btnEdit:
                Intent intent = new Intent(getActivity(), CustomWorkoutActivity.class);
                intent.putExtra("title", object.getFirst());
                intent.putExtra("file name", object.getSecond());
                // Uses the same request code as creating a workout, so a saved edit also reloads
                // the list.
                startActivityForResult(intent, 121);
                break;
            case R.id.click:
                Intent listWorkout = new Intent(getActivity(), ListWorkOutActivity.class);
                // The list screen gets the file name under "type" with "is custom" set to true,
                // while the editor gets it under "file name".
                listWorkout.putExtra("type", object.getSecond());
                listWorkout.putExtra("title", object.getFirst());
                listWorkout.putExtra("is custom", true);
                startActivity(listWorkout);
                break;
        }
    }

    /**
     * Nothing to redo on tab switches; the list reloads on view creation and after a saved create
     * or edit.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor, or any result other than RESULT_OK, leaves the list as it is.
        if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            new LoadWorkoutsTask().executeOnExecutor(AppUtils.createThreadPool());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAdd) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setWindowAnimations(R.style.dialogAnimationAlpha);
            // Opens the keyboard with the dialog, since the name field takes focus below.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.setCanceledOnTouchOutside(false);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View contentView = inflater.inflate(R.layout.create_workout_popup_layout, null);
            final NumberPicker dayPicker = (NumberPicker) contentView.findViewById(R.id.day);
            final EditText nameInput = (EditText) contentView.findViewById(R.id.name);
            nameInput.requestFocus();
            AppUtils.setDividerColor(dayPicker, getResources().getColor(R.color.colorAccent));
            // Workout length ranges from 1 to 30 days and is preset to 30.
            dayPicker.setMinValue(1);
            dayPicker.setMaxValue(30);
            dayPicker.setValue(30);
            contentView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            contentView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whitespace-only names count as empty: "   " trims to length 0 and is
                    // rejected with a toast, leaving the dialog open.
                    if (nameInput.getText().toString() == null || nameInput.getText().toString().trim().length() <= 0) {
                        Toast.makeText(getActivity(), R.string.invalid_name, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The keyboard is hidden before leaving, since the dialog stays up briefly.
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                    int day = dayPicker.getValue();
                    Intent intent = new Intent(getActivity(), CustomWorkoutActivity.class);
                    intent.putExtra("title", nameInput.getText().toString());
                    intent.putExtra("number_day", day);

                    // The new workout's file name is chosen here and passed on under the same key
                    // an edit uses.
                    String fileName = WorkoutFileStore.generateWorkoutFileName();

                    intent.putExtra("file name", fileName);
                    startActivityForResult(intent, 121);

                    if (adManager != null) {
                        // The interstitial attempt comes after the editor has been started.
                        adManager.tryShowInterstitial();
                    }

                    // The dialog closes 400 ms later, after the editor has been started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 400);
                }
            });
            dialog.setContentView(contentView);
            dialog.show();


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_custom_workout, container, false);
        AutoHideButtonFloat fab = (AutoHideButtonFloat) rootView.findViewById(R.id.btnAdd);
        fab.setDrawableIcon(getResources().getDrawable(R.mipmap.ic_add));
        // Tablets get a ripple speed of 13 and phones get 18.
        fab.setRippleSpeed(AppUtils.isTablet(getActivity()) ? 13f : 18f);
        fab.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listView);
        workouts = new ArrayList<>();
        adapter = new MyWorkoutAdapter(getActivity(), workouts, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Taken from the application context, not the activity.
        adManager = AdManager.getInstance(getActivity().getApplicationContext());

        // Initial load; it runs once per created view.
        new LoadWorkoutsTask().executeOnExecutor(AppUtils.createThreadPool());

        return rootView;
    }

    private class LoadWorkoutsTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // While loading, the list holds a single null entry, which the adapter receives as its
            // only item.
            workouts.clear();
            workouts.add(null);
            adapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] object) {
            // Read off the main thread; the adapter's list is replaced in onPostExecute.
            return WorkoutFileStore.loadWorkouts(getActivity());
        }

        protected void onPostExecute(Object result) {
            workouts.clear();
            // The null placeholder is dropped and replaced by the loaded pairs; an empty store
            // leaves the list empty.
            workouts.addAll((ArrayList<StringPair>) result);
            adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    private class DeleteWorkoutTask extends AsyncTask {
        private ProgressDialog progressDialog;
        private StringPair workout;

        public DeleteWorkoutTask(StringPair workout) {
            this.workout = workout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A blocking, non-cancellable progress dialog stays up for the whole delete.
            progressDialog = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.waiting), true,
                    false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Object doInBackground(Object[] object) {
            // Only the file name (second) identifies the workout to the store.
            WorkoutFileStore.deleteWorkout(getActivity(), workout.getSecond());
            return null;
        }

        protected void onPostExecute(Object result) {
            // The position is taken before removal so notifyItemRemoved targets the right row;
            // remove(Object) drops the first equal pair.
            int index = workouts.indexOf(workout);
            workouts.remove(workout);
            adapter.notifyItemRemoved(index);
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
