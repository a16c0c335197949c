package com.jaldeno.payambaranstory.Entity;

/** A page's start in the narration, minute and second as text. */
public class Time {

    private final String minute;
    private final String second;

    public Time(String minute, String second) {
        this.minute = minute;
        this.second = second;
    }

    public String getMinute() {
        return minute;
    }

    public String getSecond() {
        return second;
    }
}
