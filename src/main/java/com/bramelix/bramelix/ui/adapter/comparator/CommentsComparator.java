/*
 * Orders comments by the natural ordering of their getCreatedAt values; each constant supplies its
 * own compare, and the two run in opposite directions.
 */
package com.bramelix.bramelix.ui.adapter.comparator;

import com.bramelix.bramelix.api.model.Comment;

import java.util.Comparator;

public enum CommentsComparator implements Comparator<Comment>
{
    CREATED_AT_DESC {
        @Override
        public int compare(Comment c1, Comment c2) {
            // First is compared against second, so earlier creation times sort first.
            return c1.getCreatedAt().compareTo(c2.getCreatedAt());
        }
    },

    CREATED_AT_ASC {
        @Override
        public int compare(Comment c1, Comment c2) {
            // The arguments are swapped, so later creation times sort first.
            return c2.getCreatedAt().compareTo(c1.getCreatedAt());
        }
    },
}
