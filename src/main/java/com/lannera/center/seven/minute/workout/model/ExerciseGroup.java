/*
 * Groups exercise items under an integer id and parcels both. The id is written before the list,
 * and the parcel constructor reads them in that order. Each item in the list is written through
 * the list's own value handling, so each one must itself be parcelable.
 */
package com.lannera.center.seven.minute.workout.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExerciseGroup implements Parcelable {
    private int groupId;
    /**
     * Starts empty, so a group made with either public constructor never returns a null list. The
     * parcel constructor replaces it with the list read back.
     */
    private ArrayList<ExerciseItem> exercises = new ArrayList<>();

    public ExerciseGroup() {

    }

    public ExerciseGroup(int groupId) {
        this.groupId = groupId;
    }

    protected ExerciseGroup(Parcel in) {
        groupId = in.readInt();
        // The class loader lets the Parcel find the CREATOR of each stored ExerciseItem.
        exercises = in.readArrayList(ExerciseGroup.class.getClassLoader());
    }

    public static final Creator<ExerciseGroup> CREATOR = new Creator<ExerciseGroup>() {
        @Override
        public ExerciseGroup createFromParcel(Parcel in) {
            return new ExerciseGroup(in);
        }

        @Override
        public ExerciseGroup[] newArray(int size) {
            return new ExerciseGroup[size];
        }
    };

    public int getGroupId() {
        return groupId;
    }

    public ArrayList<ExerciseItem> getExercises() {
        return exercises;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Copies the given items into the existing list instead of replacing it, so a list obtained
     * earlier from getExercises sees the change.
     */
    public void setExercises(ArrayList<ExerciseItem> exercises) {
        this.exercises.clear();
        this.exercises.addAll(exercises);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeList(exercises);

    }
}
