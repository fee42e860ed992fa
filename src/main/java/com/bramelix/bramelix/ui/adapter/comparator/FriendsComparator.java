/*
 * Orders users alphabetically by first name, then last name, then nickname, ignoring case by
 * lowercasing each value in the default locale.
 */
package com.bramelix.bramelix.ui.adapter.comparator;

import com.bramelix.bramelix.api.model.User;

import java.util.Comparator;

public enum FriendsComparator implements Comparator<User>
{
    FIRST_LAST_NICKNAME {
        @Override
        public int compare(User lhs, User rhs) {

            // Each name must be non-null, since toLowerCase is called on it directly.
            int result = lhs.getFirstName().toLowerCase().compareTo(
                    rhs.getFirstName().toLowerCase());

            // The next field is used only on an exact tie, so "ann" and "Ann" fall through to the
            // last name.
            if (result == 0) {
                result = lhs.getLastName().toLowerCase().compareTo(
                        rhs.getLastName().toLowerCase());

                if (result == 0) {
                    result = lhs.getNickname().toLowerCase().compareTo(
                            rhs.getNickname().toLowerCase());
                }
            }

            return result;
        }
    };
}
