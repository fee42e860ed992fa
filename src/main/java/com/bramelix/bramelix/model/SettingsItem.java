package com.bramelix.bramelix.model;

/**
 * One row of the settings list: its icon resource and its title.
 */
public class SettingsItem {

    private int mIconResId;
    private String mName;

    public SettingsItem(int iconResId, String name) {
        mIconResId = iconResId;
        mName = name;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getName() {
        return mName;
    }
}
