/*
 * Persists the feed filter choices, a range index and two on/off flags, in the app's shared
 * preferences and reads them back. When a value is unset, the getters return a default. Writes use
 * apply, so the value is stored in memory at once and written to disk in the background.
 */
package com.bramelix.bramelix.utils;

import com.bramelix.bramelix.ApplicationState;

public class FeedFilterStateUtil {

    private final static String RANGE_FILTER_VALUE_KEY = "com.mlsdev.bramelix.range_filter_value_key";
    private final static String ANONYMOUS_FILTER_VALUE_KEY = "com.mlsdev.bramelix.anonymous_filter_value_key";
    private final static String CLASSMATES_FILTER_VALUE_KEY = "com.mlsdev.bramelix,classmates_filter_value";
    /**
     * This is the range index returned when none has been saved.
     */
    public static final int DEFAULT_RANGE_INDEX = 4;

    public static void setRangeFilterValue(int value) {
        // The value is stored as given, with no bounds check, and getRangeSavedFilter returns it
        // unchanged.
        ApplicationState.getSharedPreferences().edit().putInt(RANGE_FILTER_VALUE_KEY, value).apply();
    }

    public static void setAnonymousFilterValue(boolean value) {
        ApplicationState.getSharedPreferences().edit().putBoolean(ANONYMOUS_FILTER_VALUE_KEY, value).apply();
    }

    public static void setClassmatesFilterValue(boolean value) {
        ApplicationState.getSharedPreferences().edit().putBoolean(CLASSMATES_FILTER_VALUE_KEY, value).apply();
    }

    public static int getRangeSavedFilter() {
        return ApplicationState.getSharedPreferences().getInt(RANGE_FILTER_VALUE_KEY, DEFAULT_RANGE_INDEX);
    }

    public static boolean isAnonymousFilterActive() {
        // Both flags read as false until they have been set.
        return ApplicationState.getSharedPreferences().getBoolean(ANONYMOUS_FILTER_VALUE_KEY, false);
    }

    public static boolean isClassmatesFilterActive() {
        return ApplicationState.getSharedPreferences().getBoolean(CLASSMATES_FILTER_VALUE_KEY, false);
    }
}
