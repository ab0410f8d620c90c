package com.lannera.center.seven.minute.workout.model;

/**
 * Plain holder; each annotation value repeats its field's name.
 */
public class WorkoutStats {
    @b.d.c.y.b_2(value = "date")
    public long date;

    @b.d.c.y.b_2(value = "duration")
    public long duration;

    @b.d.c.y.b_2(value = "kcal")
    public double kcal;
}
