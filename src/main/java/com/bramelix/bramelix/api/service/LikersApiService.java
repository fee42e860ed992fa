/*
 * Fetches, one page at a time, the users who liked a post, with the post id in the path and the
 * caller's Authorization header.
 */
package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.Liker;
import com.bramelix.bramelix.api.model.ModelList;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface LikersApiService {

    @GET("/posts/{post_id}/likers")
    ModelList<Liker> getLikers(@Header("Authorization") String authToken,
                               @Path("post_id") int postId,
                               @Query("page") int pageNumber);

}
