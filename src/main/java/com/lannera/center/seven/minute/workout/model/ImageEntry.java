/*
 * Plain holder pairing an image's file path with its name.
 */
package com.lannera.center.seven.minute.workout.model;

public class ImageEntry {
    public String imagePath;
    public String imageName;

    public ImageEntry() {
    }
}
