package com.lannera.center.seven.minute.workout.model;

/**
 * Mutable holder whose fields are filled through setters. All of them stay null until set.
 */
public class WorkoutInfo {

    private String name;
    private String imagePath;
    private String description;

    public WorkoutInfo() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }
}
