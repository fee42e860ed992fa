/*
 * Keeps tip watched flags and usage counters in the app SharedPreferences obtained from
 * ApplicationState. Each tip id is a boolean key that reads false until set, and each counter is
 * an int that is read, incremented and written back. refreshTipsCache resets a fixed set of these
 * keys in one batch, and the singleton is created lazily without synchronization.
 */
package com.bramelix.bramelix.utils.tips;

import com.bramelix.bramelix.ApplicationState;

public class TipsSharedPreferencesManager {

    /**
     * Session count; reaching exactly 3 clears the OWNER_PROFILE_PHOTO flag.
     */
    public static final String SESSION_COUNTER = "com.mlsdev.bramelix.user_session_counter";
    public static final String PUSH_COUNTER = "com.mlsdev.bramelix.push_counter";

    //Post tips
    public static final String FEED_POST_TIME = "com.mlsdev.bramelix.feed_is_post_time";
    /**
     * The FEED_, POST_, OWNER_, OTHER_ and COMMENT_ constants are boolean watched-flag keys for
     * individual tips.
     */
    public static final String FEED_RANGE = "com.mlsdev.bramelix.feed_is_range";
    public static final String FEED_VALIDATE_EMAIL = "com.mlsdev.bramelix.feed_is_validate_email";
    public static final String FEED_LIKE = "com.mlsdev.bramelix.feed_is_like";
    public static final String FEED_DISLIKE = "com.mlsdev.bramelix.feed_is_dislike";
    public static final String FEED_FLAG = "com.mlsdev.bramelix.feed_is_flag";
    public static final String FEED_CLASSMATES_ONLY = "com.mlsdev.bramelix.feed_classmates_only";
    public static final String FEED_POST_BUTTON = "com.mlsdev.bramelix.feed_is_post_button";
    /**
     * An int key, not a flag; in this class it is only written, when refreshTipsCache sets it to
     * 0.
     */
    public static final String COUNTER_FEED_VISITING = "com.mlsdev.bramelix.feed_counter_visiting";

    public static final String POST_UNIVER_VISIBILITY = "com.mlsdev.bramelix.post_is_univer_visibility";
    public static final String POST_ANONYMOUS = "com.mlsdev.bramelix.post_is_anonymous";
    public static final String POST_PRIVATE_COMMENT = "com.mlsdev.bramelix.post_is_private_comment";
    public static final String POST_MAN_WOMEN_VISIBILITY = "com.mlsdev.bramelix.post_is_man_women_visibility";
    public static final String POST_RADIUS = "com.mlsdev.bramelix.post_is_radius";
    public static final String POST_CONTEN_TYPE = "com.mlsdev.bramelix.post_is_content_type";

    public static final String OWNER_PROFILE_PHOTO = "com.mlsdev.bramelix.owner_profile_photo";
    public static final String OWNER_PROFILE_ANONYMOUS_LIMIT = "com.mlsdev.bramelix.owner_profile_anonymous_limit";
    public static final String OWNER_PROFILE_TOTAL_LIKE = "com.mlsdev.bramelix.owner_profile_total_like";
    public static final String OTHER_PROFILE_ADD_TO_FRIEND = "com.mlsdev.bramelix.other_profile_add_to_friend";
    public static final String OTHER_PROFILE_BLOCK_USER = "com.mlsdev.bramelix.other_profile_block_user";

    public static final String COMMENT_COMMENT_EDIT = "com.mlsdev.bramelix.comment_comment_edit";

    /**
     * Legend keys are boolean flags reset together with the tip flags.
     */
    public static final String POST_LEGEND = "com.mlsdev.bramelix.legend";
    public static final String LEGEND_FIRST_SHOW = "com.mlsdev.bramelix.legend_first_show";

    /**
     * An int key incremented by incrementDashboardVisitingCounter.
     */
    public static final String DASHBOARD_OPEN_COUNTER = "com.mlsdev.bramelix.dashboard_open_counter";
    public static final String NOTIFICATION_POPUP_IS_SHOWED = "com.mlsdev.bramelix.notification_popup_is_showed";
    /**
     * Only NOTIFICATION_POPUP_IS_SHOWED is reset by refreshTipsCache; the _2 and _3 keys are left
     * unchanged.
     */
    public static final String NOTIFICATION_POPUP_IS_SHOWED_2 = "com.mlsdev.bramelix.notification_popup_is_showed_2";
    public static final String NOTIFICATION_POPUP_IS_SHOWED_3 = "com.mlsdev.bramelix.notification_popup_is_showed_3";

    private static TipsSharedPreferencesManager instance;

    private TipsSharedPreferencesManager() {
    }

    /**
     * Not synchronized, so the single instance relies on calls from one thread.
     */
    public static TipsSharedPreferencesManager getInstance() {
        if (instance == null) {
            instance = new TipsSharedPreferencesManager();
        }
        return instance;
    }

    public void setTipWatched(String tips) {
        // Uses commit, which writes synchronously and returns a result that is ignored here; every
        // other write in this class uses apply.
        ApplicationState.getSharedPreferences().edit().putBoolean(tips, true).commit();
    }

    public void incrementAppVisitingCounter() {
        int currentCount = getAppVisitingCount();
        // Pre-increment stores the new value: 2 is read and 3 is written.
        ApplicationState.getSharedPreferences().edit().putInt(SESSION_COUNTER, ++currentCount).apply();
        // apply updates memory immediately, so this read sees the new count. At 2 then 3, the
        // photo tip is marked unwatched again; later counts such as 4 leave it alone.
        if (getAppVisitingCount() == 3) {
            ApplicationState.getSharedPreferences().edit().putBoolean(OWNER_PROFILE_PHOTO, false).apply();
        }
    }

    public int getAppVisitingCount() {
        // Returns 0 when never stored, so the first increment writes 1.
        return ApplicationState.getSharedPreferences().getInt(SESSION_COUNTER, 0);
    }

    public void incrementPushCounter() {
        int currentCount = getPushCounts();
        // Same read, increment and write pattern as the session counter, starting from 0.
        ApplicationState.getSharedPreferences().edit().putInt(PUSH_COUNTER, ++currentCount).apply();
    }

    public int getPushCounts() {
        return ApplicationState.getSharedPreferences().getInt(PUSH_COUNTER, 0);
    }

    public int getDashboardVisitingCounts() {
        return ApplicationState.getSharedPreferences().getInt(DASHBOARD_OPEN_COUNTER, 0);
    }

    public void incrementDashboardVisitingCounter() {
        int currentCount = getDashboardVisitingCounts();
        ApplicationState.getSharedPreferences().edit().putInt(DASHBOARD_OPEN_COUNTER, ++currentCount).apply();
    }

    public boolean isTipWatched(String tipsId) {
        // Returns false for any key never written, so a new tip id counts as unwatched.
        return ApplicationState.getSharedPreferences().getBoolean(tipsId, false);
    }

    public void refreshTipsCache() {
        // All resets go through one editor and a single apply. The flags return to false, so
        // addViewForTips queues those tips again, and three counters return to 0. SESSION_COUNTER
        // is not reset, so a count already past 3 does not trigger the photo reset again.
        ApplicationState.getSharedPreferences().edit()
                .putBoolean(FEED_POST_TIME, false)
                .putBoolean(FEED_RANGE, false)
                .putBoolean(FEED_VALIDATE_EMAIL, false)
                .putBoolean(FEED_LIKE, false)
                .putBoolean(FEED_DISLIKE, false)
                .putBoolean(FEED_FLAG, false)
                .putBoolean(FEED_CLASSMATES_ONLY, false)
                .putBoolean(FEED_POST_BUTTON, false)
                .putBoolean(POST_UNIVER_VISIBILITY, false)
                .putBoolean(POST_ANONYMOUS, false)
                .putBoolean(POST_PRIVATE_COMMENT, false)
                .putBoolean(POST_MAN_WOMEN_VISIBILITY, false)
                .putBoolean(POST_RADIUS, false)
                .putBoolean(POST_CONTEN_TYPE, false)
                .putBoolean(OWNER_PROFILE_PHOTO, false)
                .putBoolean(OWNER_PROFILE_ANONYMOUS_LIMIT, false)
                .putBoolean(OWNER_PROFILE_TOTAL_LIKE, false)
                .putBoolean(OTHER_PROFILE_ADD_TO_FRIEND, false)
                .putBoolean(OTHER_PROFILE_BLOCK_USER, false)
                .putBoolean(COMMENT_COMMENT_EDIT, false)
                .putBoolean(TipsSharedPreferencesManager.POST_LEGEND, false)
                .putBoolean(TipsSharedPreferencesManager.LEGEND_FIRST_SHOW, false)
                .putInt(COUNTER_FEED_VISITING, 0)
                .putInt(PUSH_COUNTER, 0)
                .putInt(DASHBOARD_OPEN_COUNTER, 0)
                .putBoolean(NOTIFICATION_POPUP_IS_SHOWED, false)
                .apply();
    }

}
