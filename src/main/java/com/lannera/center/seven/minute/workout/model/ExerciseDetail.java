package com.lannera.center.seven.minute.workout.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * completed is not written to the Parcel, so a copy read back always starts with completed false.
 */
public class ExerciseDetail implements Parcelable{
    private String title;
    private String nameKey;

    private String description;

    private int repeats;

    public ExerciseDetail() {

    }

    private boolean completed;

    /**
     * The read order must match writeToParcel: title, nameKey, repeats, imageName, description.
     */
    protected ExerciseDetail(Parcel in) {
        title = in.readString();
        nameKey = in.readString();
        repeats = in.readInt();
        imageName = in.readString();
        description = in.readString();
    }

    public String getBulletsKey(){
        if(nameKey != null) {
            // For example, "squat_name" becomes "squat_bullets". Every occurrence is replaced, and
            // a key without "_name" is returned unchanged.
            return nameKey.replace("_name","_bullets");
        }

        // A null key gives an empty string, never null.
        return "";
    }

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

    public int getRepeats() {
        return repeats;
    }

    public String getTitle() {
        return title;
    }

    public String getNameKey() {
        return nameKey;
    }

    public String getImageName() {
        return imageName;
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

    public void setRepeats(int repeats) {
        this.repeats = repeats;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(nameKey);
        dest.writeInt(repeats);
        dest.writeString(imageName);
        dest.writeString(description);
    }

    /**
     * Although it is declared last, this field is parceled between repeats and description.
     */
    private String imageName;

}
