/*
 * One screen serves four calculators, chosen by the `type` extra: 1 is BMI, 2 is a body-fat
 * estimate, 3 is a one-rep maximum, and any other value is daily caloric need. `initViews` sets
 * labels and title for the chosen type. Only the caloric mode shows the age field and the activity
 * group, whose listener sets the two multipliers. `onClick` parses the inputs, converts from
 * pounds and feet when the kg radio is unchecked, computes the result and shows it in black. Any
 * exception while parsing or computing shows the invalid-data text in red instead.
 */
package com.lannera.center.seven.minute.workout;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannera.center.seven.minute.workout.billing.AdManager;
import com.lannera.center.seven.minute.workout.billing.AppUtils;

public class CaculateActivity extends AppCompatActivity {

    /**
     * Activity factors of the men's and the women's caloric result. Both stay 1.0 until
     * radio_group1 changes.
     */
    private double menMultiplier = 1;
    private TextView resultText;
    private TextView descriptionText;
    private AppCompatEditText weightInput;
    private AppCompatEditText heightInput;
    private AppCompatRadioButton kgRadio;
    private Button calculateButton;
    private TextView heightResultText;
    private TextView ageResultText;
    private double womenMultiplier = 1.0;
    private View ageView;
    private RadioGroup activityGroup;
    /**
     * Read from the intent in `onCreate` before `initViews`, which depends on it.
     */
    private int calculationType;

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initViews() {
        AdManager.loadGoogleBanner(this, findViewById(R.id.view_ad));
        weightInput = (AppCompatEditText) findViewById(R.id.txt_weight_result);
        heightInput = (AppCompatEditText) findViewById(R.id.txt_height);
        kgRadio = (AppCompatRadioButton) findViewById(R.id.radio_kg);
        resultText = (TextView) findViewById(R.id.txt_resutl);
        descriptionText = (TextView) findViewById(R.id.txtDescription);
        // The clickable container `btn_caculate` is searched for its inner `caculate_text` view,
        // whose text is relabelled per mode.
        calculateButton = (Button) findViewById(R.id.btn_caculate).findViewById(R.id.caculate_text);
        heightResultText = (TextView) findViewById(R.id.txt_height_result);
        activityGroup = (RadioGroup) findViewById(R.id.radio_group1);
        ageView = findViewById(R.id.txt_age);
        ageResultText = (TextView) findViewById(R.id.txt_age_result);

        if (calculationType == 1) {
            descriptionText.setText(R.string.ibm_description);
            heightResultText.setText(R.string.height);
            calculateButton.setText(getResources().getString(R.string.caculate_bmi));
            setTitle(R.string.caculate_bmi);
        } else if (calculationType == 2) {
            descriptionText.setText(R.string.fat_description);
            heightResultText.setText(R.string.height);
            calculateButton.setText(getResources().getString(R.string.caculate_fat));
            setTitle(R.string.caculate_fat);
        } else if (calculationType == 3) {
            descriptionText.setText(R.string.mr_description);
            heightResultText.setText(R.string.repetitions);
            calculateButton.setText(getResources().getString(R.string.caculate_1mr));
            setTitle(R.string.caculate_1mr);
        } else {
            descriptionText.setText(R.string.ActivityReqCaloricoDescripcion);
            calculateButton.setText(getResources().getString(R.string.ActivityReqCaloricoTitulo));
            setTitle(R.string.ActivityReqCaloricoTitulo);
            activityGroup.setVisibility(View.VISIBLE);
            ageView.setVisibility(View.VISIBLE);
            ageResultText.setVisibility(View.VISIBLE);
            // Registered only in caloric mode. Any checked id other than the first three,
            // including the last option, gets the highest factors, 2.1 and 1.9.
            activityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radio_no_activity) {
                        menMultiplier = 1.0;
                        womenMultiplier = 1.0;
                    } else if (checkedId == R.id.radio_light_activity) {
                        menMultiplier = 1.6;
                        womenMultiplier = 1.5;
                    } else if (checkedId == R.id.radio_moder_activity) {
                        menMultiplier = 1.78;
                        womenMultiplier = 1.64;
                    } else {
                        menMultiplier = 2.1;
                        womenMultiplier = 1.9;
                    }
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }

    public void onClick(View v) {
        String result = null;
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for both inputs before reading them, so the result is not covered.
        manager.hideSoftInputFromWindow(weightInput.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(heightInput.getWindowToken(), 0);

        String weightTxt = weightInput.getText().toString();
        String heightTxt = heightInput.getText().toString();
        String ageTxt;
        // An empty or non-numeric field makes `parseDouble` throw, and the catch below shows the
        // invalid-data message for every mode.
        try {
            if (calculationType == 1) {
                double weight = 0;
                double height = 0;
                // Imperial input is pounds times 0.4536 for kg and feet times 0.3048 for metres.
                // For example, 154 lb and 5.75 ft give 69.85 kg and 1.7526 m, so BMI is 69.85 /
                // 3.0716, about 22.74.
                if (!kgRadio.isChecked()) {
                    weight = Double.parseDouble(weightTxt) * 0.4536;
                    height = Double.parseDouble(heightTxt) * 0.3048;
                } else {
                    weight = Double.parseDouble(weightTxt);
                    height = Double.parseDouble(heightTxt) / 100;
                }
                // With doubles, a zero height yields Infinity or NaN rather than an exception, so
                // it reaches `formatDouble` instead of the catch.
                double bmi = weight / (height * height);
                result = getResources().getString(R.string.result_bmi) + AppUtils.formatDouble(bmi);
            } else if (calculationType == 2) {
                double weight = 0;
                double height = 0;
                if (!kgRadio.isChecked()) {
                    weight = Double.parseDouble(weightTxt) * 0.4536;
                    height = Double.parseDouble(heightTxt) * 0.3048;
                    // h * sqrt(h) raises height in metres to the power 1.5.
                    height = height * Math.sqrt(height);
                } else {
                    weight = Double.parseDouble(weightTxt);
                    height = Double.parseDouble(heightTxt) / 100;
                    height = height * Math.sqrt(height);
                }
                // With 70 kg and 175 cm, 1.75^1.5 is about 2.315, so the result is 70 / 2.315 -
                // 18, about 12.24.
                double fat = (weight / height) - 18;
                result = getResources().getString(R.string.result_fat) + AppUtils.formatDouble(fat);
            } else if (calculationType == 3) {
                // In this mode the height field holds repetitions, as relabelled in `initViews`.
                // Dividing by 2.2 and multiplying back by 2.2 cancels, so the pound result is in
                // pounds.
                if (!kgRadio.isChecked()) {
                    double weight = Double.parseDouble(weightTxt) / 2.2;
                    double repetitions = Double.parseDouble(heightTxt);
                    double percentage = 1.0278 - (0.0278 * repetitions);
                    weight = weight / percentage;
                    result = getResources().getString(R.string.result_1mr) + AppUtils.formatDouble(weight * 2.2);
                } else {
                    double weight = Double.parseDouble(weightTxt);
                    double repetitions = Double.parseDouble(heightTxt);
                    // One repetition gives a factor of 1.0 and returns the lifted weight
                    // unchanged. Five reps give 0.8888, so 100 becomes about 112.51.
                    double percentage = 1.0278 - (0.0278 * repetitions);
                    weight = weight / percentage;
                    result = getResources().getString(R.string.result_1mr) + AppUtils.formatDouble(weight);
                }
            } else {
                // Only the caloric mode reads the age field, which is visible only in that mode.
                ageTxt = ageResultText.getText().toString();
                if (!kgRadio.isChecked()) {
                    double weight = Double.parseDouble(weightTxt) * 0.4536;
                    // The caloric formulas take height in centimetres, so feet are multiplied by
                    // 30.48; the metric branch uses the input directly as centimetres.
                    double height = Double.parseDouble(heightTxt) * 30.48;
                    double age = Double.parseDouble(ageTxt);
                    // For 70 kg, 175 cm and age 30, the men's base is 1702.01 and the women's is
                    // 1507.95. Light activity scales these to 2723 and 2261 after truncation.
                    double men = 66.473 + (13.7516 * weight) + (5.0033 * height) - (6.755 * age);
                    men *= menMultiplier;
                    double women = 655.0955 + (9.5634 * weight) + (1.8496 * height) - (4.6756 * age);
                    women *= womenMultiplier;
                    // The (int) cast truncates the decimals, and each placeholder token in the
                    // resource string is replaced by its value.
                    result = getResources().getString(R.string.ActivityReqCaloricoResultado).replaceAll("VALOR_HOMBRES", (int) men + "").replaceAll("VALOR_MUJERES", (int) women + "");
                } else {
                    double weight = Double.parseDouble(weightTxt);
                    double height = Double.parseDouble(heightTxt);
                    double age = Double.parseDouble(ageTxt);
                    double men = 66.473 + (13.7516 * weight) + (5.0033 * height) - (6.755 * age);
                    men *= menMultiplier;
                    double women = 655.0955 + (9.5634 * weight) + (1.8496 * height) - (4.6756 * age);
                    women *= womenMultiplier;
                    result = getResources().getString(R.string.ActivityReqCaloricoResultado).replaceAll("VALOR_HOMBRES", (int) men + "").replaceAll("VALOR_MUJERES", (int) women + "");
                }
            }
            resultText.setText(result);
            // Resets the colour in case an earlier attempt left it red.
            resultText.setTextColor(Color.BLACK);
        } catch (Exception ex) {
            resultText.setText(R.string.invalid_data);
            resultText.setTextColor(Color.RED);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caculate);
        // A missing extra falls back to the BMI mode.
        calculationType = getIntent().getIntExtra("type", 1);
        initToolbar();
        initViews();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Goes through back handling, which finishes the activity so the overridden `finish` plays
        // the slide-out animation.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

}
