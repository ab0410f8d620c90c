/*
 * Gives the NumberPicker's editable text field 19sp text by resizing any EditText as it is added.
 */
package com.lannera.center.seven.minute.workout.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {
    public CustomNumberPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        super.addView(view, params);
        // Other children keep their sizes; only EditText views change.
        if ((view instanceof EditText)) {
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
    }
}
