/*
 * Posts a feedback message with the sender's email as a urlencoded form; unlike the chat and
 * comment calls, it sends no Authorization header.
 */
package com.bramelix.bramelix.api.service;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface FeedbackApiService {

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/feedback")
    Void sendFeedback(@Field("feedback[email]") String email,
                      @Field("feedback[message]") String message);

}
