/*
 * Pairs an exercise id and a repetition count with that exercise's ExerciseDetail. Gson reads the
 * id from the JSON key "sets", and the item parcels itself for transfer between Android
 * components. The detail is nested in the parcel as a tagged value. Reading it back depends on
 * ExerciseDetail's own CREATOR and field order.
 */
package com.lannera.center.seven.minute.workout.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ExerciseItem implements Parcelable {

    /**
     * Saved workouts store it under "sets".
     */
    @SerializedName("sets")
    private int exerciseId;
    /**
     * Repetition count for this item in the workout.
     */
    private int reps;
    private ExerciseDetail detail;

    public ExerciseItem() {

    }

    /**
     * The read order must match writeToParcel: exerciseId, reps, then detail.
     */
    protected ExerciseItem(Parcel in) {
        exerciseId = in.readInt();
        reps = in.readInt();
        // readValue reads the type tag that writeValue wrote and rebuilds the ExerciseDetail
        // through its CREATOR. A null detail comes back as null.
        detail = (ExerciseDetail) in.readValue(ExerciseItem.class.getClassLoader());
    }

    public static final Creator<ExerciseItem> CREATOR = new Creator<ExerciseItem>() {
        @Override
        public ExerciseItem createFromParcel(Parcel in) {
            return new ExerciseItem(in);
        }

        @Override
        public ExerciseItem[] newArray(int size) {
            return new ExerciseItem[size];
        }
    };

    public ExerciseDetail getDetail() {
        return detail;
    }

    public int getReps() {
        return reps;
    }

    public void setDetail(ExerciseDetail detail) {
        this.detail = detail;
    }

    public void setExerciseId(int exerciseId) {
        this.exerciseId = exerciseId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setReps(int reps) {
        this.reps = reps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(exerciseId);
        dest.writeInt(reps);
        // writeValue also writes a type tag so readValue knows how to rebuild the object.
        dest.writeValue(detail);
    }
}
