/*
 * Mutable holder for four post settings: a visibility string, a gender string, an anonymous flag
 * and a numeric range. Each has a plain getter and setter with no checks, and unset fields keep
 * Java defaults: null strings, false and 0.0.
 */
package com.bramelix.bramelix.utils.post;

public class EventPostCreated {

    private String visibility;
    private String gender;
    private boolean isAnon;
    private double range;

    public void setAnon(boolean anon) {
        isAnon = anon;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setRange(double range) {
        this.range = range;
    }

    public boolean isAnon() {
        return isAnon;
    }

    public String getVisibility() {
        return visibility;
    }

    public double getRange() {
        return range;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
