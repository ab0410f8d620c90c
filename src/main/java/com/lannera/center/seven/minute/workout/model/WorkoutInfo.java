/*
 * Describes a workout by name, category and image name. All three are plain strings set and read
 * through accessors, with no validation.
 */
package com.lannera.center.seven.minute.workout.model;

public class WorkoutInfo {

    private String name;
    private String category;
    private String imageName;

    public WorkoutInfo() {
    }

    public String getCategory() {
        return category;
    }

    public String getImageName() {
        return imageName;
    }

    public String getName() {
        return name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setName(String name) {
        this.name = name;
    }
}
