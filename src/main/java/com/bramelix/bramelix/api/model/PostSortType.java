/*
 * Ties each sort order to one PostComparator and lets a caller set a location on that comparator
 * before sorting. Each enum constant is a single shared instance, so forLocation changes the
 * location seen by every user of that constant, and the most recent call wins.
 */
package com.bramelix.bramelix.api.model;

import android.location.Location;

import com.bramelix.bramelix.ui.adapter.comparator.PostComparator;

import java.util.Locale;

public enum PostSortType {

    POPULAR(PostComparator.POPULAR), RECENT(PostComparator.RECENT), NEAREST(PostComparator.NEAREST);

    private PostComparator mPostComparator;

    private PostSortType(PostComparator comparator) {
        mPostComparator = comparator;
    }

    /**
     * Returns the same constant, so calls chain, as in
     * NEAREST.forLocation(loc).getPostComparator().
     */
    public PostSortType forLocation(Location location) {
        mPostComparator.setLocation(location);
        return this;
    }

    public PostComparator getPostComparator() {
        return mPostComparator;
    }

    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.ROOT);
    }

}
