/*
 * Chooses imperial or metric units from a locale's language and supplies a multiplier for range
 * values.
 */
package com.bramelix.bramelix.utils;

import java.util.Locale;

public class UnitLocale {
    public static final float ONE_MILE_IN_KM = 1.609f;

    public enum LocaleEnum {
        IMPERIAL, METRIC
    }

    public static LocaleEnum getDefault() {
        return getFrom(Locale.getDefault());
    }

    public static LocaleEnum getFrom(Locale loc) {
        final String isoLang = loc.getLanguage();
        // Only the language is checked, so any language code starting with "en" counts as
        // imperial, whatever the country, and every other language counts as metric.
        if (isoLang.startsWith("en")) {
            return LocaleEnum.IMPERIAL;
        }
        return LocaleEnum.METRIC;
    }

    public static float getRangeMultiplier() {
        // Returns 1.609 for imperial and 1 for metric.
        return (getDefault() == LocaleEnum.IMPERIAL) ? ONE_MILE_IN_KM : 1;
    }
}
