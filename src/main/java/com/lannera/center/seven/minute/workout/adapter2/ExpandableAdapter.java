/*
 * Declares the operations a two-level list of exercise groups must offer: counting groups and
 * their exercise items, fetching either by position, and moving an item or a whole group to a new
 * position.
 */
package com.lannera.center.seven.minute.workout.adapter2;

import com.lannera.center.seven.minute.workout.model.ExerciseGroup;
import com.lannera.center.seven.minute.workout.model.ExerciseItem;

/**
 * Base class that should be extended by all adapters
 */
public abstract class ExpandableAdapter {


    public abstract void moveChild(int fromGroupPosition,int fromChildPosition,int toGroupPosition,int toChildPosition);

    public abstract void moveGroup(int fromGroupPosition,int toGroupPosition);

    public abstract ExerciseItem getChild(int groupPosition, int childPosition);

    public abstract int getGroupCount();

    public abstract ExerciseGroup getGroup(int groupPosition);

    public abstract int getChildrenCount(int groupPosition);
}
