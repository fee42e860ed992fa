/*
 * Runs password recovery in two steps without an Authorization header: recover posts an email,
 * then setNewPassword posts a code with the new password and its confirmation.
 */
package com.bramelix.bramelix.api.service;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface PasswordRecoveryApiService {

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/recovery")
    Void recover(@Field("email") String email);

    /**
     * Both password fields are sent exactly as given; nothing here checks that they match.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/password")
    Void setNewPassword(@Field("password[code]") String code,
                        @Field("password[new_password]") String newPassword,
                        @Field("password[new_password_confirmation]") String confirmationPassword);

}
