/*
 * Builds display names for users and post authors, and checks identity and gender against the
 * current session and model fields. The name helpers differ in how they treat missing parts.
 * getFirstnameOrNickname and getFullNameOrNull skip values that are empty or the literal text
 * "null". getFullName skips only Java nulls and falls back to the nickname. The isCurrentUser
 * checks read the user id from ApplicationState's current session.
 */
package com.bramelix.bramelix.helper;

import android.text.TextUtils;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.model.Gender;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.User;

public class UserHelper {

    public static final String FRIENDSHIP_STATUS_FRIEND = "accepted";
    public static final String FRIENDSHIP_STATUS_NONE = "none";
    public static final String FRIENDSHIP_STATUS_REQUEST_RECEIVED = "requested";
    public static final String FRIENDSHIP_STATUS_REQUEST_SENT = "pending";
    public static final String FRIENDSHIP_STATUS_BLOCKED = "blocked";
    public static final String FRIENDSHIP_STATUS_BLOCKED_BY_OTHER = "blocked_by_other";
    public static final String FRIENDSHIP_STATUS_BOTH_BLOCKED = "both_blocked";

    /**
     * The first name is used unless it is empty or the text "null" in any case, so a first name of
     * "NULL" yields the nickname instead.
     */
    public static String getFirstnameOrNickname(User user) {
        StringBuilder s = new StringBuilder();
        if (!TextUtils.isEmpty(user.getFirstName()) && !user.getFirstName().equalsIgnoreCase("null")) {
            s.append(user.getFirstName());
        } else {
            s.append(user.getNickname());
        }
        return s.toString();
    }

    /**
     * Joins the usable first and last names with one space and returns null rather than an empty
     * string when neither is usable. For example, first name "null" and last name "Smith" give
     * "Smith".
     */
    public static String getFullNameOrNull(User user) {
        StringBuilder fullName = new StringBuilder();
        if (!TextUtils.isEmpty(user.getFirstName()) && !user.getFirstName().equalsIgnoreCase("null")) {
            fullName.append(user.getFirstName());
        }
        if (!TextUtils.isEmpty(user.getLastName()) && !user.getLastName().equalsIgnoreCase("null")) {
            if (fullName.length() > 0) {
                fullName.append(" ");
            }
            fullName.append(user.getLastName());
        }
        if (fullName.length() > 0) {
            return fullName.toString();
        }
        return null;
    }

    /**
     * A null user gives "". Unlike getFullNameOrNull, only Java nulls are skipped here, so empty
     * strings and the text "null" pass through.
     */
    public static String getFullName(User user) {
        if (user == null) return "";
        return getUserFullName(user.getFirstName(), user.getLastName(), user.getNickname());
    }

    /**
     * Reads the author name fields carried on the post itself, so the post must not be null.
     */
    public static String getFullName(Post post) {
        return getUserFullName(post.getUserFirstName(), post.getUserLastName(), post.getUserNickname());
    }

    /**
     * The nickname is used only when first and last names together produce nothing. For example,
     * first name "" and last name "Doe" give "Doe" with no leading space, and all three null give
     * "".
     */
    private static String getUserFullName(String userFirstName, String userLastName, String userNickname) {
        StringBuilder fullName = new StringBuilder();
        if (userFirstName != null) {
            fullName.append(userFirstName);
        }
        if (userLastName != null) {
            if (fullName.length() > 0) {
                fullName.append(" ");
            }
            fullName.append(userLastName);
        }

        if (fullName.length() == 0) {
            if (userNickname != null) {
                fullName.append(userNickname);
            }
        }
        return fullName.toString();
    }


    /**
     * False when there is no session or the user is null; otherwise the session user id is
     * compared with the user id.
     */
    public static boolean isCurrentUser(User user) {
        return (ApplicationState.getCurrentSession() != null) && (user != null) && (ApplicationState.getCurrentSession().getUserId() == user.getId());
    }

    /**
     * An id of 0 always gives false, even if a session exists.
     */
    public static boolean isCurrentUser(int userId) {
        return (ApplicationState.getCurrentSession() != null) && (userId != 0) && (ApplicationState.getCurrentSession().getUserId() == userId);
    }

    /**
     * The user must not be null because getGender is called directly.
     */
    public static boolean isMale(User user) {
        return Gender.MALE == user.getGender();
    }

    public static boolean isMale(Post post) {
        return Gender.MALE == post.getUserGender();
    }
}
