/*
 * Shows the user's weight history and body summary: current, lowest and highest weight, height and
 * BMI come from preferences, while a line chart plots one month of weight records read from
 * EventStore. onCreateView binds the views, fills the summary, configures the chart, sets month
 * and year to today and calls loadEntries. loadEntries fetches records on a pool thread into the
 * shared entries field, and updateChart then draws them on the main thread. The edit dialog
 * updates preferences and refreshes the summary first, then writes today's record and reloads. The
 * month/year picker changes the month and year fields and reloads.
 */
package com.lannera.center.seven.minute.workout.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.model.WeightRecord;
import com.lannera.center.seven.minute.workout.billing.EventStore;
import com.lannera.center.seven.minute.workout.billing.PreferenceHelper;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.widget.custom.BMIView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class WeightTrackerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bound in onCreateView; refreshSummary and updateChart both use it, so neither may run before
     * that binding.
     */
    private LineChart chart;
    private TextView currentWeightView, minWeightView, maxWeightView,
            notelistWeightView, notelistHeightView, monthView, yearView;
    private BMIView bmiView;

    /**
     * Written by loadEntries' background task and read by updateChart on the main thread; null
     * until the first load completes.
     */
    private ArrayList<WeightRecord> entries;
    /**
     * month is zero-based as in Calendar.MONTH, so it indexes the month name array directly; both
     * start at today's values and change only through the picker dialog.
     */
    private int month, year;
    /**
     * Cached copies of the min_weight and max_weight preferences, refreshed by refreshSummary to
     * set the chart's y-axis range.
     */
    private float minWeight, maxWeight;

    /**
     * Popup drawn over a highlighted chart point, showing its weight as a whole number followed by
     * Kg.
     */
    private class WeightMarkerView extends MarkerView {
        private TextView contentText;

        public WeightMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            contentText = (TextView)findViewById(R.id.tvContent);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update theView content
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // Candle entries show their high value; plain line entries, which updateChart creates,
            // show their y value.
            if (e instanceof CandleEntry) {

                CandleEntry ce = (CandleEntry) e;
                contentText.setText(Utils.formatNumber(ce.getHigh(), 0, true) + " Kg");
            } else {
                contentText.setText(Utils.formatNumber(e.getY(), 0, true) + " Kg");
            }
            // Called after setting the text so the base class can re-measure the marker with the
            // new content.
            super.refreshContent(e,highlight);

        }

        @Override
        public MPPointF getOffset() {
            // Centres the marker horizontally and lifts it by its full height so it sits above the
            // point; a 100 by 40 marker is offset by (-50, -40).
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }

    /**
     * Reads the month given by the month and year fields and redraws the chart once loading
     * finishes; the labels are set at once, before the data arrives.
     */
    private void loadEntries() {
        Calendar calendar = Calendar.getInstance();
        // The first day, so that a shorter month does not roll over into the next.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Month is set after day is pinned to 1; setting the 31st and then a 30-day month would
        // roll into the following month.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        yearView.setText(year + "");
        // The bounds check guards the month-name lookup in case the resource array holds fewer
        // than twelve names.
        String[] months = getActivity().getResources().getStringArray(R.array.month);

        if (month < months.length)
            monthView.setText(months[month]);
        // The Context is captured on the main thread because getActivity may return null by the
        // time the background work runs.
        final Context context = getActivity();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                entries = EventStore.loadWeights(context, calendar);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Skips drawing when the fragment has been detached during loading, since
                // updateChart needs getActivity for strings and drawables.
                if (isAdded())
                    updateChart();

            }
        }.executeOnExecutor(AppUtils.createThreadPool());

    }

    /**
     * Turns each loaded record into a chart point whose x is the record's index plus one, so index
     * 0 plots at x 1; the weight becomes the y value.
     */
    private void updateChart() {
        ArrayList<Entry> values = new ArrayList<>();
        // With no loaded list, the chart is left exactly as it was.
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {

                values.add(new Entry(i + 1, entries.get(i).weight));
            }

            // Once a data set exists it is reused: only its values change, and the data, the chart
            // and the view are each notified so ranges are recomputed and the chart is redrawn.
            if (chart.getData() != null &&
                    chart.getData().getDataSetCount() > 0) {
                LineDataSet l = (LineDataSet) chart.getData().getDataSetByIndex(0);
                l.setValues(values);

                l.setLabel(getActivity().getString(R.string.wk_weight));

                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
                chart.invalidate();

            } else {
                // create a dataset and give it a type
                LineDataSet set1 = new LineDataSet(values, getActivity().getString(R.string.wk_weight));

                set1.setDrawIcons(false);

                // Dashes 10 pixels long with 5-pixel gaps along the weight line.
                set1.enableDashedLine(10f, 5f, 0f);
                // draw selection line as dashed
                set1.enableDashedHighlightLine(1f, 1f, 0f);
                set1.setColor(Color.BLACK);
                set1.setCircleColor(Color.BLACK);
                set1.setLineWidth(1f);
                set1.setCircleRadius(3f);
                set1.setDrawCircleHole(false);
                // text size of values
                set1.setValueTextSize(9f);

                // set the filled area
                set1.setDrawFilled(true);
                set1.setFormLineWidth(1f);
                set1.setFormLineDashEffect(new DashPathEffect(new float[]{1f, 1f}, 0f));
                set1.setFormSize(15f);
                set1.setDrawValues(false);

                // The gradient fill drawable is used only from API 18 on; older devices get a
                // solid black fill.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // fill drawable only supported on api level 18 and above
                    set1.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fade_red));
                } else {
                    set1.setFillColor(Color.BLACK);
                }

                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1); // add the datasets

                // create a data object with the datasets
                LineData data = new LineData(dataSets);

                // set data
                chart.setData(data);
            }

        }
    }

    /**
     * Opens a dialog to enter weight and height. On a valid save it updates preferences and the
     * summary first, stores the weight as today's record in a background task, then reloads the
     * chart.
     */
    private void showEditWeightDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(
                R.style.dialogAnimationAlpha);
        // Asks for the soft keyboard to show as soon as the dialog appears, since the weight field
        // takes focus.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.edit_weight_heigth_popup_layout, null);
        final EditText weightText = (EditText) dialogView.findViewById(R.id.txt_weight);
        final EditText heightText = (EditText) dialogView.findViewById(R.id.txt_height);
        weightText.requestFocus();
        float weight = PreferenceHelper.getFloatPref(getActivity(), "m_weight");
        float height = PreferenceHelper.getFloatPref(getActivity(), "m_height");
        // A stored value of 0 means none was set yet, so the field is left empty instead of
        // showing 0.0.
        if (weight > 0) {
            weightText.setText(PreferenceHelper.getFloatPref(getActivity(), "m_weight") + "");
        }
        if (height > 0) {
            heightText.setText(PreferenceHelper.getFloatPref(getActivity(), "m_height") + "");
        }
        dialogView.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
        dialogView.findViewById(R.id.save).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Empty or unparsable input leaves the value at 0, which then fails the
                        // range check below.
                        float weightValue = 0, heightValue = 0;
                        if (weightText.getText().length() > 0) {
                            try {
                                weightValue = Float.valueOf(weightText.getText().toString());
                            } catch (Exception e) {

                            }
                        }
                        if (heightText.getText().length() > 0) {
                            try {
                                heightValue = Float.valueOf(heightText.getText().toString());
                            } catch (Exception e) {

                            }
                        }
                        // Accepts a weight from 20 up to but not including 900 and a height
                        // strictly between 20 and 900. If the weight is in range but the height is
                        // not, the checks below show the height message; for 70 and 15, the height
                        // message is shown.
                        if (weightValue < 900 && weightValue >= 20 && heightValue < 900 && heightValue > 20) {
                            final float weightV = weightValue;
                            final float heightV = heightValue;
                           new AsyncTask<Void, Void, Void>(){
                               Context context = getActivity();
                               // Created when the task is constructed; onPreExecute stores its
                               // time as init_day on the first save, and doInBackground uses it to
                               // pick this month and today's day.
                               Calendar calendar = Calendar.getInstance();
                               @Override
                               protected Void doInBackground(Void... params) {
                                   long initDay = PreferenceHelper.getLongPref(context, "init_day");
                                   // This month's records are read here, whichever month the chart
                                   // shows: one per day, so today's index is the day of month minus
                                   // one; the 15th maps to index 14. When that index lies beyond the loaded list,
                                   // nothing is changed or saved.
                                   final ArrayList<WeightRecord> entries = EventStore.loadWeights(context, calendar);
                                   int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
                                   // Beyond the today-index check the existing comment describes,
                                   // weights entered for earlier days count only when that day's
                                   // date is later than init_day. On the first save, onPreExecute
                                   // has just set init_day to now, so earlier days all fall before
                                   // it and none are filled.
                                   if (day < entries.size()) {
                                       if (weightV > 0) {

                                           // fill earlier empty days of the month that lie after the first record
                                           for (int i = 0; i < day; i++) {
                                               if (entries.get(i).weight == 0) {
                                                   // Each candidate day keeps the current time of day
                                                   // and only changes its day of month, so it is
                                                   // compared with init_day at the same clock time.
                                                   Calendar temp = Calendar.getInstance();
                                                   temp.set(Calendar.DAY_OF_MONTH, i + 1);
                                                   if (temp.getTimeInMillis() > initDay) {
                                                       entries.get(i).weight = weightV;
                                                   }
                                               }
                                           }
                                       }
                                       entries.get(day).weight = weightV;

                                       // The whole month list is written back, including any
                                       // earlier days filled in by the loop above.
                                       EventStore.saveWeights(context, entries);
                                   }
                                   return null;
                               }

                               @Override
                               protected void onPostExecute(Void aVoid) {
                                   super.onPostExecute(aVoid);
                                   // Reloads the month shown, which holds the new weight if it is
                                   // this month.
                                   if (isAdded())
                                       loadEntries();

                               }

                               @Override
                               protected void onPreExecute() {
                                   // Runs on the main thread before doInBackground; without an
                                   // attached activity no preference is written and the summary is
                                   // not refreshed.
                                   if(context == null){
                                       return;
                                   }
                                   PreferenceHelper.setFloatPref(context, "m_weight", weightV);
                                   float minWeight = PreferenceHelper.getFloatPref(context, "min_weight");
                                   float maxWeight = PreferenceHelper.getFloatPref(context, "max_weight");
                                   long initDay = PreferenceHelper.getLongPref(context, "init_day");
                                   // A stored minimum of 0 is treated as not yet set, so the first
                                   // saved weight always becomes the minimum.
                                   if (weightV < minWeight || minWeight == 0) {
                                       PreferenceHelper.setFloatPref(context, "min_weight", weightV);
                                   }
                                   if (weightV > maxWeight) {
                                       PreferenceHelper.setFloatPref(context, "max_weight", weightV);
                                   }
                                   // init_day is set once, on the first save, and marks the
                                   // earliest moment the back-fill above may reach.
                                   if (initDay == 0) {
                                       PreferenceHelper.setLongPref(context, "init_day", calendar.getTimeInMillis());
                                   }
                                   PreferenceHelper.setFloatPref(context, "m_height", heightV);
                                   // Refreshed here from the preferences just written, so the
                                   // summary updates before the background save finishes.
                                   refreshSummary();
                               }

                           }.executeOnExecutor(AppUtils.createThreadPool());
                            dialog.dismiss();
                        } else if (weightValue < 20 || weightValue >= 900) {
                            Toast.makeText(getActivity(), R.string.wk_weight_fail, Toast.LENGTH_SHORT).show();
                        } else if (heightValue <= 20 || heightValue >= 900) {
                            Toast.makeText(getActivity(), R.string.wk_height_fail, Toast.LENGTH_SHORT).show();
                        }


                    }
                });

        dialog.setContentView(dialogView);
        dialog.show();

    }

    /**
     * One dialog serves both the month and the year: isMonth picks the range, title and labels,
     * and OK writes the choice to month or year before reloading.
     */
    private void showDatePicker(final boolean isMonth) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.set_time_popup, null);
        final NumberPicker picker = (NumberPicker) dialogView.findViewById(R.id.picker);
        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        if (isMonth) {
            titleView.setText(R.string.select_month);
            // Values 0 to 11 match Calendar months and show the localized month names instead of
            // numbers.
            picker.setMaxValue(11);
            picker.setMinValue(0);
            picker.setValue(month);
            picker.setDisplayedValues(getActivity().getResources().getStringArray(R.array.month));
            // Blocks focus on the picker's inner text field, so the keyboard cannot open to edit a
            // displayed month name.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        } else {
            // Offers a nine-year window centred on the year being shown, four years on each side.
            picker.setMaxValue(year + 4);
            picker.setMinValue(year - 4);
            picker.setValue(year);
            titleView.setText(R.string.select_year);
        }
        AppUtils.setDividerColor(picker, getResources().getColor(R.color.color_common));

        Button btnOk = (Button) dialogView.findViewById(R.id.ok);
        Button btnCancel = (Button) dialogView.findViewById(R.id.cancel);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isMonth) {
                    month = picker.getValue();
                } else {
                    year = picker.getValue();
                }
                loadEntries();
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Reloads the weight and height preferences into the summary labels and the BMI view, and
     * sizes the chart's y-axis to the recorded extremes.
     */
    private void refreshSummary() {

        float weight = PreferenceHelper.getFloatPref(getActivity(), "m_weight");
        float height = PreferenceHelper.getFloatPref(getActivity(), "m_height");
        minWeight = PreferenceHelper.getFloatPref(getActivity(), "min_weight");
        maxWeight = PreferenceHelper.getFloatPref(getActivity(), "max_weight");
        currentWeightView.setText(weight + getResources().getString(R.string.kg));
        minWeightView.setText(minWeight + getResources().getString(R.string.kg));
        maxWeightView.setText(maxWeight + getResources().getString(R.string.kg));
        notelistWeightView.setText(weight + getResources().getString(R.string.kg));
        notelistHeightView.setText(height + getResources().getString(R.string.cm));
        // BMI is weight divided by height in metres squared: 70 kg at 175 cm gives 70 / (1.75 ×
        // 1.75), about 22.86. The BMI view is not updated while no height is stored.
        if (height > 0) {
            // height is stored in centimetres
            bmiView.setBMIValue(weight / ((height / 100.0) * (height / 100.0)));
        }
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines

        // The axis runs 10 kg past the recorded extremes, so a minimum of 60 and a maximum of 80
        // give 50 to 90. A stored 0 means no record yet and falls back to 30 to 150.
        leftAxis.setAxisMaximum(maxWeight == 0 ? 150 : maxWeight + 10);
        leftAxis.setAxisMinimum(minWeight == 0 ? 30 : minWeight - 10);

    }

    /**
     * Resets every label from string resources, some found through the activity's view tree rather
     * than the fragment's, then reloads the chart for the month shown.
     */
    @Override
    public void refresh() {
        currentWeightView.setText(PreferenceHelper.getFloatPref(getActivity(), "m_weight") + " " + getResources().getString(R.string.kg));
        minWeightView.setText(PreferenceHelper.getFloatPref(getActivity(), "min_weight") + " " + getResources().getString(R.string.kg));
        maxWeightView.setText(PreferenceHelper.getFloatPref(getActivity(), "max_weight") + " " + getResources().getString(R.string.kg));
        String months[] = getActivity().getResources().getStringArray(R.array.month);
        if (month < months.length)
            monthView.setText(months[month]);
        ((TextView) getActivity().findViewById(R.id.title)).setText(R.string.current);
        ((TextView) getActivity().findViewById(R.id.title1)).setText(R.string.wk_ligh_text);
        ((TextView) getActivity().findViewById(R.id.title5)).setText(R.string.wk_heavy);
        ((TextView) getActivity().findViewById(R.id.bmi_title)).setText(R.string.wk_bmi_unit_text);
        ((TextView) getActivity().findViewById(R.id.bmi_edit)).setText(R.string.edit);
        ((TextView) getActivity().findViewById(R.id.my_healthy_edit)).setText(R.string.edit);
        ((TextView) getActivity().findViewById(R.id.notelist_weight_title)).setText(R.string.wk_weight);
        ((TextView) getActivity().findViewById(R.id.notelist_height_title)).setText(R.string.wk_height);
        ((TextView) getActivity().findViewById(R.id.weight)).setText(R.string.wk_weight);
        bmiView.refreshStateLabels();
        loadEntries();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again: weights saved since (after a workout) are read anew.
        if (!hidden) {
            // The summary is refreshed too, because saves made while hidden change the preference
            // values it shows.
            refreshSummary();
            loadEntries();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both edit buttons open the same weight-and-height dialog.
            case R.id.bmi_edit:
            case R.id.my_healthy_edit:
                showEditWeightDialog();
                break;
            case R.id.month:
            case R.id.year:
                // Month and year share the picker dialog; the clicked view's id decides which
                // field it edits.
                showDatePicker(v.getId() == R.id.month);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // Views and click listeners are bound first; refreshSummary must follow the chart binding
        // because it sets the y-axis range.
        View view = inflater.inflate(R.layout.weight_tracker_layout, container, false);
        currentWeightView = (TextView) view.findViewById(R.id.current_weight);
        minWeightView = (TextView) view.findViewById(R.id.min_weight);
        maxWeightView = (TextView) view.findViewById(R.id.max_weight);
        monthView = (TextView) view.findViewById(R.id.month);
        yearView = (TextView) view.findViewById(R.id.year);
        notelistWeightView = (TextView) view.findViewById(R.id.notelist_weight);
        notelistHeightView = (TextView) view.findViewById(R.id.notelist_height);
        bmiView = (BMIView) view.findViewById(R.id.bmi_view);
        chart = (LineChart) view.findViewById(R.id.chart1);
        view.findViewById(R.id.month).setOnClickListener(this);
        view.findViewById(R.id.year).setOnClickListener(this);
        view.findViewById(R.id.bmi_edit).setOnClickListener(this);
        view.findViewById(R.id.my_healthy_edit).setOnClickListener(this);
        refreshSummary();

        // no description text
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // Limits horizontal zoom to twice the fitted width.
        chart.getViewPortHandler().setMaximumScaleX(2f);
        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(true);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MarkerView mv = new WeightMarkerView(getActivity(), R.layout.custom_marker_view);
        // Tying the marker to the chart lets it stay inside the chart's bounds when drawn near an
        // edge.
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart


        XAxis xAxis = chart.getXAxis();
        xAxis.enableGridDashedLine(2f, 2f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(15);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        // The true flag forces exactly ten evenly spaced labels across the range set in
        // refreshSummary.
        leftAxis.setLabelCount(10, true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.animateX(1500);

        // get the legend
        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        // month and year must hold today's values before the first loadEntries call, which reads
        // them.
        Calendar calendar = Calendar.getInstance();
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        loadEntries();

        ViewGroup.LayoutParams params = chart.getLayoutParams();
        // Sets the chart's height to the screen width, making it roughly square in portrait.
        params.height = AppUtils.getScreenWidth(getActivity());
        chart.setLayoutParams(params);
        return view;
    }
}
