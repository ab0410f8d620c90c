package com.lannera.center.seven.minute.workout.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lannera.center.seven.minute.workout.R;

/**
 * Custom TextView that supports font customization through XML attributes
 */
public class CustomTextView extends TextView {

    /**
     * Constructor for XML inflation
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Constructor with style attribute
     */
    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(
                attrs, 
                R.styleable.CustomTextView, 
                defStyle, 
                0
        );

        // The font file name, which is loaded from assets/font/. It is null when the attribute is
        // absent.
        String fontName = attributes.getString(R.styleable.CustomTextView_customFont);
        attributes.recycle();
        
        // A missing attribute or file makes createFromAsset throw; the catch keeps the inherited
        // typeface.
        try {
            Typeface customFont = Typeface.createFromAsset(
                    getContext().getAssets(), 
                    "font/" + fontName
            );
            setTypeface(customFont);
        } catch (Exception e) {
            // Handle exception silently
        }
    }
}
