/*
 * Sorts replies oldest first by the natural ordering of getCreatedAt, and provides the same
 * wrapping and chaining helpers as the post ordering.
 */
package com.bramelix.bramelix.ui.adapter.comparator;

import com.bramelix.bramelix.api.model.Reply;

import java.util.Comparator;

public enum RepliesComparator implements Comparator<Reply>
{
    CREATED_AT {
        @Override
        public int compare(Reply c1, Reply c2) {
            // Comparing the first reply against the second gives ascending creation time.
            return c1.getCreatedAt().compareTo(c2.getCreatedAt());
        }
    };

    public static Comparator<Reply> compareTo(final Comparator<Reply> other) {
        return new Comparator<Reply>() {
            @Override
            public int compare(Reply o1, Reply o2) {
                return other.compare(o1, o2);
            }
        };
    }

    /**
     * Options run in order until one reports a difference; an empty list leaves every pair equal.
     */
    public static Comparator<Reply> getComparator(final RepliesComparator... multipleOptions) {
        return new Comparator<Reply>() {
            @Override
            public int compare(Reply o1, Reply o2) {
                for (RepliesComparator option : multipleOptions) {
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
