package com.bramelix.bramelix.api.service;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Interface for api service api_administration.
 */
public interface ViolationApiService {

    /**
     * API call - report about abuse.
     *
     * @param token api_administration token
     * @param userId  user id
     * @param message text
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/users/{user_id}/violations")
    Void reportAbuse(@Header("Authorization") String token, @Path("user_id") int userId, @Field("violation[message]") String message);

}
