package com.lannera.center.seven.minute.workout.model;

/**
 * One row of ExerciseAdapter: name, time text and thumbnail name.
 */
public class Exercise {
    private String title;
    private String time;
    private String imageName;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getImageName() {
        return imageName;
    }
}
