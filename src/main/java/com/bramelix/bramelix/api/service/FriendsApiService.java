/*
 * Declares the friendship and blocking endpoints. These are paged lists of friends, incoming
 * requests, outgoing requests and blocked users, plus actions on one user named by the id in the
 * path. Request, approve and block are POSTs that carry a String body encoded by the adapter's
 * converter. Remove and unblock are DELETEs with no body.
 */
package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.User;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface FriendsApiService {

    /**
     * q carries search text; Retrofit 1 drops a null query value, so a null q leaves it out of the
     * URL.
     */
    @GET("/friends")
    ModelList<User> getFriends(@Header("Authorization") String authToken,
                               @Query("q") String query,
                               @Query("page") int page);

    /**
     * Inbox and outbox take only a page and differ just in path.
     */
    @GET("/friendship_inbox_requests")
    ModelList<User> getFriendshipInbox(@Header("Authorization") String authToken,
                                       @Query("page") int page);

    @GET("/friendship_outbox_requests")
    ModelList<User> getFriendshipOutbox(@Header("Authorization") String authToken,
                                        @Query("page") int page);

    @GET("/blocked_users")
    ModelList<User> getBlockedUsers(@Header("Authorization") String authToken,
                                    @Query("page") int page);

    @DELETE("/users/{user_id}/friendship_remove")
    Void removeFriendship(@Header("Authorization") String authToken,
                          @Path("user_id") int userId);

    /**
     * The path alone names the user; the body is whatever String the caller passes.
     */
    @POST("/users/{user_id}/friendship_request")
    Void sendFriendshipRequest(@Header("Authorization") String authToken,
                               @Path("user_id") int userId,
                               @Body String body);

    @POST("/users/{user_id}/friendship_approve")
    Void approveFriendship(@Header("Authorization") String authToken,
                           @Path("user_id") int userId,
                           @Body String body);

    /**
     * Block and unblock share one path and differ only by method, POST here and DELETE below.
     */
    @POST("/users/{user_id}/block")
    Void blockUser(@Header("Authorization") String authToken, @Path("user_id") int userId, @Body String body);

    @DELETE("/users/{user_id}/block")
    Void unblockUser(@Header("Authorization") String authToken, @Path("user_id") int userId);

}
