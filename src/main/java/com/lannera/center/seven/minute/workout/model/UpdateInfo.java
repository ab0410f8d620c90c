package com.lannera.center.seven.minute.workout.model;

/**
 * Result of the update check: the package, its version and the activity path.
 */
public class UpdateInfo {
    public String packageName;
    public String version;
    public String path;

    public UpdateInfo(String packageName, String version, String path) {
        this.packageName = packageName;
        this.version = version;
        this.path = path;
    }
}
