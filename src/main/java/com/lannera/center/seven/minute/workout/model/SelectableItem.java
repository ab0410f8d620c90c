/*
 * A named entry carrying its list position and a selection flag that starts false.
 */
package com.lannera.center.seven.minute.workout.model;

public class SelectableItem {
    public String name;
    public boolean selected = false;
    public int position;

    public SelectableItem(String name) {
        this.name = name;
    }
}
