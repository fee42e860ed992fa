/*
 * Read-only lookups of other users by numeric id, plus a nickname availability check that runs
 * without a token.
 */
package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Photo;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.User;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Interface for api service api_administration.
 */
public interface UserApiService {

    @GET("/users/{user_id}")
    User getUserById(@Header("Authorization") String token, @Path("user_id") int userId);

    /**
     * No token is sent, so this can run during sign-up; the only outcome is whether the call
     * succeeds or throws.
     */
    @GET("/check_nickname")
    Void checkNickname(@Query("q") String nickname);

    @GET("/users/{user_id}/photos")
    ModelList<Photo> getPhotos(@Header("Authorization") String token, @Path("user_id") int userId);

    /**
     * Posts come back one page at a time, with the page number sent as the page query parameter.
     */
    @GET("/users/{user_id}/users_posts")
    ModelList<Post> getPosts(@Header("Authorization") String token, @Path("user_id") int userId, @Query("page") int page);
}
