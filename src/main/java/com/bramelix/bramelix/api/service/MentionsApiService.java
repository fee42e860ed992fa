package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.User;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MentionsApiService {

    /**
     * Page is passed as a string here. A null query or page leaves that parameter out of the URL.
     */
    @GET("/posts_mentions")
    ModelList<User> getPostMentions(@Header("Authorization") String authToken,
                                    @Query("q") String query,
                                    @Query("page") String page);

    /**
     * @param authToken authToken
     * @param postId id of the post to fetch comments mentions from
     * @param query search text
     * @param page page
     * @return ModelList of users
     */
    @GET("/posts/{post_id}/comments_mentions")
    ModelList<User> getPostCommentMentions(@Header("Authorization") String authToken,
                                           @Path("post_id") String postId,
                                           @Query("q") String query,
                                           @Query("page") String page);

}
