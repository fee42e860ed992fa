package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * School of a validated user. id is the server's id, stored as school_id in SchoolTable.
 */
public class School {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
