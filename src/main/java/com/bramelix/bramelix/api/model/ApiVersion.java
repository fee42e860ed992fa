package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Version of the server API, answered by GET /version. SplashActivity compares it with the version
 * this app was written for.
 */
public class ApiVersion {

    @SerializedName("version_number")
    private int versionNumber;

    public int getVersionNumber() {
        return versionNumber;
    }

}
