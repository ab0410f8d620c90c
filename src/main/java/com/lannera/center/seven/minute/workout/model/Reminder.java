/*
 * Carries one row of the reminder table between DatabaseHelper and its callers. The row has an id,
 * time, repeat text, active flag, sound name, sound URI and time id. The class has only getters
 * and setters with no checks, so DatabaseHelper alone decides how each field maps to a column.
 */
package com.lannera.center.seven.minute.workout.model;

public class Reminder {
    /**
     * Row id. After an insert it is known only from insertReminder's return value, since this
     * class does not set it.
     */
    private int id;
    private String time;
    private String repeat;
    /**
     * Kept as the raw int read from the active column, not as a boolean.
     */
    private int active;
    private String sound;
    private String soundUri;
    private String timeId;


    public int getActive() {
        return active;
    }

    public int getId() {
        return id;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getSound() {
        return sound;
    }

    public String getSoundUri() {
        return soundUri;
    }

    public String getTime() {
        return time;
    }

    public String getTimeId() {
        return timeId;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setSoundUri(String soundUri) {
        this.soundUri = soundUri;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeId(String timeId) {
        this.timeId = timeId;
    }
}
