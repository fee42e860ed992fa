/*
 * Sorts notifications newest first by the millisecond value of getCreatedAt.
 */
package com.bramelix.bramelix.ui.adapter.comparator;

import com.bramelix.bramelix.api.model.Notification;

import java.util.Comparator;

public enum NotificationComparator implements Comparator<Notification>
{
    CREATED_AT {
        @Override
        public int compare(Notification lhs, Notification rhs) {
            long lhsCreatedOn = lhs.getCreatedAt().getTime();
            long rhsCreatedOn = rhs.getCreatedAt().getTime();
            // rhs is compared against lhs, which reverses the usual order, so a notification at
            // 5000 ms sorts before one at 3000 ms.
            return Long.valueOf(rhsCreatedOn).compareTo(lhsCreatedOn);
        }
    };
}
