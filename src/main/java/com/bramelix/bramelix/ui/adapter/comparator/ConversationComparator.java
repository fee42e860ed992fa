/*
 * Sorts conversations so the most recently updated one comes first, using the millisecond value
 * from getUpdatedAt().getTime().
 */
package com.bramelix.bramelix.ui.adapter.comparator;

import com.bramelix.bramelix.api.model.Conversation;

import java.util.Comparator;

public enum ConversationComparator implements Comparator<Conversation>
{
    UPDATED_AT {
        @Override
        public int compare(Conversation lhs, Conversation rhs) {
            long lhsCreatedAt = lhs.getUpdatedAt().getTime();
            long rhsCreatedAt = rhs.getUpdatedAt().getTime();
            // Comparing rhs against lhs reverses the order: with lhs at 1000 and rhs at 2000 the
            // result is 1, so lhs moves after rhs.
            return Long.valueOf(rhsCreatedAt).compareTo(lhsCreatedAt);
        }
    };

    @Override
    public int compare(Conversation lhs, Conversation rhs) {
        return 0;
    }
}
