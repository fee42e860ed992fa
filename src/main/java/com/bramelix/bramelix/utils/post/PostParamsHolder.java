/*
 * A mutable holder with plain getters and setters and no checks: callers fill in whichever filters
 * apply and the request code reads them back. Each setter stores the reference it gets, so a
 * Location passed in stays shared with the caller, and later changes to it show through here.
 */
package com.bramelix.bramelix.utils.post;

import android.location.Location;

import com.bramelix.bramelix.api.model.Gender;
import com.bramelix.bramelix.api.model.PostKind;
import com.bramelix.bramelix.api.model.PostSortType;
import com.bramelix.bramelix.api.model.PostVisibility;

/**
 * The feed filter of a posts request: kind, visibility, sort order, location, radius and gender.
 * Fields stay null (radius 0) until set.
 */
public class PostParamsHolder {

    private PostKind mKind;
    private PostVisibility mVisibility;
    private PostSortType mSorter;
    private Location mLocation;
    /**
     * Being a primitive, the radius cannot be left unset the way the other fields can, so a reader
     * cannot tell an explicit 0 from a radius that was never set.
     */
    private double mRadius;
    private Gender mGender;

    public PostKind getKind() {
        return mKind;
    }

    public void setKind(PostKind kind) {
        mKind = kind;
    }

    public PostVisibility getVisibility() {
        return mVisibility;
    }

    public void setVisibility(PostVisibility visibility) {
        mVisibility = visibility;
    }

    public PostSortType getSorter() {
        return mSorter;
    }

    public void setSorter(PostSortType sorter) {
        mSorter = sorter;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public double getRadius() {
        return mRadius;
    }

    public void setRadius(double radius) {
        mRadius = radius;
    }

    public Gender getGender() {
        return mGender;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }
}
