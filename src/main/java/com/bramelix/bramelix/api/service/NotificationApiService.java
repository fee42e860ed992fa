/*
 * Reads the caller's notifications by page, optionally filtered by type, and marks either one
 * notification or a batch as read.
 */
package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Notification;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface NotificationApiService {

    /**
     * Retrofit repeats a List query value for each element, so the types vote and claim give
     * type[]=vote&type[]=claim. A null list leaves the filter out.
     */
    @GET("/notifications")
    public ModelList<Notification> getNotifications(@Header("Authorization") String authToken,
                                                    @Query("page") String page,
                                                    @Query("type[]") List<String> types);

    /**
     * A PUT to one notification's path; the body object is serialized by the adapter's converter,
     * and its content is up to the caller.
     */
    @PUT("/notifications/{notification_id}")
    public Notification markNotificationAsRead(@Header("Authorization") String authToken,
                                               @Path("notification_id") String notificationId,
                                               @Body Object object);

    @POST("/read_notifications")
    public Void markNotificationsAsRead(@Header("Authorization") String authToken, @Body Object object);
}
