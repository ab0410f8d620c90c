/*
 * A single weight value that Gson maps to the JSON key "weight". It defaults to 0 when absent.
 */
package com.lannera.center.seven.minute.workout.model;

import com.google.gson.annotations.SerializedName;

public class WeightRecord {

    @SerializedName("weight")
    public float weight = 0.0f;

    public WeightRecord() {
    }
}
