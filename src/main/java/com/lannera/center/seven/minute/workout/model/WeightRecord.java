package com.lannera.center.seven.minute.workout.model;

public class WeightRecord {

    /**
     * weight stays 0.0f until set; annotation repeats its name.
     */
    @b.d.c.y.b_2("weight")
    public float weight = 0.0f;

    public WeightRecord() {
    }
}
