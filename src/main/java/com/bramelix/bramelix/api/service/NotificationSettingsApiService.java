/*
 * Reads the user's notification switches and writes all nine back at once; both calls parse the
 * reply into NotificationSettings.
 */
package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.NotificationSettings;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PUT;

public interface NotificationSettingsApiService {

    @GET("/notification_settings")
    public NotificationSettings getNotificationSetings(@Header("Authorization") String authToken);

    @PUT("/notification_settings")
    @FormUrlEncoded
    NotificationSettings changeNotificationSettings(@Header("Authorization") String authToken,
                                                    @Field("notification_settings[private_message]") boolean privateMessage,
                                                    @Field("notification_settings[like]") boolean like,
                                                    @Field("notification_settings[dislike]") boolean dislike,
                                                    @Field("notification_settings[comment]") boolean comment,
                                                    @Field("notification_settings[claim]") boolean claim,
                                                    @Field("notification_settings[post_mention]") boolean postMention,
                                                    @Field("notification_settings[public_comment_mention]") boolean publicCommentMention,
                                                    @Field("notification_settings[answer_in_private_comment]") boolean answerInPrivateComment,
                                                    @Field("notification_settings[post_after_long_period]") boolean postAfterLongPeriod);
}
