package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Token answered by the login calls. NetworkManager sends it back as Token token="...".
 */
public class SessionToken {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }

}
