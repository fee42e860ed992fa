package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.SessionToken;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;

/**
 * Interface for api service api_administration.
 */
public interface SessionApiService {

    /**
     * API call - login to account.
     *
     * @param email login
     * @param password password
     * @return user token
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/session")
    SessionToken login(@Field("session[email]") String email, @Field("session[password]") String password);

    /**
     * API call - login to account with Facebook.
     *
     * @param accessToken fb token
     * @return user token
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/facebook/session")
    SessionToken loginWithFb(@Field("facebook[access_token]") String accessToken);

    /**
     * Ends the session tied to this token on the server side.
     */
    @DELETE("/session")
    Void logout(@Header("Authorization")String token);

    /**
     * Registers this device's push-messaging key with the server so it can reach the device.
     * deviceType is sent alongside as device[device_type].
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/devices")
    Void sendGcmKey(@Header("Authorization")String token, @Field("device[token]")String gcmKey, @Field("device[device_type]")String deviceType);

}
