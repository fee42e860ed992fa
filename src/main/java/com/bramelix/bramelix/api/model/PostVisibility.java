/*
 * Lists overall and school-wide visibility. Any constant can carry a school id, which stays at -1
 * until forSchoolId sets it.
 */
package com.bramelix.bramelix.api.model;

import java.util.Locale;

public enum PostVisibility {

    OVERALL, SCHOOL;

    /**
     * There is one value per constant, shared by every holder of that constant; after
     * forSchoolId(5) and then forSchoolId(8), getSchoolId returns 8 everywhere.
     */
    private int mSchoolId = -1;

    public PostVisibility forSchoolId(int schoolId) {
        mSchoolId = schoolId;
        return this;
    }

    public int getSchoolId() {
        return mSchoolId;
    }

    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.ROOT);
    }

}
