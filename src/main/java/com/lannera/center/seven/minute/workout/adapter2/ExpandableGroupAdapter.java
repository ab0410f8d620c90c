/*
 * Serves a list of exercise groups, each with an ordered list of exercise items, through the
 * ExpandableAdapter contract, and reorders items in place. The constructor keeps the caller's list
 * rather than a copy, and moves edit the groups' own exercise lists, so other holders of those
 * lists see the new order. Group moves change nothing.
 */
package com.lannera.center.seven.minute.workout.adapter2;

import com.lannera.center.seven.minute.workout.model.ExerciseGroup;
import com.lannera.center.seven.minute.workout.model.ExerciseItem;

import java.util.ArrayList;

/**
 * Implementation of ExpandableAdapter backed by a list of groups
 */

public class ExpandableGroupAdapter extends ExpandableAdapter{

    /**
     * The raw ArrayList is stored unchecked as ArrayList<ExerciseGroup>, so any element that is
     * not an ExerciseGroup only fails with a ClassCastException when it is read.
     */
    public ExpandableGroupAdapter(ArrayList groups){
        this.groups = groups;
    }

    private ArrayList<ExerciseGroup> groups;

    @Override
    public void moveChild(int fromGroupPosition,int fromChildPosition,int toGroupPosition,int toChildPosition) {
        // Moving an item onto its own slot returns early.
        if(fromGroupPosition==toGroupPosition&&fromChildPosition==toChildPosition)
            return;
        // The item is removed before it is inserted, so toChildPosition counts positions after the
        // removal: in one group [A,B,C,D], moving child 1 to 3 gives [A,C,D] and then [A,C,D,B].
        ExerciseItem item = groups.get(fromGroupPosition).getExercises().remove(fromChildPosition);
        groups.get(toGroupPosition).getExercises().add(toChildPosition,item);
    }

    /**
     * Days are never dragged, so moving a group changes nothing here.
     */
    @Override
    public void moveGroup(int fromGroupPosition,int toGroupPosition) {

    }
    @Override
    public ExerciseItem getChild(int groupPosition, int childPosition) {
        // The explicit checks name the bad position in the exception message.
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }
        if (childPosition < 0 || childPosition >= groups.get(groupPosition).getExercises().size()) {
            throw new IndexOutOfBoundsException("childPosition = " + childPosition);
        }
        return groups.get(groupPosition).getExercises().get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public ExerciseGroup getGroup(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }
        return groups.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // There is no range check here; a bad groupPosition fails inside ArrayList.get.
        return groups.get(groupPosition).getExercises().size();
    }
}
