package com.lannera.center.seven.minute.workout;

/**
 * Attributes read by CustomTextView; index 0 is customFont, a font file under assets/font/.
 */
public class StyleableAttrs {
    public static final int[] CustomTextView = R.styleable.CustomTextView;
}
