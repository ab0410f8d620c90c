/*
 * Holds one exercise's display data (title, name key, description, video index and unit). Gson
 * fills it from saved workout JSON, and it travels between Android components as a Parcelable. The
 * parcel constructor and writeToParcel must handle the same fields in the same order. The
 * completed flag is not among them, so a copy rebuilt from a Parcel has completed set to false.
 */
package com.lannera.center.seven.minute.workout.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ExerciseDetail implements Parcelable{
    private String title;
    private String nameKey;

    private String description;

    /**
     * Names the exercise's video and thumbnail. Saved workouts store it under "repeats".
     */
    @SerializedName("repeats")
    private int videoIndex;

    public ExerciseDetail() {

    }

    /**
     * Set by callers through setCompleted. It is neither parceled nor renamed for Gson.
     */
    private boolean completed;

    /**
     * The read order must match writeToParcel: title, nameKey, videoIndex, unit, description.
     */
    protected ExerciseDetail(Parcel in) {
        title = in.readString();
        nameKey = in.readString();
        videoIndex = in.readInt();
        unit = in.readString();
        description = in.readString();
    }

    /**
     * Replaces every "_name" in the key with "_bullets", so "squat_name" becomes "squat_bullets".
     * A null key gives an empty string.
     */
    public String getBulletsKey(){
        if(nameKey != null) {
            return nameKey.replace("_name","_bullets");
        }

        return "";
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel. Its presence is required
     * for the type to be read back.
     */
    public static final Creator<ExerciseDetail> CREATOR = new Creator<ExerciseDetail>() {
        @Override
        public ExerciseDetail createFromParcel(Parcel in) {
            return new ExerciseDetail(in);
        }

        @Override
        public ExerciseDetail[] newArray(int size) {
            return new ExerciseDetail[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public String getTitle() {
        return title;
    }

    public String getNameKey() {
        return nameKey;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags value is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(nameKey);
        dest.writeInt(videoIndex);
        dest.writeString(unit);
        dest.writeString(description);
    }

    /**
     * "s" for a timed exercise, "x" for a counted one. Although it is declared last, this field is
     * parceled between videoIndex and description. Saved workouts store it under "imageName".
     */
    @SerializedName("imageName")
    private String unit;

}
