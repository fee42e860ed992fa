/*
 * Offers two ascending orders for messages: by creation time in milliseconds, or by numeric id.
 */
package com.bramelix.bramelix.ui.adapter.comparator;

import com.bramelix.bramelix.api.model.Message;

import java.util.Comparator;

public enum MessageComparator implements Comparator<Message>
{
    CREATED_AT {
        @Override
        public int compare(Message lhs, Message rhs) {
            long lhsCreatedAt = lhs.getCreatedAt().getTime();
            long rhsCreatedAt = rhs.getCreatedAt().getTime();
            // Comparing lhs first gives oldest-first order.
            return Long.valueOf(lhsCreatedAt).compareTo(rhsCreatedAt);
        }
    },

    ID {
		@Override
		public int compare(Message lhs, Message rhs) {
			int lhsId = lhs.getId();
			int rhsId = rhs.getId();
			// Integer.compareTo avoids the overflow that subtracting ids could give for large
			// values of opposite sign.
			return Integer.valueOf(lhsId).compareTo(rhsId);
		}
    };
}
