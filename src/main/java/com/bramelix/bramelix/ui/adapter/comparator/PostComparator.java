/*
 * Sorts posts by net vote score, by recency or by distance from a set location, and breaks ties in
 * the score and distance orders newest first. The static helpers either wrap a single comparator
 * or chain several constants so that the first non-zero result wins. NEAREST reads mLocation,
 * which setLocation must fill before sorting. Enum constants are single instances, so that
 * location is shared by every caller of NEAREST.
 */
package com.bramelix.bramelix.ui.adapter.comparator;

import android.location.Location;

import com.bramelix.bramelix.api.model.Post;

import java.util.Comparator;

public enum PostComparator implements Comparator<Post> {
    POPULAR {
        @Override
        public int compare(Post v1, Post v2) {
            // Net score is likes minus dislikes: 10 likes and 2 dislikes give 8, which sorts ahead
            // of 5 likes and 0 dislikes at 5.
            int diff1 = v1.getLikes() - v1.getDislikes();
            int diff2 = v2.getLikes() - v2.getDislikes();
            return diff2 > diff1 ? 1 :
                   diff2 < diff1 ? -1 :
                   Long.valueOf(v2.getCreatedAt().getTime()).compareTo(v1.getCreatedAt().getTime());
        }
    },
    RECENT {
        @Override
        public int compare(Post v1, Post v2) {
            long post1CreatedOn = v1.getCreatedAt().getTime();
            long post2CreatedOn = v2.getCreatedAt().getTime();
            return Long.valueOf(post2CreatedOn).compareTo(post1CreatedOn);
        }
    },
    NEAREST {
        @Override
        public int compare(Post v1, Post v2) {
            Location postLocation1 = new Location("");
            postLocation1.setLatitude(v1.getLatitude());
            postLocation1.setLongitude(v1.getLongitude());

            Location postLocation2 = new Location("");
            postLocation2.setLatitude(v2.getLatitude());
            postLocation2.setLongitude(v2.getLongitude());

            // Distances are in meters from mLocation; a null mLocation throws here.
            float distance1 = mLocation.distanceTo(postLocation1);
            float distance2 = mLocation.distanceTo(postLocation2);

            // Nearer posts sort first, and equal distances fall back to newest first.
            return distance2 < distance1 ? 1 :
                   distance2 > distance1 ? -1 :
                   Long.valueOf(v2.getCreatedAt().getTime()).compareTo(v1.getCreatedAt().getTime());
        }
    };

    protected Location mLocation;

    public void setLocation(Location location) {
        this.mLocation = location;
    }

    /**
     * Wraps any Post comparator in a new anonymous one that passes each call through unchanged.
     */
    public static Comparator<Post> compareTo(final Comparator<Post> other) {
        return new Comparator<Post>() {
            @Override
            public int compare(Post o1, Post o2) {
                return other.compare(o1, o2);
            }
        };
    }

    /**
     * Tries the options in the given order and returns the first non-zero result; with no options,
     * every pair compares equal.
     */
    public static Comparator<Post> getComparator(final PostComparator... multipleOptions) {
        return new Comparator<Post>() {
            @Override
            public int compare(Post o1, Post o2) {
                for (PostComparator option : multipleOptions) {
                    int result = option.compare(o1, o2);
                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            }
        };
    }
}
