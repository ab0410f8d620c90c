/*
 * Gson-mapped record of one workout session. It holds a date and a duration as long values and an
 * energy figure in kcal.
 */
package com.lannera.center.seven.minute.workout.model;

import com.google.gson.annotations.SerializedName;

public class WorkoutStats {
    @SerializedName(value = "date")
    public long date;

    @SerializedName(value = "duration")
    public long duration;

    @SerializedName(value = "kcal")
    public double kcal;
}
