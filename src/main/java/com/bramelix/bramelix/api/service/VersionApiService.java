package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.ApiVersion;

import retrofit.http.GET;

/**
 * Interface for api service api_administration.
 */
public interface VersionApiService {

    /**
     * API call - get current api_administration version name.
     *
     * @return api_administration version
     */
    @GET("/version")
    ApiVersion getApiVersion();

}
