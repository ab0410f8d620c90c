package com.lannera.center.seven.minute.workout.adapter2;

import android.support.v4.view.ViewCompat;

import android.view.View;

/**
 * Utility calculations based on view coordinates.
 */

public class ViewTouchUtils {
    /**
     * Convenience function to test if a touch point falls inside the supplied view's
     * bounds, taking the view's translation into account.
     *
     * @param v The view to test for the touch.
     * @param x The x coordinate of the point to test, in the coordinates of the view's parent.
     * @param y The y coordinate of the point to test, in the coordinates of the view's parent.
     * @return true if the point lies inside the view's bounds
     */
    public static boolean isTouchInsideView(View v, int x, int y) {
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel. For
        // example, 2.6 becomes 3, while -2.6 becomes -2 because the cast truncates toward zero.
        int translationX = (int) (ViewCompat.getTranslationX(v) + 0.5f);
        int translationY = (int) (ViewCompat.getTranslationY(v) + 0.5f);
        int left = v.getLeft() + translationX;
        int right = v.getRight() + translationX;
        int top = v.getTop() + translationY;
        int bottom = v.getBottom() + translationY;
        // All four edges are inclusive, so a point exactly on the right or bottom edge counts as
        // inside.
        return ((x >= left) && (x <= right) && (y >= top) && (y <= bottom));
    }
}
