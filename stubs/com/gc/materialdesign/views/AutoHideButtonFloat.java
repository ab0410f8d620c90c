// Stand-in for the floating button of a material design widget library that is not served here: a
// plain round button that shows an icon.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

public class AutoHideButtonFloat extends ImageButton {
    private float rippleSpeed;

    public AutoHideButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A circle in the theme's accent colour.
        TypedValue accent = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(found && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && accent.type <= TypedValue.TYPE_LAST_COLOR_INT ? accent.data : Color.DKGRAY);
        setBackground(circle);
    }

    public void setDrawableIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    public void setRippleSpeed(float rippleSpeed) {
        // The speed is only kept: no ripple is drawn, where the library's button animates one.
        this.rippleSpeed = rippleSpeed;
    }
}
