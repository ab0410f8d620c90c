package com.lannera.center.seven.minute.workout.model;

/**
 * Result of the update check: a is the package, b the version, c the activity path.
 */
public class UpdateInfo {
    public String a;
    public String b;
    public String c;

    public UpdateInfo(String packageName, String version, String path) {
        a = packageName;
        b = version;
        c = path;
    }
}
