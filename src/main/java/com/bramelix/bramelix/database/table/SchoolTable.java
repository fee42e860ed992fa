package com.bramelix.bramelix.database.table;

import com.bramelix.bramelix.api.model.School;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Local copy of a School. id is the generated row key that usertable.school points at, and
 * schoolId holds the id carried by the School model.
 */
public class SchoolTable implements Serializable {

    public static final String SCHOOL_ID = "school_id";

    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = SCHOOL_ID)
    private int schoolId;

    @DatabaseField(columnName = "name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public School createSchool() {
        School school = new School();
        school.setId(getSchoolId());
        school.setName(getName());
        return school;
    }

    /**
     * Leaves the local id untouched, so an existing row is updated in place.
     */
    public void update(School school) {
        setSchoolId(school.getId());
        setName(school.getName());
    }

}
