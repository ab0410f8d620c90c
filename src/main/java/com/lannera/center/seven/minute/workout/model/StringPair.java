/*
 * Pair of two strings set once in the constructor and read back through getFirst and getSecond. No
 * setters exist.
 */
package com.lannera.center.seven.minute.workout.model;

public class StringPair {
    private String first;
    private String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
